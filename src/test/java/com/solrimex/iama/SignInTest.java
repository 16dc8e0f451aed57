/*
 * Exercises the account authenticator directly against the test server. A token is obtained either
 * from a cookie and modhash stored on the account or from its stored password, and each token is
 * checked by asking the server whose account it belongs to. With neither to sign in with, and when
 * adding an account, the authenticator returns an intent for the sign-in activity instead of a
 * token. It also checks that the anonymous account may not be removed while a signed-in one may.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solrimex.auth.TokenRetriever;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.auth.models.Scope;
import com.solrimex.requests.AuthTokenHelper;
import com.solrimex.requests.RedditRetrofitFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 14 without its screen: the account authenticator. */
public class SignInTest extends ServerTestBase {
    /**
     * The OAuth2 client is built from the app's string resources, so it uses the same client id,
     * secret and redirect as the app.
     */
    static TokenRetriever retriever() {
        Context c = context();
        return new TokenRetriever(new TokenRetriever.OAuth2Client(c.getString(R.string.reddit_client_id),
                c.getString(R.string.reddit_client_secret), Uri.parse(c.getString(R.string.reddit_client_redirect))));
    }

    /**
     * The token is wrapped in a Cycler and used to fetch the current user synchronously; the
     * returned name shows whose account the token belongs to.
     */
    static String nameBehind(String token) throws Throwable {
        return RedditRetrofitFactory.getOauthInstance(context(), new AuthTokenHelper.Cycler(token))
                .getMeSynchronous().getName();
    }

    @Test
    public void authenticatorGetsTokensFromTheCookieOrThePassword() throws Throwable {
        RedditAccountAuthenticator authenticator = new RedditAccountAuthenticator(context());
        AccountManager am = AccountManager.get(context());

        // The password login only yields a cookie and modhash; bob is then stored with no
        // password, so the token can come only from that user data.
        TokenRetriever.Response login = retriever().getCookieAndModhash("bob", "battery staple");
        Account bob = new Account("bob", RedditAccountAuthenticator.ACCOUNT_TYPE);
        am.addAccountExplicitly(bob, null, null);
        am.setUserData(bob, RedditAccountAuthenticator.KEY_COOKIE, login.cookie);
        am.setUserData(bob, RedditAccountAuthenticator.KEY_MODHASH, login.modhash);
        Bundle fromCookie = authenticator.getAuthToken(null, bob, Scope.IDENTITY_READ_VOTE, null);
        assertEquals("bob", nameBehind(fromCookie.getString(AccountManager.KEY_AUTHTOKEN)));

        Account alice = new Account("alice", RedditAccountAuthenticator.ACCOUNT_TYPE);
        am.addAccountExplicitly(alice, "correct horse", null);
        // alice has a password and no cookie; after signing in with it the authenticator stores a
        // cookie on the account, as the next assertion checks.
        Bundle fromPassword = authenticator.getAuthToken(null, alice, Scope.IDENTITY_READ_VOTE, null);
        assertEquals("alice", nameBehind(fromPassword.getString(AccountManager.KEY_AUTHTOKEN)));
        assertNotNull(am.getUserData(alice, RedditAccountAuthenticator.KEY_COOKIE));

        // nothing to sign in with: the sign-in screen is asked for, as it is for a new account
        Account carol = new Account("carol", RedditAccountAuthenticator.ACCOUNT_TYPE);
        am.addAccountExplicitly(carol, null, null);
        // With neither cookie nor password the bundle carries KEY_INTENT for the sign-in activity
        // instead of a token.
        Intent signIn = authenticator.getAuthToken(null, carol, Scope.IDENTITY_READ_VOTE, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals("com.solrimex.auth.android.RedditAuthActivity", signIn.getComponent().getClassName());
        Intent add = authenticator.addAccount(null, RedditAccountAuthenticator.ACCOUNT_TYPE, Scope.IDENTITY_READ_VOTE,
                null, null).getParcelable(AccountManager.KEY_INTENT);
        // The intent from addAccount flags that a new account is being added.
        assertTrue(add.getBooleanExtra("com.solrimex.auth.android.RedditAuthActivity.extra.IS_ADDING_NEW_ACCOUNT", false));

        Account anonymous = RedditAccountAuthenticator.getAnonymousAccount(context());
        // Removal is refused for the anonymous account but allowed for a signed-in account such as
        // bob.
        assertFalse(authenticator.getAccountRemovalAllowed(null, anonymous).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertTrue(authenticator.getAccountRemovalAllowed(null, bob).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }
}
