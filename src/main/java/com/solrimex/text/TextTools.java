/*
 * Trims whitespace, as judged by Character.isWhitespace, from both ends of a CharSequence or of a
 * range within it, returning a subSequence.
 */
package com.solrimex.text;

public class TextTools {
    public static CharSequence trimCharSequence(CharSequence text, int start, int end) {
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }

        // The end > start bound means an all-whitespace range such as "  " ends with start = end =
        // 2, giving an empty subsequence.
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }

        return text.subSequence(start, end);
    }

    public static CharSequence trimCharSequence(CharSequence text) {
        return trimCharSequence(text, 0, text.length());
    }
}
