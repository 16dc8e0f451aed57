/*
 * Builds the settings screen from three preference XML resources, opens the licenses screen on
 * click and titles the about entry with the app version. While resumed it listens to the default
 * shared preferences. For trackable boolean keys it sends an enable or disable analytics event.
 * Turning tracking off sends and dispatches its last event before opting the app out, and changing
 * the rising-AMA notification setting registers for GCM when possible and requests a device
 * settings sync, which RedditSyncAdapter uses to update the server subscription.
 */
package com.solrimex.iama;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solrimex.android.GCMHelper;

import java.util.Map;

/**
 * Fragment to show user's settings.
 */
public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = SettingsFragment.class.getName();

    public static SettingsFragment newInstance() {
        // Factory pattern method to create instances of this Fragment.
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // What type of preferences do we need?
        // General preferences
        addPreferencesFromResource(R.xml.pref_general);

        // Privacy
        addPreferencesFromResource(R.xml.pref_privacy);

        // About Reddit
        addPreferencesFromResource(R.xml.pref_about);

        // findPreference returns null when no loaded resource defines this key, and the next line
        // would then throw.
        Preference licensesPref = findPreference("pref_licenses");
        licensesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), LicensesActivity.class);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        final Preference aboutPref = findPreference("pref_reddit_about");
        String suffix = "";
        // The app_version string is a format filled in with the version from IamaApplication, and
        // the result becomes the about entry's title.
        String semVer = getString(R.string.app_version, IamaApplication.getAppVersion(getActivity()));
        aboutPref.setTitle(semVer + suffix);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Registered in onResume and removed in onPause, so callbacks arrive only while the
        // fragment is resumed and attached to its activity.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        String trackingAction = null;
        String trackingLabel = null;

        // preference change tracking
        if (AppPrefs.isTrackableBoolean(key)) {
            // Trackable booleans read as true when unset, which picks the enable action.
            boolean enabled = sharedPreferences.getBoolean(key, true);
            if (enabled) {
                trackingAction = getString(R.string.ga_action_setting_enable);
            } else {
                trackingAction = getString(R.string.ga_action_setting_disable);
            }
            trackingLabel = AppPrefs.getTrackingName(key);
        }

        Activity c = getActivity();
        // logic for existing preferences
        if (AppPrefs.TRACKING_ENABLED.equals(key)) {
            // handle opt out of tracking
            final boolean enabled = sharedPreferences.getBoolean(key, true);
            Log.i(TAG, "pref_enable_tracking preference changed to " + enabled);

            Log.i(TAG, "Setting GA opt out preference. (Crashlytics will "
                    + "change on app restart)");

            // send final tracking message for tracking disabled
            if (!enabled) {
                // The disable event is sent and dispatched before setAppOptOut(true) below,
                // because after opting out it would no longer go out.
                Tracker gaTracker = EasyTracker.getInstance(c);
                Map<String, String> hit = MapBuilder.createEvent(
                        getString(R.string.ga_category_settings),
                        trackingAction,
                        trackingLabel,
                        null // event value, a long
                ).build();

                gaTracker.send(hit);

                // On exit, dispatch to ensure all data is sent.
                EasyTracker.getInstance(c)
                        .dispatchLocalHits();

                // Cleared so the shared send at the end does not report the same change twice.
                trackingAction = null; // don't re-track
            }

            GoogleAnalytics ga = GoogleAnalytics.getInstance(c);
            // When tracking is turned back on, opt-out is cleared here first, so the enable event
            // sent at the end of this method is not blocked.
            ga.setAppOptOut(!enabled);
        } else if (AppPrefs.NOTIFY_RISING_IAMA.equals(key)) {
            // handle the notification enable
            final boolean enabled = sharedPreferences.getBoolean(key, false);

            // This key reads as false when unset, unlike the tracking keys above.
            Log.i(TAG, "pref_notify_rising_iama preference changed to " + enabled);

            // Registration is tried only when the Play services check passes; the sync is
            // requested either way, and the device job does nothing while the device is
            // unregistered.
            if (GCMHelper.checkPlayServicesPrompt(c)) {
                GCMHelper.registerIfNeeded(c);
            }

            RedditSyncAdapter.requestDeviceSettingsSync(c);
        }

        // trackingAction is non-null only for trackable keys whose event was not already sent
        // above.
        if (trackingAction != null) {
            Tracker gaTracker = EasyTracker.getInstance(c);
            Map<String, String> hit = MapBuilder.createEvent(
                    getString(R.string.ga_category_settings),
                    trackingAction,
                    trackingLabel,
                    null // event value, a long
            ).build();

            gaTracker.send(hit);
        }
    }
}
