/*
 * Runs RedditSyncAdapter.onPerformSync directly, one request type per test, against the server
 * ServerTestBase provides. The results are checked in the database, in the server's records, in
 * shared preferences and on screen. sync builds the extras and the SyncResult. registrationId
 * makes sure the device has a push registration before the device-settings and subscription syncs
 * that are sent under it.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.solrimex.android.GCMHelper;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.category.CategoryHelper;
import com.solrimex.iama.db.IamaReaderDbHelper;
import com.solrimex.iama.db.RedditData;
import com.solrimex.iama.db.RedditDataContentProvider;
import com.solrimex.requests.AMASubscriptionService;
import com.solrimex.requests.RedditRetrofitFactory;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: each kind of background sync, run as the system runs the sync adapter. */
public class SyncAdapterTest extends ServerTestBase {

    /**
     * Builds extras that hold only the request type and runs a fresh adapter on the calling thread
     * with a null provider client. It returns the SyncResult for the caller to inspect errors and
     * stats.
     */
    private static SyncResult sync(Account account, int type) {
        Bundle extras = new Bundle();
        extras.putInt(RedditSyncAdapter.EXTRA_SYNC_REQUEST_TYPE, type);
        SyncResult result = new SyncResult();
        new RedditSyncAdapter(context(), true).onPerformSync(account, extras, RedditSyncAdapter.AUTHORITY, null, result);
        return result;
    }

    private static String registrationId() {
        // The id is read only after the helper reports that registration has finished.
        GCMHelper.registerIfNeeded(context());
        waitFor("push registration", () -> GCMHelper.isRegistered(context()));
        return GCMHelper.getRegistrationId(context());
    }

    @Test
    public void userSyncStoresTheUsersKarmaAndDropsAnInvalidToken() throws Exception {
        AccountManager am = AccountManager.get(context());
        Account alice = new Account("alice", RedditAccountAuthenticator.ACCOUNT_TYPE);
        am.addAccountExplicitly(alice, "correct horse", null);
        // alice gets a real token: the authenticator fetches one with her password. It is stored
        // under the IDENTITY_READ_VOTE scope, the same scope used to check bob's token below.
        Bundle token = new RedditAccountAuthenticator(context()).getAuthToken(null, alice, Scope.IDENTITY_READ_VOTE, null);
        am.setAuthToken(alice, Scope.IDENTITY_READ_VOTE, token.getString(AccountManager.KEY_AUTHTOKEN));

        // hasError covers both hard and soft errors, so an IO exception counted in the stats would
        // also fail this check.
        assertFalse(sync(alice, RedditSyncAdapter.SYNC_SINGLE_USER).hasError());
        Cursor users = new IamaReaderDbHelper(context()).getReadableDatabase().query(RedditData.Users.TABLE_NAME,
                new String[]{"link_karma", "comment_karma", "has_gold"}, "username = ?", new String[]{"alice"},
                null, null, null);
        assertTrue(users.moveToFirst());
        // link_karma 1500, comment_karma 320 and has_gold 1 come from the server's seed data for
        // alice. has_gold is stored as an integer, with 1 for true.
        assertEquals(1500, users.getInt(0));
        assertEquals(320, users.getInt(1));
        assertEquals(1, users.getInt(2));
        users.close();

        Account bob = new Account("bob", RedditAccountAuthenticator.ACCOUNT_TYPE);
        // bob has no password and only a token the server does not accept.
        am.addAccountExplicitly(bob, null, null);
        am.setAuthToken(bob, Scope.IDENTITY_READ_VOTE, "not-a-token");
        SyncResult refused = sync(bob, RedditSyncAdapter.SYNC_SINGLE_USER);
        // tooManyRetries tells the sync system not to reschedule. peekAuthToken returning null
        // shows the bad token was removed from the account manager.
        assertTrue(refused.tooManyRetries);
        assertNull(am.peekAuthToken(bob, Scope.IDENTITY_READ_VOTE));
    }

    @Test
    public void devicePreferenceSyncFollowsTheNotificationSetting() throws Exception {
        // A registration must exist before the device settings sync has an id to send.
        String registration = registrationId();
        Account anonymous = RedditAccountAuthenticator.getAnonymousAccount(context());

        sync(anonymous, RedditSyncAdapter.SYNC_DEVICE_SETTINGS);
        // With the notification setting at its default, the server holds exactly one event,
        // rising_iama, for this registration.
        assertEquals(Collections.singleton("rising_iama"), server.pushEvents(registration));

        AppPrefs.getEditor(context()).putBoolean(AppPrefs.NOTIFY_RISING_IAMA, false).commit();
        sync(anonymous, RedditSyncAdapter.SYNC_DEVICE_SETTINGS);
        // With the setting off, the server's event set for the registration ends up empty.
        assertTrue(server.pushEvents(registration).isEmpty());

        // once the server has the setting, it is not sent again: a forgetful server would refuse it
        server.reset();
        assertEquals(0, sync(anonymous, RedditSyncAdapter.SYNC_DEVICE_SETTINGS).stats.numIoExceptions);
    }

    @Test
    public void subscriptionSyncSendsLocalChangesAndDropsServerOnlyOnes() throws Exception {
        String registration = registrationId();
        // This service is keyed by the same registration id, and it reads and changes the server's
        // subscription list directly.
        AMASubscriptionService service = new AMASubscriptionService(
                RedditRetrofitFactory.getLoggedOutInstance(context()), registration);
        // u2 exists only on the server and u1 only locally, so after the sync the server should
        // hold u1 and not u2.
        service.subscribe("u2");
        ContentValues row = new ContentValues();
        row.put(RedditData.AMASubscriptions.COLUMN_AMA_ID, "u1");
        // Dates are in Unix seconds: milliseconds divided by 1000, plus 7200 to place the AMA two
        // hours ahead.
        row.put(RedditData.AMASubscriptions.COLUMN_DATE_UTC, System.currentTimeMillis() / 1000 + 7200);
        context().getContentResolver().insert(RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI, row);

        sync(RedditAccountAuthenticator.getAnonymousAccount(context()), RedditSyncAdapter.SYNC_AMA_SUBSCRIPTIONS);

        assertEquals(Collections.singletonList("u1"), service.subscribed());
        Cursor local = context().getContentResolver().query(RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI,
                RedditData.AMASubscriptions.PROJECTION, "ama_id = ?", new String[]{"u1"}, null);
        assertTrue(local.moveToFirst());
        // The locally inserted row is marked CLEAN once the sync has sent it.
        assertEquals(RedditData.AMASubscriptions.CLEAN, local.getInt(local.getColumnIndex("dirty")));
        local.close();
    }

    @Test
    public void categorySyncCachesTheRemoteListAndANotModifiedKeepsIt() {
        Account anonymous = RedditAccountAuthenticator.getAnonymousAccount(context());
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences cache = context().getSharedPreferences(CategoryHelper.CATEGORY_PREF_FILE, 0);
        // getInstance is called before the sync, so the helper already exists when the cache
        // changes. The no-restart check below depends on that.
        CategoryHelper.getInstance(context());

        sync(anonymous, RedditSyncAdapter.SYNC_CATEGORIES);
        String cached = cache.getString(CategoryHelper.PREF_KEY_CATEGORIES, null);
        assertTrue(cached.contains("Journalism"));
        // The stored last-modified value is what lets the second sync get a not-modified answer.
        assertNotNull(cache.getString(CategoryHelper.PREF_KEY_LAST_MODIFIED, null));
        // the categories in use follow, without a restart
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = ListTest.launch(MainIAMAListActivity.class, null);
        // The drawer fragment's root view is itself the ListView, as the cast relies on.
        ListView drawer = (ListView) main.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertTrue(ListTest.categoryTitles(drawer).contains("Journalism"));
        // a category with only NSFW flairs is blocked with them
        assertFalse(ListTest.categoryTitles(drawer).contains("After dark"));

        // A not-modified answer must count as success and leave the cached string unchanged.
        SyncResult again = sync(anonymous, RedditSyncAdapter.SYNC_CATEGORIES);
        assertFalse(again.hasError());
        assertEquals(cached, cache.getString(CategoryHelper.PREF_KEY_CATEGORIES, null));
    }
}
