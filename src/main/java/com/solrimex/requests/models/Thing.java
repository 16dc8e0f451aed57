package com.solrimex.requests.models;

import java.io.Serializable;

/**
 * Anything the site gives a fullname to: a kind prefix and a base-36 id, such as t3_abc12.
 */
public class Thing implements Serializable {
    private String id;
    private String name;
    private Long created_utc;

    /**
     * The numeric id that a fullname's base-36 part stands for.
     */
    public static long idFromFullname(String fullname) {
        return Long.parseLong(fullname.substring(fullname.indexOf('_') + 1), 36);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullname() {
        return name;
    }

    public String getId36() {
        if (id == null && name != null) {
            return name.substring(name.indexOf('_') + 1);
        }
        return id;
    }

    public long getId() {
        return Long.parseLong(getId36(), 36);
    }

    public Long getCreated_utc() {
        return created_utc;
    }

    public void setCreated_utc(Long created_utc) {
        this.created_utc = created_utc;
    }
}
