/*
 * Hosts a swipeable pager of AMA threads with one detail fragment per link id. The ids come from a
 * list, a single id, a comments URL or a rising-AMA notification. The ordered linkIds list backs
 * the pager adapter, and activeStatuses maps each id to the AMA-active flag given to its fragment.
 * refreshReddit keeps a shared API client matched to the active account, and fragments reach it
 * through RedditContext. Background tasks are tracked and cancelled on pause. Page changes and
 * notification opens are reported to analytics. Clicking a recommendation inserts that link right
 * after the current page and moves to it.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.db.IamaReaderDbHelper;
import com.solrimex.requests.RedditRetrofit;
import com.solrimex.requests.RedditRetrofitFactory;
import com.solrimex.requests.UriTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class QA2Activity extends BaseActivity implements RedditContext,
		ActiveAccount.ActiveAccountChangeListener {

	private static final String TAG = "QA2Activity";

	public static final Integer NUM_THREADS_PER_FETCH = 5;

	public static final Integer NUM_UNANSWERED_QUESTIONS = 50;

	public static final String EXTRA_INITIAL_URL_POS = "com.solrimex.iama.qa2activity.extras.URL_POS";

	public static final String EXTRA_LINK_IDS = "com.solrimex.iama.qa2activity.extras.LINK_IDS";

	public static final String EXTRA_SINGLE_LINK = "com.solrimex.iama.qa2activity.extras.SINGLE_LINK";

	/**
	 * A boolean array parallel to the link id array: index i belongs to linkIds[i].
	 */
	private static final String EXTRA_LINK_ACTIVE_STATUSES = "com.solrimex.iama.qa2activity.extras.ACTIVE_STATUSES";

	private static final String EXTRA_FROM_NOTIFICATION = "com.solrimex.iama.qa2activity.extras.FROM_NOTIFICATION";

	private static final String GA_SCREEN_NAME = "Post detail";

	/**
	 * AsyncTasks started here, which onPause cancels. Each task removes itself when it finishes.
	 */
	private List<AsyncTask> tasks;

	private IamaReaderDbHelper dbHelper;

	private RedditRetrofit reddit = null;

	private Account mAccount = null;

	private List<String> linkIds;

	private String shareableContent = null;

	/**
	 * Ids without an entry are treated as not active when fragments are created.
	 */
	private Map<String, Boolean> activeStatuses;

	private Tracker tracker;

	/**
	 * The pager position last reported to analytics. Starting at -1 ensures the first check sends
	 * a view.
	 */
	private int visibleItemIndex = -1;

	/**
	 * 
	 * Factory for including proper information in creating an {@link Intent} to
	 * launch this activity.
	 * 
	 * @param context
	 *            The context that the {@link Activity} is being launched from.
	 * @param initialUrl
	 *            The ID for the link data that should be displayed first.
	 * @param urls
	 *            The IDs of all the links to display in this feed.
	 * @param activeStati
	 *            An array of booleans for which links are currently AMA active.
	 * @return An {@link Intent} that is ready to launch this {@link Activity}.
	 */
	public static Intent buildIntent(Context context, String initialUrl,
			List<String> urls, boolean[] activeStati) {
		Intent i = new Intent(context, QA2Activity.class);
		i.putExtra(EXTRA_LINK_ACTIVE_STATUSES, activeStati);
		i.putExtra(EXTRA_LINK_IDS, urls.toArray(new String[urls.size()]));
		// Stores a position rather than the id; onCreate passes it straight to the pager.
		i.putExtra(EXTRA_INITIAL_URL_POS, urls.indexOf(initialUrl));
		return i;
	}

	/**
	 * Display a notification to the user that an AMA is rising.
	 * 
	 * @param context
	 *            The app's {@link Context}.
	 * @param id
	 *            The id of the AMA link in question.
	 * @param title
	 *            The title of the AMA to display to the user via the
	 *            notification.
	 */
	public static void notifyRisingIama(Context context, String id, String title) {
		Log.i(TAG, "Creating notification for AMA w/ ID " + id
				+ " titled: " + title);
		if (!AppPrefs.areRisingNotificationsEnabled(context)) {
			// user does not want notifications
			Log.d(TAG, "Notifications are disabled in prefs; not creating notification");
		} else {
			NotificationManager noteManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			PendingIntent pendInt = getPendingIntent(context, id);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.trending_icon)
					.setContentTitle(
							context.getString(R.string.notification_title_rising_ama))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
					.setContentText(title)
					.setAutoCancel(true).setContentIntent(pendInt);

			// Priority is set only on API 16 and up.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				builder.setPriority(NotificationCompat.PRIORITY_LOW);
			}

			// The fixed id makes each new rising-AMA notification replace the previous one
			// instead of stacking.
			noteManager.notify(NotificationIds.RISING_IAMA, builder.build());
		}
	}

	public static PendingIntent getPendingIntent(Context context, String id) {
		Intent mostRecentAmaIntent = new Intent(context, QA2Activity.class);
		mostRecentAmaIntent.putExtra(EXTRA_SINGLE_LINK, id);
		mostRecentAmaIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);
		// A single-element array, so the one link opens as AMA active.
		mostRecentAmaIntent.putExtra(EXTRA_LINK_ACTIVE_STATUSES, new boolean[] { true });

		// build the back stack from the activity's parents
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the activity's declared parents, so pressing Back from the notification goes to
		// them instead of leaving the app.
		stackBuilder.addNextIntentWithParentStack(mostRecentAmaIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so the most recent id wins.
		PendingIntent pendInt = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendInt;
	}

	public String getLinkId(int index) {
		return linkIds.get(index);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// refreshReddit is also called in onCreate. Its guard makes this repeat a no-op unless the
		// account changed while the activity was stopped.
		refreshReddit(ActiveAccount.get(this));
		// Registered only between onStart and onStop, so account changes are not delivered while
		// the activity is stopped.
		ActiveAccount.registerAccountChangeListener(this);
	}

	@Override
	protected void onStop() {
		ActiveAccount.unregisterAccountChangeListener(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) may interrupt running work, and a cancelled task's onPostExecute does not
		// run. Clearing the list drops those tasks here instead.
		for (AsyncTask task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tasks = new ArrayList<AsyncTask>();

		// Runs before setContentView so the database opens as early as possible.
		prepDb();

		setContentView(R.layout.activity_qa2);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Display thread
		int curItem = 0;
		Intent myIntent = getIntent();
		Uri data = myIntent.getData();

		String id = myIntent.getStringExtra(EXTRA_SINGLE_LINK);

		// A comments URL in the intent data takes precedence over EXTRA_SINGLE_LINK.
		if (data != null) {
			Log.d(TAG, "Matched implicit intent for Uri " + data.toString());

			id = UriTools.extractLinkIdFromCommentsUrl(data);
		}

		// A single id gives a one-page pager starting at page 0. Otherwise the list and the start
		// index come from buildIntent's extras.
		if (id != null) {
			Log.d(TAG, "Directly loading link with ID " + id);

			linkIds = new ArrayList<String>();
			linkIds.add(id);
		} else {
			linkIds = new ArrayList<String>();
			Collections
					.addAll(linkIds, myIntent.getStringArrayExtra(EXTRA_LINK_IDS));
			curItem = myIntent.getIntExtra(EXTRA_INITIAL_URL_POS, 0);
		}

		boolean[] activeStatusArray = myIntent.getBooleanArrayExtra(EXTRA_LINK_ACTIVE_STATUSES);

		activeStatuses = new HashMap<String, Boolean>();
		if (activeStatusArray != null) {
			// Bounded by both lengths; for example, 3 flags for 5 ids map only the first three,
			// and the other two default to false.
			for (int i = 0; i < activeStatusArray.length && i < linkIds.size(); i++) {
				activeStatuses.put(linkIds.get(i), activeStatusArray[i]);
			}
		}

		pagerAdapter = new QAPagerAdapter(getFragmentManager());

		tracker = EasyTracker.getInstance(this);
		// Sets the screen name on the tracker, so later app views and events are attributed to
		// this screen.
		tracker.set("&cd", GA_SCREEN_NAME);

		if (myIntent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
			tracker.send(MapBuilder
					.createEvent(
							getString(R.string.ga_category_notifications),
							getString(R.string.ga_action_notification_opened),
							getString(R.string.ga_label_rising_ama_notification),
							null).build());
		}

		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(curItem);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// unused
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Scroll callbacks fire many times, so an app view is sent only when the current
				// item differs from the last one reported.
				if (viewPager.getCurrentItem() != visibleItemIndex) {
					visibleItemIndex = viewPager.getCurrentItem();
					tracker.send(MapBuilder.createAppView().build());
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// unused
			}
		});

		refreshReddit(ActiveAccount.get(this));
	}

	@Override
	public void onAccountChanged(Account newActiveAccount) {
		refreshReddit(newActiveAccount);
	}

	ViewPager viewPager;

	QAPagerAdapter pagerAdapter;

	/**
	 * A {@link android.support.v13.app.FragmentStatePagerAdapter} that returns
	 * a fragment individually for each page.
	 */
	public class QAPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Ids whose fragments must be rebuilt after an insertion. Each is reported once by
		 * getItemPosition and then removed.
		 */
		private HashSet<String> movedLinks;

		public QAPagerAdapter(FragmentManager fm) {
			super(fm);
			movedLinks = new HashSet<String>();
		}

		@Override
		public Fragment getItem(int position) {
			String linkId = getLinkId(position);
			Log.d(TAG, "creating new fragment for linkId " + linkId + " (position: " + position + ")");
			// Ids missing from activeStatuses default to false.
			return QA2DetailsFragment
					.makeFragment(linkId, activeStatuses.containsKey(linkId) ? activeStatuses.get(linkId) : false);
		}

		/**
		 * Inserts linkId at position and marks the ids it shifts that may still have live
		 * fragments, from position up to the offscreen limit. For example, with position 3, limit
		 * 1 and ten ids, endPos is 4, so only the id at index 3 is marked before it moves to index
		 * 4. Callers must call notifyDataSetChanged afterwards.
		 */
		public void setItem(int position, String linkId) {
			int endPos = Math.min(position
					+ viewPager.getOffscreenPageLimit(),
					linkIds.size());

			movedLinks.addAll(linkIds.subList(position, endPos));
			linkIds.add(position, linkId);
		}

		@Override
		public int getCount() {
			return linkIds.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Unmarked fragments keep their place. Marked ones return POSITION_NONE, so the pager
			// destroys them and recreates them in the new order.
			int returnValue = POSITION_UNCHANGED;

			QA2DetailsFragment frag = (QA2DetailsFragment) object;
			String linkId = frag.getLinkId();

			if (movedLinks.contains(linkId)) {
				returnValue = POSITION_NONE;
				movedLinks.remove(linkId);
			}

			return returnValue;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			
			// Positions 0, 5, 10 and so on trigger the call.
			if ((position % 5) == 0) {
				// hint to the GC that it might want to run
				System.gc();
			}

			QA2DetailsFragment frag = (QA2DetailsFragment) object;

			frag.onDestroyView();
		}
	}

	/**
	 * Get the current reddit instance
	 * 
	 * @return the reddit instance
	 */
	@Override
	public RedditRetrofit getReddit() {
		return reddit;
	}

	@Override
	public void refreshReddit(Account acct) {
		// With no account, a logged-out client is built only when switching away from an account
		// or when no client exists yet.
		if (acct == null) {
			if (mAccount != null || reddit == null) {
				mAccount = null;
				reddit = RedditRetrofitFactory
						.getLoggedOutInstance(this);
			}
		} else if (!acct.equals(mAccount) || reddit == null) {
			mAccount = acct;
			reddit = RedditRetrofitFactory.getAccountInstance(
					this,
					acct,
					Scope.fromString(Scope.IDENTITY_READ_VOTE));
		}
	}

	/**
	 * Depends on prepDb having already created dbHelper.
	 */
	public SQLiteDatabase getDb() {
		return dbHelper.getWritableDatabase();
	}

	public void prepDb() {
		dbHelper = new IamaReaderDbHelper(this);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				// Opening the database on a worker thread runs any creation or upgrade there.
				// Later getDb calls get the already opened instance from the helper.
				getDb();
				return null;
			}

			@Override
			protected void onPostExecute(Void n) {
				// Removes itself so the list holds only unfinished work.
				tasks.remove(this);
			}

		};
		tasks.add(task);
		task.execute();
	}

	/**
	 * Handle a click on a recommendation
	 * 
	 * @param v
	 */
	public void onRecommendationClick(View v) {
		TextView clicked = (TextView) v;
		String targetId = (String) clicked.getTag();

		// A tag equal to this literal marks the placeholder tip, and a click on it is ignored.
		if (!"__default_tip__".equals(targetId)) {
			int curItem = viewPager.getCurrentItem() + 1;
			// Removing the id first means it appears only once in the list after being reinserted
			// after the current page. An id removed before it moves the pages between up by one,
			// so their fragments are rebuilt and the insertion point moves up too.
			int removedAt = linkIds.indexOf(targetId);
			if (removedAt >= 0 && removedAt < curItem) {
				pagerAdapter.movedLinks.addAll(linkIds.subList(removedAt, curItem));
				curItem--;
			}
			linkIds.remove(targetId);
			pagerAdapter.setItem(curItem, targetId);

			// Must come after setItem so that getItemPosition sees the marked ids.
			pagerAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(curItem);

			EasyTracker analytics = EasyTracker.getInstance(this);
			analytics
					.send(MapBuilder
							.createEvent(
									getString(R.string.ga_category_post),
									getString(R.string.ga_action_rec_click),
									AnalyticsUtils
											.getCurrentAnalyticsCategory(this),
									null).build());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up simply finishes the activity, returning to whatever launched it rather than
			// rebuilding a parent.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
