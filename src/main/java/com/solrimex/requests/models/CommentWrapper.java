package com.solrimex.requests.models;

/**
 * A comment with its kind, as listings and replies carry it.
 */
public class CommentWrapper {
    private String kind;
    private Comment data;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Comment getData() {
        return data;
    }

    public void setData(Comment data) {
        this.data = data;
    }
}
