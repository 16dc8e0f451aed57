/*
 * Read-only holder for one scheduled AMA. Every field has a getter and none has a setter, and
 * implementing Serializable lets whole instances pass through Java object serialization.
 */
package com.solrimex.requests.models;

import java.io.Serializable;

/**
 * A scheduled AMA from the schedule service; dateUtc is in seconds.
 */
public class UpcomingAMA implements Serializable {
    private String id;
    private long dateUtc;
    private String title;
    private String description;
    private String category;
    private String link;

    public String getId() {
        return id;
    }

    /**
     * The value is in seconds, so multiply it by 1000 before giving it to java.util.Date or any
     * other API that expects milliseconds.
     */
    public long getDateUtc() {
        return dateUtc;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getLink() {
        return link;
    }
}
