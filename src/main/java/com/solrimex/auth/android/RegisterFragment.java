/*
 * Registration page: collects a username, password, optional email and captcha answer, checks them
 * locally, then registers on a background thread. RefreshCaptchaTask gets a captcha id (new, or
 * restored from saved state) and downloads its image, storing the id in captchaId.
 * onSaveInstanceState keeps captchaId, and attemptRegister sends it. RegisterTask calls
 * TokenRetriever.registerAndGetAuthToken. On success it passes the credentials to the host's
 * finishLogin; otherwise it marks the field the server named. The host must implement
 * LoginCallbacks, which onAttach enforces, and it supplies the client, the scope and the progress
 * display.
 */
package com.solrimex.auth.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrimex.auth.RedditAuthRetrofit;
import com.solrimex.auth.RedditAuthRetrofitFactory;
import com.solrimex.auth.TokenRetriever;
import com.solrimex.auth.models.CaptchaIdenResponse;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.R;

import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A registration screen that offers sign up with username, password,
 * optional email and a captcha.
 *
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "RegisterFragment";
    /**
     * Bundle key for captchaId, so a recreated fragment reloads the same captcha instead of
     * requesting a new one.
     */
    private static final String KEY_SAVED_CAPTCHA_ID = "KEY_SAVED_CAPTCHA_ID";

    /**
     * Alpha values that pair with the enabled state of the sign-up button; see enableSignUp and
     * disableSignUp.
     */
    private static final float SIGNUP_ENABLED_ALPHA = 1f;
    private static final float SIGNUP_DISABLED_ALPHA = 0.5f;

    /**
     * Set by RefreshCaptchaTask only after the image request for an id succeeds. It stays null
     * until then, and attemptRegister sends whatever it holds at that moment.
     */
    private String captchaId = null;
    /**
     * Non-null while a refresh is running; refreshCaptcha ignores calls during that time.
     */
    private RefreshCaptchaTask captchaTask = null;

    private ImageView mCaptchaImage;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private EditText mEmailView;
    private EditText mCaptchaAnswerView;
    private TextView mTermsText;
    private CheckBox mTermsCheck;
    private Button mSignUpButton;

    private View mForm;
    private ProgressBar mProgress;

    /**
     * Non-null while a registration is running, which makes attemptRegister return early; cleared
     * in RegisterTask.cleanUp.
     */
    private RegisterTask mRegisterTask = null;

    /**
     * Set in onAttach and cleared in onDetach; the tasks check isAdded before calling it.
     */
    private LoginCallbacks mLoginCallbacks;

    public RegisterFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_register, container, false);

        // Set up the registration form.
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mForm = view.findViewById(R.id.form);
        mUsernameView = (EditText) view.findViewById(R.id.username);
        mPasswordView = (EditText) view.findViewById(R.id.password);
        mEmailView = (EditText) view.findViewById(R.id.register_email);
        mCaptchaImage = (ImageView) view.findViewById(R.id.captcha_image);
        mCaptchaAnswerView = (EditText) view.findViewById(R.id.captcha_answer);
        mTermsText = (TextView) view.findViewById(R.id.accept_terms_text);
        mTermsCheck = (CheckBox) view.findViewById(R.id.accept_terms_checkbox);
        mSignUpButton = (Button) view.findViewById(R.id.sign_up_button);

        final TextView.OnEditorActionListener registerListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {
                boolean handled = false;
                // Only the IME Go action submits. Other actions return false so the editor falls
                // back to its default handling.
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptRegister();
                    handled = true;
                }
                return handled;
            }
        };
        
        // Fields are wired in form order: username, password, email, captcha answer. Each gets its
        // neighbours, with null at either end, and only the captcha answer field also gets
        // registerListener.
        mUsernameView.setOnEditorActionListener(new NextPrevListener(null, mPasswordView));
        mPasswordView.setOnEditorActionListener(new NextPrevListener(mUsernameView, mEmailView));
        mEmailView.setOnEditorActionListener(new NextPrevListener(mPasswordView, mCaptchaAnswerView));
        mCaptchaAnswerView.setOnEditorActionListener(new NextPrevListener(mEmailView, null,
                registerListener));

        final Button tryNew = (Button) view.findViewById(R.id.captcha_try_new);
        tryNew.setOnClickListener(this);

        mSignUpButton.setOnClickListener(this);
        
        // Sign-up starts disabled and is enabled only by checking the terms box in the listener
        // below.
        disableSignUp();

        // With no saved state the id is null and a fresh captcha is requested. A saved id
        // re-downloads that captcha's image.
        captchaId = savedInstanceState == null ? null : savedInstanceState.getString(
                KEY_SAVED_CAPTCHA_ID, null);
        refreshCaptcha(captchaId);

        // The terms string is formatted with the terms and privacy URLs and rendered as HTML.
        // LinkMovementMethod makes its links tappable.
        final String termsHtml = getString(R.string.accept_terms, 
                                           getString(R.string.terms_url),
                                           getString(R.string.privacy_url));
        mTermsText.setText(Html.fromHtml(termsHtml));
        mTermsText.setMovementMethod(LinkMovementMethod.getInstance());
        
        mTermsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				if(checked){
					enableSignUp();
				}else{
					disableSignUp();
				}
			}
        });

        return view;
    }
    
	private void enableSignUp(){
    	mSignUpButton.setEnabled(true);
    	mSignUpButton.setAlpha(SIGNUP_ENABLED_ALPHA);
    }

	private void disableSignUp(){
    	mSignUpButton.setEnabled(false);
    	mSignUpButton.setAlpha(SIGNUP_DISABLED_ALPHA);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved even when null, so a restore without a loaded captcha asks for a new one.
        outState.putString(KEY_SAVED_CAPTCHA_ID, captchaId);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.captcha_try_new:
                // The try-new button always requests a new id, but has no effect while a refresh
                // is still running.
                refreshCaptcha();
                break;
            case R.id.sign_up_button:
                attemptRegister();
                break;
        }
    }

    /**
     * Attempts to register the account specified by the form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual registration attempt is made.
     */
    public void attemptRegister() {
        // Prevents a second registration while one is in flight.
        if (mRegisterTask != null) {
            return;
        }

        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);
        mEmailView.setError(null);
        mCaptchaAnswerView.setError(null);

        // Store values at the time of the registration attempt.
        final String username = mUsernameView.getText().toString();
        final String password = mPasswordView.getText().toString();
        final String email = mEmailView.getText().toString();
        final String captchaAnswer = mCaptchaAnswerView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for required fields and a valid email
        if (TextUtils.isEmpty(captchaAnswer)) {
            mCaptchaAnswerView.setError(getString(R.string.error_field_required));
            focusView = mCaptchaAnswerView;
            cancel = true;
        }
        
        // Email is optional: an empty value passes, and a non-empty one only needs to contain '@'.
        if(!TextUtils.isEmpty(email) && !email.contains("@")){
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }
        
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user registration attempt.
            mLoginCallbacks.showProgress(true, mForm, mProgress);
            // Passes captchaId as it stands now; it is null if no captcha image has loaded yet.
            mRegisterTask = new RegisterTask(username, password, email, captchaId, captchaAnswer, mLoginCallbacks.getClient(), mLoginCallbacks.getScope());

            // From Honeycomb on, plain execute runs tasks one at a time. The thread pool lets
            // registration run alongside a captcha refresh instead of waiting behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Log.d(TAG, "executeOnExecutor");
                mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                Log.d(TAG, "standard execute");
                mRegisterTask.execute(new Void[0]);
            }
        }
    }
    
    /**
     * Returns the view matching a field name for error display
     */
    private TextView getViewForField(final String fieldName){
    	// Maps the error field name from the response to a view. Both password names map to the
    	// password field, and "captcha" maps to the answer field. Any other name, or null, falls
    	// back to the username field.
    	if("passwd2".equals(fieldName)){
    		return mPasswordView;
    	}else if("passwd".equals(fieldName)){
    		return mPasswordView;
    	}else if("captcha".equals(fieldName)){
    		return mCaptchaAnswerView;
    	}else if("user".equals(fieldName)){
    		return mUsernameView;
    	}else{
    		return mUsernameView;
    	}
    }

    /**
     * Refreshes the captcha, creating a new id and clears errors
     */
    private void refreshCaptcha() {
        // A null id makes RefreshCaptchaTask request a brand-new captcha.
        refreshCaptcha(null);
    }

    /**
     * Refreshes the captcha with a specific captcha id. Clears errors
     */
    private void refreshCaptcha(final String existingIden) {
        // While a refresh is running, further calls do nothing, and the requested id is not
        // queued.
        if (captchaTask == null) {
            captchaTask = new RefreshCaptchaTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Log.d(TAG, "executeOnExecutor");
                // The id travels as the task's single parameter; null means request a new one.
                captchaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, existingIden);
            } else {
                Log.d(TAG, "standard execute");
                captchaTask.execute(existingIden);
            }
        }
    }
	
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A host that does not implement LoginCallbacks fails here, with a message naming the
        // activity.
        try {
            mLoginCallbacks = (LoginCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tasks that finish after detach must not reach the old activity, which is why they test
        // isAdded first.
        mLoginCallbacks = null;
    }

    /**
     * Represents an asynchronous registration task used to create the account
     * and authenticate the user.
     */
    private class RegisterTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The inputs are fixed at construction. The result fields are filled in doInBackground and
         * read in onPostExecute on the main thread.
         */
        private Scope mScope;
        private TokenRetriever.OAuth2Client mClient;
        private TokenRetriever.ErrorCase mErrorCase;
        private String mAuthToken;
        private String mCookie;
        private String mModhash;
        private String mErrorField;
        private String mErrorMessage;

        private String mUsername;
        private String mPassword;
        private String mEmail;
        private String mCaptchaIden;
        private String mCaptchaAnswer;

        public RegisterTask(final String username, final String password, final String email,
                final String captchaIden, final String captchaAnswer, final TokenRetriever.OAuth2Client client,
                final Scope scope) {
            mUsername = username;
            mPassword = password;
            mEmail = email;
            mCaptchaIden = captchaIden;
            mCaptchaAnswer = captchaAnswer;
            mClient = client;
            mScope = scope;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // A blocking call on the background thread. The response fields are copied into the
            // task so onPostExecute can use them.
            final TokenRetriever retriever = new TokenRetriever(mClient);
            final TokenRetriever.Response response = retriever.registerAndGetAuthToken(mUsername, mPassword,
                    mEmail, mCaptchaIden, mCaptchaAnswer, mScope);
            mAuthToken = response.token;
            mCookie = response.cookie;
            mModhash = response.modhash;
            mErrorField = response.errorField;
            mErrorMessage = response.errorMessage;
            mErrorCase = response.errorCase;
            // Success means exactly errorCase == ERROR_OK; any other case takes the error path.
            return response.errorCase == TokenRetriever.ErrorCase.ERROR_OK;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // cleanUp runs first, so the task field is cleared and progress hidden whether or not
            // the fragment is still attached.
            cleanUp();

            // If the fragment was detached meanwhile, the result is dropped without being shown.
            if (isAdded()) {
                if (success) {
                    final Intent data = new Intent();
                    // finishLogin reads every value back under these keys.
                    data.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
                    data.putExtra(AccountManager.KEY_PASSWORD, mPassword);
                    data.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthToken);
                    data.putExtra(RedditAccountAuthenticator.KEY_COOKIE, mCookie);
                    data.putExtra(RedditAccountAuthenticator.KEY_MODHASH, mModhash);
                    // finishLogin finishes the host activity; the success event is still sent
                    // afterwards using getActivity.
                    mLoginCallbacks.finishLogin(data);
                    final EasyTracker t = EasyTracker.getInstance(getActivity());//get tracker
                    t.send(
                    		MapBuilder.createEvent(
                    				getString(R.string.ga_category_login_register),
                    				getString(R.string.ga_action_signup),
                    				getString(R.string.ga_label_success), null)
                    				.build());

                } else {
                    // The error text is the server message if present. Otherwise it is the network
                    // error for ERROR_NETWORK, and the incorrect-password text in every other
                    // case. For example, a network failure with no field and no message shows the
                    // network error on the username field.
                    final TextView errorView = getViewForField(mErrorField);
                    if(errorView != null){
                        if(mErrorMessage != null){
                            errorView.setError(mErrorMessage);
                        }else{
                            if(mErrorCase == TokenRetriever.ErrorCase.ERROR_NETWORK){
                                errorView.setError(getString(R.string.error_network));
                            }else{
                                // fall back on incorrect password
                                errorView.setError(getString(R.string.error_incorrect_password));
                            }
                        }
                        
                        // Focus moves to the field carrying the error, and a failure event is
                        // recorded.
                        errorView.requestFocus();
                        
                        final EasyTracker t = EasyTracker.getInstance(getActivity());//get tracker
                        t.send(
                        		MapBuilder.createEvent(
                        				getString(R.string.ga_category_login_register),
                        				getString(R.string.ga_action_signup),
                        				getString(R.string.ga_label_failure), null)
                        				.build());
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only clears itself and hides progress; no error is shown.
            cleanUp();
        }

        private void cleanUp() {
            mRegisterTask = null;
            // mRegisterTask is always cleared, but progress is hidden only while the fragment is
            // attached and has a callback.
            if (isAdded()) {
                mLoginCallbacks.showProgress(false, mForm, mProgress);
            }
        }
    }

    /**
     * Takes an optional captcha id and returns the decoded image, or null when any network or
     * stream step fails.
     */
    private class RefreshCaptchaTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(final String... identifiers) {
            Bitmap map = null;
            final RedditAuthRetrofit retro = RedditAuthRetrofitFactory.getInstance();
            String iden = null;
            // No parameter, or a null one, requests a new id first. If that request fails, null is
            // returned before any image is fetched.
            if (identifiers.length == 0 || identifiers[0] == null) {
                // get a new captcha iden
                CaptchaIdenResponse idenResponse;
                try {
                    idenResponse = retro.postNewCaptcha("json");
                } catch (RetrofitError e) {
                    Log.e(TAG, "failed to get captcha iden", e);
                    return map;
                }
                iden = idenResponse.getCaptchaId();
            } else {
                // use the existing one
                iden = identifiers[0];
            }

            // download the captcha png
            Response imgResponse;
            try {
                imgResponse = retro.getCaptchaImage(iden);
            } catch (RetrofitError e) {
                Log.e(TAG, "failed to get bitmap image", e);
                return map;
            }

            // captchaId changes only after the image request for iden succeeds, so a failed new-id
            // request leaves the previous id in place.
            captchaId = iden;

            // build the bitmap raw
            InputStream bitmapStream;
            try {
                bitmapStream = imgResponse.getBody().in();
            } catch (IOException e) {
                Log.e(TAG, "failed to get bitmap image", e);
                return map;
            }
            // decodeStream yields null for undecodable data, which onPostExecute treats as a
            // failed download.
            map = BitmapFactory.decodeStream(bitmapStream);
            try {
                bitmapStream.close();
            } catch (IOException e) {
                Log.e(TAG, "failed to close bitmap image", e);
            }
            return map;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // Cleared so the next refreshCaptcha call can start a task, even when this fragment
            // is added again later.
            captchaTask = null;

            // When the fragment is no longer attached, the bitmap is recycled and nothing is
            // shown.
            if (!isAdded()) {
                if(bitmap != null){
                    // recycle the bitmap, darn leaks!
                    bitmap.recycle();
                }
                return;
            }

            // On failure, the platform delete icon replaces the image and an error is set on the
            // answer field. On success, the image is shown and any earlier error is cleared.
            if (bitmap == null) {
                final Drawable errorDrawable = getResources().getDrawable(
                        android.R.drawable.ic_input_delete);
                mCaptchaImage.setImageDrawable(errorDrawable);
                mCaptchaAnswerView.setError(getString(R.string.error_unable_to_get_captcha));
            } else {
                mCaptchaImage.setImageBitmap(bitmap);
                mCaptchaAnswerView.setError(null);
            }
        }
    }
}
