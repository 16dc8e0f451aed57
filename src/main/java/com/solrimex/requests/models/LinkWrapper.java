package com.solrimex.requests.models;

import java.io.Serializable;

/**
 * A listing child: its kind (t3, or a promo kind) and the link.
 */
public class LinkWrapper implements Serializable {
    private String kind;
    private Link data;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Link getData() {
        return data;
    }

    public void setData(Link data) {
        this.data = data;
    }
}
