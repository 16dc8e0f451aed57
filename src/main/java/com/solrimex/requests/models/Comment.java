/*
 * Gson fills this model of one comment from the site's reply. It holds the author, an HTML body,
 * the score and vote state, the gild count, the fullnames of its post and parent, and its replies
 * as wrapped comments. Setters let callers change any field after parsing. makePermalink builds a
 * site URL from the subreddit, the post's id and the comment's own id.
 */
package com.solrimex.requests.models;

import android.net.Uri;

import java.util.List;

/**
 * A comment (kind t1): a question, an answer, or a reply further down a thread.
 */
public class Comment extends Thing {
    private String author;
    private HtmlText body_html;
    private Integer score;
    private Boolean likes;
    private Integer gilded;
    private String link_id;
    private String parent_id;
    private String subreddit;
    /**
     * Parsed by the RepliesDeserializer that the factory registers for List<CommentWrapper>.
     */
    private List<CommentWrapper> replies;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public HtmlText getBody_html() {
        return body_html;
    }

    public void setBody_html(HtmlText body_html) {
        this.body_html = body_html;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Boolean getLikes() {
        return likes;
    }

    public void setLikes(Boolean likes) {
        this.likes = likes;
    }

    public Integer getGilded() {
        return gilded;
    }

    public void setGilded(Integer gilded) {
        this.gilded = gilded;
    }

    public String getLink_id() {
        return link_id;
    }

    public void setLink_id(String link_id) {
        this.link_id = link_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getSubreddit() {
        return subreddit;
    }

    public void setSubreddit(String subreddit) {
        this.subreddit = subreddit;
    }

    public List<CommentWrapper> getReplies() {
        return replies;
    }

    public void setReplies(List<CommentWrapper> replies) {
        this.replies = replies;
    }

    /**
     * The comment's own page on the site.
     */
    public Uri makePermalink() {
        // Example: subreddit IAmA, link_id t3_abc12 and id def34 give
        // SITE/r/IAmA/comments/abc12/_/def34. link_id must be set; with no underscore, indexOf
        // gives -1 and the whole string is used.
        return Uri.parse(HtmlText.SITE).buildUpon()
                .appendPath("r").appendPath(subreddit)
                .appendPath("comments").appendPath(link_id.substring(link_id.indexOf('_') + 1))
                .appendPath("_").appendPath(getId36())
                .build();
    }
}
