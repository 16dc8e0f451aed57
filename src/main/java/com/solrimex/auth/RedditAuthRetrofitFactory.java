/*
 * Lazily builds and caches one Retrofit implementation of RedditAuthRetrofit, aimed at the ssl
 * endpoint. It is backed by an Android Apache HTTP client that sends a fixed user agent and does
 * not follow redirects. Callers get it through getInstance, which creates it on first use and
 * returns the same object afterwards.
 */
package com.solrimex.auth;

import android.net.http.AndroidHttpClient;

import com.solrimex.requests.UriTools;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.HttpParams;

import retrofit.RestAdapter;
import retrofit.client.ApacheClient;
import retrofit.client.Client;

public class RedditAuthRetrofitFactory {
    private static final int AUTH_VERSION = 1;
    /**
     * With AUTH_VERSION 1, the version part of this string ends in ":1:null)".
     */
    private static final String USER_AGENT = "reddit Android authenticator by /u/sample_author (android:com.solrimex.auth:" + AUTH_VERSION + ":null)";
    private static RedditAuthRetrofit instance = null;

    /**
     * After the first call, the endpoint, client and log level are fixed for the life of the
     * process.
     */
    public static RedditAuthRetrofit getInstance() {
        if (RedditAuthRetrofitFactory.instance == null) {
            initializeInstance();
        }
        return instance;
    }

    private static void initializeInstance() {
        // debug is a constant false, so the log level is NONE; with true, request and response
        // headers would be logged.
        final boolean debug = false;
        final RestAdapter.LogLevel logLevel = debug ? RestAdapter.LogLevel.HEADERS : RestAdapter.LogLevel.NONE;

        final RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(UriTools.endpoint("https://ssl.solrimex.com"));
        builder.setLogLevel(logLevel);

        // Redirects are not followed so the authorize redirect's location can be read.
        @SuppressWarnings("deprecation") final HttpClient apacheClient = AndroidHttpClient.newInstance(USER_AGENT);
        final HttpParams apacheClientParams = apacheClient.getParams();
        apacheClientParams.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        // Wrapping the configured Apache client makes Retrofit use it, so the no-redirect setting
        // applies to every call.
        final Client retrofitClient = new ApacheClient(apacheClient);
        builder.setClient(retrofitClient);

        final RestAdapter adapter = builder.build();
        instance = adapter.create(RedditAuthRetrofit.class);
    }

}
