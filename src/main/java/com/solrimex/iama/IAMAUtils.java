package com.solrimex.iama;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.Thing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IAMAUtils {
    private static final String TAG = "IAMAUtils";

    // A request is indicated by a link flair category of "request" or, without flair, by "request" inside
    // brackets or parentheses in the title
    private static final String REQUEST_CSS_CLASS = "request";
    private static final Pattern AMA_REQUEST = Pattern.compile("[\\[\\(].*request.*[\\]\\)]",  Pattern.CASE_INSENSITIVE);

    private static Pattern badWords = null;

    /**
     * Return relative time string from given UTC second timestamp
     *
     * @param timeUtcSecs seconds since epoch UTC time
     * @return abbreviated relative time string
     */
    public static String getTimeAgoString(long timeUtcSecs) {
        final long timeUtcMillisecs = timeUtcSecs * 1000;
        final long now = (new Date()).getTime();

        final CharSequence timeStr = DateUtils.getRelativeTimeSpanString(
                timeUtcMillisecs, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);

        return timeStr.toString();
    }

    /**
     * Is the given IAMA still active for questions
     *
     * @param thing IAMA thing to test for activity
     * @return boolean indicating whether or not this IAMA is still active for questions
     */
    public static boolean isActive(Thing thing) {
        final long timeUtcMillisecs = thing.getCreated_utc() * 1000;
        final long now = (new Date()).getTime();
        final long oneHourMillisecs = 60 * 60 * 1000;

        return ((now - timeUtcMillisecs) < (2 * oneHourMillisecs));
    }

    /**
     * Tests if the Link is an request that should not be listed as an
     * AMA.
     *
     * @param link the link to check.
     * @return true if the link is an AMA request.
     */
    public static boolean isAmaRequest(Link link) {
        boolean isRequest = false;

        if (link.getLink_flair_css_class() != null) {
            isRequest = IAMAUtils.REQUEST_CSS_CLASS.equals(link.getLink_flair_css_class());
        } else if (link.getTitle() != null) {
            Matcher matcher = AMA_REQUEST.matcher(link.getTitle());
            isRequest = matcher.find();
        }
        return isRequest;
    }

    public static boolean isExtendedNSFW(Context context, Link link) {
        boolean isExt = true;
        if (link.getOver18() != null && link.getOver18()) {
            Log.d(TAG, "NSFW: Skipping link " + link.getId36() + " because over18=true");
        } else {
            initBadWordRegex(context);
            if (link.getTitle() != null) {
                Matcher matcher = badWords.matcher(link.getTitle());
                if (matcher.find()) {
                    Log.d(TAG, "NSFW: Skipping link " + link.getId36() + " because found word in title: "
                            + matcher.group());
                    return isExt;
                }
            }
            if (link.getSelftext_html() != null) {
                Matcher matcher = badWords.matcher(link.getSelftext_html());
                if (matcher.find()) {
                    Log.d(TAG, "NSFW: Skipping link " + link.getId36() + " because found word in self text: "
                            + matcher.group());
                    return isExt;
                }
            }

            isExt = false;
        }

        return isExt;
    }

    /**
     * Lazy load bad word regex
     *
     * @param context context used to read the word lists
     */
    private static void initBadWordRegex(Context context) {

        if (badWords == null) {
            final Context appContext = context.getApplicationContext();
            final List<String> words = new ArrayList<String>();
            // add words from the porn word list
            Collections.addAll(words, appContext.getResources().getStringArray(R.array.nsfw_words_porn));
            // add drug related words to exclude
            Collections.addAll(words, appContext.getResources().getStringArray(R.array.nsfw_words_drugs));

            // build regex
            final StringBuilder wordsRegex = new StringBuilder();
            wordsRegex.append("\\b(");
            for (String s : words) {
                wordsRegex.append(s).append("|");
            }
            wordsRegex.append("nsfw").append(")\\b");

            final String regex = wordsRegex.toString();
            Log.d(TAG, "bad word regex: " + regex);
            badWords = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }
    }
}
