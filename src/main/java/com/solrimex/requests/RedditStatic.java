package com.solrimex.requests;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;

/**
 * The static host, which serves the category definitions.
 */
public interface RedditStatic {
    @GET("/iama/categories.json")
    Response getCategories(@Header("If-Modified-Since") String lastModified);
}
