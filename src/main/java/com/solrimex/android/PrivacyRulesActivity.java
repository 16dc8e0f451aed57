/*
 * Hosts a swipeable pager of PagingInfoFragment pages whose layout ids arrive as an int-array
 * extra. showPrivacy and showRules launch it through show with one of two fixed layout lists, then
 * send a screen-view hit to the analytics tracker. onCreate reads the array from the saved state
 * if there is one, else from the launching intent. onSaveInstanceState writes it back under the
 * same key, so a recreated activity rebuilds the same pages.
 */
package com.solrimex.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solrimex.iama.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PrivacyRulesActivity extends Activity {

  public static final String EXTRA_LAYOUTS = "com.solrimex.PrivacyRulesActivity.extras.LAYOUTS";
  public static final String EXTRA_TITLE = "com.solrimex.PrivacyRulesActivity.extras.TITLE";

  private static final String GA_SCREEN_NAME_RULES = "Rules";
  private static final String GA_SCREEN_NAME_PRIVACY = "Privacy";

  private static final int[] PRIVACY_LAYOUTS = {
      R.layout.popup_privacy,
      R.layout.popup_privacy2,
      R.layout.popup_privacy3,
      R.layout.popup_privacy4,
  };

  private static final int[] RULES_LAYOUTS = {
      R.layout.popup_rules,
      R.layout.popup_rules2,
      R.layout.popup_rules3,
  };

  private ViewPager pager;
  private LayoutIdPagerAdapter pagerAdapter;

  public static void show(Context context, int[] layoutIds, String title) {
    Intent i = new Intent(context, PrivacyRulesActivity.class);
    i.putExtra(EXTRA_LAYOUTS, layoutIds);
    i.putExtra(EXTRA_TITLE, title);
    context.startActivity(i);
  }

  public static void showPrivacy(Context context) {
    show(context, PRIVACY_LAYOUTS, context.getString(R.string.title_activity_privacy));

    Tracker tracker = EasyTracker.getInstance(context);
    // The tracker keeps this screen name and applies it to the app-view hit sent next and to later
    // hits until it is changed.
    tracker.set("&cd", GA_SCREEN_NAME_PRIVACY);
    tracker.send(MapBuilder.createAppView().build());
  }

  public static void showRules(Context context) {
    show(context, RULES_LAYOUTS, context.getString(R.string.title_activity_rules));

    Tracker tracker = EasyTracker.getInstance(context);
    tracker.set("&cd", GA_SCREEN_NAME_RULES);
    tracker.send(MapBuilder.createAppView().build());
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
    // inflates.
    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_privacy_rules);

    final Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
    final int[] layouts = args.getIntArray(EXTRA_LAYOUTS);
    // Without a layout list there is nothing to page, so the activity closes itself and both
    // fields stay null, which onSaveInstanceState checks for.
    if (layouts == null) {
      pager = null;
      pagerAdapter = null;
      finish();
    } else {
      pager = (ViewPager) findViewById(R.id.pager);
      pagerAdapter = new LayoutIdPagerAdapter(getFragmentManager(), layouts);
      pager.setAdapter(pagerAdapter);
    }
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pagerAdapter != null) {
      outState.putIntArray(EXTRA_LAYOUTS, pagerAdapter.getLayouts());
    }
  }

  private static class LayoutIdPagerAdapter extends FragmentStatePagerAdapter {
    private int[] layouts;

    public LayoutIdPagerAdapter(FragmentManager fm, int[] layouts) {
      super(fm);
      // The adapter copies the array, so later changes to the caller's array leave the pages
      // unchanged.
      this.layouts = new int[layouts.length];
      System.arraycopy(layouts, 0, this.layouts, 0, layouts.length);
    }

    @Override
    public Fragment getItem(int i) {
      // The pager asks for pages by position, from 0 to getCount() minus 1; with the three rules
      // layouts, position 2 builds popup_rules3.
      return PagingInfoFragment.create(layouts[i]);
    }

    @Override
    public int getCount() {
      return layouts.length;
    }

    public int[] getLayouts() {
      // Returns the internal copy itself, not a new array.
      return layouts;
    }
  }
}
