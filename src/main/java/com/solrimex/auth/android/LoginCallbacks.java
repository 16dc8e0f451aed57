/*
 * Callbacks the hosting activity provides to LoginFragment: the OAuth2 client and scope for
 * logging in, progress toggling, and delivery of the result intent.
 */
package com.solrimex.auth.android;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.solrimex.auth.TokenRetriever;
import com.solrimex.auth.models.Scope;

public interface LoginCallbacks {
    public void finishLogin(Intent result);

    public void showProgress(boolean show, View form, final ProgressBar progress);

    public TokenRetriever.OAuth2Client getClient();
    public Scope getScope();
}
