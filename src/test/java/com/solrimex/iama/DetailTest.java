/*
 * Robolectric tests of the AMA detail screen, QA2Activity and its QA2DetailsFragment pages, driven
 * against the test server. Each test opens an AMA the way a tap, an intent or a link would. It
 * then waits for the header and the question-and-answer rows, uses menus, votes and
 * recommendations, and checks the visible rows, toasts, shared intents, the server's records and
 * the local database. The helpers turn the visible page's list into strings such as "Q: ..." and
 * "A: ...", long-press rows and pick context-menu items by title.
 */
package com.solrimex.iama;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.iama.db.DataLoader;
import com.solrimex.iama.db.IamaReaderDbHelper;
import com.solrimex.requests.RedditDao;
import com.solrimex.requests.models.Link;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 11: reading an AMA and what a reader does there. */
public class DetailTest extends ServerTestBase {

    /** Opens the AMA at the given row of the front page, as a tap does. */
    private static QA2Activity openFromList(int row) {
        // Waits for 30 list rows and then clicks one. The intent the list starts is used to build
        // QA2Activity, just as a real tap would open it.
        Activity list = ListTest.launch(MainIAMAListActivity.class, null);
        ListTest.rows(list, 30);
        ListView listView = ListTest.list(list);
        // Passing a null convertView makes the adapter build a fresh row view to hand over as the
        // clicked view.
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(QA2Activity.class, started).setup().get();
    }

    private static QA2Activity open(String linkId) {
        // Opens a single AMA with a one-element status array. The extra key is written out as a
        // literal string.
        Intent intent = new Intent(context(), QA2Activity.class)
                .putExtra(QA2Activity.EXTRA_SINGLE_LINK, linkId)
                .putExtra("com.solrimex.iama.qa2activity.extras.ACTIVE_STATUSES", new boolean[]{true});
        return Robolectric.buildActivity(QA2Activity.class, intent).setup().get();
    }

    /**
     * The page shown is the fragment whose user-visible hint is true, which ViewPager sets on its
     * current page only.
     */
    private static QA2DetailsFragment page(QA2Activity activity) {
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof QA2DetailsFragment && fragment.getUserVisibleHint()) {
                return (QA2DetailsFragment) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The thread rows the page shows now: "Q:" or "A:" and the text. */
    private static List<String> thread(QA2DetailsFragment page) {
        List<String> rows = new ArrayList<>();
        ListView list = page.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows without a comment, such as the header or the load-more link, are left out, and
            // the text is trimmed before the prefix is added.
            if (item instanceof QAItem && ((QAItem) item).getComment() != null) {
                QAItem qa = (QAItem) item;
                rows.add((qa.getType() == QAItem.Type.ANSWER ? "A: " : "Q: ") + qa.getText().toString().trim());
            }
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row whose trimmed text matches exactly, or -1 when no row does.
     */
    private static int position(QA2DetailsFragment page, String text) {
        ListView list = page.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof QAItem && String.valueOf(((QAItem) item).getText()).trim().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anAmaShowsItsHeaderAndAnsweredThreadsAndLoadsMore() {
        QA2Activity activity = openFromList(0);
        QA2DetailsFragment page = page(activity);
        // Ten rows means at least five question-and-answer pairs.
        waitFor("the threads", () -> thread(page).size() >= 10);
        waitFor("the header", () -> text(page.getView(), R.id.iama_title_text).length() > 0);
        assertEquals("IAmA deep sea volcanologist, AMA!", text(page.getView(), R.id.iama_title_text));
        assertEquals("volcano_vera", text(page.getView(), R.id.username));
        assertEquals("Science", text(page.getView(), R.id.category_name));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.freshnessLabel).getVisibility());
        assertTrue(text(page.getView(), R.id.iama_self_text).startsWith("Hi everyone!"));

        List<String> rows = thread(page);
        assertEquals("Q: What is the hottest lava you have measured?", rows.get(0));
        assertEquals("A: About 1200 degrees Celsius, at a vent off Tonga.", rows.get(1));
        assertEquals("Q: Does the water boil around it?", rows.get(2));
        assertEquals("A: Not at that depth: the pressure keeps it liquid.", rows.get(3));
        // This question is not in the first batch; it only arrives after the load-more row is
        // clicked.
        assertFalse(rows.contains("Q: Do fish live near the vents?"));

        ListView list = page.getListView();
        // Clicks every MORE_LINK row found in the list.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof QAItem
                    && ((QAItem) list.getItemAtPosition(i)).getType() == QAItem.Type.MORE_LINK) {
                View more = list.getAdapter().getView(i, null, list);
                list.performItemClick(more, i, 0);
            }
        }
        waitFor("the next threads", () -> thread(page).contains("Q: Do fish live near the vents?"));
        // An answer is listed directly after its question.
        assertEquals("A: Yes, and tube worms two metres long.",
                thread(page).get(thread(page).indexOf("Q: Do fish live near the vents?") + 1));
    }

    @Test
    public void theUnansweredTabShowsOpenQuestions() {
        QA2Activity activity = open("a1");
        QA2DetailsFragment page = page(activity);
        waitFor("the threads", () -> thread(page).size() >= 10);
        page.getView().findViewById(R.id.un_answered_qs_btn).performClick();
        // The server's data has exactly two open questions for a1.
        waitFor("the open questions", () -> thread(page).size() == 2);
        assertEquals("Q: What got you into volcanoes?", thread(page).get(0));
        assertEquals("Q: Is there a volcano under Yellowstone?", thread(page).get(1));
    }

    @Test
    public void aSignedInUsersQuestionIsPostedShownFirstAndCached() throws Exception {
        QA2Activity anonymous = open("a1");
        QA2DetailsFragment anonymousPage = page(anonymous);
        // A signed-out reader who submits a question only gets the login toast.
        anonymousPage.getView().findViewById(R.id.button_submit_question).performClick();
        assertEquals(context().getString(R.string.toast_login), ShadowToast.getTextOfLatestToast());

        signIn("alice", "correct horse");
        QA2Activity activity = open("a1");
        QA2DetailsFragment page = page(activity);
        waitFor("the threads", () -> thread(page).size() >= 10);
        TextView field = page.getView().findViewById(R.id.field_ask_question);
        field.setText("Have you found any new species?");
        page.getView().findViewById(R.id.button_submit_question).performClick();
        waitFor("the posted question", () -> context().getString(R.string.toast_thanks_for_asking)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The new question is shown as the first row, and the page switches to the unanswered tab.
        assertEquals("Q: Have you found any new species?", thread(page).get(0));
        assertTrue(((android.widget.RadioButton) page.getView().findViewById(R.id.un_answered_qs_btn)).isChecked());
        // The posted question is also cached in the local database, per account and per AMA.
        waitFor("the cached question", () -> DataLoader.getUserPostedComments(context(),
                ActiveAccount.get(context()), "a1").size() == 1);

        // it is among the open questions when the AMA is opened again, once
        QA2DetailsFragment again = page(open("a1"));
        again.getView().findViewById(R.id.un_answered_qs_btn).performClick();
        // Three open questions: the server's two plus the cached one, listed once and not twice.
        waitFor("the open questions", () -> thread(again).size() == 3);
        assertEquals("Q: Have you found any new species?", thread(again).get(0));

        // the cached question can be shared: its page on the site
        String id = DataLoader.getUserPostedComments(context(), ActiveAccount.get(context()), "a1").get(0).getData().getId36();
        choose(contextMenu(again, "Have you found any new species?"), R.string.action_share);
        // A comment's shared URL is comments/<link id>/_/<comment id36>.
        assertEquals("https://www.solrimex.com/r/IAmA/comments/a1/_/" + id, sharedText(again.getActivity()));
    }

    private static String sharedText(Activity activity) {
        // The started activity is a chooser that wraps the send intent in EXTRA_INTENT, and the
        // URL is that intent's text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void votesChangeTheScoreOnTheServerAndAnonymousOnesRollBack() throws Exception {
        QA2DetailsFragment anonymous = page(open("a2"));
        waitFor("the header", () -> text(anonymous.getView(), R.id.iama_title_text).length() > 0);
        VoteControl anonymousVote = anonymous.getView().findViewById(R.id.iama_vote_control);
        anonymousVote.findViewById(R.id.upvote).performClick();
        // A signed-out vote toggles straight back off and shows the login toast.
        assertFalse(((android.widget.ToggleButton) anonymousVote.findViewById(R.id.upvote)).isChecked());
        assertEquals(context().getString(R.string.toast_login), ShadowToast.getTextOfLatestToast());

        signIn("alice", "correct horse");
        QA2DetailsFragment page = page(open("a2"));
        waitFor("the header", () -> text(page.getView(), R.id.iama_title_text).length() > 0);
        // The score is read before voting, and each expected value is relative to it.
        int score = Integer.parseInt(text(page.getView(), R.id.vote_count));
        VoteControl vote = page.getView().findViewById(R.id.iama_vote_control);
        // a score the layout gives no colour keeps the theme's
        assertEquals(new TextView(page.getActivity()).getCurrentTextColor(),
                ((TextView) vote.findViewById(R.id.vote_count)).getCurrentTextColor());
        vote.findViewById(R.id.upvote).performClick();
        waitFor("the up vote", () -> serverScore("a2") == score + 1);
        assertEquals(String.valueOf(score + 1), text(page.getView(), R.id.vote_count));
        // A second up-vote undoes the first. The score only returns to its starting value, so the
        // test waits for the analytics event instead.
        vote.findViewById(R.id.upvote).performClick();
        waitFor("the undone up vote", () -> logged("GoogleAnalytics", "undo_upvote"));
        assertEquals(score, serverScore("a2"));
        // A down-vote from no vote makes the score one lower than the start.
        vote.findViewById(R.id.downvote).performClick();
        waitFor("the down vote", () -> serverScore("a2") == score - 1);
        assertEquals(String.valueOf(score - 1), text(page.getView(), R.id.vote_count));
    }

    /** The score the server now gives the link. */
    private static int serverScore(String linkId) {
        Link[] link = new Link[1];
        RedditDao dao = RedditDao.getInstance(context());
        dao.invalidateCachedLink(linkId);
        dao.getLink(linkId, new retrofit.Callback<Link>() {
            @Override
            public void success(Link l, retrofit.client.Response response) {
                link[0] = l;
            }

            @Override
            public void failure(retrofit.RetrofitError error) {
                throw error;
            }
        });
        waitFor("the link", () -> link[0] != null);
        return link[0].getScore();
    }

    @Test
    public void theVoteArithmeticFollowsThePreviousVote() {
        // Lenient Gson parsing accepts the single quotes and leaves likes null, so the link starts
        // with a score of 10 and no vote.
        Link link = new com.google.gson.Gson().fromJson("{id:'zz', name:'t3_zz', score:10}", Link.class);
        // The cache is keyed by the bare id, while postVote takes the full name "t3_zz".
        RedditDao.LINK_CACHE.put("zz", link);
        retrofit.Callback<Void> ignore = new retrofit.Callback<Void>() {
            @Override
            public void success(Void v, retrofit.client.Response response) {
            }

            @Override
            public void failure(retrofit.RetrofitError error) {
            }
        };
        RedditDao dao = RedditDao.getInstance(context());
        // postVote updates the cached link at once, whatever the network result: a vote of 1 from
        // none gives 10 + 1 = 11, -1 from up gives 11 - 2 = 9, 0 from down gives 9 + 1 = 10.
        dao.postVote("t3_zz", 1, ignore);
        assertEquals(Integer.valueOf(11), link.getScore());
        assertEquals(Boolean.TRUE, link.getLikes());
        dao.postVote("t3_zz", -1, ignore);
        assertEquals(Integer.valueOf(9), link.getScore());
        assertEquals(Boolean.FALSE, link.getLikes());
        dao.postVote("t3_zz", 0, ignore);
        assertEquals(Integer.valueOf(10), link.getScore());
        assertNull(link.getLikes());
        // taking back a vote the cache never saw leaves the score
        dao.postVote("t3_zz", 0, ignore);
        assertEquals(Integer.valueOf(10), link.getScore());
    }

    @Test
    public void theContextMenuEditsAndDeletesOwnCommentsAndReportsOthers() throws Exception {
        android.accounts.Account alice = signIn("alice", "correct horse");
        QA2DetailsFragment page = page(open("a1"));
        waitFor("the threads", () -> thread(page).size() >= 10);

        // another user's answer can be shared and reported, not edited
        AlertDialog others = contextMenu(page, "About 1200 degrees Celsius, at a vent off Tonga.");
        assertFalse(menuTitles(others).contains(context().getString(R.string.action_edit)));
        choose(others, R.string.action_report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the report", () -> server.reports().contains("t1_q1a"));

        // her own question is edited, then deleted
        choose(contextMenu(page, "What is the hottest lava you have measured?"), R.string.action_edit);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) shadowOf(edit).getView()).setText("What is the hottest lava ever measured?");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the edit", () -> !DataLoader.getUserPostedComments(context(), alice, "a1").isEmpty());
        assertEquals("What is the hottest lava ever measured?", DataLoader.getUserPostedComments(context(), alice, "a1")
                .get(0).getData().getBody_html().toString().trim());

        // The row is still found by its original text, and deleting it removes the cached copy.
        choose(contextMenu(page, "What is the hottest lava you have measured?"), R.string.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> context().getString(R.string.comment_delete_successful)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DataLoader.getUserPostedComments(context(), alice, "a1").isEmpty());
        QA2DetailsFragment reopened = page(open("a1"));
        // Once the deletion is done, a reopened page has at least six rows and no longer starts
        // with the deleted question.
        waitFor("the threads", () -> thread(reopened).size() >= 6);
        assertFalse(thread(reopened).get(0).contains("hottest lava"));
    }

    @Test
    public void theContextMenuOfTheSecondPageActsOnItsOwnComment() {
        QA2Activity activity = openFromList(0);
        waitFor("the threads", () -> thread(page(activity)).size() >= 10);
        // Page 1 holds the second AMA, a2. Its menu must share that page's comment q9a, not a
        // comment from the first page.
        activity.viewPager.setCurrentItem(1);
        waitFor("the second AMA", () -> thread(page(activity)).contains("A: In the language itself, after the first version."));
        choose(contextMenu(page(activity), "In the language itself, after the first version."), R.string.action_share);
        assertEquals("https://www.solrimex.com/r/IAmA/comments/a2/_/q9a", sharedText(activity));
    }

    @Test
    public void shareSendsTheTitleAndUrl() {
        QA2Activity activity = open("a1");
        QA2DetailsFragment page = page(activity);
        waitFor("the header", () -> text(page.getView(), R.id.iama_title_text).length() > 0);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The shared text is the title, a blank line, then the permalink.
        assertEquals("IAmA deep sea volcanologist, AMA!\n\nhttps://www.solrimex.com/r/IAmA/comments/a1/iama_deep_sea_volcanologist_ama_/",
                sharedText(activity));
    }

    @Test
    public void aCommentsUrlOpensItsAmaAndLeavingItMarksItSeen() {
        // A browsable view intent for a comments URL, limited to this package, resolves to
        // QA2Activity.
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.solrimex.com/r/IAmA/comments/a2/i_built_a_compiler/"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(context().getPackageName());
        assertEquals(QA2Activity.class.getName(),
                context().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        org.robolectric.android.controller.ActivityController<QA2Activity> opened =
                Robolectric.buildActivity(QA2Activity.class, view).setup();
        QA2DetailsFragment page = page(opened.get());
        waitFor("the header", () -> text(page.getView(), R.id.iama_title_text).length() > 0);
        assertEquals("I built a compiler for a tiny language, AMA!", text(page.getView(), R.id.iama_title_text));

        // leaving it marks it seen
        opened.pause();
        // seen_links stores the id parsed in base 36 as a long, so "a2" becomes 10 × 36 + 2 = 362.
        waitFor("the seen mark", () -> DatabaseUtils.queryNumEntries(new IamaReaderDbHelper(context())
                .getReadableDatabase(), "seen_links", "_id = ?", new String[]{String.valueOf(Long.parseLong("a2", 36))}) == 1);
    }

    @Test
    public void twoRecommendationsShowAndAClickOpensOneNext() {
        QA2Activity activity = open("a1");
        QA2DetailsFragment page = page(activity);
        // Two recommendations appear, one on the left and one on the right.
        waitFor("the recommendations", () -> text(page.getView(), R.id.rec_text_left).length() > 0);
        TextView left = page.getView().findViewById(R.id.rec_text_left);
        assertEquals("I study deep sea volcanoes (part 2), AMA!", left.getText().toString());
        assertEquals("I study deep sea volcanoes (part 3), AMA!", text(page.getView(), R.id.rec_text_right));
        left.performClick();
        // Clicking the left one inserts a14 after the current AMA, at index 1, and moves the pager
        // there.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("a14", activity.getLinkId(1));
        waitFor("the recommended AMA", () -> page(activity) != page
                && text(page(activity).getView(), R.id.iama_title_text).contains("part 2"));
    }

    @Test
    public void aRecommendationEarlierInTheListMovesBehindTheCurrentPage() {
        // The list is a14, a2, a1, a3, and the current AMA is a1 at index 2. A click on a14, which
        // comes earlier in the list, moves it behind a1, giving a2, a1, a14, a3 with a14 current
        // at index 2.
        QA2Activity activity = Robolectric.buildActivity(QA2Activity.class, QA2Activity.buildIntent(context(), "a1",
                java.util.Arrays.asList("a14", "a2", "a1", "a3"), new boolean[]{true, true, true, true})).setup().get();
        QA2DetailsFragment page = page(activity);
        waitFor("the recommendations", () -> text(page.getView(), R.id.rec_text_left).length() > 0);
        page.getView().findViewById(R.id.rec_text_left).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ids.add(activity.getLinkId(i));
        }
        assertEquals(java.util.Arrays.asList("a2", "a1", "a14", "a3"), ids);
        waitFor("the recommended AMA", () -> text(page(activity).getView(), R.id.iama_title_text).contains("part 2"));
        activity.viewPager.setCurrentItem(1);
        waitFor("the AMA before it", () -> text(page(activity).getView(), R.id.iama_title_text).contains("volcanologist"));
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheAmaOpensInTheSecondPane() {
        Activity list = ListTest.launch(MainIAMAListActivity.class, null);
        ListTest.rows(list, 30);
        ListView listView = ListTest.list(list);
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 0);
        waitFor("the detail pane", () -> list.getFragmentManager().findFragmentById(R.id.iama_detail_container) != null);
        assertNull(shadowOf(list).getNextStartedActivity());
        QA2DetailsFragment detail = (QA2DetailsFragment) list.getFragmentManager().findFragmentById(R.id.iama_detail_container);
        assertEquals("a2", detail.getLinkId());
        assertEquals(View.GONE, list.findViewById(R.id.logo).getVisibility());
    }

    /** Long-presses the row with the given text, as a reader does, and gives the menu shown. */
    private static AlertDialog contextMenu(QA2DetailsFragment page, String rowText) {
        // setSelection scrolls the row into view and idling lays it out. ListView holds only its
        // visible rows as children, so the child index is position minus the first visible
        // position, for example 12 - 10 = 2.
        ListView list = page.getListView();
        int position = position(page, rowText);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        // The context menu shows up as the latest AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> menuTitles(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        // The menu's items are MenuItem objects, read from the dialog's list adapter.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    private static void choose(AlertDialog menu, int title) {
        // Picks the item whose title matches the given string resource, then idles so that its
        // action runs.
        shadowOf(menu).clickOnItem(menuTitles(menu).indexOf(context().getString(title)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
