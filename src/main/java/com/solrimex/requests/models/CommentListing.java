package com.solrimex.requests.models;

import java.util.List;

/**
 * A page of comment threads, and the thread after which the next page starts (null on the last).
 */
public class CommentListing {
    private ListingData data;

    private static class ListingData {
        private List<CommentWrapper> children;
        private String after;
    }

    public List<CommentWrapper> getComments() {
        return data.children;
    }

    public String getAfter() {
        return data.after;
    }
}
