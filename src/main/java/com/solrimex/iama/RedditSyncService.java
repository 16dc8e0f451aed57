/*
 * Bound service that hands the system the binder of the one RedditSyncAdapter, made on first bind.
 */
package com.solrimex.iama;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RedditSyncService extends Service {

    private static final Object LOCK = new Object();
    private static RedditSyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new RedditSyncAdapter(getApplicationContext(), true);
            }
        }
        return syncAdapter.getSyncAdapterBinder();
    }
}
