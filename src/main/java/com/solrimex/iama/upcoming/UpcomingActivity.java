/*
 * Hosts the upcoming-AMA list fragment in a single container. On large screens it is shown as a
 * dimmed floating window, and the up button simply finishes the activity. Window sizing runs
 * before the base onCreate and setContentView. The fragment is added only on a fresh start, so a
 * restored instance reuses the fragment the framework recreates. onStart and onStop bracket the
 * visible period for analytics tracking.
 */
package com.solrimex.iama.upcoming;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.solrimex.iama.BaseActivity;
import com.solrimex.iama.R;

public class UpcomingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the adjusted window attributes are
        // already in place when the content is laid out.
        setupFloatingWindowIfNecessary();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_container);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second list in the container.
        if (savedInstanceState == null) {
            Fragment fragment = new UpcomingListFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    private void setupFloatingWindowIfNecessary() {
        // Masks out the size bits of screenLayout; the size constants are ordered, so >= LARGE
        // covers both large and extra-large screens.
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

            WindowManager.LayoutParams params = getWindow().getAttributes();

            params.width = getResources().getDimensionPixelSize(R.dimen.upcoming_floating_width);
            params.height = getResources().getDimensionPixelSize(R.dimen.upcoming_floating_height);
            params.alpha = 1.0f;
            params.dimAmount = 0.4f;

            // FLAG_DIM_BEHIND is what makes the dimAmount of 0.4 take effect, darkening whatever
            // lies behind the floating window.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            getWindow().setAttributes(params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) closes this screen rather than navigating to a parent; other items
        // fall through to the base class and its return value.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the analytics library counts this activity as
        // visible between the two calls.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
