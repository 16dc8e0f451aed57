/*
 * Runs the main post list screen with a navigation drawer. The drawer sends requests to show the
 * default listing, search a category, or open the profile, and each request rebuilds the list
 * fragment through the base class. The current title is copied into mDisplayName after every list
 * update and saved with the instance state, so it can be restored when the menu is rebuilt. A new
 * intent finishes the screen and starts it again, and an OK result from the profile screen reloads
 * the account, the list and the detail pane.
 */
package com.solrimex.iama;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

/**
 * Activity to handle browsing the IAMA list by category. Handles both the detail/master and
 * 1-pane series, and handles rendering the NavDrawerFragment and bringing up Categories and User
 * Profile.
 */
public class MainIAMAListActivity extends BaseIAMAListActivity implements NavDrawerFragment.NavDrawerCallbacks, TitleControl {
    /**
     * Bundle key for the saved title, used in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_DISPLAY_NAME = "com.solrimex.iama.MainIAMAListActivity.STATE.display_name";
    /**
     * Request code passed when opening the profile screen.
     */
    private static final int REQUEST_CODE_VIEW_PROFILE = 666;

    private NavDrawerFragment mNavDrawerFragment;
    private String mDisplayName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_iamalist_with_drawer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setHomeButtonEnabled(true);

        // Only a fresh start builds the default listing; on a restore the fragments come back on
        // their own and just the title is read from the bundle.
        if (savedInstanceState == null) {
            updateIAmaListFragment(null, null);
        } else {
            mDisplayName = savedInstanceState.getString(STATE_DISPLAY_NAME);
        }

        // The drawer fragment comes from the inflated layout, so it is set up after super.onCreate
        // and before any menu call reaches isDrawerOpen.
        mNavDrawerFragment = (NavDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DISPLAY_NAME, mDisplayName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, returning false keeps the options menu hidden and leaves the
        // title unchanged.
        if (mNavDrawerFragment.isDrawerOpen()) {
            return false;
        }
        updateTitle(mDisplayName);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restart the activity with the new intent to clear the old fragments.
        finish();

        startActivity(intent);
    }

    @Override
    public void performCategorySearch(String queryToSearch, String categoryToDisplay) {
        updateIAmaListFragment(queryToSearch, categoryToDisplay);
    }

    @Override
    public void viewListing() {
        updateIAmaListFragment(null, null);
    }

    @Override
    public void viewProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivityForResult(intent, REQUEST_CODE_VIEW_PROFILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; an OK result reloads the active account, refreshes the
        // list and clears any open detail pane.
        if (resultCode == RESULT_OK) {
            refreshReddit(ActiveAccount.get(this));
            reloadIAmaListFragment();
            clearIamaDetailFragment();
        }
    }

    /**
     * Changes the action bar title.
     *
     * @param searchQuery the temporary title
     * @param showSorts unused here
     */
    @Override
    public void temporarilyChangeActionBarSettings(CharSequence searchQuery, boolean showSorts) {
        // searchQuery must be non-null because toString is called on it.
        updateTitle(searchQuery.toString());
    }

    @Override
    public void updateIAmaListFragment(String queryToSearch, String categoryToDisplay) {
        super.updateIAmaListFragment(queryToSearch, categoryToDisplay);
        // The title is read after the base class has rebuilt the list, so mDisplayName matches the
        // list that is showing now.
        mDisplayName = getCurrentTitle();
    }

}
