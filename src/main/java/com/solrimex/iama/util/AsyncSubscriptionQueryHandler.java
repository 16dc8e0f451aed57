/*
 * Writes AMA subscription rows to the content provider at SUBSCRIPTION_CONTENT_URI through
 * AsyncQueryHandler, so inserts and deletes run off the calling thread. New rows are inserted as
 * dirty. A static helper calls the remote subscribe and then marks the matching row clean.
 */
package com.solrimex.iama.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;

import com.solrimex.iama.db.RedditData;
import com.solrimex.iama.db.RedditDataContentProvider;
import com.solrimex.requests.AMASubscriptionService;
import com.solrimex.requests.models.UpcomingAMA;

public class AsyncSubscriptionQueryHandler extends AsyncQueryHandler {

    private static final String TAG = AsyncSubscriptionQueryHandler.class.getName();

    private ContentResolver mContentResolver;
    private AMASubscriptionService mService;

    public AsyncSubscriptionQueryHandler(ContentResolver cr, AMASubscriptionService svc) {
        super(cr);
        mContentResolver = cr;
        mService = svc;
    }

    /**
     * Runs synchronously on the calling thread. The remote subscribe runs first, so if it throws,
     * the update is never reached and the row keeps its dirty flag.
     */
    public static void subscribeAndMarkClean(ContentResolver cr, AMASubscriptionService svc, final String id) {
        svc.subscribe(id);

        ContentValues values = new ContentValues();
        values.put(RedditData.AMASubscriptions.COLUMN_DIRTY, RedditData.AMASubscriptions.CLEAN);
        cr.update(
                RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI,
                values,
                "ama_id = ?",
                new String[]{id});
    }

    public void insert(final UpcomingAMA ama) {

        ContentValues values = new ContentValues();
        values.put(RedditData.AMASubscriptions.COLUMN_AMA_ID, ama.getId());
        values.put(RedditData.AMASubscriptions.COLUMN_DATE_UTC, ama.getDateUtc());
        values.put(RedditData.AMASubscriptions.COLUMN_DIRTY, true);
        // Token 0 is used for every insert. The AMA id is the cookie, which AsyncQueryHandler
        // passes back to onInsertComplete.
        startInsert(0, ama.getId(), RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI, values);
    }

    public void delete(final String id) {
        // Removes every subscription row whose ama_id equals id. The id is also the cookie handed
        // to onDeleteComplete.
        startDelete(0, id,
                RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI,
                "ama_id = ?",
                new String[]{id});
    }
}
