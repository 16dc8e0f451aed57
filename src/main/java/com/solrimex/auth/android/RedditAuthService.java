/*
 * Bound service that returns a newly created RedditAccountAuthenticator's binder on every bind.
 */
package com.solrimex.auth.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service type which creates the implementation of account authentication
 *
 */
public class RedditAuthService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        RedditAccountAuthenticator authenticator = new RedditAccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
