/*
 * Gives static access to the default SharedPreferences for user settings, cached server feature
 * switches, a per-version upgrade killswitch and cached upgrade details. setFeatures turns a map
 * of strings into typed values stored under a "feature_" prefix and stamps the time of the check.
 * hasRecentlyCheckedFeatures reads that time to limit checks to one per 30 minutes. Getters fall
 * back to built-in defaults when nothing is stored, and a value that fails to parse leaves the
 * earlier cached value in place.
 */
package com.solrimex.iama;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.solrimex.requests.models.FeatureSwitches;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppPrefs {
    public static final boolean DEFAULT_NOTIFY_RISING_IAMA = true;

    public static final String TRACKING_ENABLED = "pref_enable_tracking";

    public static final String NOTIFY_RISING_IAMA = "pref_notify_rising_iama";

    /**
     * A stored true means NSFW content is shown; blockNSFW negates it, so by default (false) such
     * content is blocked.
     */
    public static final String SHOW_NSFW_CONTENT = "pref_filter_nsfw";

    // Last time we checked for feature switches
    public static final String LAST_FEATURE_CHECK = "pref_last_feature_check";

    public static final String USER_COHORT = "user_cohort";

    public static final String PREF_RECENT_CATEGORIES = "pref_recent_categories";

    public static final int MAX_RECENT_CATEGORIES = 3;

    public static final String PREF_RECENT_CAT_PRIORITY_PREFIX = "pref_recent_category_priority_";

    public static final String PREF_USER_LEARNED_DRAWER = "pref_user_learned_nav_drawer";

    private static final String PREF_USER_SEEN_POSTING_RULES = "pref_has_seen_posting_rules";

    /*
     * Feature switch values which are cached locally.
     */
    private static final String FEATURE_ENABLE_ADS = "enable_ads";
    private static final boolean DEF_FEATURE_ENABLE_ADS = BuildConfig.DEF_FEATURE_ENABLE_ADS;

    private static final String FEATURE_AD_EVERY_N = "ads_every_n";
    private static final int DEF_AD_EVERY_N = 10;

    private static final String FEATURE_AD_FIRST_POS = "ad_first_pos";
    private static final int DEF_AD_FIRST_POS = 4;

    /**
     * 60 * 1000 * 30 = 1,800,000 ms, or 30 minutes; the 60l literal makes the product a long.
     */
    private static final long FEATURE_CHECK_COOLDOWN_MS = 60l * 1000 * 30;

    private static final String KEY_UPGRADE_MESSAGE = "pref_cached_upgrade_message";
    private static final String KEY_UPGRADE_URI = "pref_cached_upgrade_uri";

    /**
     * The full key adds the app id and version, so a killswitch set for one build does not apply
     * after an upgrade.
     */
    private static final String KILLSWITCH_PREFIX = "pref_app_killswitch:";

    /*
     * Boolean prefs whose changes may be reported to GA tracking.
     */
    private static final Set<String> trackableBooleanPrefs = new HashSet<String>();

    static {
        // Only these three keys count as trackable booleans; the set is filled once here and is
        // only read after that.
        trackableBooleanPrefs.add(TRACKING_ENABLED);
        trackableBooleanPrefs.add(NOTIFY_RISING_IAMA);
        trackableBooleanPrefs.add(SHOW_NSFW_CONTENT);
    }

    private AppPrefs() {
        // don't construct me
    }

    public static SharedPreferences get(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static boolean isTrackableBoolean(String prefKey) {
        return trackableBooleanPrefs.contains(prefKey);
    }

    /**
     * Return the name to use for Google Analytics.
     *
     * @param prefKey
     *
     * @return the aliased name so tracking does not interfere with changes to prefs that may happen
     */
    public static String getTrackingName(String prefKey) {
        // Keys without an alias are returned unchanged.
        String toReturn = prefKey;

        if (TRACKING_ENABLED.equals(prefKey)) {
            toReturn = "Logging";
        } else if (NOTIFY_RISING_IAMA.equals(prefKey)) {
            toReturn = "AMA notifications";
        } else if (SHOW_NSFW_CONTENT.equals(prefKey)) {
            toReturn = "NSFW";
        }

        return toReturn;
    }

    public static SharedPreferences.Editor getEditor(Context c) {
        return get(c).edit();
    }

    public static boolean blockNSFW(Context c) {
        return !get(c).getBoolean(SHOW_NSFW_CONTENT, false);
    }

    public static boolean isTrackingEnabled(Context c) {
        return get(c).getBoolean(TRACKING_ENABLED, true);
    }

    public static void setTrackingEnabled(Context c, boolean enableTracking) {
        getEditor(c).putBoolean(TRACKING_ENABLED, enableTracking).apply();
    }

    public static boolean areRisingNotificationsEnabled(Context c) {
        return get(c).getBoolean(NOTIFY_RISING_IAMA, true);
    }

    public static void setUserCohort(Context c, String cohort) {
        getEditor(c).putString(USER_COHORT, cohort).apply();
    }

    /**
     * Returns the user's cohort as it should be reported to Google Analytics.
     *
     * @return the stored cohort, or null if none is stored
     */
    public static String getUserCohort(Context c) {
        return get(c).getString(USER_COHORT, null);
    }

    public static boolean isVersionUpgradeRequired(Context c) {
        return get(c).getBoolean(getKillswitchKey(c), false);
    }

    public static void setVersionUpgradeRequired(Context c, FeatureSwitches.UpgradeInfo upgradeInfo) {
        // Sets the flag for this build and caches the message and link in a single apply, so they
        // are saved together.
        getEditor(c).putBoolean(getKillswitchKey(c), true).putString(KEY_UPGRADE_MESSAGE,
                                                                     upgradeInfo.getMessage()).putString(KEY_UPGRADE_URI, upgradeInfo.getLink()).apply();
    }

    private static String getKillswitchKey(final Context c) {
        String versionName = IamaApplication.getAppId(c);
        String versionId = IamaApplication.getAppVersion(c);
        // The result has the form "pref_app_killswitch:" + app id + "_" + version.
        return KILLSWITCH_PREFIX + versionName + "_" + versionId;
    }

    public static boolean hasRecentlyCheckedFeatures(Context c) {
        boolean recent = false;

        // A missing timestamp means "not recent", so the first check always goes ahead.
        if (get(c).contains(LAST_FEATURE_CHECK)) {
            long now = System.currentTimeMillis();
            long lastCheck = get(c).getLong(LAST_FEATURE_CHECK, 0);

            // Example: a last check at 1,000,000 ms and now at 2,000,000 ms give a gap of
            // 1,000,000, under 1,800,000, so the check counts as recent. A timestamp in the future
            // fails now >= lastCheck and counts as not recent.
            recent = now >= lastCheck && now - lastCheck < FEATURE_CHECK_COOLDOWN_MS;
        }

        return recent;
    }

    public static void setFeatures(Context c, Map<String, String> features) {
        SharedPreferences.Editor edit = getEditor(c);

        // Features missing from the map keep the values cached before.
        if (features.containsKey(FEATURE_ENABLE_ADS)) {
            setAdsFeature(edit, features.get(FEATURE_ENABLE_ADS));
        }

        if (features.containsKey(FEATURE_AD_EVERY_N)) {
            setAdsFrequency(edit, features.get(FEATURE_AD_EVERY_N));
        }

        if (features.containsKey(FEATURE_AD_FIRST_POS)) {
            setAdFirstPos(edit, features.get(FEATURE_AD_FIRST_POS));
        }

        // The timestamp is written even when no known feature was present, and commit saves it
        // synchronously with the feature values.
        edit.putLong(LAST_FEATURE_CHECK, System.currentTimeMillis()).commit();
    }

    private static String _makeFeatureKey(String featureName) {
        return "feature_" + featureName;
    }

    private static void setAdsFeature(SharedPreferences.Editor edit, String newValue) {
        // Only the exact string "true" turns ads on; null or any other text turns them off.
        boolean enableAds = "true".equals(newValue);
        edit.putBoolean(_makeFeatureKey(FEATURE_ENABLE_ADS), enableAds);
    }

    private static void setAdsFrequency(SharedPreferences.Editor edit, String newValue) {
        int newFreq;
        try {
            // A null or non-numeric value throws NumberFormatException, which returns early and
            // leaves the stored frequency untouched.
            newFreq = Integer.valueOf(newValue);
        } catch (NumberFormatException e) {
            return;
        }

        edit.putInt(_makeFeatureKey(FEATURE_AD_EVERY_N), newFreq);
    }

    /**
     * Returns 0 when ads are off; otherwise it returns the cached frequency, or 10 if none is
     * cached. The ads flag itself defaults to the build's setting.
     */
    public static int getAdsFrequency(Context c) {
        SharedPreferences prefs = get(c);
        if (prefs.getBoolean(_makeFeatureKey(FEATURE_ENABLE_ADS), DEF_FEATURE_ENABLE_ADS)) {
            return prefs.getInt(_makeFeatureKey(FEATURE_AD_EVERY_N), DEF_AD_EVERY_N);
        }
        return 0;
    }

    private static void setAdFirstPos(SharedPreferences.Editor edit, String newValue) {
        int adFirstPos;
        try {
            // Like the frequency, a value that is not a number leaves the earlier position
            // unchanged.
            adFirstPos = Integer.valueOf(newValue);
        } catch (NumberFormatException e) {
            return;
        }

        edit.putInt(_makeFeatureKey(FEATURE_AD_FIRST_POS), adFirstPos);
    }

    /**
     * Not gated by the ads flag; it returns the cached position, or 4 by default.
     */
    public static int getAdFirstPos(Context c) {
        return get(c).getInt(_makeFeatureKey(FEATURE_AD_FIRST_POS), DEF_AD_FIRST_POS);
    }

    public static String getUpgradeMessage(Context c) {
        // Returns an empty string, not null, when no message is cached.
        return get(c).getString(KEY_UPGRADE_MESSAGE, "");
    }

    public static Uri getUpgradeUri(Context c) {
        // With no cached link, this falls back to the store page for this app's package name.
        String defPlayStore = "market://details?id=" + c.getPackageName();
        return Uri.parse(get(c).getString(KEY_UPGRADE_URI, defPlayStore));
    }

    public static boolean hasSeenPostingRules(Context c) {
        return get(c).getBoolean(PREF_USER_SEEN_POSTING_RULES, false);
    }

    public static void setHasSeenPostingRules(Context c, boolean hasSeenRules) {
        getEditor(c).putBoolean(PREF_USER_SEEN_POSTING_RULES, hasSeenRules).apply();
    }


}
