/*
 * Hosts ProfileFragment for the active account and offers settings, debug, account switching and
 * sign-out from the action bar. Switching opens the system account chooser. The chosen account
 * comes back in onActivityResult and becomes active directly if anonymous, or after a background
 * data sync otherwise. While resumed, the activity listens for account changes and swaps in a
 * fresh ProfileFragment when the account name differs. Signing out and choosing an account both
 * set RESULT_OK for whoever started this activity.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.auth.models.Scope;

import java.util.ArrayList;

/**
 * Shows the user profile and lets the user switch accounts or sign out.
 */
public class ProfileActivity extends BaseActivity
        implements ActiveAccount.ActiveAccountChangeListener, ProfileFragment.ProfileCallbacks {
    private static final String TAG = "ProfileActivity";
    /**
     * Tags the chooser request so onActivityResult ignores results for any other request.
     */
    private static final int REQUEST_CODE_SIGN_IN = 42;

    /**
     * The account whose profile is currently shown, compared by name in onAccountChanged to skip
     * redundant fragment swaps.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; this enables the spinner that
        // SyncUserTask shows.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        account = ActiveAccount.get(this);

        setContentView(R.layout.activity_profile);

        // On recreation the FragmentManager restores the existing fragment, so a second one is
        // added only on the first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ProfileFragment.newInstance(account))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enables Google Analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    /*
     * Boring boilerplate from here on out; either register for account switch callback, or report
     * actions/screens to Google Analytics through Easy Tracker
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause; an account changed while the
        // activity was paused, such as the chooser's pick, is taken up here.
        ActiveAccount.registerAccountChangeListener(this);
        onAccountChanged(ActiveAccount.get(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActiveAccount.unregisterAccountChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Enables Google Analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Options menu from Action Bar; account actions are hidden for the anonymous account
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);
        // For the anonymous account, switch and sign-out are both hidden and disabled.
        if (ActiveAccount.isAnonymous(this)) {
            menu.findItem(R.id.action_switch_user).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_sign_out).setVisible(false).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings: {
                SettingsActivity.openSettings(this);
                return true;
            }
            case R.id.action_switch_user: {
                switchAccounts();
                return true;
            }
            case R.id.action_sign_out: {
                signOut();
                return true;
            }
            case R.id.action_debug:
                startActivity(new Intent(this, DebugActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /***************************************************************************
     * Notified when the current account has changed.  We should update the screen to reflect
     * this, possibly updating the contents of the current fragment.
     */
    @Override
    public void onAccountChanged(Account newUser) {
        Log.d(TAG, "Changing account from " + account.name + " to " + newUser.name);
        // Accounts are matched by name, so a notification for the same account changes nothing.
        if (!TextUtils.equals(account.name, newUser.name)) {
            // set the current account
            this.account = newUser;
            // update the profile fragment
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ProfileFragment.newInstance(newUser))
                    .commit();
            // update the options
            invalidateOptionsMenu();
        }
    }

    /***************************************************************************
     * Switch the current reddit account we're using.  While the anonymous account is active,
     * only real accounts are offered.
     */
    @Override
    public void switchAccounts() {
        // A null list lets the chooser offer every account of the requested type; with anonymous
        // active, only real accounts are offered.
        ArrayList<Account> allowed = null;
        // if the anonymous account is active, only offer real accounts
        if (ActiveAccount.isAnonymous(this)) {
            allowed = RedditAccountAuthenticator.getRealAccounts(this);
        }
        // create the chooser intent
        String[] redditAccountType = {RedditAccountAuthenticator.ACCOUNT_TYPE};
        Intent intent = AccountManager.newChooseAccountIntent(
                ActiveAccount.get(this),  // currently selected account
                allowed,  // accounts to choose from, null for all
                redditAccountType,  // only show reddit accounts
                true,  // always ask, even if there is only one account to choose from
                null,  // description
                Scope.IDENTITY_READ_VOTE,  // auth token type
                null,  // extra required features
                null  // extras
        );
        // The choice arrives in onActivityResult under REQUEST_CODE_SIGN_IN.
        startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    /**
     * Handles a full logout of the user; no more active account.
     */
    private void signOut() {
        // Removes the active user and logs the logout. The activity stays open; RESULT_OK only
        // tells the caller that something changed.
        ActiveAccount.removeUser(this);
        // Log sign out to Google Analytics.
        EasyTracker.getInstance(this).send(MapBuilder.createEvent(
                getString(R.string.ga_category_profile),
                getString(R.string.ga_action_logout), null, null).build());
        setResult(RESULT_OK);
    }

    /***************************************************************************
     * Handle an account selected
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "in onLoginResult");
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            Log.d(TAG, "request code mismatch");
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "result code -> canceled");
            return;
        }

        // The chooser returns the picked account's name; a missing name ends handling without
        // changing anything.
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            Log.d(TAG, "name == null");
            return;
        }

        Account newUser = ActiveAccount.byName(this, name);
        setResult(RESULT_OK);

        // The anonymous account becomes active at once. A real account becomes active only after
        // SyncUserTask finishes.
        if (RedditAccountAuthenticator.isAnonymousAccount(newUser)) {
            ActiveAccount.setUser(this, newUser);
        }
        else {
            // sync user data
            new SyncUserTask().execute(newUser);
        }
    }

    /***************************************************************************
     * Sync info about the user account with the database (e.g. username)
     */
    private class SyncUserTask extends AsyncTask<Account, Void, Account> {
        /**
         * Filled in by doUserDataSync on the background thread and read back in onPostExecute on
         * the UI thread.
         */
        private SyncResult syncResult = new SyncResult();

        @Override
        protected void onPreExecute() {
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Account doInBackground(Account... users) {
            // sync with db
            Account user = users[0];
            // Syncs only the first account passed to execute.
            Log.d(TAG, "background: syncing user info with DB for: " + user.name);
            RedditSyncAdapter.doUserDataSync(ProfileActivity.this, syncResult, user);
            return user;
        }

        @Override
        protected void onPostExecute(Account user) {
            Log.d(TAG, "ui thread: sync finished, updating screen");
            setProgressBarIndeterminateVisibility(false);
            // The account is made active even when the sync reported a hard error; the error only
            // adds a toast.
            ActiveAccount.setUser(ProfileActivity.this, user);
            if (syncResult.hasHardError()) {
                Log.v(TAG, "Failed to sync user data.");
                Toast.makeText(ProfileActivity.this, R.string.toast_user_sync_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
