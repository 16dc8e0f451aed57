/*
 * Starts the app's process-wide services when the application is created. It applies developer
 * thread and VM checks, sets the default font, applies the user's tracking choice to crash
 * reporting and Google Analytics, and tags the tracker with an install-week cohort. It then makes
 * sure an anonymous account exists, times DNS lookups for a configured host list in the background
 * when a network is connected, and registers for push messages when rising notifications are
 * enabled. Static helpers give the version code, version name and an app id from the package
 * information.
 */
package com.solrimex.iama;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.solrimex.android.GCMHelper;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.text.FontManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Subclass of android.app.Application which takes care of initializing the
 * Google Analytics system when the application first runs.
 */
public class IamaApplication extends Application {

    private static final String TAG = "IamaApplication";

    /**
     * Enables StrictMode logging when true.
     */
    private static final boolean DEVELOPER_MODE = BuildConfig.DEBUG;

    /**
     * Custom dimension slot numbers in Google Analytics; slot 1 carries the install-week cohort
     * value set in configureUserCohort.
     */
    public static final int CUSTOM_DIMENSION_COHORT = 1;
    public static final int CUSTOM_DIMENSION_USER_STATUS = 2;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate and before any library setup, so StrictMode already covers
        // the disk and network work done during startup.
        setThreadPolicy(DEVELOPER_MODE);
        super.onCreate();

        CalligraphyConfig.initDefault("fonts/Adobe - VAGRoundedStd-Light.otf", R.attr.fontPath);
        FontManager.initialize(this);

        Log.i(TAG, "RedditAccountAuthenticator.ACCOUNT_TYPE is " + RedditAccountAuthenticator.ACCOUNT_TYPE);

        // Analytics opt-out is decided here, before the user status and cohort values are handed
        // to the tracker.
        initAnalytics();
        // The anonymous account is created before the active account is read, so ActiveAccount.get
        // has an account to fall back on.
        setUpAnonymousAccount();

        AnalyticsUtils.updateUserStatusForTracking(this);

        checkDnsTimings();

        if (AppPrefs.areRisingNotificationsEnabled(this)) {
            GCMHelper.registerIfNeeded(this);
        }
    }

    private void initAnalytics() {
        checkOptOut();
        configureUserCohort();
    }

    private void checkDnsTimings() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Timing is skipped when there is no active network or it is not connected, so a failed
        // lookup does not count as a DNS timing.
        if (networkInfo != null && networkInfo.isConnected()) {
            String[] timedHosts = getResources().getStringArray(R.array.timed_hosts);
            new AsyncTask<String, Void, AnalyticsUtils.Timer[]>() {

                @Override
                protected AnalyticsUtils.Timer[] doInBackground(String... hostnames) {
                    // One slot per host; slots after a lookup that fails stay null. With three
                    // hosts and the second unresolvable, only timers[0] is filled.
                    AnalyticsUtils.Timer[] timers = new AnalyticsUtils.Timer[hostnames.length];
                    int i = 0;
                    try {
                        for (String hostname : hostnames) {
                            AnalyticsUtils.Timer timer = new AnalyticsUtils.Timer(IamaApplication.this,
                                    getString(R.string.ga_category_network),
                                    getString(R.string.ga_timing_dns),
                                    hostname
                            ).start();
                            // The blocking lookup runs on the background thread, between start and
                            // stop, so the timer measures just name resolution.
                            InetAddress.getByName(hostname);
                            timer.stop();

                            timers[i++] = timer;
                        }
                    } catch (UnknownHostException e) {
                        // Stop timing at the first host that can't be resolved.
                        return timers;
                    }

                    return timers;
                }

                @Override
                protected void onPostExecute(AnalyticsUtils.Timer[] timers) {
                    super.onPostExecute(timers);

                    // Runs on the main thread once every lookup is done or one has failed; null
                    // slots are the hosts that were never timed.
                    for (AnalyticsUtils.Timer timer : timers) {
                        if (timer != null)
                            timer.send();
                    }
                }
            }.execute(timedHosts);
        }
    }

    private void setUpAnonymousAccount() {
        // Make sure an anonymous account exists.
        RedditAccountAuthenticator.getAnonymousAccount(this);
        // Initializes the active account.
        ActiveAccount.get(this);
    }

    /**
     * Ensures an user cohort has been set and sends a GA tag.
     *
     */
    private void configureUserCohort() {
        /**
         * Check if we have an user cohort set yet if not generate one based on app install time.
         */
        if (AppPrefs.getUserCohort(this) == null) {
            // The cohort is computed only once; after that the stored value is reused on every
            // launch.
            try {
                // Get the first install time of the app
                final long firstInstallTimeMilliSeconds = this.getPackageManager()
                        .getPackageInfo(this.getPackageName(), 0).firstInstallTime;

                final Date firstInstallDate = new Date(firstInstallTimeMilliSeconds);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(firstInstallDate);

                // Set the first day of the week to sunday for our bucketing
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                // With Sunday as the first day of the week, setting DAY_OF_WEEK moves the date
                // back to the Sunday of the install week, so an install on a Wednesday yields the
                // Sunday three days earlier, and an install on a Sunday keeps its own date.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                String format = "yyyy:MM:dd";
                DateFormat sdf = new SimpleDateFormat(format);

                // We bucket the user cohort based on 'Sunday of the week on which they installed the app'
                final String weekStart = sdf.format(calendar.getTime());

                // Store the user cohort info
                AppPrefs.setUserCohort(this, weekStart);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // we should never be here
                AppPrefs.setUserCohort(this, "unknown");
            }
        }

        /**
         * Send a Custom Dimension tag with the event metrics to GA.
         */
        Tracker tracker = EasyTracker.getInstance(this);
        // Also runs when the cohort was already stored, so the tracker gets the cohort value in
        // every process.
        tracker.set(Fields.customDimension(CUSTOM_DIMENSION_COHORT), AppPrefs.getUserCohort(this));
    }

    private void setThreadPolicy(boolean isDev) {
        if (isDev) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    /*
     * Starts crash reporting if the user allows tracking,
     * then opts in or out of analytics based on the user's choice.
     */
    private void checkOptOut() {
        Log.i(TAG, "BuildConfig.DEBUG=" + BuildConfig.DEBUG);

        boolean analyticsEnabled = AppPrefs.isTrackingEnabled(this);
        Log.i(TAG, "User preference for tracking enabled is: " + analyticsEnabled);

        if(analyticsEnabled){
            Log.i(TAG, "Starting Crashlytics");
            // Crash reporting starts only when the user allows tracking; otherwise it stays off
            // for the whole process.
            Crashlytics.start(this);
        }

        if (analyticsEnabled) {
            GoogleAnalytics.getInstance(this).setAppOptOut(false);
        } else {
            GoogleAnalytics.getInstance(this).setAppOptOut(true);
        }
    }

    public static int getCurrentVersion(Context context) {
        Context appContext = context.getApplicationContext();
        try {
            PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            // Returns -1 when the package cannot be found, which callers can tell apart from a
            // real version code.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException err) {
            Log.wtf(TAG, err);
            Crashlytics.logException(err);
            return -1;
        }
    }

    public static String getAppId(final Context context) {
        Context appContext = context.getApplicationContext();
        // Builds an id from the package name with an "android:" prefix, for example "android:"
        // followed by the app's package.
        return "android:" + appContext.getPackageName();
    }

    public static String getAppVersion(final Context context) {
        Context appContext = context.getApplicationContext();
        try {
            PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            String v = packageInfo.versionName;
            // Keeps the part before the first dash, so a version name "2.1-beta" gives "2.1", and
            // a name with no dash comes back whole.
            final String[] split = v.split("-");
            return split[0];
        } catch (PackageManager.NameNotFoundException err) {
            Log.wtf(TAG, err);
            return null;
        }
    }

}
