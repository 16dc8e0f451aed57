/*
 * Content provider over one SQLite table, reached through a single URI. Each operation checks the
 * URI through db() and runs on the helper's writable database. Inserts, deletes and updates then
 * notify observers of that URI. Query cursors register for the same URI, so loaders watching them
 * see those changes.
 */
package com.solrimex.iama.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solrimex.iama.BuildConfig;

/**
 * Serves the AMA subscriptions table to the upcoming screen, the notifications and the sync
 * adapter; observers of the subscriptions URI hear of each change.
 */
public class RedditDataContentProvider extends ContentProvider {

    public static final Uri SUBSCRIPTION_CONTENT_URI =
            Uri.parse("content://" + BuildConfig.PROVIDER_AUTHORITY + "/" + RedditData.AMASubscriptions.TABLE_NAME);

    private IamaReaderDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new IamaReaderDbHelper(getContext());
        return true;
    }

    /**
     * Only the exact table URI passes the equals check, so a URI with an id appended, such as the
     * one insert returns, is rejected with IllegalArgumentException.
     */
    private SQLiteDatabase db(Uri uri) {
        if (!SUBSCRIPTION_CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return dbHelper.getWritableDatabase();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db(uri).query(RedditData.AMASubscriptions.TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Lets anyone watching this cursor requery when notifyChange fires on the same URI below.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + BuildConfig.PROVIDER_AUTHORITY + "." + RedditData.AMASubscriptions.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is not written; observers are still
        // notified and the returned URI then ends in -1.
        long id = db(uri).insert(RedditData.AMASubscriptions.TABLE_NAME, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified even when no row matched and the count is zero.
        int count = db(uri).delete(RedditData.AMASubscriptions.TABLE_NAME, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db(uri).update(RedditData.AMASubscriptions.TABLE_NAME, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
