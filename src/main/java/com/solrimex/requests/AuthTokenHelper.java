/*
 * Classifies Retrofit failures by HTTP status and manages a bearer token that may arrive later
 * from the AccountManager. Cycler holds either a token given directly or an AccountManagerFuture.
 * The future is resolved lazily, at most once successfully, the first time a bearer header is
 * requested.
 */
package com.solrimex.requests;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.util.Log;

import org.apache.http.HttpStatus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthTokenHelper {

    /**
     * Walks the cause chain. It returns true as soon as an InvalidAuthToken appears. Otherwise it
     * remembers the deepest RetrofitError and checks that error's response for HTTP 401.
     */
    public static boolean isInvalidTokenError(RetrofitError error) {
        RetrofitError retrofitError = error;
        for (Throwable cause = retrofitError.getCause(); cause != null; cause = cause.getCause()) {
            if (cause instanceof InvalidAuthToken) {
                return true;
            }
            if (cause instanceof RetrofitError) {
                retrofitError = (RetrofitError) cause;
            }
        }
        // When no nested RetrofitError exists, this is the original error's response. A network
        // error with no response yields false.
        Response response = retrofitError.getResponse();
        return response != null && response.getStatus() == HttpStatus.SC_UNAUTHORIZED;
    }

    public static boolean isLoggedOutError(RetrofitError error) {
        // Only a 403 response counts as logged out, and a missing response yields false.
        Response response = error.getResponse();
        return response != null && response.getStatus() == HttpStatus.SC_FORBIDDEN;
    }

    /**
     * A little helper for cycling auth tokens
     */
    public static class Cycler {
        private static final String TAG = "TokenCycler";
        private AccountManagerFuture<Bundle> futureToken = null;
        private String authToken;
        /**
         * Guards resolution of futureToken, so concurrent callers block on a single getResult.
         */
        final Object futureTokenLock = new Object();

        public Cycler(AccountManagerFuture<Bundle> futureToken) {
            this.futureToken = futureToken;
            // With a future, the token starts null so the first getBearerToken call resolves the
            // future.
            setAuthToken(null);
        }

        public Cycler(String authToken) {
            setAuthToken(authToken);
        }

        /**
         * Gets the Bearer Authorization header for http requests
         * @return the header value, or null if no token is available
         */
        public String getBearerToken() {
            // A token that is already set, or set later through setAuthToken, skips the future
            // entirely.
            if (authToken == null) {
                checkFutureToken();
            }
            return authToken != null ? "bearer " + authToken : null;
        }

        public String getAuthToken() {
            return authToken;
        }

        public void setAuthToken(String authToken) {
            this.authToken = authToken;
        }

        /**
         * The outer null check avoids taking the lock once the future has been consumed. The inner
         * check stops a second thread from reading a future another thread already cleared.
         */
        private void checkFutureToken() {
            if (futureToken != null) {
                synchronized (futureTokenLock)
                {
                    if (futureToken != null) {
                        Bundle result;
                        try {
                            // getResult blocks until the AccountManager answers, so this must not
                            // run on the main thread.
                            result = futureToken.getResult();
                        } catch (Throwable e) {
                            Log.e(TAG, "Unable to use future token", e);
                            // On failure the future is kept, so the next getBearerToken call tries
                            // getResult again.
                            return;
                        }
                        setAuthToken(result.getString(AccountManager.KEY_AUTHTOKEN));
                        // Clearing the future after a successful read keeps the resolved token
                        // from being overwritten by a later lookup.
                        futureToken = null;
                    }
                }

            }
        }
    }
}
