/*
 * A link span that opens its URL as URLSpan does but catches the failure when no app can handle
 * it, logging it locally and to Crashlytics. It records an analytics event for each click that
 * opens without error.
 */
package com.solrimex.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrimex.iama.AnalyticsUtils;
import com.solrimex.iama.R;

public class SafeUrlSpan extends URLSpan {

    private static final String TAG = "SafeURLSpan";

    public SafeUrlSpan(String url) {
        super(url);
    }

    public SafeUrlSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        try {
            super.onClick(widget);
            // Tracking runs after the open, so a click that throws is not counted.
            trackClick(widget);
        } catch (ActivityNotFoundException exc) {
            Log.d(TAG, "can't handle this URL: " + getURL(), exc);
            Crashlytics.logException(exc);
        }
    }

    private void trackClick(View widget) {
        Context context = widget.getContext();
        EasyTracker tracker = EasyTracker.getInstance(context);
        // The event label is the current analytics category, and its value is left null.
        tracker.send(MapBuilder.createEvent(
            context.getString(R.string.ga_category_post),
            context.getString(R.string.ga_action_click_link),
            AnalyticsUtils.getCurrentAnalyticsCategory(context),
            null
        ).build());
    }
}
