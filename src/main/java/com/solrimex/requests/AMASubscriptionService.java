/*
 * Wraps the RedditRetrofit subscription endpoints. Each call except the upcoming-AMA list is
 * authorized with the device's GCM token, which is Base64-encoded once in the constructor.
 */
package com.solrimex.requests;

import android.util.Base64;

import com.solrimex.requests.models.UpcomingAMA;

import java.util.List;

import retrofit.client.Response;

/**
 * Interacts with the subscription service.
 */
public class AMASubscriptionService {

    /**
     * The encoded token fills the %s placeholder, producing the Authorization value sent by
     * subscribe, unsubscribe and subscribed.
     */
    private static final String AUTH_FORMAT = "reddit-push-gcm %s";
    private static final int DEFAULT_UPCOMING_LIMIT = 200;

    private RedditRetrofit mRetrofit;
    private String mEncodedGCMToken;

    public AMASubscriptionService(final RedditRetrofit retrofit, final String GCMToken) {
        mRetrofit = retrofit;
        // NO_PADDING drops the trailing '=' characters and NO_WRAP suppresses line breaks, so the
        // encoded token fits on one header line.
        mEncodedGCMToken = Base64.encodeToString(GCMToken.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public Response subscribe(final String amaId) {
        return mRetrofit.subscribeUpcoming(
                String.format(AUTH_FORMAT, mEncodedGCMToken),
                amaId);
    }

    public Response unsubscribe(final String amaId) {
        return mRetrofit.unsubscribeUpcoming(
                String.format(AUTH_FORMAT, mEncodedGCMToken),
                amaId);
    }

    /**
     * The request is synchronous and asks for at most 200 upcoming AMAs.
     */
    public List<UpcomingAMA> upcomingAMAs() {
        return mRetrofit.getUpcomingAmasSynchronous(DEFAULT_UPCOMING_LIMIT);
    }

    public List<String> subscribed() {
        return mRetrofit.subscribedUpcoming(String.format(AUTH_FORMAT, mEncodedGCMToken));
    }
}
