/*
 * Reports request durations to Google Analytics as timing hits, sets a user-status custom
 * dimension, and keeps a last-used analytics category in its own private preferences file.
 * startTimedCallback starts a Timer and wraps a Retrofit callback so that the timer is stopped and
 * sent before the wrapped callback sees success or failure. Timer uses Long.MIN_VALUE as a
 * sentinel for both "not started" and "not stopped", so each instance measures one interval.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.solrimex.iama.db.DataLoader;
import com.solrimex.requests.models.User;

import java.util.ConcurrentModificationException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    private static final String ANALYTICS_PREFS = "com.solrimex.iama.SharedPreferences.AnalyticsUtils";

    // Persistently stores data that is generally useful to attach to events when none
    // is specified by the caller.
    private static final String KEY_CURRENT_CATEGORY = "global_current_category";

    /**
     * Convenience method for creating a CallbackTimer with a timer and a callback.
     *
     * @param origCallback
     * @param indivRequestTimer
     */
    public static <T> Callback<T> startTimedCallback(Callback<T> origCallback, Timer indivRequestTimer) {
        // The timer starts when the wrapper is created, so the measured time covers queueing as
        // well as the network call.
        Callback<T> newCallback = new CallbackTimer<>(origCallback, indivRequestTimer);
        indivRequestTimer.start();
        return newCallback;
    }

    public static class Timer {

        private Tracker tracker;

        private String gaCategory;
        private String gaVariable;
        private String gaLabel;

        /**
         * Long.MIN_VALUE serves as a sentinel that a real clock reading cannot produce; isStarted
         * and isStopped compare against it.
         */
        private long startTimeMs = Long.MIN_VALUE;
        private long elapsedTimeMs = Long.MIN_VALUE;
        private boolean sent = false;

        public Timer(Context ctx, String gaCategory, String gaVariable, String gaLabel) {
            this.gaCategory = gaCategory;
            this.gaVariable = gaVariable;
            this.gaLabel = gaLabel;
            this.tracker = EasyTracker.getInstance(ctx);
        }

        public Timer start() {
            this.startTimeMs = System.currentTimeMillis();
            return this;
        }

        public boolean isStopped() {
            return this.elapsedTimeMs != Long.MIN_VALUE;
        }

        public boolean isStarted() {
            return this.startTimeMs != Long.MIN_VALUE;
        }

        /**
         * Each timer must be started and then stopped exactly once; any other order throws
         * IllegalStateException.
         */
        public void stop() {
            if (!isStarted()) {
                throw new IllegalStateException("Timer was never started");
            }
            if (isStopped()) {
                throw new IllegalStateException("Timer was already stopped");
            }
            // Example: a start at 1000 ms and a stop at 1250 ms store an elapsed time of 250 ms,
            // the value send reports.
            this.elapsedTimeMs = System.currentTimeMillis() - startTimeMs;
        }

        /**
         * A ConcurrentModificationException from the tracker is logged, not thrown, and sent is
         * set whether the hit went out or not.
         */
        public synchronized void send() {
            try {
                this.tracker.send(
                        new HitBuilders.TimingBuilder().setCategory(gaCategory).setVariable(gaVariable).setLabel(gaLabel).setValue(elapsedTimeMs).build());
            } catch (ConcurrentModificationException error) {
                Log.wtf(TAG, error);
            }
            sent = true;
        }
    }

    private static class CallbackTimer<T> implements Callback<T> {
        private Callback<T> origCallback;
        private Timer timer;

        public CallbackTimer(Callback<T> origCallback, Timer timer) {
            this.origCallback = origCallback;
            this.timer = timer;
        }

        @Override
        public void success(T t, Response response) {
            endTimer();
            this.origCallback.success(t, response);
        }

        @Override
        public void failure(RetrofitError error) {
            endTimer();
            this.origCallback.failure(error);
        }

        /**
         * The guard makes endTimer safe to call on a timer that was never started or is already
         * stopped, so stop never throws into the Retrofit callback path.
         */
        private void endTimer() {
            if (this.timer.isStarted() && !this.timer.isStopped()) {
                this.timer.stop();
                this.timer.send();
            }
        }
    }

    /**
     * Logged-out users get "logged_out" at once. For a logged-in user the dimension is set later,
     * once the user row loads from the database; a user not found or without gold gets
     * "logged_in", a gold user "logged_in_gold".
     */
    public static void updateUserStatusForTracking(Context c) {
        final Tracker t = EasyTracker.getInstance(c);
        if (!ActiveAccount.isAnonymous(c)) {
            Account activeAccount = ActiveAccount.get(c);
            DataLoader.asyncLoadUserFromDb(activeAccount.name, c, new DataLoader.OnUserInfoLoaded() {
                @Override
                public void onLoad(User user) {
                    if (user != null && user.getIs_gold()) {
                        t.set(Fields.customDimension(IamaApplication.CUSTOM_DIMENSION_USER_STATUS), "logged_in_gold");
                    } else {
                        t.set(Fields.customDimension(IamaApplication.CUSTOM_DIMENSION_USER_STATUS), "logged_in");
                    }
                }
            });
        } else {
            t.set(Fields.customDimension(IamaApplication.CUSTOM_DIMENSION_USER_STATUS), "logged_out");
        }
    }

    /**
     * Returns the last category value stored for GA calls.
     *
     * @param c A ctx
     * @return the current category (maybe null)
     */
    public static String getCurrentAnalyticsCategory(Context c) {
        // Returns null until setCurrentAnalyticsCategory has stored a value.
        return c.getApplicationContext().getSharedPreferences(ANALYTICS_PREFS, Context.MODE_PRIVATE).getString(KEY_CURRENT_CATEGORY, null);
    }

    /**
     * Store the category used in the last GA call.
     *
     * @param c
     * @param category
     */
    public static void setCurrentAnalyticsCategory(Context c, String category) {
        // apply saves in the background, so a read right after sees the new value in memory even
        // before it reaches disk.
        c.getApplicationContext().getSharedPreferences(ANALYTICS_PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CURRENT_CATEGORY, category).apply();
    }
}
