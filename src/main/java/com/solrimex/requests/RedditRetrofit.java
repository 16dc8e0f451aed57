/*
 * Declares the site's HTTP endpoints for Retrofit 1, which builds the implementation from these
 * annotations. Methods that take a Callback run asynchronously and return nothing. Methods that
 * return a value block the calling thread and throw on failure. Form posts send their fields
 * url-encoded.
 */
package com.solrimex.requests;

import com.solrimex.requests.models.CommentListing;
import com.solrimex.requests.models.FeatureSwitches;
import com.solrimex.requests.models.LinkListing;
import com.solrimex.requests.models.PostedComment;
import com.solrimex.requests.models.RecommendedLinks;
import com.solrimex.requests.models.UpcomingAMA;
import com.solrimex.requests.models.User;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * The site's API, as RedditRetrofitFactory builds it: logged out, or with an account's token.
 */
public interface RedditRetrofit {

    @GET("/by_id/{names}.json")
    void getLink(@Path("names") String fullnames, Callback<LinkListing> cb);

    @GET("/r/{subreddit}/{sort}.json")
    void getSubredditListing(@Path("subreddit") String subreddit, @Path("sort") String sort,
                             @QueryMap Map<String, String> options, Callback<LinkListing> cb);

    /**
     * The fixed restrict_sr query stays in the path, and q and the options map are appended after
     * it.
     */
    @GET("/r/{subreddit}/search.json?restrict_sr=on")
    void searchSubreddit(@Path("subreddit") String subreddit, @Query("q") String query,
                         @QueryMap Map<String, String> options, Callback<LinkListing> cb);

    @GET("/api/iama/{link_id}/recommendations.json")
    void getIAMARecommendations(@Path("link_id") String linkId, Callback<RecommendedLinks> cb);

    /**
     * limit and after are objects and may be null; Retrofit 1 then leaves that parameter out of
     * the query.
     */
    @GET("/api/iama/{link_id}/answered.json")
    void getIamaComments(@Path("link_id") String linkId, @Query("limit") Integer limit,
                         @Query("after") String after, Callback<CommentListing> cb);

    /**
     * Here limit is a primitive int, so unlike getIamaComments it is always sent.
     */
    @GET("/api/iama/{link_id}/unanswered.json")
    void getUnansweredQuestions(@Path("link_id") String linkId, @Query("limit") int limit,
                                Callback<CommentListing> cb);

    @FormUrlEncoded
    @POST("/api/vote")
    void postVote(@Field("id") String fullname, @Field("dir") Integer direction, Callback<Void> cb);

    @FormUrlEncoded
    @POST("/api/report")
    void postReport(@Field("thing_id") String fullname, Callback<Void> cb);

    /**
     * count is a primitive int and is always sent; the reply is parsed as a link listing.
     */
    @FormUrlEncoded
    @POST("/api/request_promo")
    void postRequestPromo(@Field("app") String app, @Field("count") int count, Callback<LinkListing> cb);

    @FormUrlEncoded
    @POST("/api/comment")
    void postComment(@Field("api_type") String apiType, @Field("text") String text,
                     @Field("thing_id") String parent, Callback<PostedComment> cb);

    @FormUrlEncoded
    @POST("/api/editusertext")
    void postEditComment(@Field("api_type") String apiType, @Field("text") String text,
                         @Field("thing_id") String fullname, Callback<PostedComment> cb);

    @FormUrlEncoded
    @POST("/api/del")
    void postDeleteComment(@Field("id") String fullname, Callback<Response> cb);

    /**
     * Declares InvalidAuthToken, which the factory's error handler throws when a reply says the
     * token is invalid.
     */
    @GET("/api/v1/me")
    User getMeSynchronous() throws InvalidAuthToken;

    @GET("/api/features.json")
    FeatureSwitches getFeaturesSynchronous(@Query("app") String appId, @Query("version") String version);

    /**
     * Synchronous; the raw Response is returned so the caller can check its status, for example
     * with UriTools.responseOk.
     */
    @FormUrlEncoded
    @POST("/api/gcm/register")
    Response postGcmRegistrationId(@Field("registration_id") String registrationId,
                                   @Field("previous_registration_id") String previousRegistrationId);

    @FormUrlEncoded
    @POST("/api/gcm/subscribe")
    Response postGcmSubscribeEvent(@Field("registration_id") String registrationId, @Field("event") String event);

    @FormUrlEncoded
    @POST("/api/gcm/unsubscribe")
    Response postGcmUnsubscribeEvent(@Field("registration_id") String registrationId, @Field("event") String event);

    @GET("/api/upcoming.json")
    List<UpcomingAMA> getUpcomingAmasSynchronous(@Query("limit") int limit);

    /**
     * The Authorization header value is given by the caller on each call.
     */
    @GET("/api/upcoming/subscribed.json")
    List<String> subscribedUpcoming(@Header("Authorization") String auth);

    @FormUrlEncoded
    @POST("/api/upcoming/subscribe")
    Response subscribeUpcoming(@Header("Authorization") String auth, @Field("ama_id") String amaId);

    @FormUrlEncoded
    @POST("/api/upcoming/unsubscribe")
    Response unsubscribeUpcoming(@Header("Authorization") String auth, @Field("ama_id") String amaId);
}
