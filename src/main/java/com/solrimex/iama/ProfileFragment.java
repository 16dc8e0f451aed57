/*
 * Shows the navigation-drawer profile panel, which holds either a sign-in button or the signed-in
 * user's karma read from the local users table. The account comes in through the newInstance
 * arguments and survives recreation through the saved state. onViewCreated uses it to choose the
 * logged-in or logged-out layout. When the user's row is missing, a background sync fills the
 * table and then draws the panel again. Clicks on the registered views go to the host's
 * ProfileCallbacks or to static helpers that open the rules, privacy, terms or feedback screens.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrimex.android.PrivacyRulesActivity;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.iama.db.IamaReaderDbHelper;
import com.solrimex.iama.db.RedditData;
import com.solrimex.iama.zendesk.ZendeskFeedback;

public class ProfileFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ProfileFragment";

	/**
	 * Every id here must exist in the inflated layout, because onCreateView attaches the listener
	 * to each lookup result directly. Each id should also have a branch in onClick.
	 */
	private static final int[] CLICKABLES = new int[] { R.id.sign_in_button,
			R.id.reddiquette_button, R.id.privacy_button, R.id.terms_button,
			R.id.share_feedback };

	private static final String ARG_ACCOUNT = "arg_account";

	/**
	 * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
	 * attached. onClick relies on this for the sign-in button.
	 */
	private ProfileCallbacks mProfileCallbacks;

	/**
	 * A null account and an anonymous account both lead to the logged-out view.
	 */
	private Account account;

	public ProfileFragment() {
		account = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the creation arguments, so an account stored by
		// onSaveInstanceState is restored. When there is no saved state, the arguments must exist,
		// which newInstance ensures.
		Bundle currentBundle = (savedInstanceState == null) ? getArguments()
				: savedInstanceState;

		Parcelable acctParcel = currentBundle.getParcelable(ARG_ACCOUNT);
		// A missing or non-Account parcel leaves the account null, which shows the logged-out
		// view.
		if (acctParcel != null && acctParcel instanceof Account) {
			this.account = (Account) acctParcel;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same key as the creation argument, so onCreate can read either bundle the same
		// way.
		outState.putParcelable(ARG_ACCOUNT, this.account);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_navdrawer,
				container, false);

		for (int i = 0; i < CLICKABLES.length; i++) {
			Log.d(TAG, "registering index " + i + " as clickable");
			View button = v.findViewById(CLICKABLES[i]);
			button.setOnClickListener(this);
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		updateViewForUser();
		super.onViewCreated(view, savedInstanceState);
	}

	private void updateViewForUser() {
		if (account == null
				|| RedditAccountAuthenticator.isAnonymousAccount(account)) {
			updateViewForLoggedOut();
		} else {
			updateViewForLoggedIn(account.name);
		}
	}

	/**
	 * Public so the host can redraw the panel after a sign-in. The name is lowercased only for the
	 * lookup, and the label shows it as given.
	 */
	public void updateViewForLoggedIn(String newUsername) {
		final Activity host = getActivity();
		if (host != null) {
			// fetch user stats
			IamaReaderDbHelper dbHelper = new IamaReaderDbHelper(host);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// A distinct query limited to one row. Columns are read by index in this order, so
			// index 0 is link karma and index 1 is comment karma.
			Cursor results = db.query(
					true,
					RedditData.Users.TABLE_NAME,
					new String[] { RedditData.Users.COLUMN_LINK_KARMA,
							RedditData.Users.COLUMN_COMMENT_KARMA,
							RedditData.Users.COLUMN_HAS_GOLD,
							RedditData.Users.COLUMN_NUM_CREDDITS }, "username = ?",
					new String[] { newUsername.toLowerCase() }, null, null,
					null, "1");

			long linkKarma = 0;
			long commentKarma = 0;
			// If no row matches, both karma values stay 0 and the panel shows zeros until the sync
			// succeeds and this method runs again.
			if (results.moveToFirst()) {
				linkKarma = results.getLong(0);
				commentKarma = results.getLong(1);
			} else {
				Log.d(TAG, "no user by that name in DB; trying manual Sync");
				runManualSync();
			}
			results.close();

			// update the UI: the views are this fragment's own, as the one it replaces may still
			// be in the activity
			TextView usernameTv = (TextView) getView()
					.findViewById(R.id.profile_username);
			usernameTv.setText(newUsername);

			TextView totalTv = (TextView) getView().findViewById(R.id.karma_total);
			// The total is the sum of both counts; for example, 120 link karma and 30 comment
			// karma display as 150.
			totalTv.setText(String.valueOf(linkKarma + commentKarma));

			TextView commentsTv = (TextView) getView()
					.findViewById(R.id.karma_from_comments);
			commentsTv.setText(getString(R.string.dialog_commentkarma,
					commentKarma));

			TextView postsTv = (TextView) getView()
					.findViewById(R.id.karma_from_posts);
			postsTv.setText(getString(R.string.dialog_postkarma, linkKarma));

			// flip the visibility
			getView().findViewById(R.id.sign_in_button).setVisibility(
					View.GONE);
			getView().findViewById(R.id.profile_for_drawer).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Fetches this account's data on a worker thread through RedditSyncAdapter.doUserDataSync. On
	 * the main thread it then calls updateViewForLoggedIn, which queries the table again, unless
	 * the sync failed. It reads the account field, not the name passed to updateViewForLoggedIn.
	 */
	private void runManualSync() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private final SyncResult res = new SyncResult();

			@Override
			protected Void doInBackground(Void... params) {
				if (getActivity() != null) {
					Log.d(TAG, "background: syncing user info with DB for: "
							+ account.name);
					RedditSyncAdapter.doUserDataSync(getActivity(), res,
							account);
					// A hard error is logged, and the redraw in onPostExecute is skipped, so the
					// panel keeps its zeros rather than starting the sync again.
					if (res.hasHardError()) {
						Log.v(TAG,
								"Failed to sync user data: " + res.toString());
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				Log.d(TAG, "ui thread: sync finished, updating screen");
				// Skipped if the fragment was detached during the sync, because getActivity() is
				// then null, or if the sync failed.
				if (getActivity() != null && !res.hasHardError()) {
					updateViewForLoggedIn(account.name);
				}
			}

		};

		task.execute();
	}

	/**
	 * Hides the stats panel and shows the sign-in button. Does nothing while the fragment is
	 * detached.
	 */
	public void updateViewForLoggedOut() {
		final Activity host = getActivity();
		if (host != null) {
			// flip the visibility
			getView().findViewById(R.id.profile_for_drawer).setVisibility(View.GONE);
			getView().findViewById(R.id.sign_in_button)
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time, so a host without the interface is reported here rather than on
		// the first click.
		try {
			mProfileCallbacks = (ProfileCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ProfileCallbacks");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mProfileCallbacks = null;
	}

	/**
	 * onCreate reads the account from these arguments whenever there is no saved state, so the
	 * fragment should be built here.
	 */
	public static ProfileFragment newInstance(Account account) {
		ProfileFragment pf = new ProfileFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_ACCOUNT, account);
		pf.setArguments(args);
		return pf;
	}

	@Override
	public void onClick(View v) {
		// Clicks on ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.sign_in_button:
			this.mProfileCallbacks.switchAccounts();
			break;
		case R.id.privacy_button:
			PrivacyRulesActivity.showPrivacy(getActivity());
			break;
		case R.id.reddiquette_button:
			PrivacyRulesActivity.showRules(getActivity());
			break;
		case R.id.terms_button:
			openTerms();
			break;
		case R.id.share_feedback:
			ZendeskFeedback.shareFeedback(getActivity());
			break;
		}
	}

	private void openTerms() {
		// Opens the terms link from resources in whichever app handles ACTION_VIEW for it.
		Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url)));
		startActivity(termsIntent);
	}

	/**
	 * Implemented by the host activity; switchAccounts is called when the sign-in button is
	 * tapped.
	 */
	public interface ProfileCallbacks {
		public void switchAccounts();
	}
}
