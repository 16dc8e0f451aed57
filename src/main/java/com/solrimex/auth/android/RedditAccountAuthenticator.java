/*
 * Connects the app's account type to Android's AccountManager. Adding an account, and any token
 * request that cannot be met, both return an intent for RedditAuthActivity that carries the
 * caller's response object so the activity can reply. getAuthToken tries, in order, a cached
 * token, a new token from the stored cookie and modhash, and a new token from the stored password;
 * after a password success it saves the cookie and modhash. A single anonymous account, recognized
 * by its name alone, allows browsing without credentials; it is created on demand with periodic
 * syncs and may not be removed.
 */
package com.solrimex.auth.android;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solrimex.auth.TokenRetriever;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.BuildConfig;
import com.solrimex.iama.R;
import com.solrimex.iama.RedditSyncAdapter;

import java.util.ArrayList;

/**
 * An {@link android.accounts.AbstractAccountAuthenticator} for Reddit.
 *
 * This implementation depends on the string resources reddit_client_id, reddit_client_secret
 * and reddit_client_redirect.
 */
public class RedditAccountAuthenticator extends AbstractAccountAuthenticator {
    public static final String ACCOUNT_TYPE = BuildConfig.ACCOUNT_TYPE;
    /**
     * These keys name both the intent extras that LoginFragment builds and the per-account user
     * data that getAuthToken reads and writes.
     */
    public static final String KEY_COOKIE = "com.solrimex.auth.key.COOKIE";
    public static final String KEY_MODHASH = "com.solrimex.auth.key.MODHASH";

    public static final String ANONYMOUS_ACCOUNT_NAME = "Browse Anonymously";

    /**
     * Written as user data on the anonymous account; the checks in this class compare the account
     * name instead.
     */
    private static final String IS_ANONYMOUS_ACCOUNT = "is_anonymous_account";

    private static final String TAG = "redditAuthenticator";

    private Context mContext;

    public RedditAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Creates no account itself: AccountManager launches the returned intent, and authTokenType is
     * passed on as the scope for the login.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] strings, Bundle bundle) throws NetworkErrorException {
        Log.d(TAG, "addAccount: creating intent");
        final Intent intent = new Intent(mContext, RedditAuthActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(RedditAuthActivity.EXTRA_SCOPE, authTokenType);
        intent.putExtra(RedditAuthActivity.EXTRA_IS_ADDING_NEW_ACCOUNT, true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle2 = new Bundle();
        bundle2.putParcelable(AccountManager.KEY_INTENT, intent);
        Log.d(TAG, "addAccount: finished, returning bundle");
        return bundle2;
    }

    /**
     * addAccountExplicitly returns false when this name and type already exist, so the sync setup
     * runs only on first creation; the same Account is returned in either case.
     */
    public static Account createAnonymousAccount(Context context) {
        Account acct = new Account(ANONYMOUS_ACCOUNT_NAME, ACCOUNT_TYPE);

        Bundle userData = new Bundle();
        userData.putBoolean(IS_ANONYMOUS_ACCOUNT, true);
        AccountManager accountManager = AccountManager.get(context);
        boolean created = accountManager.addAccountExplicitly(acct, null, userData);
        if (created) {
            // make sure device and subscription syncs are set up
            RedditSyncAdapter.addPeriodicDeviceSync(acct);
            RedditSyncAdapter.requestDeviceSettingsSync(context);

            RedditSyncAdapter.addPeriodicSubscriptionSync(acct);
            RedditSyncAdapter.requestSubscriptionSync(context);

            Crashlytics.log(Log.INFO, TAG, "Created anonymous account");
        } else {
            Crashlytics.log(Log.INFO, TAG, "Anonymous account already existed");
        }

        return acct;
    }

    /**
     * Returns the first existing account with the anonymous name, or creates one, so callers
     * always get an account back.
     */
    public static Account getAnonymousAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account acct : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (isAnonymousAccount(acct)) { return acct; }
        }
        return createAnonymousAccount(context);
    }

    /**
     * Every account of this type except the anonymous one; the list is empty when only the
     * anonymous account exists or when there are none.
     */
    public static ArrayList<Account> getRealAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accts = accountManager.getAccountsByType(ACCOUNT_TYPE);

        ArrayList<Account> out = new ArrayList<Account>();
        for (Account acct : accts) {
            if (!isAnonymousAccount(acct)) {
                out.add(acct);
            }
        }
        return out;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException {
        // Removal is refused for the anonymous account and allowed for any other account.
        boolean allow = !isAnonymousAccount(account);
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, allow);
        return bundle;
    }

    /**
     * The scope string acts as AccountManager's token type, so each scope has its own cached
     * token.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String scope,
                               Bundle bundle) throws NetworkErrorException {
        // this may be cached from when a user logged in
        AccountManager accountManager = AccountManager.get(mContext);
        String authToken = accountManager.peekAuthToken(account, scope);

        if (TextUtils.isEmpty(authToken)) {
            // authToken not available.
            // try fetching one using cookie and modhash
            String cookie = accountManager.getUserData(account, KEY_COOKIE);
            String modhash = accountManager.getUserData(account, KEY_MODHASH);

            // Both values must be present. A network failure throws NetworkErrorException at once
            // and skips the password attempt, while any other failure leaves authToken empty.
            if (cookie != null && modhash != null) {
                TokenRetriever.OAuth2Client client = new TokenRetriever.OAuth2Client(
                        mContext.getString(R.string.reddit_client_id),
                        mContext.getString(R.string.reddit_client_secret),
                        Uri.parse(mContext.getString(R.string.reddit_client_redirect)));

                TokenRetriever retriever = new TokenRetriever(client);
                TokenRetriever.Response redditResponse =
                        retriever.getAuthTokenWithCookie(cookie, modhash, new Scope(scope));
                if (redditResponse.errorCase == TokenRetriever.ErrorCase.ERROR_NETWORK) {
                    throw new NetworkErrorException(redditResponse.errorMessage);
                } else {
                    authToken = redditResponse.token;
                    // The stored cookie and modhash are left as they are; if no token came
                    // back, the password is tried below.
                }
            }
        }

        // Reached when nothing was cached and the cookie path was unavailable or returned no
        // token.
        if (TextUtils.isEmpty(authToken)) {
            final String password = accountManager.getPassword(account);
            if (password != null) {
                TokenRetriever.OAuth2Client client = new TokenRetriever.OAuth2Client(
                        mContext.getString(R.string.reddit_client_id),
                        mContext.getString(R.string.reddit_client_secret),
                        Uri.parse(mContext.getString(R.string.reddit_client_redirect)));

                TokenRetriever retriever = new TokenRetriever(client);
                TokenRetriever.Response redditResponse =
                        retriever.getAuthTokenWithPassword(account.name, password, new Scope(scope));
                if (redditResponse.errorCase == TokenRetriever.ErrorCase.ERROR_NETWORK) {
                    throw new NetworkErrorException(redditResponse.errorMessage);
                } else {
                    authToken = redditResponse.token;
                    // The cookie and modhash are refreshed only after a full success; a failed
                    // password attempt keeps the old values.
                    if (redditResponse.errorCase == TokenRetriever.ErrorCase.ERROR_OK) {
                        // since the call succeeded, save off the cookie and modhash for future
                        // cookie-based use
                        accountManager.setUserData(account, KEY_COOKIE, redditResponse.cookie);
                        accountManager.setUserData(account, KEY_MODHASH, redditResponse.modhash);
                    }
                }
            }
        }

        final Bundle result;
        // With no token from any source, an intent is returned so AccountManager can show the
        // login UI; unlike addAccount, it does not set EXTRA_IS_ADDING_NEW_ACCOUNT.
        if (TextUtils.isEmpty(authToken)) {
            result = new Bundle();
            final Intent intent = new Intent(mContext, RedditAuthActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            intent.putExtra(RedditAuthActivity.EXTRA_SCOPE, scope);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        } else {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String scope) {
        // The scope string itself serves as the visible label for its token type.
        return scope;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account,
                                    String s, Bundle bundle) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse,
                              Account account, String[] strings) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse,
                                 String s) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse,
                                     Account account, Bundle bundle) throws NetworkErrorException {
        return null;
    }

    /**
     * Matches on the name alone; the user-data flag set at creation is not read.
     */
    public static boolean isAnonymousAccount(Account acct) {
        return ANONYMOUS_ACCOUNT_NAME.equals(acct.name);
    }

    public static boolean isAnonymousAccount(String acctName) {
        return ANONYMOUS_ACCOUNT_NAME.equals(acctName);
    }

}
