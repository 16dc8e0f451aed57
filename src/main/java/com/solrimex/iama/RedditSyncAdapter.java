/*
 * Runs this app's background sync jobs, picking one of four jobs from an integer request type
 * carried in the sync extras: refreshing a logged-in user's profile row in the local database,
 * matching the rising-AMA push-notification setting with the server, matching AMA subscriptions
 * between the server's list and the local subscription table, and refreshing the category cache.
 * The static add and register methods schedule periodic syncs, and the request methods ask for
 * one-off syncs; each puts its type into the bundle that onPerformSync later reads. Every job
 * reports failures through the shared SyncResult, counting IO and auth exceptions and setting
 * tooManyRetries once its own limit is passed. The notification job remembers the last state the
 * server accepted in a private preferences file, and requestFullSyncNext forces it to send again.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solrimex.android.GCMHelper;
import com.solrimex.android.PushNotificationHandlerService;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.category.CategoryHelper;
import com.solrimex.iama.db.IamaReaderDbHelper;
import com.solrimex.iama.db.RedditData;
import com.solrimex.iama.db.RedditDataContentProvider;
import com.solrimex.iama.util.AsyncSubscriptionQueryHandler;
import com.solrimex.requests.AMASubscriptionService;
import com.solrimex.requests.AuthTokenHelper;
import com.solrimex.requests.InvalidAuthToken;
import com.solrimex.requests.RedditRetrofit;
import com.solrimex.requests.RedditRetrofitFactory;
import com.solrimex.requests.UriTools;
import com.solrimex.requests.models.User;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The sync adapter for the APP.
 * Performs periodic sync for AMA subscriptions, user info, etc.
 */
public class RedditSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "RedditSyncAdapter";

    // Local content provider for IamaReader
    public static final String AUTHORITY = BuildConfig.PROVIDER_AUTHORITY;

    /**
     * Private preferences file kept apart from the app's default preferences; it holds the last
     * notification state the server accepted and the forced-resync flag.
     */
    private static final String PREF_FILE_NAME = "com.solrimex.android.sync";
    /**
     * When true, the next syncNotificationPreferences posts the subscription state even if it
     * matches the stored one; requestFullSyncNext sets it, and only a successful post clears it.
     */
    private static final String PREF_NEEDS_FULL_SYNC = "pref_needs_full_sync";

    // Sync specific user's data
    public static final int SYNC_SINGLE_USER = 0;

    // sync device preferences
    public static final int SYNC_DEVICE_SETTINGS = 1;

    /**
     * Request type for syncUpcomingAMASubscriptions; addPeriodicSubscriptionSync schedules it at
     * SUBSCRIPTION_SYNC_FREQUENCY instead of the default.
     */
    public static final int SYNC_AMA_SUBSCRIPTIONS = 2;

    /**
     * Request type for syncCategories, scheduled by registerCategorySync and requested by
     * requestCategorySync, both on the anonymous account.
     */
    public static final int SYNC_CATEGORIES = 3;

    /**
     * In seconds, the unit addPeriodicSync takes: 4 * 60 * 60 = 14400, used for the user, device
     * and category schedules.
     */
    private static final long DEFAULT_SYNC_FREQUENCY = 4 * 60 * 60;  // 4 hours (in seconds)

    // sync AMA subscriptions every 2 hours for now
    private static final long SUBSCRIPTION_SYNC_FREQUENCY = 2 * 60 * 60;

    // SYNC_TYPE = -1 defaults depending on what Account (anonymous or users') we are syncing
    public static final int SYNC_UNDEFINED = -1;

    /**
     * Subscription rows whose date_utc is older than now minus this many seconds are deleted at
     * the start of each subscription sync.
     */
    private static final int SECONDS_IN_A_DAY = 86400;

    // Extras key for the kind of sync to perform
    public static final String EXTRA_SYNC_REQUEST_TYPE = "com.solrimex.iama.RedditSyncAdapter.extra.SYNC_TYPE";

    /**
     * Set up the sync adapter
     */
    public RedditSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Set up the sync adapter. This form of the
     * constructor maintains compatibility with Android 3.0
     * and later platform versions
     */
    public RedditSyncAdapter(Context context, boolean autoInitialize,
                             boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        // default the sync type based on the account
        int syncType = extras.getInt(RedditSyncAdapter.EXTRA_SYNC_REQUEST_TYPE, SYNC_UNDEFINED);

        // A missing type (-1) falls back by account kind: the anonymous account gets the
        // device-settings job and any other account gets the user-data job.
        if (syncType == SYNC_UNDEFINED) {
            if (RedditAccountAuthenticator.isAnonymousAccount(account)) {
                syncType = SYNC_DEVICE_SETTINGS;
            } else {
                syncType = SYNC_SINGLE_USER;
            }
        }

        Context c = getContext();

        // Every job gets the same SyncResult, so its counters drive the retry limits and the
        // framework sees the outcome; an unknown type is only logged and nothing is recorded.
        switch (syncType) {
            case SYNC_SINGLE_USER:
                Log.i(TAG, "SYNC_SINGLE_USER");
                doUserDataSync(c, syncResult, account);
                break;
            case SYNC_DEVICE_SETTINGS:
                Log.i(TAG, "SYNC_DEVICE_SETTINGS");
                doDevicePreferencesSync(c, syncResult);
                break;
            case SYNC_AMA_SUBSCRIPTIONS:
                Log.i(TAG, "SYNC_AMA_SUBSCRIPTIONS");
                syncUpcomingAMASubscriptions(getContext(), syncResult);
                break;
            case SYNC_CATEGORIES:
                Log.i(TAG, "SYNC_CATEGORIES");
                syncCategories(c, syncResult);
                break;
            default:
                Log.i(TAG, "SYNC type not known");
                break;
        }
    }

    /**
     * Blocks on the AccountManager future, so it must run off the main thread, as onPerformSync
     * does; returns null when the request is cancelled or fails, or when the user has to log in
     * again.
     */
    private static String getAuthToken(Context appContext, Account account) {
        final AccountManager am = AccountManager.get(appContext);
        assert am != null;

        final AccountManagerFuture<Bundle> future =
                am.getAuthToken(account, Scope.IDENTITY_READ_VOTE, null, false, null, null);

        String token = null;
        Bundle bundle;
        try {
            bundle = future.getResult();
        } catch (OperationCanceledException e) {
            Log.w(TAG, e);
            return token;
        } catch (IOException e) {
            Log.w(TAG, e);
            return token;
        } catch (AuthenticatorException e) {
            Log.w(TAG, e);
            return token;
        }

        String foundToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        // if the AccountManager wants us to get Intent, the user needs to login again
        if (bundle.containsKey(AccountManager.KEY_INTENT) || foundToken == null) {
            Log.i(TAG, "User needs to log back in. Skipping sync");
        } else {
            token = foundToken;
        }

        return token;
    }

    /**
     * One attempt at fetching the account's profile; it returns null on failure after recording
     * the failure in syncResult, so that doUserDataSync can decide whether to retry.
     */
    private static User getUserData(Context appContext, SyncResult syncResult, Account account) {
        User freshUserData = null;

        String token = getAuthToken(appContext, account);
        // The Cycler wraps the single token from getAuthToken, which is null when the user must
        // log in again.
        AuthTokenHelper.Cycler tokenSupplier = new AuthTokenHelper.Cycler(token);
        RedditRetrofit redditRetrofitOauth = RedditRetrofitFactory.getOauthInstance(appContext, tokenSupplier);

        try {
            Log.d(TAG, "calling getMe");
            freshUserData = redditRetrofitOauth.getMeSynchronous();
        } catch (InvalidAuthToken e) {
            Log.i(TAG, "Invalid token; invalidating and retrying");
            // Invalidating the cached token makes the next getAuthToken call in the retry loop ask
            // the authenticator for a new one instead of handing back the rejected token.
            syncResult.stats.numAuthExceptions++;
            AccountManager am = AccountManager.get(appContext);
            am.invalidateAuthToken(account.type, token);
        } catch (RetrofitError e) {
            Log.i(TAG, "RetrofitError during sync", e);
            // Any other Retrofit failure counts as an IO error; the caller stops once more than
            // three have built up.
            syncResult.stats.numIoExceptions++;
        }

        return freshUserData;
    }

    /**
     * Does nothing for the anonymous account. Otherwise it retries getUserData until a profile
     * arrives or the shared counters pass their limits, then writes the profile into the users
     * table through the database helper rather than the content provider.
     */
    public static void doUserDataSync(Context appContext, SyncResult syncResult, Account account) throws RetrofitError {
        if (!RedditAccountAuthenticator.isAnonymousAccount(account)) {
            User freshUserData = null;
            while (freshUserData == null) {
                freshUserData = getUserData(appContext, syncResult, account);

                // The limits apply to totals in syncResult, not to each call: with fresh stats,
                // two rejected tokens in a row give numAuthExceptions 2 > 1 and end the sync,
                // while IO failures end it only at the fourth, 4 > 3.
                if (syncResult.stats.numIoExceptions > 3 || syncResult.stats.numAuthExceptions > 1) {
                    Log.w(TAG, "Skipping user sync. syncStats: \n" + syncResult.stats.toString());
                    // Tells the sync framework that the work failed after repeated attempts.
                    syncResult.tooManyRetries = true;
                    return;
                }
            }

            Log.d(TAG, "got a user by " + freshUserData.getName() + " with " + freshUserData.getLink_karma() + " link karma");
            IamaReaderDbHelper dbHelper = new IamaReaderDbHelper(appContext);

            // Gets the data repository in write mode
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            assert db != null;

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // The profile id goes into _ID; the replace call below inserts, or swaps out the old
            // row on a unique-key conflict, so syncing a user again does not fail on the existing
            // row.
            values.put(RedditData.Users._ID, freshUserData.getId());
            // Usernames are stored lowercased, so lookups on this column have to lowercase as
            // well.
            values.put(RedditData.Users.COLUMN_USERNAME, freshUserData.getName().toLowerCase());
            values.put(RedditData.Users.COLUMN_COMMENT_KARMA, freshUserData.getComment_karma());
            values.put(RedditData.Users.COLUMN_LINK_KARMA, freshUserData.getLink_karma());
            // The gold flag is stored as 1 or 0 because SQLite has no boolean column type.
            values.put(RedditData.Users.COLUMN_HAS_GOLD, freshUserData.getIs_gold() ? 1 : 0);
            values.put(RedditData.Users.COLUMN_NUM_CREDDITS, freshUserData.getGold_creddits());

            // Insert or replace the user's row
            db.replace(RedditData.Users.TABLE_NAME, null, values);
        }
    }

    /**
     * The notification preferences exist only with a GCM registration, so an unregistered device
     * skips the job and leaves syncResult untouched.
     */
    public static void doDevicePreferencesSync(Context c, SyncResult syncResult) {
        if (GCMHelper.isRegistered(c)) {
            // only sync if we are registered for GCM (there are GCM push notification prefs)
            syncNotificationPreferences(c, syncResult);
        }
    }

    /*
     * Make sure that our push notification preference and our GCM subscription match.
     */
    public static void syncNotificationPreferences(Context c, SyncResult syncResult) {
        // The wanted state from the user's settings, compared below with the last state the server
        // accepted.
        final boolean desiredRisingNotifications = AppPrefs.areRisingNotificationsEnabled(c);

        final SharedPreferences preferences = c.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        boolean needsFullSync = preferences.getBoolean(PREF_NEEDS_FULL_SYNC, false);

        // No stored state means the server has never confirmed one from this device, so a post is
        // forced.
        if (!preferences.contains(AppPrefs.NOTIFY_RISING_IAMA)) {
            needsFullSync = true;
        } else {
            // The default is never used, because the key is known to exist here.
            final boolean ourLastKnownNotificationStatus = preferences.getBoolean(AppPrefs.NOTIFY_RISING_IAMA, true);
            // Example: the user turned notifications off (false) while the stored state is true,
            // so an unsubscribe is posted.
            if (ourLastKnownNotificationStatus != desiredRisingNotifications) {
                needsFullSync = true;
            }
        }

        if (needsFullSync) {
            final String eventName = PushNotificationHandlerService.NOTIFICATION_EVENT_RISING_IAMA;
            final String regId = GCMHelper.getRegistrationId(c);

            // Retries until a response arrives; each failure adds to numIoExceptions, and the
            // fourth overall gives up without storing anything, so the next sync tries the post
            // again.
            Response eventPostResp = null;
            RedditRetrofit iamaRetrofit = RedditRetrofitFactory.getLoggedOutInstance(c);
            while (eventPostResp == null) {
                try {
                    if (desiredRisingNotifications) {
                        // we want notifications, so we should be subscribed
                        eventPostResp = iamaRetrofit.postGcmSubscribeEvent(regId, eventName);
                    } else {
                        // we don't want notifications so we should be not be subscribed
                        eventPostResp = iamaRetrofit.postGcmUnsubscribeEvent(regId, eventName);
                    }
                } catch (RetrofitError e) {
                    syncResult.stats.numIoExceptions++;
                    if (syncResult.stats.numIoExceptions > 3) {
                        syncResult.tooManyRetries = true;
                        return;
                    }
                }
            }

            // A reply that is not OK also leaves the stored state and the flag as they were, so
            // the mismatch, and the post, come back on the next sync.
            if (UriTools.responseOk(eventPostResp)) {
                // remember the notification state the server now has; the full sync is done
                preferences.edit().putBoolean(AppPrefs.NOTIFY_RISING_IAMA, desiredRisingNotifications)
                        .putBoolean(PREF_NEEDS_FULL_SYNC, false).apply();
            }
        }
    }

    /**
     * Syncs the AMA subscriptions between the server and the local subscription table.
     */
    public static void syncUpcomingAMASubscriptions(Context context, SyncResult syncResult) {
        // The service is built with this device's registration id and the logged-out client, so
        // none of its calls need a user account.
        final String regId = GCMHelper.getRegistrationId(context);
        RedditRetrofit redditRetrofit = RedditRetrofitFactory.getLoggedOutInstance(context);

        //TODO handle errors
        final AMASubscriptionService service = new AMASubscriptionService(redditRetrofit, regId);

        List<String> serverSubscribedThings;
        // The server list is fetched before the local table is touched, so a network failure ends
        // the job with one IO error and no local change.
        try {
            serverSubscribedThings = service.subscribed();
        } catch (RetrofitError error) {
            Log.d(TAG, "failed to get subscribed list " + error);
            syncResult.stats.numIoExceptions++;
            return;
        }

        // Get a convenient content resolver
        final ContentResolver cr = context.getContentResolver();

        // Purge any obsolete data
        final Calendar c = Calendar.getInstance();
        // Cutoff in Unix seconds, one day back: at 1,000,000 s now, rows with date_utc below
        // 913,600 are deleted. The purge runs before the local read, so a server subscription
        // whose row was just deleted counts as unknown below and is unsubscribed.
        Integer deleteTime = (int) (c.getTimeInMillis() / 1000) - SECONDS_IN_A_DAY;
        cr.delete(RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI, "date_utc < ?", new String[]{deleteTime.toString()});

        final Cursor localCursorBookMarks = cr.query(RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI, RedditData.AMASubscriptions.PROJECTION, null, null, null);

        // Maps each local AMA id to whether its DIRTY column equals AMASubscriptions.DIRTY; the
        // loops below use its keys as the ids this device wants and its values as the ones still
        // to subscribe.
        final HashMap<String, Boolean> amaIdToIsDirty = new HashMap<String, Boolean>();

        for (localCursorBookMarks.moveToFirst(); !localCursorBookMarks.isAfterLast(); localCursorBookMarks.moveToNext()) {
            amaIdToIsDirty.put(
                    localCursorBookMarks.getString(localCursorBookMarks.getColumnIndex(RedditData.AMASubscriptions.COLUMN_AMA_ID)),
                    localCursorBookMarks.getInt(localCursorBookMarks.getColumnIndex(RedditData.AMASubscriptions.COLUMN_DIRTY)) == RedditData.AMASubscriptions.DIRTY);
        }
        // The cursor is closed once its rows are copied into the map, before any network call.
        localCursorBookMarks.close();

        // Server subscriptions with no local row are removed on the server; failures here are only
        // logged and not counted in syncResult, so they wait for the next run.
        for (String ama_id : serverSubscribedThings) {
            if (!amaIdToIsDirty.containsKey(ama_id)) {
                // something got out of sync, tell the server to unsubscribe
                try {
                    service.unsubscribe(ama_id);
                } catch (RetrofitError error) {
                    final String err = "SyncAdapter unsubscribe failed for " + ama_id + ": " + error.getMessage();
                    Crashlytics.log(err);
                    Log.d(TAG, err);
                }
            }
        }

        boolean subError = false;

        // subscribe any AMA ID rows in our local table not yet subscribed to
        for (String ama_id : amaIdToIsDirty.keySet()) {
            // Only dirty rows are sent; clean rows are taken as already subscribed. A failure for
            // one id does not stop the loop, so the other ids still go out.
            if (amaIdToIsDirty.get(ama_id)) {
                try {
                    AsyncSubscriptionQueryHandler.subscribeAndMarkClean(cr, service, ama_id);
                } catch (RetrofitError error) {
                    // TODO handle failure more gracefully
                    final String err = "SyncAdapter subscribe failed for " + ama_id + ": " + error.getMessage();
                    Crashlytics.log(err);
                    Log.d(TAG, err);
                    subError = true;
                }
            }
        }

        // count a failed pass once; give up after too many
        if (subError) {
            syncResult.stats.numIoExceptions++;
            // This limit is 5, unlike the 3 used by the other jobs, so tooManyRetries is set only
            // when the counter reaches 6.
            if (syncResult.stats.numIoExceptions > 5) {
                syncResult.tooManyRetries = true;
            }
        }

        Log.d(TAG, "subscription sync done");
    }

    /**
     * Only sets the flag; it takes effect the next time syncNotificationPreferences runs, which
     * needs a device sync to be started separately.
     */
    public static void requestFullSyncNext(Context c) {
        final SharedPreferences preferences = c.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREF_NEEDS_FULL_SYNC, true).apply();
    }

    /**
     * Schedules the user job for the given account every 4 hours; addPeriodicSync tells schedules
     * apart by account, authority and extras, so calling again updates the existing schedule and
     * each request type keeps its own.
     */
    public static void addPeriodicRedditUserSync(Account account) {
        Bundle userBundle = new Bundle();
        userBundle.putInt(EXTRA_SYNC_REQUEST_TYPE, SYNC_SINGLE_USER);

        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, AUTHORITY, userBundle, DEFAULT_SYNC_FREQUENCY);
    }

    /**
     * Same scheduling for the device job; onPerformSync runs it on whichever account is passed
     * here.
     */
    public static void addPeriodicDeviceSync(Account account) {
        Bundle deviceBundle = new Bundle();
        deviceBundle.putInt(EXTRA_SYNC_REQUEST_TYPE, SYNC_DEVICE_SETTINGS);

        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, AUTHORITY, deviceBundle, DEFAULT_SYNC_FREQUENCY);
    }

    public static void requestDeviceSettingsSync(Context c) {
        // A one-off device sync always runs on the anonymous account, the same account an untyped
        // request would send to the device job.
        final Account anonAccount = RedditAccountAuthenticator.getAnonymousAccount(c);

        Bundle deviceBundle = new Bundle();
        deviceBundle.putInt(EXTRA_SYNC_REQUEST_TYPE, SYNC_DEVICE_SETTINGS);

        ContentResolver.requestSync(anonAccount, AUTHORITY, deviceBundle);
    }

    /**
     * The category refresh is scheduled on the anonymous account at the 4-hour default.
     */
    public static void registerCategorySync(Context c) {
        final Account account = RedditAccountAuthenticator.getAnonymousAccount(c);
        Bundle categoryBundle = new Bundle();
        categoryBundle.putInt(EXTRA_SYNC_REQUEST_TYPE, SYNC_CATEGORIES);

        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, AUTHORITY, categoryBundle, DEFAULT_SYNC_FREQUENCY);
    }

    public static void requestCategorySync(Context c) {
        final Account account = RedditAccountAuthenticator.getAnonymousAccount(c);
        Bundle categoryBundle = new Bundle();
        categoryBundle.putInt(EXTRA_SYNC_REQUEST_TYPE, SYNC_CATEGORIES);
        ContentResolver.requestSync(account, AUTHORITY, categoryBundle);
    }

    /**
     * Tries to sync Category cache
     */
    public static void syncCategories(Context c, SyncResult syncResult) {
        try {
            // An IOException counts an IO error, sets tooManyRetries once more than three have
            // built up, and returns before the broadcast, so listeners hear only about a finished
            // fetch.
            CategoryHelper.fetchIAMACategoriesRemote(c);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            syncResult.stats.numIoExceptions++;
            if (syncResult.stats.numIoExceptions > 3) {
                Log.w(TAG, "Skipping category sync. syncStats: \n" + syncResult.stats.toString());
                syncResult.tooManyRetries = true;
            }
            return;
        }

        // Broadcast complete so that subscribers can reload cache
        Intent intent = new Intent(CategoryHelper.CATEGORY_SYNC_FINISHED);
        c.sendBroadcast(intent);
    }

    /**
     * The subscription job runs every 2 hours; the job itself never reads which account it runs
     * on.
     */
    public static void addPeriodicSubscriptionSync(Account account) {
        Bundle subBundle = new Bundle();
        subBundle.putInt(EXTRA_SYNC_REQUEST_TYPE, SYNC_AMA_SUBSCRIPTIONS);

        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, AUTHORITY, subBundle, SUBSCRIPTION_SYNC_FREQUENCY);
    }

    public static void requestSubscriptionSync(Context c) {
        final Account account = RedditAccountAuthenticator.getAnonymousAccount(c);

        Bundle subBundle = new Bundle();
        subBundle.putInt(EXTRA_SYNC_REQUEST_TYPE, SYNC_AMA_SUBSCRIPTIONS);
        // SYNC_EXTRAS_MANUAL makes the framework run this sync even when automatic sync is off and
        // ignore backoff, unlike the other request methods.
        subBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        ContentResolver.requestSync(account, AUTHORITY, subBundle);
    }
}
