/*
 * Shows a username and password form, authenticates in the background and hands the outcome back
 * to the hosting activity. The activity must implement LoginCallbacks; onAttach stores it,
 * onDetach clears it, and it supplies the OAuth2 client, the scope and the progress display. Both
 * the sign-in button and the GO key on the password field call attemptLogin, which checks the two
 * fields and starts a UserLoginTask, with at most one task running at a time. The task calls
 * TokenRetriever off the UI thread. It then either passes an intent holding the credentials and
 * token to finishLogin or shows the error on a field, and it sends an analytics event in either
 * case.
 */
package com.solrimex.auth.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrimex.auth.TokenRetriever;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.R;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";

    /**
     * Non-null while a login request is running; attemptLogin returns early while it is set, and
     * the task clears it in onPostExecute or onCancelled.
     */
    private UserLoginTask mLoginTask = null;

    private EditText mPasswordView;
    private EditText mUsernameView;
    private View mForm;
    private ProgressBar mProgress;

    /**
     * Set in onAttach and nulled in onDetach, so the task's UI-thread callbacks check isAdded
     * before using it.
     */
    private LoginCallbacks mLoginCallbacks;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up once and kept in fields; attemptLogin and the task's callbacks
        // use them, so neither may run before onCreateView.
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        mForm = rootView.findViewById(R.id.form);

        mUsernameView = (EditText) rootView.findViewById(R.id.username);
        mPasswordView = (EditText) rootView.findViewById(R.id.password);
        // Username has no previous field and moves to password on NEXT; password moves back to
        // username on PREVIOUS, and any other action, such as GO, goes to the inner listener.
        mUsernameView.setOnEditorActionListener(new NextPrevListener(null, mPasswordView));
        mPasswordView.setOnEditorActionListener(new NextPrevListener(mUsernameView, null,
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        boolean handled = false;
                        // Only GO submits; returning false for other actions leaves them to the
                        // keyboard's default handling.
                        if (id == EditorInfo.IME_ACTION_GO) {
                            attemptLogin();
                            handled = true;
                        }
                        return handled;
                    }
                }));

        Button signInBtn = (Button) rootView.findViewById(R.id.sign_in_button);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        return rootView;
    }

    /**
     * Checks the form and starts a login, but returns at once while a task is already running, so
     * repeated taps or GO presses send one request.
     */
    private void attemptLogin() {
        if (mLoginTask != null) {
            return;
        }

        Log.d(TAG, "submitting UserLoginTask");

        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Password is checked before username, so when both are empty both fields get an error,
        // but focusView ends on the username field, the first one on the form.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginCallbacks.showProgress(true, mForm, mProgress);
            // The client and scope are read from the activity at each submit, not cached in the
            // fragment.
            mLoginTask = new UserLoginTask(username, password, mLoginCallbacks.getClient(),
                    mLoginCallbacks.getScope());

            Log.d(TAG, "about to run UserLoginTask.execute");
            // From Honeycomb on, plain execute() queues tasks on one shared serial thread; the
            // thread pool lets the login start without waiting behind other AsyncTasks. Older
            // versions have only execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Log.d(TAG, "executeOnExecutor");
                mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                Log.d(TAG, "standard execute");
                mLoginTask.execute(new Void[0]);
            }
        }
    }

    /**
     * Maps the server's error field name to the view that shows the message: "passwd" and
     * "passwd2" go to the password field, while "user", null and any other name fall back to the
     * username field, which is also where network errors appear.
     */
    private TextView getViewForField(String errorField) {
        if ("passwd2".equals(errorField))
            return mPasswordView;
        else if ("passwd".equals(errorField))
            return mPasswordView;
        else if ("user".equals(errorField))
            return mUsernameView;
        else
            return mUsernameView;  // show network error on username field
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrowing with the activity's name makes a missing interface fail at attach time
            // rather than at the first callback.
            mLoginCallbacks = (LoginCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLoginCallbacks = null;
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUsername;
        private final String mPassword;
        private TokenRetriever.OAuth2Client mClient;
        private Scope mScope;

        /**
         * The result fields below are written in doInBackground on the worker thread and read in
         * onPostExecute on the UI thread; AsyncTask makes the written values visible there.
         */
        private String mErrorMessage;
        private TokenRetriever.ErrorCase mErrorCase;
        private String mErrorField;
        private String mAuthToken;
        private String mCookie;
        private String mModhash;

        UserLoginTask(String username, String password, TokenRetriever.OAuth2Client client, Scope scope) {
            Log.d(TAG, "constructor for UserLoginTask");
            mUsername = username;
            mPassword = password;

            // initialize the rest of these as well, just to be safe
            mErrorMessage = null;
            mAuthToken = null;

            mClient = client;
            mScope = scope;
            mErrorField = null;
            Log.d(TAG, "constructor finished");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "UserLoginTask.onPreExecute done");
        }

        /**
         * Makes one blocking password grant through TokenRetriever and copies every field of the
         * response into the task; success means only that errorCase is ERROR_OK.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "UserLoginTask.doInBackground start");
            TokenRetriever retriever = new TokenRetriever(mClient);

            Log.d(TAG, "UserLoginTask.doInBackground -> getAuthTokenWithPassword start");
            TokenRetriever.Response results = retriever.getAuthTokenWithPassword(mUsername, mPassword, mScope);
            Log.d(TAG, "UserLoginTask.doInBackground -> getAuthTokenWithPassword done");

            mAuthToken = results.token;
            mErrorField = results.errorField;
            mErrorMessage = results.errorMessage;
            mErrorCase = results.errorCase;

            mCookie = results.cookie;
            mModhash = results.modhash;

            Log.d(TAG, "UseLoginTask.doInBackground: done");
            return results.errorCase == TokenRetriever.ErrorCase.ERROR_OK;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Log.d(TAG, "UserLoginTask.onPostExecute(success=" + success + ")");

            // Cleared before the isAdded check, so a later attempt can start even when this result
            // is dropped.
            mLoginTask = null;

            // The fragment may have been detached while the task was running.
            if (!isAdded()) {
                return;
            }

            mLoginCallbacks.showProgress(false, mForm, mProgress);

            if (success) {
                Intent res = new Intent();
                res.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
                res.putExtra(AccountManager.KEY_PASSWORD, mPassword);
                res.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthToken);
                // Cookie and modhash use the authenticator's own keys, the same ones it uses for
                // account user data.
                res.putExtra(RedditAccountAuthenticator.KEY_COOKIE, mCookie);
                res.putExtra(RedditAccountAuthenticator.KEY_MODHASH, mModhash);
                mLoginCallbacks.finishLogin(res);
                final EasyTracker tracker = EasyTracker.getInstance(getActivity());
                // The success and failure events share a category and an action and differ only in
                // their label.
                tracker.send(MapBuilder.createEvent(getString(R.string.ga_category_login_register),
                        getString(R.string.ga_action_login), getString(R.string.ga_label_success), null).build());
            } else {
                TextView label = getViewForField(mErrorField);

                if (label != null) {
                    // A server-supplied message takes priority; otherwise ERROR_NETWORK gets the
                    // generic network string and any other failure reads as an incorrect password.
                    // Example: field "passwd", no message, a non-network error case gives the
                    // incorrect-password text on the password field.
                    if (mErrorMessage != null) {
                        label.setError(mErrorMessage);
                    } else if (mErrorCase == TokenRetriever.ErrorCase.ERROR_NETWORK) {
                        label.setError(getString(R.string.error_network));
                    } else {
                        label.setError(getString(R.string.error_incorrect_password));
                    }
                    label.requestFocus();
                    final EasyTracker tracker = EasyTracker.getInstance(getActivity());
                    tracker.send(MapBuilder.createEvent(getString(R.string.ga_category_login_register),
                            getString(R.string.ga_action_login), getString(R.string.ga_label_failure), null).build());
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Mirrors onPostExecute: it clears the guard first, then hides the progress only if
            // the fragment is still attached.
            mLoginTask = null;
            if (!isAdded()) {
                return;
            }
            mLoginCallbacks.showProgress(false, mForm, mProgress);
        }

    }

}
