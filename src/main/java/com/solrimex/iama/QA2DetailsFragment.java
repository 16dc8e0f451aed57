/*
 * Shows one Reddit post as a scrollable question-and-answer screen. It has a header with the
 * post's details, a switchable list of either answered threads or pending questions, and a footer
 * holding a tip or two recommended posts. onCreateView, onViewCreated and onActivityCreated run in
 * that order: they read the arguments, build the header, footer and two QAAdapters inside one
 * MergeAdapter, then call buildDisplay, which starts four independent asynchronous loads. The
 * callbacks write shared fields such as comments, lastAnsweredThreadId, opName and
 * userPostedComments, and updateQAList turns comment trees into list rows. onResume attaches the
 * input, toggle, scroll and vote listeners, onPause detaches them again, and the menus route
 * sharing, reporting, editing and deleting through dialogs and RedditDao calls.
 */
package com.solrimex.iama;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrimex.android.PrivacyRulesActivity;
import com.solrimex.auth.android.RedditAccountAuthenticator;
import com.solrimex.iama.adapters.QAAdapter;
import com.solrimex.iama.category.CategoryHelper;
import com.solrimex.iama.db.DataLoader;
import com.solrimex.iama.db.IamaReaderDbHelper;
import com.solrimex.iama.db.RedditData;
import com.solrimex.requests.RedditDao;
import com.solrimex.requests.RedditRetrofit;
import com.solrimex.requests.models.Comment;
import com.solrimex.requests.models.CommentListing;
import com.solrimex.requests.models.CommentWrapper;
import com.solrimex.requests.models.IAMACategory;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.LinkWrapper;
import com.solrimex.requests.models.PostedComment;
import com.solrimex.requests.models.RecommendedLinks;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements OnRefreshListener so a swipe on the layout calls onRefresh; the spinner is switched
 * off again by resetRefreshUI, which the answered and pending callbacks call when they finish.
 */
public class QA2DetailsFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key holding the post id; onCreateView reads it into linkId, so a fragment built
     * without makeFragment has no id to load.
     */
    public static final String EXTRA_LINK_ID = "com.solrimex.iama.QA2Details.extra.LINK_ID";

    /**
     * When this argument is false the ask-a-question panel is hidden and the footer loses its
     * bottom padding; a missing value is read as true.
     */
    private static final String EXTRA_IS_ACTIVE = "com.solrimex.iama.QA2Details.extra.IS_ACTIVE";
    /**
     * Saved-state key recording whether the answered list (true) or the pending list (false) was
     * showing, so onViewCreated can restore the same toggle.
     */
    private static final String KEY_SHOW_ANSWERED = "KEY_SHOW_ANSWERED";
    private static final String TAG = "QA2DetailsFragment";

    /**
     * Set from the arguments in onCreateView before any load starts; markSeen also parses it as a
     * base-36 number, so it must hold only base-36 digits.
     */
    private String linkId;
    /**
     * Stays null until the first successful answered fetch and then gathers every page
     * loadMoreComments appends; recordRecommendationsView treats null as "nothing loaded yet" and
     * skips the analytics event.
     */
    private List<CommentWrapper> comments = null;
    /**
     * Questions the user posted on this post, read from the local store; starts empty so the
     * pending merge in fetchUnansweredQuestions works before the background read finishes.
     */
    private List<CommentWrapper> userPostedComments = Collections.emptyList();
    private QAAdapter answeredAdapter;
    private QAAdapter pendingAdapter;
    private MergeAdapter mergeAdapter;
    private ViewSwitcher recsFooterView = null;
    private View linkDetailsHeader = null;
    private View askContainer = null;
    /**
     * Paging cursor returned by the last answered fetch; a non-null value adds the "more" row, and
     * a click on that row passes it back to fetch the next page.
     */
    private String lastAnsweredThreadId;
    private RadioGroup commentsChooser = null;
    /**
     * Set while a "more" fetch is in flight so repeated clicks on the row start no second request
     * for the same page.
     */
    private boolean moreCommentsLoadInProgress = false;
    /**
     * Null until the header load returns a post with both title and URL, so the share menu action
     * falls through to the superclass until then.
     */
    private String shareableContent = null;
    /**
     * Ensures the recommendations impression is sent at most once per fragment instance, although
     * onScroll fires many times at the end of the list.
     */
    private boolean hasShownRecommendations = false;
    private EditText questionField;
    /**
     * Author treated as the poster: any reply by this name is shown as an answer; filled by the
     * header load or, if that is still pending, by the first reply updateQAList meets.
     */
    private String opName = null;
    /**
     * Keeps the last successful server result, so after a failed fetch the merge in onFinish
     * reuses the older list, or shows only the user's own questions if there was none.
     */
    private List<CommentWrapper> pendingComments;

    // the "view more" item to show at the bottom of the list if more results
    // can currently be fetched
    private QAItem moreItem = new QAItem(QAItem.Type.MORE_LINK);
    // the 'empty list' item
    private QAItem emptyItem = new QAItem(QAItem.Type.NO_RESULTS);

    /**
     * Cached copy of the posting-rules preference, refreshed in onResume and set to true once the
     * rules dialog has been shown, so focus changes do not reread the preference.
     */
    private boolean seenRules;
    private RedditRetrofit mRedditRetrofit;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Packs the post id and the active flag into the argument bundle, which the system keeps when
     * it recreates the fragment; a plain field would be lost.
     */
    public static QA2DetailsFragment makeFragment(String linkId, boolean isActive) {
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_IS_ACTIVE, isActive);
        b.putString(EXTRA_LINK_ID, linkId);
        QA2DetailsFragment frag = new QA2DetailsFragment();
        frag.setArguments(b);
        return frag;
    }

    /**
     * Main method to start building the display: fetches content from Reddit and updates the
     * display accordingly.
     */
    private void buildDisplay(String linkId) {
        // The isAdded check keeps loads from starting without an activity. The four loads run
        // concurrently with no fixed order, so the header may finish after the answered list; in
        // that case the rows built first took opName from the first reply they met.
        Log.v(TAG, "building display for link " + linkId);
        if (isAdded()) {
            updateLinkHeader();
            updateAnsweredAdapter();
            updatePendingAdapter();
            updateRecommendationsFooter();
        }
    }

    /**
     * Also called by the vote broadcast receiver to redraw score and vote state. A null post is
     * handed to failure, which only logs, so the header keeps whatever it showed before.
     */
    private void updateLinkHeader() {
        RedditDao dao = RedditDao.getInstance(getActivity());
        dao.getLink(linkId, new Callback<Link>() {
            @Override
            public void success(Link link, Response response) {
                if (link == null) {
                    failure(RetrofitError.unexpectedError("unknown",
                            new RuntimeException("No link found")));
                } else {
                    // Setting opName here decides how replies are typed in every list built
                    // afterwards; rows that already exist keep the types they were given.
                    opName = link.getAuthor();
                    fillDetailView(linkDetailsHeader, link);

                    // this content is used by the share action of the options menu
                    if (link.getTitle() != null && link.getUrl() != null) {
                        shareableContent = link.getTitle() + "\n\n" + link.getUrl();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.v(TAG, "Failed to fetch link " + linkId);
            }
        });
    }

    /**
     * Fills in content of the given view with the link's info (displayed at the top of the
     * screen when viewing a question list). Basically pulls out title, body, author, etc and
     * sets appropriate text fields.
     */
    private void fillDetailView(View view, Link link) {
        // Expects the header_iama_detail layout: every view is looked up by id inside the given
        // view. It also depends on answeredAdapter existing, because the vote control borrows that
        // adapter's vote handler.
        TextView time = (TextView) view.findViewById(R.id.iama_creation_time);
        time.setText(IAMAUtils.getTimeAgoString(link.getCreated_utc()));

        TextView isActiveLabel = (TextView) view.findViewById(R.id.freshnessLabel);
        boolean isActive = IAMAUtils.isActive(link);
        isActiveLabel.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);

        TextView username = (TextView) view.findViewById(R.id.username);
        username.setText(link.getAuthor());

        TextView numComments = (TextView) view.findViewById(R.id.num_comments);
        numComments.setText(link.getNum_comments().toString());

        TextView title = (TextView) view.findViewById(R.id.iama_title_text);
        title.setText(link.getTitle());

        TextView selftext = (TextView) view.findViewById(R.id.iama_self_text);
        // Posts without self text have no HTML, so an empty string is shown instead of passing
        // null to the TextView.
        CharSequence selftextHtml = link.getSelftext_html() != null ? link.getSelftext_html() : "";
        selftext.setText(selftextHtml);
        selftext.setMovementMethod(LinkMovementMethod.getInstance());

        VoteControl iamaVoteControl = (VoteControl) view.findViewById(R.id.iama_vote_control);

        // Looks up the shared post cache by id36: on a hit dupLink is called with the fresh and
        // the cached object, and on a miss this object is stored under its id so later lookups
        // find it.
        Link cached = RedditDao.LINK_CACHE.get(link.getId36());
        if (cached != null) {
            RedditDao.dupLink(link, cached);
            Log.d(TAG, "cache hit");
        } else {
            RedditDao.LINK_CACHE.put(link.getId36(), link);
            Log.d(TAG, "cache miss");
        }
        // The vote control is initialised from the post's fullname, score and likes after the
        // cache step, and reports vote changes through answeredAdapter's handler, the same handler
        // the comment rows use.
        iamaVoteControl.init(link.getName(), link.getScore(),
            link.getLikes(), answeredAdapter.voteChangeHandler);

        final Context context = view.getContext();
        ImageHelper imageHelper = ImageHelper.getInstance(context);
        CategoryHelper categoryHelper = CategoryHelper.getInstance(context.getApplicationContext());
        // One suffix derived from the flair class selects both the large header image and the
        // small category icon, so the two always show the same category.
        final String categoryImageName =
            categoryHelper.getImageSuffixByFlairName(link.getLink_flair_css_class());
        int categoryImageId = imageHelper.getImageIdLarge(categoryImageName);
        final Uri imageUri = imageHelper.findImageUrl(link);
        ImageView imageView = (ImageView) view.findViewById(R.id.iama_image);
        // A post image, when found, loads through Picasso with the category image as placeholder;
        // without one the category image is set directly, so the view is never left empty.
        if (imageUri != null) {
            Picasso.with(context).load(imageUri).placeholder(categoryImageId).noFade().into(imageView);
        } else {
            imageView.setImageResource(categoryImageId);
        }
        IAMACategory category = categoryHelper.getCategoryByFlairName(link.getLink_flair_css_class());

        TextView categoryName = (TextView) view.findViewById(R.id.category_name);
        categoryName.setText(category.getTitle());
        int categoryIconId = imageHelper.getImageIdSmall(categoryImageName);
        ImageView iconView = (ImageView) view.findViewById(R.id.iama_icon);
        iconView.setImageResource(categoryIconId);

        TextView gildCount = (TextView) view.findViewById(R.id.gild_count);
        gildCount.setText(link.getGilded().toString());
        // INVISIBLE rather than GONE keeps the space the count takes, so a post with zero gildings
        // has the same layout as one with gildings.
        gildCount.setVisibility(link.getGilded() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Updates the question display (excluding link header and recommendations footer) with the
     * latest comments of the current link.
     */
    private void updateAnsweredAdapter() {
        // Requires the hosting activity to implement RedditContext; the cast throws otherwise.
        // Requests the first page with no cursor, at most NUM_THREADS_PER_FETCH threads.
        RedditRetrofit reddit = ((RedditContext)getActivity()).getReddit();

        // A loading row shows until either callback clears the adapter.
        QAItem waitIndicator = new QAItem(QAItem.Type.LOADING);
        answeredAdapter.add(waitIndicator);
        answeredAdapter.notifyDataSetChanged();

        reddit.getIamaComments(linkId, QA2Activity.NUM_THREADS_PER_FETCH, null, new Callback<CommentListing>() {
            @Override
            public void success(CommentListing commentListing, Response response) {
                // clear now that we have the fetched data
                answeredAdapter.clear();

                // The whole first page replaces any earlier comments list, which drops pages
                // loaded through "more" earlier, as a refresh does.
                comments = commentListing.getComments();
                lastAnsweredThreadId = commentListing.getAfter();

                updateQAList(answeredAdapter, comments, lastAnsweredThreadId);
                resetRefreshUI();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d(TAG, "iama load failed with:\n" + retrofitError);
                resetRefreshUI();
                // The adapter is cleared on every failure. Only a network failure with an earlier
                // successful load rebuilds rows; other failures leave the answered list with no
                // rows at all, not even the empty notice.
                answeredAdapter.clear();
                if (retrofitError.isNetworkError() &&
                        getActivity() != null) {
                    Toast.makeText(getActivity(),
                            R.string.toast_network_comments,
                            Toast.LENGTH_SHORT).show();

                    // Offline case: rebuilds from the last loaded comments and cursor, so the user
                    // still sees the previously fetched threads under the toast.
                    if (comments != null) {
                        updateQAList(answeredAdapter, comments, lastAnsweredThreadId);
                    }
                }
            }
        });
    }

    /**
     * Updates the questions pending an answer display of the iama display.
     */
    private void updatePendingAdapter() {
        // fetch the unanswered questions for the current link which the user has posted
        new AsyncTask<String, Void, List<CommentWrapper>>() {
            @Override
            protected List<CommentWrapper> doInBackground(String... linkIds) {
                // Runs off the main thread; if the fragment has lost its activity, an empty list
                // is returned instead of touching the store.
                Context context = getActivity();
                return context != null
                        ? DataLoader.getUserPostedComments(getActivity(),
                        ActiveAccount.get(getActivity()), linkIds[0])
                        : Collections.<CommentWrapper>emptyList();
            }

            @Override
            protected void onPostExecute(List<CommentWrapper> wrappedComments) {
                // Stored even when detached; the server fetch only starts when the fragment is
                // still added, because it casts getActivity() and needs the adapter.
                userPostedComments = wrappedComments;

                if (isAdded()) {
                    fetchUnansweredQuestions();
                }
            }
        }.execute(linkId);
    }

    /**
     * Second step of the pending chain, started only from updatePendingAdapter's onPostExecute, so
     * userPostedComments is already filled when onFinish merges.
     */
    private void fetchUnansweredQuestions() {
        RedditRetrofit reddit = ((RedditContext)getActivity()).getReddit();

        QAItem waitIndicator = new QAItem(QAItem.Type.LOADING);
        pendingAdapter.add(waitIndicator);
        pendingAdapter.notifyDataSetChanged();

        reddit.getUnansweredQuestions(linkId, QA2Activity.NUM_UNANSWERED_QUESTIONS,
                new Callback<CommentListing>() {
            @Override
            public void success(CommentListing commentListing, Response response) {
                // Only success replaces pendingComments; failure goes to onFinish with the
                // previous value still in place.
                pendingComments = commentListing.getComments();
                onFinish();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d(TAG, "iama load failed with:\n" + retrofitError);

                if (retrofitError.isNetworkError() &&
                        getActivity() != null) {
                    Toast.makeText(getActivity(),
                            R.string.toast_network_comments,
                            Toast.LENGTH_SHORT).show();
                }
                onFinish();
            }

            // Merges the user's own questions first and then server results whose id36 is not
            // already present. Example: user posted [a, b], server returns [b, c], so the list
            // becomes [a, b, c] with b listed once.
            public void onFinish() {
                resetRefreshUI();

                List<CommentWrapper> combined = new ArrayList<>();
                Set<String> addedComments = new HashSet<>();

                if (userPostedComments != null) {
                    combined.addAll(userPostedComments);

                    for (CommentWrapper wrapper : userPostedComments) {
                        addedComments.add(wrapper.getData().getId36());
                    }
                }

                if (pendingComments != null) {
                    for (CommentWrapper wrapper : pendingComments) {
                        if (!addedComments.contains(wrapper.getData().getId36())) {
                            combined.add(wrapper);
                        }
                    }
                }

                // Cleared only here, after both sources are known, so the loading row added above
                // stays visible until the merged list is ready.
                pendingAdapter.clear();
                updateQAList(pendingAdapter, combined, null);
            }
        });
    }

    /**
     * Grabs related links for the current link and updates the layout footer.
     */
    private void updateRecommendationsFooter() {
        // Recommendations need an activity when the answer arrives, because the footer view
        // belongs to the fragment's view hierarchy.
        RedditDao dao = RedditDao.getInstance(getActivity());
        dao.getRelatedLinks(linkId, new Callback<RecommendedLinks>() {
            @Override
            public void success(RecommendedLinks recommendedLinks, Response response) {
                // might get a response after we are released from the activity
                if (getActivity() != null) {
                    List<LinkWrapper> wrappers =
                        recommendedLinks.getRecommended_links().getData().getChildren();
                    // Fewer than two links leaves the footer on the child it shows at first; with
                    // two or more, only the first two are used.
                    if (wrappers.size() < 2) {
                        Log.v(TAG, String.format("Only %d recommendations found. Skipping.",
                                wrappers.size()));
                    } else {
                        List<LinkWrapper> recs = wrappers.subList(0, 2);
                        QAAdapter.fillRecommendationView(recsFooterView, recs);
                        // Switches the ViewSwitcher to its second child after
                        // fillRecommendationView has filled the footer with the two picked links.
                        recsFooterView.setDisplayedChild(1);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i(TAG, "Failed to retrieve recommendations for link " + linkId);
                Log.d(TAG, "RetrofitError:", retrofitError);
            }
        });
    }

    /**
     * Reads the selected state of the answered button rather than the RadioGroup's checked id;
     * defaults to true when the header has not been built yet.
     */
    private boolean isShowingAnsweredQuestions() {
        if (commentsChooser != null) {
            return commentsChooser.findViewById(R.id.answered_qs_btn).isSelected();
        }

        return true;
    }

    /**
     * Both adapters stay inside mergeAdapter; setActive only decides which one contributes rows,
     * so switching back shows the earlier rows without reloading.
     */
    private void showAnsweredQuestions() {
        View answeredQuestionsButton = commentsChooser.findViewById(R.id.answered_qs_btn);
        answeredQuestionsButton.setSelected(true);
        View pendingQuestionsButton = commentsChooser.findViewById(R.id.un_answered_qs_btn);
        pendingQuestionsButton.setSelected(false);

        mergeAdapter.setActive(pendingAdapter, false);
        mergeAdapter.setActive(answeredAdapter, true);
    }

    /**
     * Mirror of showAnsweredQuestions: the selected states and the active adapter are flipped the
     * other way.
     */
    private void showUnansweredQuestions() {
        View answeredQuestionsButton = commentsChooser.findViewById(R.id.answered_qs_btn);
        answeredQuestionsButton.setSelected(false);
        View pendingQuestionsButton = commentsChooser.findViewById(R.id.un_answered_qs_btn);
        pendingQuestionsButton.setSelected(true);

        mergeAdapter.setActive(pendingAdapter, true);
        mergeAdapter.setActive(answeredAdapter, false);
    }

    public String getLinkId() {
        return linkId;
    }

    /**
     * Requires a RedditContext activity and a "more" row view holding more_text and
     * wait_indicator; the text is hidden and the spinner shown until either callback swaps them
     * back.
     */
    public void loadMoreComments(String linkId, final String afterThreadId, Integer num,
                                 View moreWidget) {
        final RedditContext context = (RedditContext) getActivity();
        final RedditRetrofit reddit = context.getReddit();

        // Cleared in both callbacks, so a failed fetch does not leave the "more" row unusable.
        moreCommentsLoadInProgress = true;

        // set 'loading' indicator(s) in place
        final TextView moreText = (TextView) moreWidget.findViewById(R.id.more_text);
        moreText.setVisibility(View.INVISIBLE);
        final ProgressBar progress = (ProgressBar) moreWidget.findViewById(R.id.wait_indicator);
        progress.setVisibility(View.VISIBLE);

        // fetch more data
        reddit.getIamaComments(linkId, num, afterThreadId, new Callback<CommentListing>() {
            @Override
            public void success(CommentListing commentListing, Response response) {
                moreCommentsLoadInProgress = false;

                // unset loading indicator(s)
                moreText.setVisibility(TextView.VISIBLE);
                progress.setVisibility(ProgressBar.GONE);

                List<CommentWrapper> newComments = commentListing.getComments();
                // New threads are appended to the running comments list; the answered fetch that
                // first set this list must have succeeded for the "more" row to exist, as only
                // answered lists are given a cursor.
                comments.addAll(newComments);
                lastAnsweredThreadId = commentListing.getAfter();

                // Only the new page is passed; updateQAList first removes the old "more" row,
                // appends the threads and adds "more" back only if the new cursor is non-null.
                // Example: [Q1, A1, more] with a final page becomes [Q1, A1, Q2, A2].
                updateQAList(answeredAdapter, newComments, lastAnsweredThreadId);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d(TAG, "iama load failed with:\n"+retrofitError);
                moreCommentsLoadInProgress = false;

                // unset loading indicator(s)
                moreText.setVisibility(TextView.VISIBLE);
                progress.setVisibility(ProgressBar.GONE);

                if (retrofitError.isNetworkError() &&
                        QA2DetailsFragment.this.isAdded()) {
                    Toast.makeText(QA2DetailsFragment.this.getActivity(),
                            R.string.toast_network_comments,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only the "more" row's container id triggers paging, and only when no page fetch is
        // running; every other click goes to the default handling.
        if (v.getId() == R.id.more_container && !moreCommentsLoadInProgress) {
            loadMoreComments(linkId, lastAnsweredThreadId, QA2Activity.NUM_THREADS_PER_FETCH, v);

            // Sends an analytics event for each page request; the category argument is null when
            // the fragment is detached.
            EasyTracker.getInstance(getActivity()).send(
                    MapBuilder.createEvent(getString(R.string.ga_category_post),
                            getString(R.string.ga_action_more),
                            (isAdded() ?
                                    AnalyticsUtils.getCurrentAnalyticsCategory(getActivity())
                                    : null),
                            null).build());
        } else {
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Only rows of this fragment's list with a comment get a menu; header, footer, loading and
        // "more" rows yield no comment item and so open no menu.
        if (view instanceof ListView) {
            ListView lv = (ListView)view;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

            Object listItem = lv.getItemAtPosition(info.position);
            if (listItem instanceof QAItem) {
                Comment comment = ((QAItem)listItem).getComment();
                if (comment != null) {
                    buildCommentContextMenu(getActivity().getMenuInflater(), menu, comment);
                }

            }
        }
    }

    private void buildCommentContextMenu(MenuInflater inflater, ContextMenu menu,
                                         @NonNull Comment comment) {
        // Anonymous accounts get the logged-out menu; signed-in users get the full menu, with edit
        // and delete removed unless the account name matches the comment author ignoring case.
        Account active = ActiveAccount.get(getActivity());
        if (RedditAccountAuthenticator.isAnonymousAccount(active)) {
            inflater.inflate(R.menu.comment_menu_loggedout, menu);
        } else {
            inflater.inflate(R.menu.comment_menu_logged_in, menu);

            if (active.name.compareToIgnoreCase(comment.getAuthor()) != 0) {
                menu.removeItem(R.id.action_edit);
                menu.removeItem(R.id.action_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // every page of the pager is asked; only the one the user sees owns the menu
        if (!getUserVisibleHint()) {
            return false;
        }
        // The menu only exists for QAItem rows with a comment, so the cast and getComment below
        // rely on buildCommentContextMenu's filtering.
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        QAItem qaItem = (QAItem)getListView().getItemAtPosition(info.position);

        final Comment comment = qaItem.getComment();

        switch (item.getItemId()) {
            case R.id.menu_share:
                // Shares the comment's permalink and tags the analytics event with the comment
                // category, not the post category used by the options-menu share.
                _shareText(
                        comment.makePermalink().toString(),
                        getString(R.string.ga_category_comment));
                break;

            case R.id.action_report:
                showReportPopup(comment.getFullname());
                break;

            case R.id.action_edit:
                // The row's displayed text is handed to the dialog as the starting text for the
                // edit.
                editComment(qaItem.getText(), comment);
                break;

            case R.id.action_delete:
                confirmDeleteComment(comment);
                break;

            default:
                handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Utility for opening a database read-write connection to the default provider database.
     *
     * @return SQLiteDatabase for direct DB manipulation
     */
    public SQLiteDatabase getDb() {
        // Builds a new IamaReaderDbHelper on each call and returns a writable database, or null
        // when the fragment has no activity; callers must check for null.
        Context ctx = getActivity();
        if (ctx == null) {
            return null;
        }

        IamaReaderDbHelper dbHelper =
                new IamaReaderDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db;
    }

    /**
     * Helper method that updates a question/answer adapter with the provided comments. If an
     * additional thread id provided, it will also add the "view more" link.
     */
    public void updateQAList(QAAdapter qaAdapter, List<CommentWrapper> comments, String threadId) {
        // The "more" and empty rows are the same object instances every time, so they can be
        // removed before new rows are appended; this keeps "more" last and avoids a stale empty
        // notice.
        if (!qaAdapter.isEmpty()) {
            qaAdapter.remove(moreItem);
            qaAdapter.remove(emptyItem);
        }

        for (CommentWrapper commentWrapper : comments) {
            Comment question = commentWrapper.getData();

            // add the question
            QAItem.Type type = QAItem.Type.QUESTION;
            // Each top-level comment starts a thread and is always typed as a question.
            qaAdapter.add(new QAItem(question.getBody_html(), type, question));

            // follow the chain of first replies below the question
            List<CommentWrapper> replies = question.getReplies();
            // Only the first reply at each level is followed, so one thread becomes a straight
            // chain; other replies are not shown. Example: Q by "u1", reply R1 by the poster,
            // reply R2 by "u1" gives rows QUESTION, ANSWER, QUESTION.
            while (replies != null && replies.size() > 0) {
                Comment answer = replies.get(0).getData();
                // With the header not loaded yet, the author of the first reply seen becomes
                // opName for all later typing until the header load replaces it.
                if (opName == null) {
                    opName = answer.getAuthor();
                }

                if (TextUtils.equals(opName, answer.getAuthor())) {
                    type = QAItem.Type.ANSWER;
                } else {
                    type = QAItem.Type.QUESTION;
                }

                qaAdapter.add(new QAItem(answer.getBody_html(), type, answer));
                replies = answer.getReplies();
            }
        }

        // add a 'more' footer if there's more
        if (threadId != null) {
            qaAdapter.add(moreItem);
        }

        // splash a no comment notice if empty
        if (qaAdapter.isEmpty()) {
            qaAdapter.add(emptyItem);
        }

        qaAdapter.notifyDataSetChanged();
    }

    public void markSeen(String linkId) {
        Log.d(TAG, "marking link id " + linkId + " as seen");
        // Base-36 id converted to a numeric row key, e.g. "zz" gives 35 × 36 + 35 = 1295; a
        // non-base-36 id throws NumberFormatException on the calling thread before the task
        // starts.
        final long id = Long.parseLong(linkId, 36);
        final long now = System.currentTimeMillis();

        AsyncTask<Void, Void, Void> markTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.d(TAG, "in background of markseen for " + id);
                ContentValues values = new ContentValues();
                values.put(RedditData.SeenLinks._ID, id);
                // The time is taken on the calling thread, so it records when the fragment paused,
                // not when the background write ran.
                values.put(RedditData.SeenLinks.COLUMN_NAME_LAST_SEEN, now);

                SQLiteDatabase db = getDb();
                // getDb returns null once the fragment is detached, and the write is then skipped;
                // replace inserts the row or overwrites the one with the same id.
                if (db != null) {
                    // assume id uniqueness
                    db.replace(RedditData.SeenLinks.TABLE_NAME,
                            null, values);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };

        markTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu so onCreateOptionsMenu adds the share and report actions for
        // this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // linkId is read here, before onActivityCreated calls buildDisplay, which depends on it.
        linkId = getArguments().getString(EXTRA_LINK_ID);
        View view = inflater.inflate(R.layout.fragment_qa2, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The color array must hold at least four entries; indexes 0 to 3 are read without a
        // length check.
        int[] swipeColors = this.getResources().getIntArray(R.array.SwipeRefreshLayoutColorScheme);
        swipeRefreshLayout.setColorSchemeColors(
            swipeColors[0],
            swipeColors[1],
            swipeColors[2],
            swipeColors[3]);

        askContainer = view.findViewById(R.id.container_ask_question);
        // The panel is hidden for inactive posts; onViewCreated later checks this visibility to
        // drop the footer's bottom padding.
        boolean isActive = getArguments().getBoolean(EXTRA_IS_ACTIVE, true);
        if (!isActive) {
            Log.d(TAG, "Hiding question ask panel");
            Log.d(TAG, "EXTRA_IS_ACTIVE -> " + isActive);
            askContainer.setVisibility(View.GONE);
        }

        // Read when the view is built and again in onResume, which refreshes it after every return
        // to the screen.
        seenRules = AppPrefs.hasSeenPostingRules(getActivity());
        // The question field lives inside the ask panel, so it exists even when the panel is
        // hidden.
        questionField = (EditText) askContainer.findViewById(R.id.field_ask_question);
        return view;
    }

    private void showPostingRules() {
        if (getActivity() != null) {
            // Shown only while attached, since the dialog needs the fragment manager.
            new PostingRulesDialog().show(getFragmentManager(), "popup_posting_rules");
        }
    }

    private void postComment(CharSequence question) {
        // Empty or null text sends nothing. The parent is given as the post id with the t3_
        // prefix, the same form the report action uses for the post.
        if (!TextUtils.isEmpty(question)) {
            final Context context = getActivity();
            RedditRetrofit reddit = ((RedditContext)context).getReddit();
            reddit.postComment("json", question.toString(), "t3_" + linkId,
                new Callback<PostedComment>() {
                @Override
                public void success(PostedComment postedComment, Response response) {
                    if (postedComment.hasError()) {
                        Log.d(TAG, postedComment.getJson().getFirstError().toString());
                        // An error inside a successful HTTP response goes to the failure path,
                        // which shows the error toast and puts the text back; that path never
                        // reads its argument, so null is accepted.
                        this.failure(null);
                    } else {
                        final Comment comment = postedComment.getComment();
                        new AsyncTask<Comment,Void,Void>() {
                            @Override
                            protected Void doInBackground(Comment... comments) {
                                DataLoader.cacheUserPostedComment(context, comments[0]);
                                return null;
                            }
                        }.execute(comment);

                        // The new question is inserted at the top of the pending list and cached
                        // locally in the background, so a later pending reload merges it in as the
                        // user's own question.
                        pendingAdapter.insert(new QAItem(comment.getBody_html(),
                            QAItem.Type.QUESTION, comment), 0);
                        pendingAdapter.notifyDataSetChanged();

                        // Checking the pending button fires the RadioGroup listener set in
                        // onResume, which switches the list to the pending adapter where the new
                        // question was inserted.
                        commentsChooser.check(R.id.un_answered_qs_btn);

                        Toast.makeText(context, R.string.toast_thanks_for_asking,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(context, R.string.error_commenting_failed,
                        Toast.LENGTH_SHORT).show();
                    // The submit handler clears the field right after calling this method, so the
                    // failure path puts the question back for another try.
                    questionField.setText(question);
                }
            });
        }
    }

    private void hideKeyboard() {
        // Does nothing unless the question field has focus, so touching the list does not clear
        // other focus or call the input manager needlessly.
        if (questionField.hasFocus()) {
            questionField.clearFocus();
            InputMethodManager imm = (InputMethodManager) questionField.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(questionField.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Header and footer are created once per fragment instance and kept in fields, so a
        // recreated view does not add a second header or footer.
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // One-time init of header and footer views
        if (linkDetailsHeader == null) {
            linkDetailsHeader = inflater.inflate(R.layout.header_iama_detail,
                    getListView(), false);
            // commentsChooser comes from the header, so every toggle call in this class needs the
            // header built first.
            commentsChooser = (RadioGroup)linkDetailsHeader.findViewById(R.id.comments_chooser);
            getListView().addHeaderView(linkDetailsHeader);
        }
        if (recsFooterView == null) {
            recsFooterView = (ViewSwitcher)inflater.inflate(
                    R.layout.list_footer_recs_tips_switcher, getListView(), false);

            // no ask box means this is a past iama: no padding to bottom
            if (askContainer.getVisibility() != View.VISIBLE) {
                // Without the ask box at the bottom, the footer needs no padding to keep clear of
                // it.
                recsFooterView.setPadding(0, 0, 0, 0);
            }

            // initialize tips
            Context ctx = getActivity();
            String[] tips = ctx.getResources().getStringArray(
                    R.array.tips_for_detail_view);
            TypedArray tipDrawables = ctx.getResources().obtainTypedArray(
                    R.array.drawables_for_detail_view);
            // One random index picks both the text and the drawable, so the drawable array must be
            // at least as long as the tips array.
            int pos = new Random().nextInt(tips.length);
            final TextView tipsView = (TextView)recsFooterView.findViewById(R.id.tips_footer);
            tipsView.setText(tips[pos]);
            tipsView.setCompoundDrawablesWithIntrinsicBounds(
                    null, tipDrawables.getDrawable(pos), null, null);
            // The TypedArray is recycled after its one drawable is read, as Android requires.
            tipDrawables.recycle();

            getListView().addFooterView(recsFooterView);
        }

        // New adapters are built on every view creation, so rows exist only after buildDisplay or
        // a refresh fills them again.
        initializeAdapters(getActivity());

        // restore the previously shown question list
        if (savedInstanceState != null && !savedInstanceState.getBoolean(KEY_SHOW_ANSWERED, true)) {
            commentsChooser.check(R.id.un_answered_qs_btn);
            showUnansweredQuestions();
        } else {
            commentsChooser.check(R.id.answered_qs_btn);
            showAnsweredQuestions();
        }
    }

    private void initializeAdapters(Context context) {
        // Set up the ListView
        answeredAdapter = new QAAdapter(context, R.layout.list_item_comment);
        pendingAdapter = new QAAdapter(context, R.layout.list_item_comment);
        mergeAdapter = new MergeAdapter();
        mergeAdapter.addAdapter(answeredAdapter);
        mergeAdapter.addAdapter(pendingAdapter);
        setListAdapter(mergeAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapters, header and footer exist before any callback
        // writes to them.
        Log.v(TAG, "Building display for link: " + linkId);

        // Start asynchronous task chain to build display
        buildDisplay(linkId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause records the post as seen, even when the user only briefly leaves the screen.
        markSeen(linkId);

        // Each listener removed here is registered again in onResume, so the two methods must stay
        // paired.
        unregisterForContextMenu(getListView());

        // unset all listeners to purge self-leaks
        if (questionField != null) {
            questionField.setOnFocusChangeListener(null);
        }
        View postComment = askContainer.findViewById(R.id.button_submit_question);
        if (postComment != null) {
            postComment.setOnClickListener(null);
        }
        View checkRules = askContainer.findViewById(R.id.button_commenting_rules);
        if (checkRules != null) {
            checkRules.setOnClickListener(null);
        }
        if (commentsChooser != null) {
            commentsChooser.setOnCheckedChangeListener(null);
        }
        getListView().setOnTouchListener(null);

        // The vote receiver is registered in onResume; unregistering here stops header reloads
        // while the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed so that rules seen elsewhere stop the dialog from opening on the next focus.
        seenRules = AppPrefs.hasSeenPostingRules(getActivity());

        // Attach scroll listener to detect when we've scrolled to the end of the list - at which
        // point the recommendations footer is recorded as seen.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True once the last row is visible. Example: firstVisibleItem 10 and
                // visibleItemCount 5 with totalItemCount 15 gives 15 ≥ 15, so the impression is
                // recorded; header and footer views are counted too.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    recordRecommendationsView();
                }
            }
        });

        // Needed for onCreateContextMenu to run on long presses of list rows.
        registerForContextMenu(getListView());
        // if DONTs haven't been seen, bring up the dialog on gaining focus in the ask-a-question
        // box.
        questionField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Anonymous users are told to log in and lose focus at once, so they cannot type a
                // question or trigger the rules dialog.
                if (view.getId() == R.id.field_ask_question) {
                    if (hasFocus) {
                        if (ActiveAccount.isAnonymous(getActivity())) {
                            Toast.makeText(getActivity(), R.string.toast_login, Toast.LENGTH_SHORT)
                                    .show();
                            questionField.clearFocus();
                        } else {
                            if (!seenRules) {
                                // mark it now so that it doesn't pop() back at the user
                                // (only if they're logged in)
                                AppPrefs.setHasSeenPostingRules(view.getContext(), true);
                                showPostingRules();
                                seenRules = true;
                            }

                            // toggle the cursor on/off
                            questionField.setCursorVisible(true);
                        }
                    } else {
                        questionField.setCursorVisible(false);
                    }
                }
            }
        });

        // submit button for question box
        View postComment = askContainer.findViewById(R.id.button_submit_question);
        // Anonymous users only see a toast. Otherwise the current text is posted and the field
        // cleared at once, and postComment's failure path restores it.
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActiveAccount.isAnonymous(getActivity())) {
                    Toast.makeText(getActivity(), R.string.toast_login, Toast.LENGTH_LONG).show();
                } else {
                    postComment(questionField.getText());
                    questionField.setText(null);
                }
            }
        });

        // commenting rules button
        View checkRules = askContainer.findViewById(R.id.button_commenting_rules);
        checkRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostingRules();
            }
        });

        // toggle between showing answered and unanswered questions
        commentsChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int button) {
                // Checked ids other than the two buttons are ignored.
                switch (button) {
                    case R.id.answered_qs_btn:
                        showAnsweredQuestions();
                        break;

                    case R.id.un_answered_qs_btn:
                        showUnansweredQuestions();
                        break;
                }
            }
        });

        // hide the keyboard when touching the list
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false so the touch still reaches the list for scrolling and clicks.
                hideKeyboard();
                return false;
            }
        });
        // Vote broadcasts reload the header so its score and vote state follow votes made in other
        // views.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(receiver, new IntentFilter(VoteControl.VOTE_INTENT));
    }

    /**
     * Package-visible field holding the receiver instance, so onPause can unregister the same
     * object onResume registered.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLinkHeader();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current toggle so a rotation restores the same list.
        outState.putBoolean(KEY_SHOW_ANSWERED, isShowingAnsweredQuestions());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs after the base class has torn down the view hierarchy.
        getListView().setOnItemClickListener(null);
    }

    private void recordRecommendationsView() {
        // Fires once per instance and only after answered comments have loaded, so an empty list
        // scrolled to its end while loading sends no impression.
        if (!hasShownRecommendations && comments != null && getActivity() != null) {
            Context context = getActivity();
            EasyTracker.getInstance(context).send(MapBuilder.createEvent(
                    context.getString(R.string.ga_category_post),
                    context.getString(R.string.ga_action_rec_imp),
                    AnalyticsUtils.getCurrentAnalyticsCategory(context),
                    null).build());
            hasShownRecommendations = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates the fragment's share and report actions into the host's options menu.
        menuInflater.inflate(R.menu.qa2, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                // Until the header has loaded, share falls through to the superclass result
                // instead of sharing nothing.
                if (shareableContent != null) {
                    _shareText(shareableContent, getString(R.string.ga_category_post));
                    return true;
                }
                break;

            case R.id.action_report:
                // The post is reported by its t3_ fullname; with no break, the returned result
                // still comes from the superclass after the dialog is shown.
                showReportPopup("t3_" + linkId);
        }

        // else
        return super.onOptionsItemSelected(item);
    }

    private void _shareText(String text, String gaCategory) {
        // Plain-text send intent shown through a chooser; the analytics event below is sent only
        // while an activity exists.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent,  this.getString(R.string.dialog_share)));

        if (getActivity() != null) {
            EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent(
                    gaCategory,
                    getString(R.string.ga_action_share),
                    (isAdded() ?
                            AnalyticsUtils.getCurrentAnalyticsCategory(getActivity())
                            : null),
                    null).build());
        }
    }

    /**
     * Passes the text and fullname through arguments and links back with setTargetFragment, so the
     * dialog finds this fragment again after recreation.
     */
    private void editComment(CharSequence existingText, Comment comment) {
        Bundle args = new Bundle();
        args.putCharSequence("existing_text", existingText);
        args.putString("comment_fullname", comment.getFullname());

        EditCommentDialog dialog = new EditCommentDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "edit_comment_dialog");
    }

    /**
     * Static nested class with no reference to the outer fragment; the system can then recreate it
     * from its arguments, and it reaches the fragment only through getTargetFragment.
     */
    public static class EditCommentDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CharSequence existingText = getArguments().getCharSequence("existing_text");
            final String commentFullname = getArguments().getString("comment_fullname");
            final Context context = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.alert_title_edit_comment);

            final EditText input = new EditText(context);
            input.setText(existingText);
            input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            builder.setView(input);

            builder.setPositiveButton(R.string.alert_btn_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The target can be gone after recreation, in which case saving does nothing.
                    QA2DetailsFragment frag = (QA2DetailsFragment)getTargetFragment();
                    if (frag != null) {
                        frag.doEdit(context, commentFullname, input.getText().toString());
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            return builder.create();
        }
    }

    /**
     * After a successful edit the returned comment is cached in the background and the pending
     * list reloaded in onPostExecute, so the reload reads the updated cache.
     */
    private void doEdit(final Context context, String commentFullname, String newText) {
        RedditDao dao = RedditDao.getInstance(context);
        dao.postEditComment(commentFullname, newText, new Callback<PostedComment>() {
            @Override
            public void success(PostedComment postedComment, Response response) {
                final Comment comment = postedComment.getComment();
                new AsyncTask<Comment,Void,Void>() {
                    @Override
                    protected Void doInBackground(Comment... comments) {
                        DataLoader.cacheUserPostedComment(context, comments[0]);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        updatePendingAdapter();
                    }
                }.execute(comment);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, R.string.error_commenting_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation first; only the positive button calls doDelete with the comment's
     * fullname.
     */
    private void confirmDeleteComment(final Comment comment) {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.alert_message_confirm_delete);
            builder.setPositiveButton(R.string.alert_btn_delete_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    doDelete(comment.getFullname());
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);

            builder.create().show();
        }
    }

    /**
     * On success the comment is removed from the local store before the pending list reloads, so
     * the deleted question is no longer merged back in from there.
     */
    private void doDelete(final String thingFullname) {
        if (isAdded()) {
            final Context context = getActivity();
            RedditDao dao = RedditDao.getInstance(context);
            dao.postDeleteComment(thingFullname, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Toast.makeText(context, R.string.comment_delete_successful, Toast.LENGTH_SHORT).show();
                    DataLoader.deleteUserPostedComment(context,  thingFullname);
                    updatePendingAdapter();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(context, R.string.comment_delete_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Anonymous users get a login toast and no dialog. The neutral button opens the rules screen
     * and the positive button sends the report.
     */
    private void showReportPopup(final String thingFullname) {
        if (getActivity() != null) {
            if (ActiveAccount.isAnonymous(getActivity())) {
                Toast.makeText(getActivity(), R.string.toast_login, Toast.LENGTH_LONG).show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.alert_message_report_content);
            builder.setPositiveButton(R.string.alert_btn_report_positive,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendReport(thingFullname);
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            return;
                        }
                    });
            builder.setNeutralButton(R.string.alert_btn_report_view_rules,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (getActivity() != null) {
                                PrivacyRulesActivity.showRules(getActivity());
                            }
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * The report goes through RedditDao; the toast in success is shown only while an activity
     * exists.
     */
    private void sendReport(String thingFullname) {
        if (getActivity() != null) {
            RedditDao dao = RedditDao.getInstance(getActivity());
            dao.postReport(thingFullname, new Callback<Void>() {
                @Override
                public void success(Void aVoid, Response response) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.toast_link_reported, Toast.LENGTH_LONG)
                                .show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    success(null, null);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // GA usage
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent(
                getString(R.string.ga_category_post),
                getString(R.string.ga_action_refresh_ptr),
                (isAdded() ?
                        AnalyticsUtils.getCurrentAnalyticsCategory(getActivity())
                            : null),
                null).build());

        // The cached post is dropped first so the header reload fetches fresh data instead of the
        // cached copy.
        RedditDao.getInstance(getActivity()).invalidateCachedLink(linkId);

        // Re-build the list
        buildDisplay(linkId);
    }

    private void resetRefreshUI() {
        // Called from the answered and pending callbacks; whichever finishes first stops the
        // spinner.
        swipeRefreshLayout.setRefreshing(false);
    }
}
