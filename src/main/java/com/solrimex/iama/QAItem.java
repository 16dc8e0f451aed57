package com.solrimex.iama;

import com.solrimex.requests.models.Comment;

/**
 * One row of an AMA's thread list: a question or an answer with its comment, or one of the
 * list's own rows (load more, loading, network error, nothing found).
 */
public class QAItem {
    public enum Type {
        QUESTION,
        ANSWER,
        MORE_LINK,
        LOADING,
        NETWORK,
        NO_RESULTS
    }

    private final CharSequence text;
    private final Type type;
    private final Comment comment;

    public QAItem(Type type) {
        this(null, type, null);
    }

    public QAItem(CharSequence text, Type type, Comment comment) {
        this.text = text;
        this.type = type;
        this.comment = comment;
    }

    public Type getType() {
        return type;
    }

    public CharSequence getText() {
        return text;
    }

    public Comment getComment() {
        return comment;
    }
}
