/*
 * Stores the user's own posted comments in the comments_cache table and reads them back, and looks
 * up cached karma and gold status from the users table. Every method opens the database through a
 * new IamaReaderDbHelper, which hands back one shared writable database, so nothing here closes
 * the database; only cursors are closed. A comment written by cacheUserPostedComment is found
 * again by getUserPostedComments when its author matches the account name and its link id matches.
 * deleteUserPostedComment removes a row by the same numeric id. The user lookup runs on an
 * AsyncTask and reports its result through a listener.
 */
package com.solrimex.iama.db;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.solrimex.requests.models.Comment;
import com.solrimex.requests.models.CommentWrapper;
import com.solrimex.requests.models.HtmlText;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.Thing;
import com.solrimex.requests.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utilities for loading and storing data.
 */
public class DataLoader {
    private static final String TAG = "DataLoader";

    /**
     * Insert-or-replace keyed on _ID, so caching the same comment twice overwrites the earlier row
     * instead of failing. The body Spanned is turned into an HTML string here and parsed back with
     * HtmlText.fromHtml when read.
     */
    public static void cacheUserPostedComment(Context appContext, Comment postedComment) {
        SQLiteOpenHelper dbHelper = new IamaReaderDbHelper(appContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RedditData.CommentsCache._ID, postedComment.getId());
        values.put(RedditData.CommentsCache.COLUMN_AUTHOR_NAME, postedComment.getAuthor());
        values.put(RedditData.CommentsCache.COLUMN_BODY_HTML, Html.toHtml(postedComment.getBody_html()));
        values.put(RedditData.CommentsCache.COLUMN_CREATED_UTC, postedComment.getCreated_utc());
        values.put(RedditData.CommentsCache.COLUMN_GILDED, postedComment.getGilded());
        // The link id is stored as a number, which is what lets getUserPostedComments match it
        // against the decimal form of a base-36 link id.
        values.put(RedditData.CommentsCache.COLUMN_LINK_ID, Long.valueOf(Link.idFromFullname(postedComment.getLink_id())));
        values.put(RedditData.CommentsCache.COLUMN_PARENT_FULLNAME, postedComment.getParent_id());
        values.put(RedditData.CommentsCache.COLUMN_SCORE, postedComment.getScore());
        values.put(RedditData.CommentsCache.COLUMN_SUBREDDIT_NAME, postedComment.getSubreddit());

        db.replace(RedditData.CommentsCache.TABLE_NAME, null, values);
    }

    /**
     * Returns the cached comments for this account on one link, wrapped and in no set order. The
     * list is empty when nothing matches or when linkId can't be parsed.
     */
    public static List<CommentWrapper> getUserPostedComments(Context appContext, Account account, String linkId) {
        List<CommentWrapper> ret = new ArrayList<CommentWrapper>();
        SQLiteOpenHelper dbHelper = new IamaReaderDbHelper(appContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String base10Id;
        try {
            // linkId is base 36 while the column holds base 10; for example "abc" gives 10*1296 +
            // 11*36 + 12 = 13368, and the query compares against "13368".
            base10Id = Long.valueOf(linkId, 36).toString();
        } catch (NumberFormatException e) {
            Log.wtf(TAG, e);
            return ret;    // Return early since it's impossible to parse the id.
        }

        // author_name uses NOCASE collation, so the account name matches regardless of ASCII
        // letter case.
        Cursor cursor = db.query(RedditData.CommentsCache.TABLE_NAME,
                new String[]{
                        RedditData.CommentsCache._ID,
                        RedditData.CommentsCache.COLUMN_CREATED_UTC,
                        RedditData.CommentsCache.COLUMN_BODY_HTML,
                        RedditData.CommentsCache.COLUMN_SCORE,
                        RedditData.CommentsCache.COLUMN_GILDED,
                        RedditData.CommentsCache.COLUMN_PARENT_FULLNAME,
                        RedditData.CommentsCache.COLUMN_AUTHOR_NAME,
                        RedditData.CommentsCache.COLUMN_SUBREDDIT_NAME
                }, RedditData.CommentsCache.COLUMN_AUTHOR_NAME + " = ? AND "
                        + RedditData.CommentsCache.COLUMN_LINK_ID + " = ?",
                new String[]{ account.name, base10Id }, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Comment comment = new Comment();
                // The cursor indexes follow the projection order above; reordering one without the
                // other mixes up the fields.
                long id = cursor.getLong(0);
                // Rebuilds the fullname from the stored numeric key in base 36; for example 13368
                // becomes "t1_abc".
                comment.setName("t1_" + Long.toString(id, 36));
                comment.setCreated_utc(cursor.getLong(1));
                comment.setBody_html(HtmlText.fromHtml(cursor.getString(2)));
                comment.setScore(cursor.getInt(3));
                comment.setGilded(cursor.getInt(4));
                comment.setParent_id(cursor.getString(5));
                comment.setAuthor(cursor.getString(6));
                comment.setSubreddit(cursor.getString(7));
                comment.setLink_id("t3_" + linkId);

                // Fields that are not cached get fixed values: each comment is marked liked and
                // given an empty, immutable reply list.
                comment.setLikes(true);
                comment.setReplies(Collections.emptyList());

                // Wrap the comment in the wrapper.
                CommentWrapper commentWrapper = new CommentWrapper();
                commentWrapper.setKind("t1");
                commentWrapper.setData(comment);

                ret.add(commentWrapper);
            }

        } finally {
            // Closed in finally so the cursor is released even if converting a row throws.
            cursor.close();
        }
        return ret;
    }

    /**
     * idToDelete is a fullname, and only its numeric part is matched against _ID. The helper's
     * getReadableDatabase returns the shared writable database, so the delete goes through it.
     */
    public static void deleteUserPostedComment(Context appContext, String idToDelete) {
        long id = Thing.idFromFullname(idToDelete);
        SQLiteOpenHelper dbHelper = new IamaReaderDbHelper(appContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.delete(RedditData.CommentsCache.TABLE_NAME, RedditData.CommentsCache._ID + " = ?",
                new String[]{ String.valueOf(id) });
    }

    /**
     * Receives the cached User, or null when the name has no row.
     */
    public interface OnUserInfoLoaded {
        void onLoad(User user);
    }

    /**
     * The query runs on a background thread, and onPostExecute calls the listener back on the UI
     * thread.
     */
    public static void asyncLoadUserFromDb(final String username,
                                           final Context context,
                                           final OnUserInfoLoaded listener) {

        new AsyncTask<String, Void, User>() {

            @Override
            protected User doInBackground(String... params) {
                // The lowercased name is both the query key and the name set on the returned User.
                // The NOCASE username column makes the match ignore ASCII case either way.
                final String name = params[0].toLowerCase();
                final User loaded;
                final SQLiteDatabase db = new IamaReaderDbHelper(context).getReadableDatabase();
                // A distinct query limited to one row, so if several rows share a username, only
                // the first one found is used.
                final Cursor cursor = db.query(true, RedditData.Users.TABLE_NAME,
                        new String[] {
                            RedditData.Users.COLUMN_LINK_KARMA,
                            RedditData.Users.COLUMN_COMMENT_KARMA,
                            RedditData.Users.COLUMN_HAS_GOLD
                        },
                        RedditData.Users.COLUMN_USERNAME + " = ?",
                        new String[]{ name }, null, null, null, "1");

                if (cursor.moveToFirst()) {
                    // This is a hit in the cache.
                    final long linkKarma = cursor.getLong(0);
                    final long commentKarma = cursor.getLong(1);
                    final boolean hasGold = cursor.getInt(2) == 1;  // int representation of boolean
                    cursor.close();

                    loaded = new User();
                    loaded.setName(name);
                    // Karma is read as a long but narrowed to int, so values outside the int range
                    // wrap.
                    loaded.setLink_karma((int) linkKarma);
                    loaded.setComment_karma((int) commentKarma);
                    loaded.setIs_gold(hasGold);
                } else {
                    cursor.close();
                    // no user loaded
                    loaded = null;
                }

                return loaded;
            }

            @Override
            protected void onPostExecute(User result) {
                listener.onLoad(result);
            }
        }.execute(username);
    }

}
