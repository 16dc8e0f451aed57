package com.solrimex.iama;

import android.accounts.Account;
import android.animation.LayoutTransition;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrimex.android.ForcedUpgradeDialog;
import com.solrimex.android.animation.LayoutTransitionFactory;
import com.solrimex.auth.models.Scope;
import com.solrimex.iama.db.IamaReaderDbHelper;
import com.solrimex.iama.view.NoIconSearchView;
import com.solrimex.requests.RedditDao;
import com.solrimex.requests.RedditRetrofit;
import com.solrimex.requests.RedditRetrofitFactory;
import com.solrimex.requests.models.FeatureSwitches;

import retrofit.RetrofitError;

/**
 *  Base Activity class that contains all the shared code between the phone and tablet flows
 *  in the app. Each class's layout is pretty different (single column in phone vs
 *  two-pane in tablet). The {@link #getLayoutId()} should return the specific layout used
 *  by the different sub-classes.
 */
public abstract class BaseIAMAListActivity extends BaseActivity implements
        RedditContext,
        ActiveAccount.ActiveAccountChangeListener,
        IAMA2ListFragment.DetailsControl {

    private static final String TAG = BaseIAMAListActivity.class.getName();

    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
    public static final String EXTRA_PRELIM_SORT = "prelim_sort";
    private static final int DEFAULT_SORT = R.id.sort_hot;

    /** Boolean to detect if the device is a tablet or phone. */
    private boolean isTwoPane;

    /** The view with the Reddit logo on it used in the tablet view. */
    private View mLogo;

    private String mSort, mTime, mTitle, mSearch;
    private String mSelectedItem;
    private int mCurrentSortId;

    /** Most recent account state, kept in sync by refreshReddit. */
    private Account mAccount;
    /** Most recent Retrofit instance, generated in refreshReddit. */
    private RedditRetrofit mRedditRetrofit;

    /** The menu with radio buttons for sorts. */
    private RadioGroup mSortSelector;
    private TextView mActionBarTitle;
    private boolean mShowSortSelector;

    /** The helper for the app's database. */
    private IamaReaderDbHelper mDbHelper;

    /** State keys. */
    private static final String
            STATE_SORT = "com.solrimex.iama.BaseIAMAListActivity.STATE.sort",
            STATE_SORT_ID = "com.solrimex.iama.BaseIAMAListActivity.STATE.sort_id",
            STATE_TIME = "com.solrimex.iama.BaseIAMAListActivity.STATE.time",
            STATE_TITLE = "com.solrimex.iama.BaseIAMAListActivity.STATE.title",
            STATE_SORT_MENU = "com.solrimex.iama.BaseIAMAListActivity.STATE.sort_menu",
            STATE_SEARCH = "com.solrimex.iama.BaseIAMAListActivity.STATE.search",
            STATE_SELECTED_ITEM = "com.solrimex.iama.BaseIAMAListActivity.STATE.selected_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // allow the indeterminate progress indicator in the action bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // set up the sort button to have a dropdown
        ActionBar bar = getActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_sortmenu);
        mActionBarTitle = (TextView) bar.getCustomView().findViewById(android.R.id.title);

        bar.getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSortMenuVisibility();
            }
        });

        setContentView(getLayoutId());

        // only the two-pane layout has a detail container
        if (findViewById(R.id.iama_detail_container) != null) {
            isTwoPane = true;
        }

        Intent i = getIntent();
        int prelimSortId = i.getIntExtra(EXTRA_PRELIM_SORT, DEFAULT_SORT);
        if (prelimSortId != DEFAULT_SORT) {
            mShowSortSelector = true;

        }

        if (savedInstanceState != null) {
            // re-populate state values (that don't get saved by the fragment-managers)
            String title = savedInstanceState.getString(STATE_TITLE);
            updateTitle(title);
            mShowSortSelector = savedInstanceState.getBoolean(STATE_SORT_MENU, false);
            prelimSortId = savedInstanceState.getInt(STATE_SORT_ID);
            mTime = savedInstanceState.getString(STATE_TIME);
            mSearch = savedInstanceState.getString(STATE_SEARCH);
            mSelectedItem = savedInstanceState.getString(STATE_SELECTED_ITEM);
        } else {
            // we only wanna log this once (e.g., not every flip after the app is unkilled)
            String fromNotification = i.getStringExtra(EXTRA_FROM_NOTIFICATION);
            if (fromNotification != null) {
                EasyTracker.getInstance(this).send(MapBuilder
                        .createEvent(
                                getString(R.string.ga_category_notifications),
                                getString(R.string.ga_action_notification_opened),
                                fromNotification, null)
                        .build());
            }
        }

        mLogo = findViewById(R.id.logo);

        mSortSelector = (RadioGroup) findViewById(R.id.tabs_sort_menu);
        if (!mShowSortSelector) {
            // by default the sort selection should be hidden
            mSortSelector.setVisibility(View.GONE);
        }
        mCurrentSortId = mSortSelector.getCheckedRadioButtonId();

        if (mCurrentSortId != prelimSortId) {
            // either the state or the intent may have told us to change the sort
            // order from within the app. The default is set in the XML, so all we're
            // doing is checking the proper button.
            mSortSelector.check(prelimSortId);
            mCurrentSortId = prelimSortId;
            mSort = getSortForId(mCurrentSortId);
        }

        if (mTime == null) {
            // time override not in the saved state so just have the default set
            mTime = getDefaultTimeForSort(mSort);
        }

        ViewGroup megaContainer = (ViewGroup) findViewById(R.id.mega_container);
        LayoutTransition transition = LayoutTransitionFactory.createSlidingLayoutTransition(this);
        megaContainer.setLayoutTransition(transition);

        refreshReddit(ActiveAccount.get(this));
        prepDb();
    }

    private void showUpgradeDialog() {
        String upgradeMessage = AppPrefs.getUpgradeMessage(this);
        Uri upgradeUri = AppPrefs.getUpgradeUri(this);
        new ForcedUpgradeDialog(this, upgradeMessage, upgradeUri).show();
    }

    private void checkFeatures() {
        if (AppPrefs.isVersionUpgradeRequired(this)) {
            showUpgradeDialog();
            return;
        }

        if (AppPrefs.hasRecentlyCheckedFeatures(this)) {
            return;
        }

        new AsyncTask<Void, Void, FeatureSwitches.UpgradeInfo>() {
            @Override
            protected FeatureSwitches.UpgradeInfo doInBackground(Void... params) {
                RedditRetrofit reddit = RedditRetrofitFactory
                        .getLoggedOutInstance(BaseIAMAListActivity.this);
                FeatureSwitches.UpgradeInfo upgradeInfo = null;
                try {
                    FeatureSwitches features = reddit.getFeaturesSynchronous(
                            IamaApplication.getAppId(BaseIAMAListActivity.this),
                            IamaApplication.getAppVersion(BaseIAMAListActivity.this));
                    if (features != null) {
                        if (features.getFeatures() != null) {
                            AppPrefs.setFeatures(BaseIAMAListActivity.this, features.getFeatures());
                        }
                        upgradeInfo = features.getUpgrade();
                    }
                } catch (RetrofitError e) {
                    Log.wtf(TAG, e);
                }
                return upgradeInfo;
            }

            @Override
            protected void onPostExecute(FeatureSwitches.UpgradeInfo upgradeInfo) {
                if (upgradeInfo != null && upgradeInfo.isRequired()) {
                    AppPrefs.setVersionUpgradeRequired(BaseIAMAListActivity.this, upgradeInfo);
                    // a screen already gone shows it at its next start
                    if (!isDestroyed()) {
                        showUpgradeDialog();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();

        checkFeatures();

        EasyTracker.getInstance(this).activityStart(this);
        ActiveAccount.registerAccountChangeListener(this);
    }

    @Override
    protected void onStop() {
        ActiveAccount.unregisterAccountChangeListener(this);
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TITLE, mTitle);
        outState.putString(STATE_SEARCH, mSearch);
        outState.putString(STATE_SORT, mSort);
        outState.putString(STATE_TIME, mTime);
        outState.putBoolean(STATE_SORT_MENU, isSortMenuVisible());
        outState.putInt(STATE_SORT_ID, mCurrentSortId);
        outState.putString(STATE_SELECTED_ITEM, mSelectedItem);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.iamalist, menu);

        final NoIconSearchView searchView =
                (NoIconSearchView) menu.findItem(R.id.menu_search).getActionView();
        // Set up search stuff
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // force-close the search view
                searchView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                menu.findItem(R.id.menu_search).collapseActionView();
                            }
                        },
                        500  // hold the view open for another half-second
                );
                // and just return false to make sure the search view handles it normally
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        updateSearchViewStyle(searchView);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledIt = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_show_sorts:
                toggleSortMenuVisibility();
                break;
            case R.id.action_settings:
                SettingsActivity.openSettings(this);
                break;
            case R.id.menu_search:
                // swap the icon back out so that it doesn't show in the search field
                getActionBar().setIcon(R.drawable.nav_btn_rcircle);
                // force the searchview into the full flow
                handledIt = super.onOptionsItemSelected(item);
                break;
            default:
                handledIt = super.onOptionsItemSelected(item);
        }
        return handledIt;
    }

    private void updateSearchViewStyle(NoIconSearchView searchView) {
        // give the search plate and its text field a light background
        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundResource(R.color.eggshell);
            int searchTextId = searchPlate.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
            if (searchText != null) {
                searchText.setBackgroundResource(R.color.eggshell);
            }
        }

        // now we set the hint text
        searchView.setQueryHint(getString(R.string.dialog_searchhint));
    }

    public boolean isSortMenuVisible() {
        return mSortSelector.getVisibility() == View.VISIBLE;
    }

    public void toggleSortMenuVisibility() {
        toggleSortMenuVisibility(!isSortMenuVisible());
    }

    private void toggleSortMenuVisibility(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        mSortSelector.setVisibility(vis);
    }

    public SQLiteDatabase getDb() {
        return mDbHelper.getWritableDatabase();
    }

    public void prepDb() {
        mDbHelper = new IamaReaderDbHelper(this);
        AsyncTask<Void, Void, Void> prepDbTask = new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... voids) {
                // then we open the database in another thread
                getDb();
                return null;
            }
        };
        prepDbTask.execute();
    }

    /**
     * Sets the title shown in the action bar's custom view and remembers it.
     */
    public void updateTitle(String title) {
        mTitle = title;
        mActionBarTitle.setText(title);
    }

    public String getCurrentTitle() {
        return mTitle;
    }

    public void updateIAmaListFragment(String search, String title) {
        updateTitle(title == null ? getString(R.string.title_ama_list) : title);

        // clear the static link cache whenever we make a fresh load
        RedditDao.LINK_CACHE.clear();

        // keep track of the search query (or lack-thereof)
        mSearch = search;
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.iama_list_container,
                        IAMA2ListFragment.newInstance(mSearch, mSort, mTime, isTwoPane))
                .commit();
    }

    public void reloadIAmaListFragment() {
        updateIAmaListFragment(mSearch, mTitle);
    }

    @Override
    public void onAccountChanged(Account newAccount) {
        // have to refresh the reddit instance so that it uses the new account
        refreshReddit(newAccount);
    }

    @Override
    public void showIamaDetails(Intent i, boolean isActive) {
        if (isTwoPane) {
            // show the selected post in the detail pane unless it's already showing
            String[] ids = i.getStringArrayExtra(
                    QA2Activity.EXTRA_LINK_IDS);
            int pos = i.getIntExtra(
                    QA2Activity.EXTRA_INITIAL_URL_POS, -1);
            if (mSelectedItem == null || !mSelectedItem.equals(ids[pos])) {
                replaceIamaDetailFragment(ids[pos], isActive, false);
                mSelectedItem = ids[pos];
            }

        } else {
            // otherwise we boot our regular activity
            startActivity(i);
        }
    }

    private void replaceIamaDetailFragment(final String id, final boolean isActive,
                                           final boolean addToBackStack) {
        final Runnable fragRunnable = new Runnable() {
            @Override
            public void run() {
                Fragment frag = QA2DetailsFragment.makeFragment(id, isActive);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction trans = manager
                        .beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .replace(R.id.iama_detail_container, frag);
                if (addToBackStack) {
                    trans.addToBackStack(id);
                }
                trans.commit();
            }
        };

        // easy peasy for dismissing the Reddit logo on the tablets
        if (mLogo != null && mLogo.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            anim.setDuration(250);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fragRunnable.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mLogo.startAnimation(anim);
            mLogo.setVisibility(View.GONE);
        } else {
            // no logo to dismiss, so just swap in the fragment
            fragRunnable.run();
        }
    }

    public void clearIamaDetailFragment() {
        if (isTwoPane) {
            // this may be run to clear the view, so we have to make sure that we can
            // resurrect the logo and again pass the same post into the fragment again
            mSelectedItem = null;
            mLogo.setAlpha(1f);
            mLogo.setVisibility(View.VISIBLE);
            Fragment frag = getFragmentManager()
                    .findFragmentById(R.id.iama_detail_container);
            if (frag != null) {
                getFragmentManager()
                        .beginTransaction()
                        .remove(frag)
                        .commit();
            }
        }
    }

    @Override
    public RedditRetrofit getReddit() {
        return mRedditRetrofit;
    }

    @Override
    public void refreshReddit(Account account) {
        if (account == null) {
            if (mAccount != null || mRedditRetrofit == null) {
                // Ok, but if the previous state was someone logged in, then we need to reset.
                mAccount = null;
                mRedditRetrofit = RedditRetrofitFactory.getLoggedOutInstance(this);
            }
        } else if (!account.equals(mAccount) || mRedditRetrofit == null) {
            mAccount = account;
            mRedditRetrofit = RedditRetrofitFactory.getAccountInstance(
                    this, mAccount, Scope.fromString(Scope.IDENTITY_READ_VOTE));
        }
    }

    private String getSortString(int id) {
        String sort;
        switch (id) {
            case R.id.sort_hot:
                sort = getString(R.string.ga_action_popular);
                break;
            case R.id.sort_new:
                sort = getString(R.string.ga_action_recent);
                break;
            case R.id.sort_top:
                sort = getString(R.string.ga_action_sort_top);
                break;
            default:
                sort = getString(R.string.ga_unknown);
        }
        return sort;
    }

    public String getSortForId(int checkedSortId) {
        String sort;
        switch (checkedSortId) {
            case R.id.sort_new:
                sort = "new";
                break;
            case R.id.sort_top:
                sort = "top";
                break;
            case R.id.sort_hot:
            default:
                sort = "hot";
        }
        return sort;
    }

    private String getDefaultTimeForSort(String sort) {
        String time;
        if ("new".equals(sort)) {
            // new doesn't have a time thing
            time = null;
        } else if ("top".equals(sort)) {
            time = "all";
        } else {
            time = "month";
        }
        return time;
    }

    public void onSortMenuSelected(View view) {
        int checkId = view.getId();
        if (mCurrentSortId != checkId) {
            // only do anything if the user is changing the sort
            mCurrentSortId = checkId;
            mSort = getSortForId(checkId);
            mTime = getDefaultTimeForSort(mSort);

            String sort = getSortString(checkId);

            Log.d(TAG, "sort: (" + sort + " / " + mSort + ")");
            EasyTracker.getInstance(this).send(MapBuilder.createEvent
                    (getString(R.string.ga_category_listing),
                            sort,
                            AnalyticsUtils.getCurrentAnalyticsCategory(this),
                            null)
                    .build());
            // just re-build the list with the new sort
            updateIAmaListFragment(mSearch, mTitle);
        }
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void onRecommendationClick(View view) {
        TextView rec = (TextView) view;
        String id = (String) rec.getTag();
        if (!"__default_tip__".equals(id)) {
            EasyTracker.getInstance(this).send(MapBuilder.createEvent(
                    getString(R.string.ga_category_post),
                    getString(R.string.ga_action_rec_click),
                    AnalyticsUtils.getCurrentAnalyticsCategory(this),
                    null)
                    .build());
            replaceIamaDetailFragment(id, false, false);
        }
    }

    public abstract int getLayoutId();
}
