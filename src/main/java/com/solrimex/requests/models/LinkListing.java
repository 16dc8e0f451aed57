package com.solrimex.requests.models;

import java.util.List;

/**
 * A page of links, and the fullname after which the next page starts (null on the last page).
 */
public class LinkListing {
    private ListingData data;

    public static class ListingData {
        private List<LinkWrapper> children;
        private String after;

        public List<LinkWrapper> getChildren() {
            return children;
        }

        public String getAfter() {
            return after;
        }
    }

    public ListingData getData() {
        return data;
    }

    public List<LinkWrapper> getChildren() {
        return data.getChildren();
    }
}
