/*
 * Posts the scheduled-AMA notification only when the AMA id is still in the local subscription
 * table, so unsubscribed AMAs stay silent. The tap target depends on linkId. Without one, it opens
 * the main list sorted by new, with an analytics label extra. With one, it uses the thread
 * activity's pending intent. The notification is tagged with the upcoming id and a fixed id, so a
 * repeat for the same AMA replaces the earlier one.
 */
package com.solrimex.iama.upcoming;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import com.solrimex.iama.MainIAMAListActivity;
import com.solrimex.iama.NotificationIds;
import com.solrimex.iama.QA2Activity;
import com.solrimex.iama.R;
import com.solrimex.iama.db.RedditData;
import com.solrimex.iama.db.RedditDataContentProvider;

public class UpcomingNotification {

    public static void notify(Context context, String upcomingId, String linkId, String amaTitle) {

        ContentResolver cr = context.getContentResolver();
        // A null upcomingId skips the subscription check, so the notification always posts.
        if (upcomingId != null) {
            Cursor cursor = cr.query(RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI,
                    RedditData.AMASubscriptions.PROJECTION, "ama_id = ?",
                    new String[] {upcomingId}, null);

            int count = cursor.getCount();
            cursor.close();
            // Zero matching rows means the user is not subscribed, so nothing is shown.
            if (count <= 0)
                return;
        }

        // Creates an Intent for the Activity
        PendingIntent pending;
        if (linkId == null) {
            Intent notifyIntent = new Intent(context, MainIAMAListActivity.class);
            notifyIntent.putExtra(MainIAMAListActivity.EXTRA_PRELIM_SORT, R.id.sort_new);
            notifyIntent.putExtra(MainIAMAListActivity.EXTRA_FROM_NOTIFICATION, context.getString(R.string.ga_label_upcoming_ama_notification));
            // SINGLE_TOP with CLEAR_TOP reuses an existing main list and drops activities above it
            // rather than stacking a new copy.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Creates the PendingIntent
            pending = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pending = QA2Activity.getPendingIntent(context, linkId);

        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.android_notification_icon)
                .setContentTitle(context.getString(R.string.notification_title_schedule_ama))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(amaTitle))
                .setDefaults(Notification.DEFAULT_VIBRATE).setAutoCancel(true)
                .setContentIntent(pending);

        Notification notification = builder.build();

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // When upcomingId is null only the fixed id identifies the notification, so such
        // untagged notifications replace each other.
        nm.notify(upcomingId, NotificationIds.UPCOMING_SUBSCRIPTION, notification);
    }
}
