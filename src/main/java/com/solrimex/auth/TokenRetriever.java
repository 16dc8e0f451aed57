/*
 * Signs a user in, or registers a new account, then turns the session cookie and modhash into an
 * OAuth2 access token. Each public entry point returns a Response whose errorCase starts as
 * ERROR_OTHER and becomes ERROR_OK only at the end of a successful path. Login and registration
 * both go through processLoginResponse, and getAuthTokenWithCookie then posts the authorize form.
 * It reads state and code from the redirect's location header and exchanges the code using the
 * client's Basic credentials.
 */
package com.solrimex.auth;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.solrimex.auth.models.AccessTokenResponse;
import com.solrimex.auth.models.Duration;
import com.solrimex.auth.models.LoginResponse;
import com.solrimex.auth.models.Scope;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.client.Header;

/**
 * Uses the Retrofit library to get one or more tokens that will allow
 * the member to get access to a given resource from the reddit API.
 */
public class TokenRetriever {
    private static final String TAG = "TokenRetriever";
    /**
     * Lower case because header names are lowercased before they are compared with it.
     */
    private static final String LOCATION = "location";
    /**
     * The grant_type value for exchanging an authorization code for a token.
     */
    private static final String CODE_GRANT = "authorization_code";
    /**
     * Must match the server's error text exactly; any other text is reported as ERROR_OTHER with
     * the server's message.
     */
    private static final String INVALID_PASSWORD_REDDIT_MESSAGE = "invalid password";

    private static final boolean DETAILED_ERRORS = false;

    /**
     * id and redirect are sent to authorize, and all three values are used in the token exchange.
     */
    public static class OAuth2Client {
        private final String id;
        private final String secret;
        private final Uri redirect;

        public OAuth2Client(String id, String secret, Uri redirect) {
            this.id = id;
            this.secret = secret;
            this.redirect = redirect;
        }
    }

    private final OAuth2Client mClient;

    public TokenRetriever(final OAuth2Client client) {
        mClient = client;
    }

    /**
     * Mutable result shared by every path; fields a path does not reach stay null.
     */
    public static class Response {
        public String modhash = null;

        public String cookie = null;

        public String token = null;

        /**
         * The default means any early return that leaves errorCase unset reports ERROR_OTHER, as
         * when the login reply has no cookie.
         */
        public ErrorCase errorCase = ErrorCase.ERROR_OTHER;

        /**
         * Holds the server's text only for unrecognised login errors; other failures leave it
         * null.
         */
        public String errorMessage = null;

        /**
         * The form field the error refers to, "passwd" for a wrong password.
         */
        public String errorField = null;

        @Override
        public String toString() {
            // For example, a wrong password prints "ERROR_PASSWORD: null".
            return errorCase.name() + ": " + _ns(errorMessage);
        }
    }

    public enum ErrorCase {
        ERROR_OK,
        ERROR_NETWORK,
        ERROR_PASSWORD,
        ERROR_CAPTCHA,
        ERROR_OTHER
    }

    /**
     * A failed registration is returned unchanged, without contacting authorize.
     */
    public Response registerAndGetAuthToken(String username,
                                            String password,
                                            String email,
                                            String captchaIden,
                                            String captchaAnswer,
                                            Scope scope) {
        final Response registerResponse = doRegister(username,
                password, email, captchaIden, captchaAnswer);

        final Response result =
                registerResponse.errorCase == ErrorCase.ERROR_OK
                        ? getAuthTokenWithCookie(registerResponse.cookie,
                        registerResponse.modhash, scope)
                        : registerResponse;
        return result;
    }

    private Response doRegister(String username,
                                String password,
                                String email,
                                String captchaIden,
                                String captchaAnswer) {
        final Response result = new Response();

        final RedditAuthRetrofit reddit = RedditAuthRetrofitFactory.getInstance();
        final LoginResponse postRegisterResponse;
        try {
            // The password goes as both passwd and passwd2, so the confirmation check always
            // matches.
            postRegisterResponse = reddit.postRegister(username, password,
                    password, email, captchaIden, captchaAnswer, true,
                    "json");
        } catch (final RetrofitError err) {
            // Any non-network failure, such as an HTTP error status, is reported here as
            // ERROR_PASSWORD.
            result.errorCase = err.isNetworkError() ? ErrorCase.ERROR_NETWORK
                    : ErrorCase.ERROR_PASSWORD;
            logRetrofitError(err, "postRegister", false);
            return result;
        }

        return processLoginResponse(postRegisterResponse, result);
    }

    /**
     * On success the result holds a ready-to-send Cookie value and the modhash, with ERROR_OK.
     */
    public Response getCookieAndModhash(String username, String password) {
        final Response result = new Response();

        final RedditAuthRetrofit reddit = RedditAuthRetrofitFactory
                .getInstance();
        final LoginResponse postLoginResponse;
        try {
            postLoginResponse = reddit.postLogin(username, password, true,
                    "json");
        } catch (final RetrofitError err) {
            result.errorCase = err.isNetworkError() ? ErrorCase.ERROR_NETWORK
                    : ErrorCase.ERROR_PASSWORD;
            logRetrofitError(err, "postLogin", false);
            return result;
        }

        return processLoginResponse(postLoginResponse, result);
    }

    /**
     * Only the first error in the reply is examined; result is filled in place and returned.
     */
    private Response processLoginResponse(LoginResponse postLoginResponse,
                                          Response result) {
        final LoginResponse.Error error = postLoginResponse.getJson().getFirstError();
        if (error != null) {
            if (INVALID_PASSWORD_REDDIT_MESSAGE.equals(error.message)) {
                // A wrong password carries no message, only the case and the passwd field.
                result.errorMessage = null;
                result.errorCase = ErrorCase.ERROR_PASSWORD;
                result.errorField = "passwd";
            } else {
                result.errorMessage = error.message;
                result.errorCase = ErrorCase.ERROR_OTHER;
                result.errorField = error.field;
            }
            Log.e(TAG, "login failed : " + result.toString());
            return result;
        }
        // A reply with neither error nor cookie returns with the default ERROR_OTHER, after
        // logging the whole reply as JSON.
        if (postLoginResponse.getJson().getData() == null
                || postLoginResponse.getJson().getData().getCookie() == null) {
            Gson gson = new Gson();
            Log.e(TAG, "missing cookie from response: "
                    + gson.toJson(postLoginResponse));
            return result;
        }
        String cookie = postLoginResponse.getJson().getData().getCookie();
        try {
            // The cookie is URL-encoded and prefixed so it can go straight into a Cookie header;
            // "a,b" becomes "reddit_session=a%2Cb".
            result.cookie = "reddit_session=" + URLEncoder.encode(cookie, "UTF-8");
        } catch (UnsupportedEncodingException err) {
            // UTF-8 is required on every Java platform, so this branch is not expected to run.
            Log.wtf(TAG, err);
        }
        result.modhash = postLoginResponse.getJson().getData().getModhash();
        result.errorCase = ErrorCase.ERROR_OK;
        return result;
    }

    /**
     * Login with the given credentials and ask for the given scope. The return value will be
     * filled with an access token if successful, or one or more fields will be filled indicated
     * the nature of the error encountered.
     *
     * @param username the username the user typed in somewhere.
     * @param password the password the user typed in somewhere.
     * @param scope    the scope to request the user if successful.
     * @return the result of the request.
     */
    public Response getAuthTokenWithPassword(String username, String password, Scope scope) {
        // A failed login, with its case, message and field, is returned as it is.
        final Response loginResult = getCookieAndModhash(username, password);

        return loginResult.errorCase == ErrorCase.ERROR_OK ?
                getAuthTokenWithCookie(loginResult.cookie, loginResult.modhash, scope) :
                loginResult;
    }

    public Response getAuthTokenWithCookie(String cookie, String modhash,
                                           Scope scope) {
        final Response result = new Response();
        // the session the token comes from goes back with it
        result.cookie = cookie;
        result.modhash = modhash;
        final RedditAuthRetrofit reddit = RedditAuthRetrofitFactory
                .getInstance();

        // random state, checked against the one returned in the redirect
        final String state = UUID.randomUUID().toString();
        // The authorize field value that grants consent.
        final String AUTHORIZE_TYPE = "allow";

        // Stays null unless a location header is found in the error reply.
        Uri newUrl = null;
        try {
            reddit.postAuthorize(cookie, modhash,
                    mClient.id, mClient.redirect.toString(),
                    scope.toString(), state, Duration.TEMPORARY, AUTHORIZE_TYPE);
        } catch (final RetrofitError err) {
            // Handle "failure" from the reply to the post which will arrive
            // as a redirect to the redirect_uri, so get the redirect URI itself
            final retrofit.client.Response retrofitReply = err.getResponse();
            if (retrofitReply != null) {
                // If several location headers arrive, the last one wins.
                for (final Header header : retrofitReply.getHeaders()) {
                    // Names are lowercased because header case can vary, and a null name becomes
                    // "" so the comparison cannot fail.
                    final String headerName = header.getName() == null ? "" : header
                            .getName().toLowerCase();
                    if (LOCATION.equals(headerName)) {
                        newUrl = Uri.parse(header.getValue());
                    }
                }
            }
            // Without a location there is nothing to continue with, so the failure is classed as
            // network or other.
            if (newUrl == null) {
                result.errorCase = err.isNetworkError() ? ErrorCase.ERROR_NETWORK
                        : ErrorCase.ERROR_OTHER;
                result.errorMessage = null;
                logRetrofitError(err, "postAuthorize", false);
                return result;
            }
        }

        // Reached when postAuthorize returned without error, so no redirect was seen.
        if (newUrl == null) {
            result.errorCase = ErrorCase.ERROR_OTHER;
            result.errorMessage = null;
            Log.e(TAG, "no redirect uri info : " + result.toString());
            return result;
        }

        // A missing state gives null, which fails equals just like a different value.
        final String stateReceived = newUrl.getQueryParameter("state");
        if (!state.equals(stateReceived)) {
            result.errorCase = ErrorCase.ERROR_OTHER;
            result.errorMessage = null;
            Log.e(TAG, "state mismatch; got " + stateReceived + " but expected " + state);
            return result;
        }

        // extract oauth code from URL
        final String oauthCode = newUrl.getQueryParameter("code");
        if (oauthCode == null) {
            result.errorCase = ErrorCase.ERROR_OTHER;
            result.errorMessage = null;

            Log.e(TAG, "no oauth code in response uri " + newUrl.toString());
            return result;
        }

        // call api with oauth code to get token
        final BasicAuthPair basicAuth = new BasicAuthPair(mClient.id,
                mClient.secret);

        final AccessTokenResponse response;
        try {
            // The Basic header carries the client id and secret; the redirect must be the one sent
            // to authorize.
            response = reddit.postAccessTokenCode(basicAuth.toString(),
                    CODE_GRANT, oauthCode, mClient.redirect.toString());
        } catch (final RetrofitError err) {
            result.errorCase = err.isNetworkError() ? ErrorCase.ERROR_NETWORK
                    : ErrorCase.ERROR_OTHER;
            result.errorMessage = null;
            logRetrofitError(err, "postAccessTokenCode", false);
            return result;
        }
        final String accessToken = response.getAccess_token();
        // A reply parsed without a token still fails, keeping the cookie and modhash in the
        // result.
        if (accessToken == null) {
            result.errorCase = ErrorCase.ERROR_OTHER;
            result.errorMessage = null;
            Log.e(TAG, "no access token in response");
            return result;
        }

        result.token = accessToken;
        result.errorCase = ErrorCase.ERROR_OK;
        return result;
    }

    /**
     * A null msg gets a default; with allowDeets false only the message and stack trace are
     * logged.
     */
    private void logRetrofitError(RetrofitError err, String msg,
                                  boolean allowDeets) {
        if (msg == null) {
            msg = "Logging retrofit error";
        }
        if (allowDeets) {
            _logDetailedRetrofitError(err, msg);
        } else {
            Log.e(TAG, msg, err);
        }
    }

    private void _logDetailedRetrofitError(RetrofitError err, String msg) {
        // The local TAG shadows the field, so these lines are logged under
        // "TokenRetriever/retrofit".
        final String TAG = TokenRetriever.TAG + "/retrofit";
        Log.e(TAG, msg, err);
        Log.e(TAG, "WasNetworkError: " + err.isNetworkError());

        final retrofit.client.Response resp = err.getResponse();
        if (resp == null) {
            Log.e(TAG, "Response was null");
            return;
        }
        logRetrofitResponse(resp);
    }

    /**
     * Uses the field TAG, because the shadowing TAG exists only inside the detailed method.
     */
    private void logRetrofitResponse(retrofit.client.Response response) {
        Log.e(TAG, "attempted url: " + _ns(response.getUrl()));
        Log.e(TAG, "http status: " + String.valueOf(response.getStatus()) + " " + _ns(response.getReason()));
        Log.e(TAG, "headers: ");
        for (final Header h : response.getHeaders()) {
            Log.e(TAG, h.getName() + ": " + h.getValue());
        }
        Log.e(TAG, "=== done with headers ===");
        Log.e(TAG, "body: ");
        try {
            final InputStream body = response.getBody().in();
            // available() counts only bytes readable without blocking, and one read may return
            // fewer, so a long body can be logged in part.
            final int numBytes = body.available();
            final byte[] buf = new byte[numBytes];
            final int numBytesRead = body.read(buf, 0, numBytes);
            // A read of -1 or 0 bytes logs nothing; the bytes are decoded with the default
            // charset.
            if (numBytesRead > 0) {
                Log.e(TAG, new String(buf, 0, numBytesRead));
            }
            Log.e(TAG, "=== end of body ===");
        } catch (final IOException err) {
            Log.e(TAG, "IOException reading body", err);
        }

    }

    /**
     * Turns null into the text "null" so log lines show missing values.
     */
    private static String _ns(String o) {
        return o == null ? "null" : o;
    }
}
