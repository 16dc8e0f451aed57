/*
 * Decides whether a post may show an image and finds a thumbnail URI for it. A single shared
 * instance holds the application context and a case-insensitive word pattern built from a string
 * array plus "nsfw". The pattern and the post's adult flag let shouldShowImage filter posts.
 * findImageUrl prefers the post's own thumbnail and otherwise falls back to the first matching
 * single-image link in the self text. Category names are mapped to drawable resource ids by
 * prefix.
 */
package com.solrimex.iama;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.solrimex.requests.models.Link;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageHelper {
    private static final String TAG = ImageHelper.class.getName();

    private static ImageHelper instance = null;

    private Context context;
    private Pattern noImageWords;

    /**
     * Built lazily on the first call. It keeps the application context rather than the caller's,
     * so the shared instance does not hold an activity.
     */
    public static ImageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageHelper();
            instance.setContext(context.getApplicationContext());

            String[] porn = instance.context.getResources().getStringArray(R.array.nsfw_words_porn);

            instance.createNoImageRegex(porn);
        }

        return instance;
    }

    private ImageHelper() {
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private int getDrawableId(String img) {
        // Resolves a drawable by name at runtime; getIdentifier returns 0 when no drawable has
        // that name.
        return context.getResources().getIdentifier(img, "drawable", context.getPackageName());
    }

    private void createNoImageRegex(String[] words) {
        StringBuilder builder = new StringBuilder();

        // The words ["a", "b"] give the pattern \b(a|b|nsfw)\b, so only whole words match; an
        // empty array gives \b(nsfw)\b.
        builder.append("\\b(");
        for (String word: words) {
            builder.append(word);
            builder.append("|");
        }
        builder.append("nsfw");
        builder.append(")\\b");

        String regex = builder.toString();
        Log.d(TAG, "Created regex: " + regex);

        noImageWords = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    public int getImageIdSmall(String category) {
        // For the category "science" this looks up the drawable named explore_category_science.
        return getDrawableId("explore_category_" + category);
    }

    public int getImageIdLarge(String category) {
        return getDrawableId("post_category_" + category);
    }

    public boolean shouldShowImage(Link link) {
        // The adult flag wins over the word checks; a null flag counts as not adult.
        if (link.getOver18() != null && link.getOver18()) {
            return false;
        }

        if (link.getTitle() != null) {
            Matcher m = this.noImageWords.matcher(link.getTitle());
            if (m.find()) {
                Log.d(TAG, "Skipping image for " + link.getId36() + " because found word in title: " + m.group());
                return false;
            }
        }
        if (link.getSelftext_html() != null) {
            Matcher m = this.noImageWords.matcher(link.getSelftext_html());
            if (m.find()) {
                Log.d(TAG, "Skipping image for " + link.getId36() + " because found word in self text: " + m.group());
                return false;
            }
        }
        return true;
    }

    private String _ns(Object o) {
        // Turns an object into text and gives the string "null" for a null reference.
        if (o == null) {
            return "null";
        } else {
            return o.toString();
        }
    }

    public Uri findImageUrl(Link l) {
        Uri thumbUri;

        // For most links, we do have a thumb, but this is a nice shortcut for when
        // we don't. In that case we will get 'urls' like 'self' etc...
        if (l.getThumbnail() != null && !"self".equals(l.getThumbnail())) {
            thumbUri = Uri.parse(l.getThumbnail());
            // A thumbnail with a scheme is returned before any content filter runs; placeholder
            // values with no scheme fall through to the self-text search.
            if (thumbUri.getScheme() != null) {
                return thumbUri;
            }
        }

        if (l.getSelftext_html() == null) {
            return null;
        }

        if (!shouldShowImage(l)) {
            return null;
        }

        // Looks for a single Imgur image link, and if we find it, create a thumbnail uri.
        Uri[] links = l.getSelfTextLinks();
        // Only the first link whose host contains imgur.com and whose path has exactly one segment
        // is used; null is returned when none matches.
        for (Uri uri : links) {
            // Hostname is imgur
            if (uri.getHost() != null && uri.getLastPathSegment() != null
                    && uri.getPathSegments().size() == 1
                    && uri.getHost().contains("imgur.com")) {
                // Take the id out of the path. Imgur ids don't have %
                String[] pathSegments = uri.getLastPathSegment().split("[\\.,%]");
                // A last segment "abc.jpg" splits to "abc", so the new path is "abcl.jpg".
                String path = pathSegments[0] + "l.jpg";
                // Need to reset the path, because since this might be /123.jpg,
                // uri.buildUpon().appendPath("l.jpg") would give /123.jpg/l.jpg.
                return uri.buildUpon().path(path).build();
            }
        }
        return null;
    }
}
