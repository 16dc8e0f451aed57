/*
 * Declares the Retrofit call that posts a feedback request as a form-encoded body with fixed
 * headers. The method is synchronous and returns the raw Response.
 */
package com.solrimex.iama.zendesk;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface ZendeskRetrofit {
    @FormUrlEncoded
    @POST("/requests/mobile_api/create.json")
    @Headers({
               "User-Agent: com.solrimex.iama on android by reddit.com",
               "X-Zendesk-Mobile-API: 1.0"
            })
     Response postFeedback(
            @Field("subject") String subject,
            @Field("description") String description,
            @Field("email") String senderEmail,
            @Field("set_tags") String tags);
}
