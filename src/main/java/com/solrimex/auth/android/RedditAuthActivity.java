/*
 * Hosts the account authenticator's sign-in screen as two swipeable pages, login and register,
 * with matching action bar tabs kept in step with the pager. onCreate reads the account type,
 * scope and adding-new flag from the launching intent and builds the OAuth2 client; the fragments
 * get the client and scope back through getClient and getScope. When a fragment succeeds it calls
 * finishLogin, which either creates the account or updates the existing one. finishLogin then
 * hands the account name and type back to the authenticator and finishes the activity. Analytics
 * tracking is tied to onStart and onStop, and the base context is wrapped for custom fonts.
 */
package com.solrimex.auth.android;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.solrimex.auth.TokenRetriever;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.R;
import com.solrimex.iama.RedditSyncAdapter;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity which displays a login screen to the user, offering registration as
 * well.
 * 
 */
public class RedditAuthActivity extends AccountAuthenticatorActivity implements LoginCallbacks,
        ActionBar.TabListener {
    private static final String TAG = "RedditAuthActivity";
    /**
     * Boolean that sets this activity for registering a new account.
     */
    public static final String EXTRA_IS_ADDING_NEW_ACCOUNT = "com.solrimex.auth.android.RedditAuthActivity.extra.IS_ADDING_NEW_ACCOUNT";
    /**
     * The scope to request for this authenticator
     */
    public static final String EXTRA_SCOPE = "com.solrimex.auth.android.RedditAuthActivity.extra.SCOPE";

    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private TokenRetriever.OAuth2Client mClient;
    /**
     * Parsed from EXTRA_SCOPE in onCreate. Fragments read it through getScope, and finishLogin
     * uses its string form as the auth token type.
     */
    private Scope mScope;
    /**
     * Account type from the launching intent's AccountManager.KEY_ACCOUNT_TYPE extra, used for
     * every Account that finishLogin builds.
     */
    private String mAccountType;
    /**
     * Chooses the finishLogin branch: true creates a new account, false updates an existing one;
     * false when the extra is absent.
     */
    private boolean mAddingNew;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to every view
		// this activity inflates, including the fragments' views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees exactly the visible span of this
		// activity.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reddit_login);

        final ActionBar actionBar = getActionBar();
        // Tabs are shown only in tab navigation mode; the loop below adds one tab per pager page.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the two
        // sections (login and register).
        mPagerAdapter = new LoginRegisterPagerAdapter(getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.login_pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Swiping the pager selects the matching tab. Selecting a tab calls onTabSelected, which
        // sets the pager to the page it is already on, so the two never drift apart.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // Tab i takes its title from page i, so tab positions equal pager indices, which
            // onTabSelected relies on.
            actionBar.addTab(actionBar.newTab().setText(mPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

        mAccountType = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        mScope = Scope.fromString(getIntent().getStringExtra(EXTRA_SCOPE));
        // Client id, secret and redirect URI all come from string resources. The same client
        // instance is shared by both fragments through getClient.
        mClient = new TokenRetriever.OAuth2Client(getString(R.string.reddit_client_id),
                getString(R.string.reddit_client_secret),
                Uri.parse(getString(R.string.reddit_client_redirect)));
        mAddingNew = getIntent().getBooleanExtra(EXTRA_IS_ADDING_NEW_ACCOUNT, false);
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) {
        // Valid because tabs were added in page order in onCreate.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(final ActionBar.Tab tab,final FragmentTransaction fragmentTransaction) {
    }

    /**
     * Hides the form and shows the progress bar when show is true, and does the reverse when it is
     * false. On API 13 and up both views fade over the platform's short animation time. Each
     * view's visibility is set to its end state both before the fade and again in onAnimationEnd,
     * so the final state holds once the animation completes. Older versions only toggle
     * visibility. The fragments call this with their own form and progress views.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
    public void showProgress(final boolean show, final View form, final ProgressBar progress) {
        Log.d(TAG, "showingProgress:" + show);
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            form.setVisibility(show ? View.GONE : View.VISIBLE);
            form.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            form.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });

            progress.setVisibility(show ? View.VISIBLE : View.GONE);
            progress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            progress.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
            form.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        
        Log.d(TAG, "showProgress done");
    }

    @Override
    public void finishLogin(final Intent data) {
        Log.d(TAG, "finishing Login");
        final String username = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        final String password = data.getStringExtra(AccountManager.KEY_PASSWORD);
        final String token = data.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        final String cookie = data.getStringExtra(RedditAccountAuthenticator.KEY_COOKIE);
        final String modhash = data.getStringExtra(RedditAccountAuthenticator.KEY_MODHASH);
        // Tokens are stored under the scope string, so one account can hold a separate token per
        // scope.
        final String tokenType = mScope.toString();
        
        // The account is identified by the username from the fragment plus the activity's account
        // type; updating finds the existing account by this pair.
        final Account account = new Account(username, mAccountType);
        final AccountManager am = AccountManager.get(this);
        if(mAddingNew){
            Log.d(TAG, "Adding new account");
        	Bundle userData = new Bundle();
        	userData.putString(RedditAccountAuthenticator.KEY_COOKIE, cookie);
        	userData.putString(RedditAccountAuthenticator.KEY_MODHASH, modhash);
        	// New account: the password and the cookie and modhash user data are stored in one
        	// call. The token is then cached under tokenType, and a periodic user sync is
        	// scheduled for the account.
        	am.addAccountExplicitly(account, password, userData);
        	am.setAuthToken(account, tokenType, token);
            RedditSyncAdapter.addPeriodicRedditUserSync(account);
        }else{
            Log.d(TAG, "updating existing account");
        	// Existing account: only the password and the cookie and modhash user data are
        	// rewritten in this branch.
        	am.setPassword(account, password);
        	am.setUserData(account, RedditAccountAuthenticator.KEY_COOKIE, cookie);
        	am.setUserData(account, RedditAccountAuthenticator.KEY_MODHASH, modhash);
        }
        
        // send the result bundle
        Log.d(TAG, "setting result bundles");
        // AccountAuthenticatorActivity hands this bundle to the waiting authenticator response
        // when the activity finishes, so the caller learns which account was added or updated.
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setAccountAuthenticatorResult(result);
        
        // The fragment's intent, with credentials and token, is also returned as the activity
        // result.
        setResult(RESULT_OK, data);
        Log.d(TAG, "RedditAuthActivity - finishing");
        finish();
    }

    @Override
    public TokenRetriever.OAuth2Client getClient() {
        return mClient;
    }

    @Override
    public Scope getScope() {
        return mScope;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigates to the parent activity within the same task.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment
     * corresponding to one of the primary sections of the app.
     */
    private class LoginRegisterPagerAdapter extends FragmentPagerAdapter {
        /**
         * These positions double as tab indices, since tabs are created in page order.
         */
        private static final int POSITION_LOGIN = 0;
        private static final int POSITION_REGISTER = 1;

        public LoginRegisterPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Any position other than POSITION_REGISTER, including out-of-range values, yields a
            // LoginFragment.
            Fragment fragment;
            switch (position) {
                case POSITION_REGISTER:
                    fragment = new RegisterFragment();
                    break;
                case POSITION_LOGIN:
                default:
                    fragment = new LoginFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages; onCreate adds one tab per page, so this count also sets the
            // number of tabs.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Titles are upper-cased using the device's default locale. Positions outside 0 and 1
            // return null.
            final Locale l = Locale.getDefault();
            String title = null; 
            switch (position) {
                case POSITION_LOGIN:
                    title = getString(R.string.section_login).toUpperCase(l);
                    break;
                case POSITION_REGISTER:
                    title = getString(R.string.section_register).toUpperCase(l);
                    break;
            }
            return title;
        }
    }
}
