/*
 * Drives the AMA list screens under Robolectric against the test server and checks what their
 * adapters hold after each load. Small helpers start an activity, read the adapter's LinkWrapper
 * items, keep the ids of rows of kind t3, and read category titles from the drawer. The tests
 * combine these with waitFor, which idles the main looper until a condition holds, because load
 * results reach the adapters there. Tests that change the server property or the AsyncTask
 * executor set them back in finally blocks, so later tests in the same process see the usual
 * setup.
 */
package com.solrimex.iama;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.android.ForcedUpgradeDialog;
import com.solrimex.iama.category.CategoryHelper;
import com.solrimex.requests.UriTools;
import com.solrimex.requests.models.IAMACategory;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.LinkWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 6 and 20: the AMA list, its sorts, search, the drawer, categories and forced upgrades. */
public class ListTest extends ServerTestBase {

    /**
     * setup() takes the activity through create, start, resume and visible, so the screen is
     * showing when it is returned; its network results still arrive later on the main looper,
     * which is why callers wait for rows.
     */
    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static ListView list(Activity activity) {
        // Both list screens use the platform id android.R.id.list, so one lookup serves either; it
        // gives null when no such view exists yet.
        return activity.findViewById(android.R.id.list);
    }

    /** Waits until the list holds more than the given number of rows, and gives its links. */
    static List<LinkWrapper> rows(Activity activity, int moreThan) {
        // The condition is re-read while the main looper is idled, so rows bound by callbacks
        // posted there are counted; after 15 seconds the wait fails with an assertion.
        waitFor("the list", () -> shown(activity).size() > moreThan);
        return shown(activity);
    }

    /** The links the list shows now, promos included. */
    static List<LinkWrapper> shown(Activity activity) {
        List<LinkWrapper> rows = new ArrayList<>();
        // With no list view or no adapter yet this yields an empty list, so waitFor can poll
        // before the first load has bound anything.
        ListAdapter adapter = list(activity) == null ? null : list(activity).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items of any other type are skipped, so indices used by the tests count only
            // LinkWrapper rows, not adapter positions.
            if (adapter.getItem(i) instanceof LinkWrapper) {
                rows.add((LinkWrapper) adapter.getItem(i));
            }
        }
        return rows;
    }

    static List<String> ids(List<LinkWrapper> rows) {
        List<String> ids = new ArrayList<>();
        for (LinkWrapper row : rows) {
            // Only rows of kind t3 are kept, so promo rows such as MobileAd and MobileTip drop out
            // and the ids count only AMAs.
            if ("t3".equals(row.getKind())) {
                ids.add(row.getData().getId36());
            }
        }
        return ids;
    }

    /**
     * Titles come only from IAMACategory items, in adapter order, so other drawer rows are ignored
     * and index 0 is the first category shown.
     */
    static List<String> categoryTitles(ListView drawer) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof IAMACategory) {
                titles.add(((IAMACategory) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void frontPageDropsUnusedRequestsAndNsfwAndFillsPromoSlots() {
        // More than 30 rows means the first page, promos included, has been bound.
        List<LinkWrapper> rows = rows(launch(MainIAMAListActivity.class, null), 30);
        List<String> ids = ids(rows);
        assertEquals("a1", ids.get(0));
        // None of these seeded ids may reach the front page; n1 is one the Adult category shows
        // later, so NSFW posts are hidden here by default.
        for (String dropped : new String[]{"m1", "r1", "r2", "n1", "n2"}) {
            assertFalse(dropped, ids.contains(dropped));
        }
        // promos every 10 AMAs from the 4th on, as the server's feature switches say
        assertEquals("MobileAd", rows.get(4).getKind());
        // Indices count LinkWrapper rows with promos included: 4 and 14 are promos and 5 is an
        // AMA, so the two promos sit ten positions apart.
        assertEquals("MobileTip", rows.get(14).getKind());
        assertEquals("t3", rows.get(5).getKind());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        Activity activity = launch(MainIAMAListActivity.class, null);
        int firstPage = rows(activity, 30).size();
        // Selecting the last row scrolls the list to its end, which is what the test expects to
        // start the next page's request.
        list(activity).setSelection(firstPage - 1);
        // A moreThan of firstPage + 1 needs at least two more rows than the first page held.
        List<LinkWrapper> rows = rows(activity, firstPage + 1);
        // Equal sizes for the list and a HashSet of the same ids mean no AMA appears twice across
        // the page boundary.
        assertEquals(ids(rows).size(), new java.util.HashSet<>(ids(rows)).size());
        assertTrue(ids(rows).contains("a52"));
    }

    @Test
    public void choosingTopReloadsTheListByScore() {
        Activity activity = launch(MainIAMAListActivity.class, null);
        rows(activity, 30);
        // Tapping the action bar's custom view opens the sort menu; the assertion confirms it is
        // open before its top item is clicked.
        activity.getActionBar().getCustomView().performClick();
        assertTrue(((BaseIAMAListActivity) activity).isSortMenuVisible());
        activity.findViewById(R.id.sort_top).performClick();
        // The wait ends when a9 sits second among AMA ids, which marks that the score-sorted list
        // has replaced the first one.
        waitFor("the top list", () -> ids(shown(activity)).indexOf("a9") == 1);
        // Starting at Integer.MAX_VALUE lets the first score pass; each later AMA must score no
        // higher than the one before, so the order is descending with ties allowed.
        int previous = Integer.MAX_VALUE;
        for (LinkWrapper row : shown(activity)) {
            if ("t3".equals(row.getKind())) {
                assertTrue(row.getData().getScore() <= previous);
                previous = row.getData().getScore();
            }
        }
    }

    @Test
    public void searchShowsTheMatchingAmas() {
        // setPackage keeps resolution inside the app, so the next assertion checks that
        // ACTION_SEARCH is routed to SearchIAMAListActivity.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(context().getPackageName())
                .putExtra(SearchManager.QUERY, "volcanoes");
        assertEquals(SearchIAMAListActivity.class.getName(),
                context().getPackageManager().resolveActivity(search, 0).activityInfo.name);
        Activity activity = launch(SearchIAMAListActivity.class, search);
        // A moreThan of 0 waits for the first row; exactly four AMAs must match the query.
        List<String> ids = ids(rows(activity, 0));
        assertEquals(4, ids.size());
        for (LinkWrapper row : shown(activity)) {
            if ("t3".equals(row.getKind())) {
                // Every AMA row must hold the query in its self-text HTML.
                assertTrue(row.getData().getSelftext_html().toString().contains("volcanoes"));
            }
        }
        // The action bar's custom view shows the query as the screen's title.
        assertEquals("volcanoes", ((TextView) activity.getActionBar().getCustomView()).getText().toString());
    }

    @Test
    public void aDrawerCategoryRunsItsFlairSearchAndBecomesRecent() {
        Activity activity = launch(MainIAMAListActivity.class, null);
        rows(activity, 30);
        // The drawer fragment's root view is the ListView itself, hence the cast.
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        tap(drawer, "Science");
        // Four AMA rows is the count expected once the Science list has replaced the front page.
        waitFor("the science list", () -> ids(shown(activity)).size() == 4);
        for (LinkWrapper row : shown(activity)) {
            if ("t3".equals(row.getKind())) {
                assertEquals("science", row.getData().getLink_flair_css_class());
            }
        }
        assertEquals("Science", ((TextView) activity.getActionBar().getCustomView()).getText().toString());
        // The category just used must head both the stored recent list and the drawer.
        assertEquals("Science", CategoryHelper.getInstance(context()).getRecentCategories().get(0).getTitle());
        assertEquals("Science", categoryTitles(drawer).get(0));

        // a category with no flair classes searches with no flair term
        tap(drawer, "Other");
        // The wait is on the title rather than the rows; rows(activity, 4) then needs more than
        // four rows, more than the Science list held, so the Other list must have loaded its own
        // results.
        waitFor("the other list", () -> "Other".equals(((TextView) activity.getActionBar().getCustomView()).getText().toString()));
        rows(activity, 4);
    }

    /** Taps the drawer's row of the category, as a reader does, and lets the drawer close. */
    private static void tap(ListView drawer, String title) {
        int row = 0;
        // Rows are scanned from the top for the first IAMACategory with that title, so the title
        // must be in the drawer.
        while (!(drawer.getAdapter().getItem(row) instanceof IAMACategory
                && title.equals(((IAMACategory) drawer.getAdapter().getItem(row)).getTitle()))) {
            row++;
        }
        // performItemClick needs a row view, so one is built with getView for that position; the
        // id passed is 0.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, 0);
        // Advancing the main looper's clock by 300 ms lets posted and delayed work, such as the
        // drawer closing, run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theNsfwSettingChangesTheCategoryLists() {
        // The controller is kept so the same activity can be paused and resumed around each
        // preference change.
        ActivityController<MainIAMAListActivity> controller = Robolectric.buildActivity(MainIAMAListActivity.class).setup();
        ListView drawer = (ListView) controller.get().getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertFalse(categoryTitles(drawer).contains("Adult"));

        // The setting is written with commit() between pause and resume, so it is stored before
        // the screen resumes and reads it.
        controller.pause();
        AppPrefs.getEditor(context()).putBoolean(AppPrefs.SHOW_NSFW_CONTENT, true).commit();
        controller.resume();
        // The drawer view read before the pause is checked again, so the resume has refreshed that
        // same drawer's adapter.
        assertTrue(categoryTitles(drawer).contains("Adult"));

        // a reader who chose Adult and then blocks it again is taken back to the front page
        tap(drawer, "Adult");
        // n1 is dropped from the front page, so its presence marks that the Adult list is shown.
        waitFor("the adult list", () -> ids(shown(controller.get())).contains("n1"));
        controller.pause();
        AppPrefs.getEditor(context()).putBoolean(AppPrefs.SHOW_NSFW_CONTENT, false).commit();
        controller.resume();
        // a1 heads the front page, so its return shows the screen left the blocked category.
        waitFor("the front page", () -> ids(shown(controller.get())).contains("a1"));
    }

    @Test
    public void aNetworkFailureOnAnEmptyListOffersARetry() {
        // Pointing the server property at a local port with nothing behind it makes the first load
        // fail; the finally block restores it even if the dialog never appears.
        System.setProperty(UriTools.SERVER_PROPERTY, "http://127.0.0.1:1");
        Activity activity;
        try {
            activity = launch(MainIAMAListActivity.class, null);
            waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() instanceof RetryDialog);
        } finally {
            System.setProperty(UriTools.SERVER_PROPERTY, server.url());
        }
        // The DAO singleton is reset with the active account after the server property is back and
        // before the retry is clicked.
        com.solrimex.requests.RedditDao.getInstance(context()).reset(context(), ActiveAccount.get(context()));
        Dialog retry = ShadowDialog.getLatestDialog();
        retry.findViewById(R.id.refresh_btn).performClick();
        // The click must dismiss the dialog; the reload then fills the list with a1 first.
        assertFalse(retry.isShowing());
        assertEquals("a1", ids(rows(activity, 30)).get(0));
    }

    @Test
    public void anUpgradeTheServerRequiresBlocksThisVersionAndStays() {
        // Robolectric's package manager exposes mutable package info, so the version the app reads
        // for itself becomes 0.9.0, old enough for the server to require an upgrade.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .versionName = "0.9.0";
        launch(MainIAMAListActivity.class, null);
        waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof ForcedUpgradeDialog);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        // The dialog's message must name the installed version.
        assertTrue(((TextView) upgrade.findViewById(R.id.message)).getText().toString().contains("0.9.0"));
        // Back must leave the dialog showing, so it cannot be dismissed that way.
        upgrade.onBackPressed();
        assertTrue(upgrade.isShowing());

        // the next start shows it at once, with no server to ask
        System.setProperty(UriTools.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            // With the server unreachable, a new forced-upgrade dialog still appears on launch, so
            // the requirement found by the first start has been kept on the device.
            launch(MainIAMAListActivity.class, null);
            assertTrue(ShadowDialog.getLatestDialog() != upgrade);
            assertTrue(ShadowDialog.getLatestDialog() instanceof ForcedUpgradeDialog);
        } finally {
            System.setProperty(UriTools.SERVER_PROPERTY, server.url());
        }
    }

    @Test
    public void anUpgradeFoundAfterTheScreenIsGoneShowsNoDialogOnIt() {
        // The same old version as above, so the server's feature check will require an upgrade.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .versionName = "0.9.0";
        // the feature check is held until the screen is gone
        List<Runnable> held = new ArrayList<>();
        // Replacing the AsyncTask executor with held::add queues each task in the list instead of
        // running it; the override is removed in finally so later work runs normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainIAMAListActivity> controller;
        try {
            controller = Robolectric.buildActivity(MainIAMAListActivity.class).setup();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The activity is paused, stopped and destroyed before any held task runs.
        controller.pause().stop().destroy();
        // The held tasks run on the test thread; what they post to the main looper is then run by
        // waitFor's idling.
        held.forEach(Runnable::run);
        // The stored flag shows the check has finished, yet no forced-upgrade dialog may have been
        // shown for the destroyed screen.
        waitFor("the upgrade check", () -> AppPrefs.isVersionUpgradeRequired(context()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ForcedUpgradeDialog);
    }

    @Test
    public void requestsAndNsfwAreToldApartAsTheListNeeds() {
        // Gson's fromJson reads leniently, so the single-quoted, unquoted-key JSON below parses
        // into Link objects.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Either the request flair class or a title starting with [AMA Request] marks a request;
        // the word request in parentheses with another flair class does not.
        assertTrue(IAMAUtils.isAmaRequest(gson.fromJson("{title:'A lighthouse keeper', link_flair_css_class:'request'}", Link.class)));
        assertTrue(IAMAUtils.isAmaRequest(gson.fromJson("{title:'[AMA Request] a pilot'}", Link.class)));
        assertFalse(IAMAUtils.isAmaRequest(gson.fromJson("{title:'(request) a pilot', link_flair_css_class:'science'}", Link.class)));
        // The over18 flag alone makes a post NSFW, and so does a title word such as Cannabis,
        // while a harmless title does not.
        assertTrue(IAMAUtils.isExtendedNSFW(context(), gson.fromJson("{title:'A baker', over18:true}", Link.class)));
        assertTrue(IAMAUtils.isExtendedNSFW(context(), gson.fromJson("{title:'I grow Cannabis, AMA'}", Link.class)));
        assertFalse(IAMAUtils.isExtendedNSFW(context(), gson.fromJson("{title:'I grow tomatoes, AMA'}", Link.class)));
    }

    @Test
    public void recentCategoriesKeepTheThreeLastTouched() throws Exception {
        CategoryHelper helper = CategoryHelper.getInstance(context());
        // The loop below needs at least four categories in this list.
        List<IAMACategory> all = helper.getAllCategories(true);
        List<IAMACategory> recent = null;
        for (int i = 0; i < 4; i++) {
            recent = helper.touchRecentCategory(all.get(i));
            // The short pause keeps successive touches from sharing a timestamp.
            Thread.sleep(5);
        }
        List<String> titles = new ArrayList<>();
        for (IAMACategory category : recent) {
            titles.add(category.getTitle());
        }
        // Four touches leave three titles, and the first category touched is the one dropped.
        assertEquals(3, titles.size());
        assertFalse(titles.contains(all.get(0).getTitle()));
    }
}
