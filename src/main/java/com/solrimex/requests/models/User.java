/*
 * Adds a user's karma counts, gold flag and gold credit count to the fields shared through Thing.
 * The field names keep their underscore spelling, and the accessors carry that spelling too.
 */
package com.solrimex.requests.models;

/**
 * An account (kind t2); unlike other things, its name is the username.
 */
public class User extends Thing {
    private int link_karma;
    private int comment_karma;
    private boolean is_gold;
    private int gold_creddits;

    public int getLink_karma() {
        return link_karma;
    }

    public void setLink_karma(int link_karma) {
        this.link_karma = link_karma;
    }

    public int getComment_karma() {
        return comment_karma;
    }

    public void setComment_karma(int comment_karma) {
        this.comment_karma = comment_karma;
    }

    public boolean getIs_gold() {
        return is_gold;
    }

    public void setIs_gold(boolean is_gold) {
        this.is_gold = is_gold;
    }

    /**
     * Unlike the other three fields, gold_creddits has no setter, so the code shown can only read
     * it.
     */
    public int getGold_creddits() {
        return gold_creddits;
    }
}
