/*
 * Gson fills this model of a post. After parsing, only score and likes can be changed.
 * getSelfTextLinks reads the link targets back out of the parsed self text.
 */
package com.solrimex.requests.models;

import android.net.Uri;
import android.text.style.URLSpan;

/**
 * A post (kind t3): an AMA, or a promoted post in a listing's promo slots.
 */
public class Link extends Thing {
    private String title;
    private String author;
    private Integer score;
    private Boolean likes;
    private Integer gilded;
    private Integer num_comments;
    private Boolean over18;
    private Boolean is_self;
    private String url;
    private String thumbnail;
    private String link_flair_css_class;
    /**
     * Parsed by the HtmlText deserializer the factory registers, and null when the reply leaves it
     * out.
     */
    private HtmlText selftext_html;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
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

    public Integer getNum_comments() {
        return num_comments;
    }

    public Boolean getOver18() {
        return over18;
    }

    public Boolean getIs_self() {
        return is_self;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLink_flair_css_class() {
        return link_flair_css_class;
    }

    public HtmlText getSelftext_html() {
        return selftext_html;
    }

    /**
     * The targets of the links in the self text, in order.
     */
    public Uri[] getSelfTextLinks() {
        // Without self text the result is an empty array, never null.
        if (selftext_html == null) {
            return new Uri[0];
        }
        URLSpan[] spans = selftext_html.getSpans(0, selftext_html.length(), URLSpan.class);
        Uri[] links = new Uri[spans.length];
        for (int i = 0; i < spans.length; i++) {
            // Each URL is parsed as stored in its span, so it is resolved only if the span's URL
            // already was.
            links[i] = Uri.parse(spans[i].getURL());
        }
        return links;
    }
}
