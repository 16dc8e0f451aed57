/*
 * Builds the app's slide-out navigation list from three fixed rows (profile, front page, upcoming)
 * followed by a recent-categories section and an all-categories section, all combined into one
 * NavDrawerAdapter. A tap closes the drawer first and runs the real navigation after a short
 * delay. That navigation either calls back into the host activity, starts UpcomingActivity, or
 * builds a flair search for a category. currentSelectedPosition is the shared record of the
 * checked row: it survives recreation through the saved state and is re-applied after each click
 * and on resume. The host must call setUp with its DrawerLayout; until then isDrawerOpen is false
 * and the toggle is skipped. The NSFW preference is re-read on resume and the category lists are
 * rebuilt when it changes.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.iama.adapters.CategoryAdapter;
import com.solrimex.iama.adapters.NavDrawerAdapter;
import com.solrimex.iama.adapters.RecentCategoryAdapter;
import com.solrimex.iama.category.CategoryHelper;
import com.solrimex.iama.upcoming.UpcomingActivity;
import com.solrimex.requests.models.IAMACategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation drawer listing the profile, front page, upcoming IAMAs, recent categories
 * and all categories.
 */
public class NavDrawerFragment extends Fragment implements ActiveAccount.ActiveAccountChangeListener, ListView.OnItemClickListener {
    private static final String TAG = "NavDrawer";
    private static final String GA_SCREEN_NAME = "Explore";

    /**
     * Delay in milliseconds between closing the drawer and acting on the tapped row, giving the
     * close animation time to finish first.
     */
    private int DRAWER_CLOSE_WAIT = 250;

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Persisted under "pref_user_learned_nav_drawer"; while false (and not restoring state), setUp
     * opens the drawer automatically.
     */
    private boolean userLearnedDrawer = false;
    /**
     * True when onCreate received a saved Bundle; a recreated screen never forces the drawer open.
     */
    private boolean fromSavedInstanceState = false;

    /**
     * NSFW block setting that the category lists were last built with; replaceCategoriesIfNeeded
     * compares the current preference against it.
     */
    private boolean blockingNsfw;

    /**
     * Both are the host activity itself, cast in onAttach and cleared in onDetach, so callers
     * check for null once the fragment may be detached.
     */
    private NavDrawerCallbacks mCallbacks;
    private TitleControl mTitleControl;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * The drawer's own view inside the activity, passed to DrawerLayout to open, close and query
     * this drawer.
     */
    private View mFragmentContainerView;

    /**
     * Index of the checked row in the combined list; it starts at the front page row, is saved in
     * onSaveInstanceState and is restored in onCreate.
     */
    private int currentSelectedPosition = 1;

    /*
     * Nav Drawer adapter and prebuilt nav items
     */
    private NavDrawerAdapter drawerAdapter;
    /**
     * These row views are kept so onNavItemClick can tell which fixed row was tapped by comparing
     * view identity.
     */
    private TextView profileText;
    private View profileView;
    private View frontPageView;
    private View upcomingView;
    private View recentHeader;

    /**
     * Recent categories sit before all categories in the combined list, so growth of this adapter
     * shifts the positions of every row below it.
     */
    private RecentCategoryAdapter recentAdapter;
    private CategoryAdapter allCategoryAdapter;

    /**
     * The front page is the second view added in onCreateView, after the profile row, so it sits
     * at index 1.
     */
    private static final int POS_FRONT_PAGE = 1;

    /**
     * The host activity must implement this and TitleControl, or onAttach throws.
     */
    public static interface NavDrawerCallbacks extends RedditContext {
        void viewListing();
        void viewProfile();
        void performCategorySearch(String subreddit, String flairFilter);
    }

    public static interface OnCategorySelectedListener {
        void onCategorySelected(String categorySelected, String url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLearnedDrawer = AppPrefs.get(getActivity()).getBoolean(AppPrefs.PREF_USER_LEARNED_DRAWER, false);

        // A restored position overrides the front page default, so a recreated drawer checks the
        // same row again.
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * returns true if the set of categories was changed
     */
    private boolean replaceCategoriesIfNeeded() {
        // Only a change in the preference triggers a rebuild; an unchanged setting leaves the
        // adapters and selection untouched.
        boolean nowBlockingNsfw = AppPrefs.blockNSFW(getActivity());
        if (nowBlockingNsfw != blockingNsfw) {
            blockingNsfw = nowBlockingNsfw;
            replaceCategories();
            return true;
        }
        return false;
    }

    private void replaceCategories() {
        // The row selected before a rebuild is the one the reader chose; the first build has no
        // categories yet, so there the rebuilt row at the saved position is read below instead.
        Object selectedItem = allCategoryAdapter.isEmpty() ? null : drawerAdapter.getItem(currentSelectedPosition);
        CategoryHelper categoryHelper = CategoryHelper.getInstance(getActivity().getApplicationContext());

        // The helper receives the block flag for the full list, while the recent list is filtered
        // below by each category's isNsfw.
        List<IAMACategory> all = categoryHelper.getAllCategories(blockingNsfw);
        allCategoryAdapter.clear();
        allCategoryAdapter.addAll(all);

        List<IAMACategory> recentCategories = categoryHelper.getRecentCategories();
        if (blockingNsfw) {
            List<IAMACategory> filteredRecent = new ArrayList<IAMACategory>();
            for (IAMACategory category : recentCategories) {
                if (category.isNsfw()) continue;
                filteredRecent.add(category);
            }
            recentCategories = filteredRecent;
        }

        recentAdapter.clear();
        recentAdapter.addAll(recentCategories);
        // The recent header is deactivated only here when nothing is left; it is reactivated in
        // onNavItemClick when a category is picked.
        if (recentCategories.isEmpty()) {
            drawerAdapter.setActive(recentHeader, false);
        }

        // The selected item decides which category name is reported to analytics: a category row
        // reports its title or, once blocked, resets to the front page listing, and any other row
        // reports the "all" name.
        if (selectedItem == null) {
            selectedItem = drawerAdapter.getItem(currentSelectedPosition);
        }
        if (selectedItem instanceof IAMACategory) {
            IAMACategory category = (IAMACategory) selectedItem;
            if (category.isNsfw() && blockingNsfw) {
                // reset to all
                currentSelectedPosition = POS_FRONT_PAGE;
                AnalyticsUtils.setCurrentAnalyticsCategory(getActivity(), getString(R.string.ga_all));
                mCallbacks.viewListing();
            }
            else {
                AnalyticsUtils.setCurrentAnalyticsCategory(getActivity(), category.getTitle());
            }
        }
        else {
            AnalyticsUtils.setCurrentAnalyticsCategory(getActivity(), getString(R.string.ga_all));
        }
    }

    /**
     * Initial population of the menu categories.
     */
    @Override public View onCreateView(LayoutInflater inflater,
                                ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself; it is returned as the fragment's whole view.
        mDrawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(this);

        // Rows are added in display order, which fixes the indexes used elsewhere: profile 0,
        // front page 1, upcoming 2, then the recent header.
        drawerAdapter = new NavDrawerAdapter();
            // Profile row
            profileView = inflater.inflate(R.layout.nav_item_profile, mDrawerListView, false);
            profileText = (TextView) profileView.findViewById(android.R.id.text1);
            drawerAdapter.addView(profileView, true);
            // Front page
            frontPageView = inflater.inflate(R.layout.nav_item_frontpage, mDrawerListView, false);
            drawerAdapter.addView(frontPageView, true);
            // Upcoming IAMAs row
            upcomingView = inflater.inflate(R.layout.nav_item_upcoming, mDrawerListView, false);
            drawerAdapter.addView(upcomingView, true);
            // "Recent Categories" header and adapter
            recentHeader = inflater.inflate(R.layout.header_navigation_drawer, mDrawerListView, false);
            TextView catHeader = (TextView) recentHeader.findViewById(R.id.header_text);
            catHeader.setText(getString(R.string.recent_header));
            // Both headers are added without the extra true flag that the three tappable rows get.
            drawerAdapter.addView(recentHeader);
            recentAdapter = new RecentCategoryAdapter(getActivity(), R.layout.nav_item_category, new ArrayList<IAMACategory>());
            drawerAdapter.addAdapter(recentAdapter);
            // "All Categories" header and adapter
            View catsRow = inflater.inflate(R.layout.header_navigation_drawer, mDrawerListView, false);
            catHeader = (TextView) catsRow.findViewById(R.id.header_text);
            catHeader.setText(getString(R.string.category_header));
            drawerAdapter.addView(catsRow);
            allCategoryAdapter = new CategoryAdapter(getActivity(), R.layout.nav_item_category, new ArrayList<IAMACategory>());
            drawerAdapter.addAdapter(allCategoryAdapter);

        mDrawerListView.setAdapter(drawerAdapter);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list is checked before the adapters are filled, so the restored position takes
        // effect once replaceCategories supplies the rows.
        mDrawerListView.setItemChecked(currentSelectedPosition, true);

        // The preference is read before replaceCategories so that its first build uses the current
        // setting and later comparisons start from it.
        blockingNsfw = AppPrefs.blockNSFW(getActivity());

        replaceCategories();

        return mDrawerListView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The profile row is filled once straight away with the current account; the listener then
        // keeps it updated until onStop unregisters it.
        onAccountChanged(ActiveAccount.get(getActivity()));
        ActiveAccount.registerAccountChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActiveAccount.unregisterAccountChangeListener(this);
    }

    /**
     * Tells us if the drawer is visible to the user, for showing/hiding Action Bar elements
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Callback method from {@link AdapterView.OnItemClickListener}
     * indicating that the item at position should be selected.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        // Clicks arriving after the fragment has detached from the activity are ignored.
        if (getActivity() == null || mCallbacks == null) return;

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        // Defer selection until Nav Drawer is hidden.
        // Otherwise the nav drawer stays visible for a bit before being hidden, judderingly.
        mDrawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The navigation runs only after the delay, and the check below then re-applies
                // currentSelectedPosition. Because profile and upcoming taps leave that position
                // unchanged, the list snaps back to the previous row rather than highlighting
                // them.
                onNavItemClick(parent, view, position);
                if (mDrawerListView != null) {
                    mDrawerListView.setItemChecked(currentSelectedPosition, true);
                }
            }
        }, DRAWER_CLOSE_WAIT);

    }

    /**
     * Updates the profile row for the new account.
     */
    @Override
    public void onAccountChanged(Account account) {
        // The anonymous account shows the signed-out text; any other account shows its name inside
        // the signed-in string.
        if (RedditAccountAuthenticator.isAnonymousAccount(account)) {
            profileText.setText(getString(R.string.nav_profile_signed_out));
        } else {
            profileText.setText(getString(R.string.nav_profile_signed_in, account.name));
        }
    }

    /**
     * Context menu for the drawer
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only if the drawer is open, show the global app actions in the action bar.
        // See also showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            // The drawer's open and close callbacks invalidate the options menu, so this check
            // reruns whenever the drawer changes state.
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/drawer button first; settings is handled here and anything
        // else is passed up.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_settings:
                SettingsActivity.openSettings(getActivity());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Init the nav drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId is the id of the view holding this drawer in the activity's layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle wraps the nav drawer behavior, allows listeners for open/close events
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer may finish animating after the fragment has left its activity, when
                // getActivity would be null.
                if (!isAdded()) return;
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) return;

                // Opening by hand marks the drawer as learned, so later launches no longer force
                // it open.
                if (!userLearnedDrawer) {
                    // The user manually opened the drawer; remember that
                    userLearnedDrawer = true;
                    AppPrefs.getEditor(getActivity()).putBoolean(AppPrefs.PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().invalidateOptionsMenu();

                // Report the open drawer as a screen view
                Tracker tracker = EasyTracker.getInstance(getActivity());
                // Sets the analytics screen name to "Explore" and sends an app view hit, so each
                // drawer opening counts as one view of that screen.
                tracker.set("&cd", GA_SCREEN_NAME);
                tracker.send(MapBuilder.createAppView().build());
            }
        };

        // If the user hasn't 'learned' about the nav drawer, force it open.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            // This happens before the toggle becomes the drawer listener, so the toggle is not
            // notified of this first opening.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Deferred by a post so the toggle's indicator syncs with the drawer state after
                // any restored state has been applied.
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Disables the top row of the Action Bar, and sets a new title.
     */
    private void showGlobalContextActionBar() {
        // Shows the app title from R.string.title_reddit through the host's TitleControl while the
        // drawer is open.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mTitleControl.temporarilyChangeActionBarSettings(getString(R.string.title_reddit), false);
    }

    private ActionBar getActionBar() {
        // Returns null when detached; callers here use the result directly.
        return getActivity() == null ? null : getActivity().getActionBar();
    }

    /*
     * Class boilerplate methods
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts run in one try block, so the first interface the activity lacks raises a
            // ClassCastException wrapping the original cause.
            mCallbacks = (NavDrawerCallbacks) activity;
            mTitleControl = (TitleControl) activity;
        } catch (ClassCastException e) {
            ClassCastException castError = new ClassCastException("Activity must implement LoginCallbacks & TitleControl");
            castError.initCause(e);
            throw castError;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
        mTitleControl = null;
    }

    /**
     * @see android.content.ComponentCallbacks#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        // A changed NSFW setting or a list selection that differs from the stored position both
        // lead to re-checking the stored row.
        boolean replaced = replaceCategoriesIfNeeded();
        if (mDrawerListView != null && (replaced || mDrawerListView.getSelectedItemPosition() != currentSelectedPosition)) {
            mDrawerListView.setItemChecked(currentSelectedPosition, true);
        }
        super.onResume();
    }

    /**
     * Handles most of the selection/navigating for the nav drawer menu.
     *
     * Executed after the drawer closing animation has been given time to complete
     */
    private void onNavItemClick(AdapterView<?> parent, View view, int position) {
        // Tapping the row that is already selected does nothing.
        if (position == currentSelectedPosition) return;

        Object adapterItem = parent.getItemAtPosition(position);
        // Only front page and category taps update currentSelectedPosition; profile and upcoming
        // hand off elsewhere and leave it as it was.
        if (view == profileView) { // Profile
            mCallbacks.viewProfile();
        }

        else if (view == frontPageView) { // Front Page
            mCallbacks.viewListing();
            currentSelectedPosition = position;
            AnalyticsUtils.setCurrentAnalyticsCategory(getActivity(), getString(R.string.ga_all));
        }

        else if (view == upcomingView) { // Upcoming IAMAs
            Intent intent = new Intent(getActivity(), UpcomingActivity.class);
            startActivity(intent);
            Log.d(TAG, "selected upcomingview");
        }

        else if (adapterItem instanceof IAMACategory) { // Category
            // Move the category to the front of the recent list
            int prevCount = recentAdapter.getCount();
            // The category moves to the front of the recent list, then the adapter is refilled
            // with notifications paused, so the list redraws once instead of after clear and again
            // after addAll.
            IAMACategory category = (IAMACategory) adapterItem;

            CategoryHelper categoryHelper = CategoryHelper.getInstance(getActivity().getApplicationContext());
            categoryHelper.touchRecentCategory(category);
            List<IAMACategory> recentCategories = categoryHelper.getRecentCategories();

            recentAdapter.setNotifyOnChange(false);
            recentAdapter.clear();
            recentAdapter.addAll(recentCategories);
            recentAdapter.notifyDataSetChanged();
            recentAdapter.setNotifyOnChange(true);
            // Picking a category guarantees at least one recent entry, so the recent header is
            // switched back on.
            drawerAdapter.setActive(recentHeader, true);

            int deltaCount = recentAdapter.getCount() - prevCount;
            // yuck and hackish, but indexes are tricky
            if (prevCount <= 0) {
                // Example: a tap at position 12 with 3 recent entries before and 4 after gives 13.
                // With 0 before and 1 after, the extra one here gives 14.
                deltaCount += 1;
            }
            // The tapped category's position shifts down by however much the recent section above
            // it changed.
            currentSelectedPosition = position + deltaCount;
            AnalyticsUtils.setCurrentAnalyticsCategory(getActivity(), category.getTitle());

            performIamaSearch(category);
        }
    }

    /**
     * Searches for posts to the target subreddit with flairs from `category`.
     */
    private void performIamaSearch(IAMACategory category) {
        List<String> categories;
        // NSFW categories search with their NSFW flair class list; all others use the regular
        // flair classes.
        if (category.isNsfw()) {
            categories = category.getNsfwFlairClasses();
        }
        else {
            categories = category.getFlairClasses();
        }

        StringBuilder flairSearchString = new StringBuilder();
        // Example: flair classes a and b produce "flair_css_class:a OR flair_css_class:b". An
        // empty or null list leaves the query empty.
        if (categories != null && categories.size() > 0) {
            flairSearchString.append("flair_css_class:")
                    .append(categories.get(0));
            for (int i = 1; i < categories.size(); i++) {
                flairSearchString.append(" OR flair_css_class:")
                        .append(categories.get(i));
            }
        }

        // track via GA
        String categoryName = categories != null ? TextUtils.join(" ", categories) : "";
        // Sends an analytics event labelled with the flair classes joined by spaces, then passes
        // the built query and the category title to the host's performCategorySearch.
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent(
                getString(R.string.ga_category_explore),
                getString(R.string.ga_action_filter),
                categoryName, null).build());

        // update listing
        mCallbacks.performCategorySearch(flairSearchString.toString(), category.getTitle());
    }
}
