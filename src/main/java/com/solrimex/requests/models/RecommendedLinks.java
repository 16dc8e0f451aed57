package com.solrimex.requests.models;

/**
 * AMAs recommended beside another one.
 */
public class RecommendedLinks {
    private LinkListing recommended_links;

    public LinkListing getRecommended_links() {
        return recommended_links;
    }
}
