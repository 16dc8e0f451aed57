/*
 * Builds RedditRetrofit clients that share one Gson setup and pass each endpoint through
 * UriTools.endpoint. The two OAuth clients read their token through a TokenSource. An interceptor
 * adds the current bearer token to each request. An error handler calls invalidate on the source
 * before returning InvalidAuthToken.
 */
package com.solrimex.requests;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solrimex.auth.models.Scope;
import com.solrimex.requests.models.CommentWrapper;
import com.solrimex.requests.models.EscapedText;
import com.solrimex.requests.models.HtmlText;
import com.solrimex.requests.serialization.EscapedTextDeserializer;
import com.solrimex.requests.serialization.HtmlTextDeserializer;
import com.solrimex.requests.serialization.RepliesDeserializer;

import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * Builds the site's API: logged out on the www host, or on the OAuth host with an account's
 * bearer token. A reply that says the token is invalid raises InvalidAuthToken, and the token is
 * invalidated in the AccountManager.
 */
public class RedditRetrofitFactory {
    private static final String WWW_ENDPOINT = HtmlText.SITE;
    private static final String OAUTH_ENDPOINT = "https://oauth.solrimex.com";

    /**
     * Registers deserializers for the HTML fields, the escaped text fields and reply lists; the
     * Gson is built once and shared by every client.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(HtmlText.class, new HtmlTextDeserializer(Uri.parse(HtmlText.SITE)))
            .registerTypeAdapter(EscapedText.class, new EscapedTextDeserializer())
            .registerTypeAdapter(new TypeToken<List<CommentWrapper>>() {}.getType(), new RepliesDeserializer())
            .create();

    private static RestAdapter.Builder builder(String endpoint) {
        return new RestAdapter.Builder()
                .setEndpoint(UriTools.endpoint(endpoint))
                .setConverter(new GsonConverter(GSON));
    }

    public static RedditRetrofit getLoggedOutInstance(Context context) {
        return builder(WWW_ENDPOINT).build().create(RedditRetrofit.class);
    }

    public static RedditRetrofit getAccountInstance(Context context, final Account account, final Scope scope) {
        final AccountManager am = AccountManager.get(context.getApplicationContext());
        // A one-element array lets the anonymous TokenSource swap in a new Cycler on invalidate
        // while the captured variable stays final.
        final AuthTokenHelper.Cycler[] cycler = {
                new AuthTokenHelper.Cycler(am.getAuthToken(account, scope.toString(), null, false, null, null))
        };
        return oauthBuilder(new TokenSource() {
            @Override
            public AuthTokenHelper.Cycler get() {
                return cycler[0];
            }

            @Override
            public void invalidate() {
                // The stale token is removed from the AccountManager cache first, and then a fresh
                // request starts, so later requests get a new token.
                am.invalidateAuthToken(account.type, cycler[0].getAuthToken());
                cycler[0] = new AuthTokenHelper.Cycler(
                        am.getAuthToken(account, scope.toString(), null, false, null, null));
            }
        }).build().create(RedditRetrofit.class);
    }

    public static RedditRetrofit getOauthInstance(Context context, final AuthTokenHelper.Cycler cycler) {
        return oauthBuilder(new TokenSource() {
            @Override
            public AuthTokenHelper.Cycler get() {
                return cycler;
            }

            @Override
            public void invalidate() {
                // Only clears the token held by the caller's Cycler; no new token is requested
                // here.
                cycler.setAuthToken(null);
            }
        }).build().create(RedditRetrofit.class);
    }

    private interface TokenSource {
        AuthTokenHelper.Cycler get();

        void invalidate();
    }

    private static RestAdapter.Builder oauthBuilder(final TokenSource tokens) {
        return builder(OAUTH_ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // tokens.get() is read on each request, so a Cycler swapped in by
                        // invalidate is used from the next request on.
                        String bearer = tokens.get().getBearerToken();
                        // With no bearer token, the request goes out without an Authorization
                        // header.
                        if (bearer != null) {
                            request.addHeader("Authorization", bearer);
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError error) {
                        if (AuthTokenHelper.isInvalidTokenError(error)) {
                            // The token is invalidated before the exception is returned, so a
                            // retried call asks for a new token; any other error passes through
                            // unchanged.
                            tokens.invalidate();
                            return new InvalidAuthToken(error);
                        }
                        return error;
                    }
                });
    }
}
