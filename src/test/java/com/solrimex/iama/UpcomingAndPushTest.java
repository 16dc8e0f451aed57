/*
 * Exercises the upcoming-AMA screen, push message handling and the debug screen against the
 * ServerTestBase server. Helpers write and read the local subscription table through the content
 * provider, and compute the day header the screen should show. Other helpers list the
 * notifications posted to the shadow NotificationManager and deliver a push as a broadcast, then
 * run the service it starts by hand. One test swaps the server address property and puts it back
 * in finally, because the shared server's URL must be in place again afterwards.
 */
package com.solrimex.iama;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.android.GCMHelper;
import com.solrimex.android.PushNotificationHandlerService;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.iama.db.RedditData;
import com.solrimex.iama.db.RedditDataContentProvider;
import com.solrimex.iama.upcoming.UpcomingActivity;
import com.solrimex.iama.util.CheckableLinearLayout;
import com.solrimex.requests.AMASubscriptionService;
import com.solrimex.requests.RedditRetrofitFactory;
import com.solrimex.requests.UriTools;
import com.solrimex.requests.models.UpcomingAMA;
import com.solrimex.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17, 18 and 21: upcoming AMAs, push messages and the debug screen. */
public class UpcomingAndPushTest extends ServerTestBase {

    /**
     * dateUtc is in Unix seconds, the unit dayHeader expects.
     */
    private static void subscribeLocally(String amaId, long dateUtc) {
        ContentValues row = new ContentValues();
        row.put(RedditData.AMASubscriptions.COLUMN_AMA_ID, amaId);
        row.put(RedditData.AMASubscriptions.COLUMN_DATE_UTC, dateUtc);
        context().getContentResolver().insert(RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI, row);
    }

    /**
     * Returns every AMA id in the table, in the provider's default order, since neither a
     * selection nor a sort order is passed.
     */
    private static List<String> subscribedLocally() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = context().getContentResolver().query(RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI,
                RedditData.AMASubscriptions.PROJECTION, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex(RedditData.AMASubscriptions.COLUMN_AMA_ID)));
        }
        cursor.close();
        return ids;
    }

    /** The header the screen should give an AMA's day: today, tomorrow, or the weekday. */
    private static String dayHeader(long dateUtc) {
        // Days are compared in the default time zone, so an AMA late in the evening in UTC may
        // fall on the next local day.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dateUtc * 1000);
        Calendar now = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        // add(DATE, 1) rolls over months and years. On the last day of a year, tomorrow has the
        // next year and day 1, which the year comparison handles.
        tomorrow.add(Calendar.DATE, 1);
        // Both the year and the day of the year must match; the day of the year alone would
        // confuse the same day in different years.
        if (day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return context().getString(R.string.upcoming_header_today);
        }
        if (day.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
            return context().getString(R.string.upcoming_header_tomorrow);
        }
        // Any other day gets its full weekday name in the default locale, for example "Friday",
        // with nothing to say which week it falls in.
        return new SimpleDateFormat("EEEE").format(day.getTime());
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists the notifications currently posted, so cancelled ones drop out. The
        // push test's cancelAll relies on this.
        return shadowOf(manager).getAllNotifications();
    }

    /** Delivers a push message as the push service broadcasts it, and runs the service it wakes. */
    private static void push(Bundle message) {
        // The package is set so that only this app's receiver gets the broadcast.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message)
                .putExtra("message_type", "gcm").setPackage(context().getPackageName());
        context().sendBroadcast(push);
        // Idling delivers the broadcast to the receiver. Robolectric records the service the
        // receiver starts instead of running it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        // The test fails if the next recorded service is not PushNotificationHandlerService.
        assertEquals(PushNotificationHandlerService.class.getName(), started.getComponent().getClassName());
        // The recorded intent is fed to a built IntentService, so its work runs on this thread
        // before push returns.
        Robolectric.buildIntentService(PushNotificationHandlerService.class, started).create().handleIntent();
    }

    @Test
    public void theUpcomingScreenListsTheWeekByDayAndKeepsTheToggles() throws Exception {
        // The schedule comes straight from the server, so the expected rows are built from the
        // same data the screen loads.
        List<UpcomingAMA> schedule = new AMASubscriptionService(RedditRetrofitFactory.getLoggedOutInstance(context()), "")
                .upcomingAMAs();
        // The third AMA, u3, is followed before the screen opens. The only row expected checked
        // below is "A chess grandmaster", so that must be u3's title.
        subscribeLocally("u3", schedule.get(2).getDateUtc());

        ActivityController<UpcomingActivity> controller = Robolectric.buildActivity(UpcomingActivity.class).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        // More than one row means at least a header and one AMA have loaded.
        waitFor("the schedule", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        List<String> expected = new ArrayList<>();
        String lastHeader = null;
        // Only the first four AMAs are expected. A header is added whenever the day differs from
        // the previous AMA's: two AMAs today and one tomorrow give today's header, A, B,
        // tomorrow's header, C.
        for (UpcomingAMA ama : schedule.subList(0, 4)) {
            if (!dayHeader(ama.getDateUtc()).equals(lastHeader)) {
                lastHeader = dayHeader(ama.getDateUtc());
                expected.add(lastHeader);
            }
            expected.add(ama.getTitle());
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are made with no convert view. Header rows have no upcoming_title and are
            // TextViews themselves.
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.upcoming_title);
            shown.add(title != null ? title.getText().toString() : ((TextView) row).getText().toString());
            if (title != null) {
                boolean followed = ((CheckableLinearLayout) row.findViewById(R.id.notify_compound)).isChecked();
                // The title is the assertion message, so a failure names the row.
                assertEquals(title.getText().toString(), "A chess grandmaster".equals(title.getText().toString()), followed);
            }
        }
        assertEquals(expected, shown);

        // follow the first, stop following the third, then leave the screen
        GCMHelper.registerIfNeeded(context());
        waitFor("push registration", () -> GCMHelper.isRegistered(context()));
        // Clicking the beekeeper row (u1, not followed) follows it. Clicking the chess grandmaster
        // row (u3, followed) stops following it, which leaves only u1 locally.
        int first = shown.indexOf("A beekeeper with 40 hives");
        list.getAdapter().getView(first, null, list).findViewById(R.id.notify_compound).performClick();
        int third = shown.indexOf("A chess grandmaster");
        list.getAdapter().getView(third, null, list).findViewById(R.id.notify_compound).performClick();
        waitFor("the local change", () -> subscribedLocally().equals(Collections.singletonList("u1")));
        // Pausing the screen is what requests the subscription sync. The request is read back from
        // the shadow content resolver's sync status for the anonymous account.
        controller.pause();
        Bundle extras = ShadowContentResolver.getStatus(RedditAccountAuthenticator.getAnonymousAccount(context()),
                RedditSyncAdapter.AUTHORITY).syncExtras;
        assertEquals(RedditSyncAdapter.SYNC_AMA_SUBSCRIPTIONS, extras.getInt(RedditSyncAdapter.EXTRA_SYNC_REQUEST_TYPE));
        // Robolectric only records requested syncs, so the test runs the adapter itself with the
        // requested extras.
        new RedditSyncAdapter(context(), true).onPerformSync(RedditAccountAuthenticator.getAnonymousAccount(context()),
                extras, RedditSyncAdapter.AUTHORITY, null, new android.content.SyncResult());
        assertEquals(Collections.singletonList("u1"), new AMASubscriptionService(
                RedditRetrofitFactory.getLoggedOutInstance(context()), GCMHelper.getRegistrationId(context())).subscribed());
    }

    @Test
    public void aScheduleThatFailedToLoadLoadsWhenTheReaderComesBack() throws Exception {
        // Binding port 0 gets a free port from the system. The socket is closed again, so nothing
        // listens there and connections to it are refused.
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(UriTools.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        ActivityController<UpcomingActivity> controller;
        try {
            controller = Robolectric.buildActivity(UpcomingActivity.class).setup();
            // The screen signals the failed load with the tryagain toast.
            waitFor("the failure", () -> context().getString(R.string.tryagain).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The shared server's URL is put back even if the wait fails.
            System.setProperty(UriTools.SERVER_PROPERTY, server.url());
        }
        // the network is back when the reader returns to the screen
        StubServer back = new StubServer(Paths.get("stubs/server/seed.json"));
        back.start(port);
        try {
            controller.pause().stop().restart().resume();
            ListView list = controller.get().findViewById(android.R.id.list);
            waitFor("the schedule", () -> list.getAdapter().getCount() > 1);
        } finally {
            // The extra server is stopped even if the wait fails, which frees the port.
            back.stop();
        }
    }

    @Test
    public void pushMessagesPostTheirNotifications() {
        Bundle rising = new Bundle();
        // a2 is the link id, and the title becomes the notification's text.
        rising.putString(PushNotificationHandlerService.GCM_RISING_IAMA_LINK, "a2");
        rising.putString(PushNotificationHandlerService.GCM_RISING_IAMA_TITLE, "I built a compiler for a tiny language, AMA!");
        push(rising);
        assertEquals(1, notifications().size());
        assertEquals("I built a compiler for a tiny language, AMA!",
                notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // with the setting off, nothing is shown
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        AppPrefs.getEditor(context()).putBoolean(AppPrefs.NOTIFY_RISING_IAMA, false).commit();
        push(rising);
        // The service still runs, since push asserts it was started; with the setting off it
        // simply posts nothing.
        assertTrue(notifications().isEmpty());

        // a scheduled AMA only when it is followed
        Bundle scheduled = new Bundle();
        scheduled.putString(PushNotificationHandlerService.GCM_CALENDAR_IAMA_ID, "u1");
        scheduled.putString(PushNotificationHandlerService.GCM_CALENDAR_IAMA_TITLE, "A beekeeper with 40 hives");
        push(scheduled);
        // u1 is not followed yet, so nothing is posted.
        assertTrue(notifications().isEmpty());
        subscribeLocally("u1", System.currentTimeMillis() / 1000);
        push(scheduled);
        // The rising setting is still off here, so this also shows that the setting does not
        // govern scheduled-AMA messages.
        assertEquals(1, notifications().size());
        assertEquals(context().getString(R.string.notification_title_schedule_ama),
                notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        Bundle ping = new Bundle();
        ping.putString("reddit.common.verify_gcm", "1");
        push(ping);
        // The verify message is checked only through the GCM preference file, where it sets
        // registration_verified.
        assertTrue(context().getSharedPreferences("com.solrimex.android.GCM", 0).getBoolean("registration_verified", false));
    }

    @Test
    public void theDebugScreenPostsItsTestNotifications() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ListView list = debug.getListView();
        // Each row view is made only to pass to performItemClick. The second item posts nothing;
        // the first posts one notification.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertTrue(notifications().isEmpty());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, notifications().size());
        // String.valueOf turns the CharSequence into a String, since a styled CharSequence never
        // equals a String.
        assertEquals("A very important person's AMA is scheduled to begin!",
                String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
    }
}
