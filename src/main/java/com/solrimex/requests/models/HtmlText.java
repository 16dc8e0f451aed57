package com.solrimex.requests.models;

import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

import com.solrimex.android.SafeUrlSpan;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;

/**
 * Styled text made from the site's HTML. It is serialized as HTML.
 */
public class HtmlText extends SpannableStringBuilder implements Serializable {

    /** The site that relative links in its HTML point into. */
    public static final String SITE = "https://www.solrimex.com";

    public HtmlText() {
    }

    private HtmlText(CharSequence text) {
        super(text);
    }

    /**
     * Turns the site's escaped HTML (as in body_html) back into HTML.
     */
    static String unescape(String escaped) {
        return escaped.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    public static HtmlText fromEscapedHtml(String escaped) {
        return fromHtml(unescape(escaped));
    }

    @SuppressWarnings("deprecation")
    public static HtmlText fromHtml(String html) {
        return new HtmlText(Html.fromHtml(html));
    }

    /**
     * Drops the white space at both ends, such as the line breaks after a last paragraph.
     */
    public HtmlText trim() {
        int start = 0;
        while (start < length() && Character.isWhitespace(charAt(start))) {
            start++;
        }
        delete(0, start);
        int end = length();
        while (end > 0 && Character.isWhitespace(charAt(end - 1))) {
            end--;
        }
        delete(end, length());
        return this;
    }

    /**
     * Makes each link a SafeUrlSpan, relative ones resolved against base.
     */
    public HtmlText replaceUrlSpans(Uri base) {
        for (URLSpan span : getSpans(0, length(), URLSpan.class)) {
            String url = span.getURL();
            try {
                url = URI.create(base.toString()).resolve(url).toString();
            } catch (IllegalArgumentException e) {
                // not a URI: kept as written
            }
            int start = getSpanStart(span);
            int end = getSpanEnd(span);
            int flags = getSpanFlags(span);
            removeSpan(span);
            setSpan(new SafeUrlSpan(url), start, end, flags);
        }
        return this;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(Html.toHtml(this));
    }

    @SuppressWarnings("deprecation")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        append(Html.fromHtml((String) in.readObject()));
        trim();
        replaceUrlSpans(Uri.parse(SITE));
    }
}
