/*
 * Stand-in for Google Analytics v3's EasyTracker: one Tracker for the application that also logs
 * activity starts as screen views. See Tracker for what a hit does here.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private EasyTracker(Context context) {
        super(context);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker(context);
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        set("&cd", activity.getClass().getName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activity stopped: " + activity.getClass().getName());
    }

    public void dispatchLocalHits() {
        Log.d(TAG, "dispatch: nothing is queued, hits are only logged");
    }
}
