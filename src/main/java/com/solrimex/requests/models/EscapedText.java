package com.solrimex.requests.models;

import android.text.Html;

/**
 * Plain text made from the site's escaped HTML.
 */
public class EscapedText {
    private String text;

    private EscapedText(String text) {
        this.text = text;
    }

    @SuppressWarnings("deprecation")
    public static EscapedText fromEscapedHtml(String escaped) {
        return new EscapedText(Html.fromHtml(HtmlText.unescape(escaped)).toString());
    }

    /**
     * Drops the white space at both ends, in place.
     */
    public EscapedText trim() {
        text = text.trim();
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
