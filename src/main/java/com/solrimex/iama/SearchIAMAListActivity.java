/*
 * Shows AMA search results in the list activity's layout without a drawer, reading the search text
 * from the launching intent's SearchManager.QUERY extra and passing it to the shared list setup;
 * the home button navigates up, and each new search restarts the activity.
 */
package com.solrimex.iama;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * Activity that shows IAM AMA search results.
 */
public class SearchIAMAListActivity extends BaseIAMAListActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_iamalist_no_drawer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no drawer, show the back button
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Null when the activity is started without a query extra; it is passed on without a
        // check.
        final String query = getIntent().getStringExtra(SearchManager.QUERY);

        // Add IAmaListFragment if this is first creation
        if (savedInstanceState == null) {
            // Runs only on first creation; after a recreation the saved instance state is relied
            // on, so the list is not set up twice.
            setTime(null);
            updateIAmaListFragment(query, query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // restart this activity with the new search intent
        super.onNewIntent(intent);
        // Finishing and restarting lets the new instance read the new query in onCreate; getIntent
        // here would still return the old intent, since setIntent is never called.
        finish();
        startActivity(intent);
    }
}
