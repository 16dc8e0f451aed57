package com.solrimex.iama;

import android.app.Activity;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solrimex.iama.adapters.IAMALinkAdapter;
import com.solrimex.requests.RedditDao;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.LinkListing;
import com.solrimex.requests.models.LinkWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A list fragment representing a list of IAMA's. This fragment also supports
 * tablet devices by allowing list items to be given an 'activated' state upon
 * selection.
 * <p/>
 * Activities containing this fragment MUST implement the {@link DetailsControl}
 * interface.
 */
public class IAMA2ListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = IAMA2ListFragment.class.getName();

    private static final String ARG_SEARCH = "com.solrimex.iama.IAMA2ListFragment.ARG.search";
    private static final String ARG_SORT = "com.solrimex.iama.IAMA2ListFragment.ARG.sort";

    private static final String ARG_TIME = "com.solrimex.iama.IAMA2ListFragment.ARG.time";
    private static final String STATE_IAMA_LIST = "com.solrimex.iama.IAMA2ListFragmment.STATE.iama_list";
    private static final String STATE_MORE_TOKEN = "com.solrimex.iama.IAMA2ListFragment.STATE.more_token";

    //common arg
    private static final String ARG_ACTIVATE_ON_CLICK = "com.solrimex.iama.IAMA2ListFragment.ARG.activate_on_click";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private DetailsControl mDetailsControl;

    /**
     * Number of links to fetch per request
     */
    public static final int NUM_LINKS_TO_FETCH = 40;

    /**
     * Number of remaining items at which point we load the next set of links
     */
    private static final int LOAD_BOUNDARY = 10;

    private IAMALinkAdapter mItemAdapter;
    private ArrayList<LinkWrapper> mItems;

    /** ListView footer view */
    private View mLoadingView;

    /** More token for requesting additional links */
    private String mMoreToken;

    /** Is a request for more links in progress */
    private boolean mLoadingNext = false;

    /** Search String */
    private String mSearch;

    /** Sort string */
    private String mSort;

    /** Time string */
    private String mTime;

    /**
     * IAMA categories to skip when searching for active IAMA's.
     */
    private HashSet<String> mUnusedCategories;

    /**
     * NSFW categories for skipping.
     */
    private HashSet<String> mNSFWCategories;

    /** Whether to activate list items on click or not */
    private boolean mActivateOnClick = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;

    /**
     * Return a new instance with the given search term/subreddit, sort, time and activation setting
     *
     * @param search - search term or iama subreddit name
     * @return a new instance with the given search term/subreddit, sort, time and activation setting
     */
    public static IAMA2ListFragment newInstance(String search, String sort, String time, boolean activateOnClick) {
        IAMA2ListFragment fragment = new IAMA2ListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH, search);
        args.putString(ARG_SORT, sort);
        args.putString(ARG_TIME, time);
        args.putBoolean(ARG_ACTIVATE_ON_CLICK, activateOnClick);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupSwipeRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        int[] colors = getResources().getIntArray(R.array.SwipeRefreshLayoutColorScheme);
        mSwipeRefreshLayout.setColorSchemeColors(colors[0], colors[1], colors[2], colors[3]);
    }

    /**
     * Constructor for framework use. DO NOT CALL
     */
    public IAMA2ListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDetailsControl = (DetailsControl)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate passing null for ViewGroup param so loading view gets inflated with correct layout params
        View root = inflater.inflate(R.layout.fragment_iamalist,  null, false);

        // Initialize the list of skippable categories
        String[] unusedCategories = getActivity().getResources().getStringArray(R.array.flair_categories_unused);
        mUnusedCategories = new HashSet<String>(Arrays.asList(unusedCategories));

        // Initialize the list of NSFW categories
        String[] nsfwCategories = getActivity().getResources().getStringArray(R.array.flair_categories_nsfw);
        mNSFWCategories = new HashSet<String>(Arrays.asList(nsfwCategories));

        mSwipeRefreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.swipe_refresh_layout);
        setupSwipeRefreshLayout();

        mItems = new ArrayList<LinkWrapper>();
        mItemAdapter = new IAMALinkAdapter() {
            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public LinkWrapper getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public int getPosition(LinkWrapper object) {
                return mItems.indexOf(object);
            }

            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }
        };

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Get views and parameters
        Bundle args = getArguments();
        mSearch = args.getString(ARG_SEARCH);
        mSort = args.getString(ARG_SORT);
        mTime = args.getString(ARG_TIME);
        mActivateOnClick = args.getBoolean(ARG_ACTIVATE_ON_CLICK);

        mListView = getListView();
        mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.snoo_progress, null);

        // Setup loading data if necessary
        ArrayList<LinkWrapper> restoredItems = null;
        if (savedInstanceState != null) {
            restoredItems = (ArrayList<LinkWrapper>)savedInstanceState.getSerializable(STATE_IAMA_LIST);
            mMoreToken = savedInstanceState.getString(STATE_MORE_TOKEN);
        }

        // Loading view is footer - Add it first to ensure we use the list adapter
        if (savedInstanceState == null || mMoreToken != null) {
            mListView.addFooterView(mLoadingView, null, false);
        }
        if (restoredItems == null || restoredItems.isEmpty()) {
            requestIAMAItems(false);
        } else {
            addIAMAItems(restoredItems);
        }

        setupListView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_MORE_TOKEN, mMoreToken);
        outState.putSerializable(STATE_IAMA_LIST, mItems);
    }

    /**
     * Does this link represent an IAMA to include in the list
     *
     * @param link link object to test
     * @return whether this is an IAMA that should be added to the list
     */
    private boolean keepIAMA(Link link) {
        Log.d(TAG, "Checking IAMA by ID " + link.getId36());

        // Skip links in unused categories, AMA requests and, if NSFW blocking is on, NSFW links
        boolean result = false;
        String category = link.getLink_flair_css_class();
        if (category != null && mUnusedCategories.contains(category)) {
            Log.d(TAG, "Skipping link " + link.getId36() + " because unused category: " + category);
        } else if (IAMAUtils.isAmaRequest(link)) {
            Log.d(TAG, "Skipping link " + link.getId36() + " because isAmaRequest");
        } else if (AppPrefs.blockNSFW(getActivity())) {
            if (!mNSFWCategories.contains(category) && !IAMAUtils.isExtendedNSFW(getActivity(), link)) {
                // link is OK
                result = true;
            } else {
                Log.d(TAG, "skipping link " + link.getId36() + " because blockNSFW is on and link is NSFW");
            }
        } else {
            // NSFW blocking is off
            result = true;
        }
        return result;
    }

    /**
     * If isRefresh is true, request links from the start of the list, Otherwise request links based on mMoreToken.
     *
     * @param isRefresh reset mMoreToken for first set of search results or make a more results request.
     */
    private void requestIAMAItems(boolean isRefresh) {
        if (isRefresh) {
            RedditDao.LINK_CACHE.clear();
            // mark this as first request (do not supply 'after' token)
            mMoreToken = null;
        }

        // validate sort value
        String validatedSort;
        if (mSort == null) {
            validatedSort = "hot";
        } else {
            validatedSort = mSort;
        }

        RedditDao redditDao = RedditDao.getInstance(getActivity());

        // setup request
        if (mSearch == null) {
            redditDao.getSubredditListing(
                    "iama", validatedSort, mTime, NUM_LINKS_TO_FETCH, mMoreToken,
                    new ListingCallback(
                            // if mMoreToken is null we're either searching for first time or refreshing
                            mMoreToken == null));
        } else {
            String limitVal = String.valueOf(NUM_LINKS_TO_FETCH);

            Map<String, String> searchParams = new HashMap<String, String>();
            if (mSort == null) {
                searchParams.put("sort", "hot");
            } else {
                searchParams.put("sort", mSort);
            }
            if (mTime != null) {
                // 't' param can be invalid consider filtering here.
                searchParams.put("t", mTime);
            }
            if (mMoreToken != null) {
                searchParams.put("after", mMoreToken);
            }
            searchParams.put("limit", limitVal);

            redditDao.search(
                    mSearch, searchParams,

                    new ListingCallback(
                            // if mMoreToken is null we're either searching for first time or refreshing
                            mMoreToken == null));
        }
    }

    private class ListingCallback implements Callback<LinkListing> {
        private boolean mIsRefresh;

        ListingCallback(boolean isRefresh) {
            mIsRefresh = isRefresh;
        }

        @Override
        public void success(LinkListing linkListing, Response response) {
            if (getActivity() != null) {
                // if this is a refresh request then clear mItems
                if (mIsRefresh) {
                    mItems.clear();
                }

                List<LinkWrapper> list = linkListing.getData().getChildren();
                List<LinkWrapper> addList = buildIAMAAddList(list);

                mMoreToken = linkListing.getData().getAfter();
                addIAMAItems(addList);
                resetRefresh();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e(TAG, "IAMA list load failed:\n" + error.toString(), error);
            if (getActivity() != null) {
                resetRefresh();
                if (error.isNetworkError()) {
                    if (getListAdapter() == null || getListAdapter().isEmpty()) {
                        showNetworkDialog(getActivity());
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_network, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        private void showNetworkDialog(Context context) {
            new RetryDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestIAMAItems(true);
                }
            }).show();
        }
    }

    /**
     * Loop through listing and add IAMA items according to IAMA filtering rules (category flair).
     *
     * @param linkList raw list of links from Reddit response
     * @return filtered list of LinkWrapper objects
     */
    private List<LinkWrapper> buildIAMAAddList(List<LinkWrapper> linkList) {

        final int adEveryN = AppPrefs.getAdsFrequency(getActivity());
        final int firstAd = AppPrefs.getAdFirstPos(getActivity());
        final List<LinkWrapper> addList = new ArrayList<LinkWrapper>();
        final List<LinkWrapper> promoList = new ArrayList<LinkWrapper>();

        for (LinkWrapper linkWrapper : linkList) {
            final Link link = linkWrapper.getData();
            final boolean keepIAMA = keepIAMA(link);
            if (keepIAMA) {
                addList.add(linkWrapper);
            }

            // if the list is at the desired size.
            int listSize = addList.size();
            if (adEveryN != 0 && listSize >= firstAd) {
                if (listSize % adEveryN == firstAd % adEveryN) {
                    // Create a placeholder LW that will be filled with promo content.
                    LinkWrapper lw = new LinkWrapper();
                    addList.add(lw);
                    promoList.add(lw);
                }
            }
        }

        fetchAdsAndTips(promoList, mItemAdapter);

        return addList;
    }

    /**
     * Replace the story content in the provided list of LinkWrappers with stories from Reddit that we'll use for inline
     * ads and tips.
     *
     * @param ads     - list of placeholder LinkWrapper objects that will be updated
     */
    private void fetchAdsAndTips(List<LinkWrapper> ads, IAMALinkAdapter adapter) {
        final RedditDao dao = RedditDao.getInstance(getActivity());

        // record the adapter positions of the placeholders
        Map<LinkWrapper, Integer> wrapperToPosition = new HashMap<LinkWrapper, Integer>();
        for (LinkWrapper ad : ads) {
            Integer position = adapter.getPosition(ad);
            wrapperToPosition.put(ad, position);
        }

        dao.postRequestPromo(ads.size(), new Callback<LinkListing>() {
            @Override
            public void success(LinkListing linkListing, Response response) {
                Context context = getActivity();
                if (context != null && linkListing != null && linkListing.getChildren() != null
                        && !linkListing.getChildren().isEmpty()) {
                    List<LinkWrapper> adTips = linkListing.getChildren();

                    // cycle through 'adTips' to get content to fill 'ads'.
                    int i = 0;
                    for (LinkWrapper ad : ads) {
                        LinkWrapper newAd = adTips.get(i);
                        ad.setKind(newAd.getKind());
                        ad.setData(newAd.getData());
                        i++;
                        if (i >= adTips.size()) {
                            i = 0;
                        }
                    }

                    mItemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Failed to load ads/tips", error);
            }
        });
    }

    /**
     * Add list items for given LinkWrapper list; create a new ListAdapter if needed
     *
     * @param addList list of items to add
     */
    private void addIAMAItems(List<LinkWrapper> addList) {
        mItems.addAll(addList);
        if (mItems.isEmpty()) {
            // mark "no results"
            String[] noResults = {getString(R.string.dialog_no_results)};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),
                    R.layout.list_item_no_results,
                    R.id.no_results_text, noResults) {
                @Override
                public boolean isEnabled(int position) {
                    return false;
                }
            };
            setListAdapter(adapter);
        } else {
            if (getListAdapter() != mItemAdapter) {
                setListAdapter(mItemAdapter);
            }
            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent(getString(R.string.ga_category_listing),
                getString(R.string.ga_action_refresh_ptr),
                isAdded() ? AnalyticsUtils.getCurrentAnalyticsCategory(getActivity()) : null, null)
                .build());
        mSwipeRefreshLayout.setEnabled(false);
        requestIAMAItems(true);
    }

    public void resetRefresh() {
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingNext = false;
        if (mMoreToken == null && mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mLoadingView);
        }
    }

    /**
     * Push changed link data visibly to the list view.
     */
    public void notifyAdapter() {
        if (mItemAdapter != null) {
            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Discriminate which type of content it is
        LinkWrapper item = mItemAdapter.getItem(position);
        if (item.getKind() != null) {
            if (item.getKind().equals("MobileAd") ||
                    item.getKind().equals("MobileTip")) {
                onPromoClick(item);
            } else {
                onIAMAClick(item);
            }
        }
    }

    /**
     * Handle list item click for IAMA details. This will launch a new QA2Activity intent.
     *
     * @param item LinkWrapper containing link that was clicked
     */
    public void onIAMAClick(LinkWrapper item) {
        Log.d(TAG, "Starting QA2Activity intent for link ID: " + item.getData().getId36());

        final List<String> ids = new ArrayList<String>(mItemAdapter.getCount());
        boolean[] actives = new boolean[mItemAdapter.getCount()];
        for (int i = 0; i < mItemAdapter.getCount(); i++) {
            final LinkWrapper lw = mItemAdapter.getItem(i);
            final Link link = lw.getData();
            // don't include promotional content in list of ids
            if (link != null && !IAMALinkAdapter.PROMO_KINDS.contains(lw.getKind())) {
                actives[ids.size()] = IAMAUtils.isActive(link); // ids.size() is the current index in the list
                ids.add(link.getId36());
            }
        }

        Intent intent = QA2Activity.buildIntent(getActivity(), item.getData().getId36(), ids, actives);

        mDetailsControl.showIamaDetails(intent, IAMAUtils.isActive(item.getData()));
    }

    /**
     * Handle list item click for a throw-away promotional story, presumably an ad. This will launch an intent to view
     * the story URL specified by the Reddit api.
     *
     * @param item LinkWrapper containing link that was clicked
     */
    public void onPromoClick(LinkWrapper item) {
        final Link link = item.getData();
        if (!link.getIs_self() && link.getUrl() != null) {
            Tracker t = EasyTracker.getInstance(getActivity());
            t.send(MapBuilder.createEvent(getString(R.string.ga_category_listing),
                    getString(R.string.ga_action_ad_click), link.getFullname(), null).build());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
        }
    }

    public void setupListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Load next page if we are near the end of the list, not already loading the next page
                // and not on the last page
                if (!mLoadingNext && mMoreToken != null &&
                        (firstVisibleItem + visibleItemCount) >= totalItemCount - LOAD_BOUNDARY) {
                    mLoadingNext = true;
                    requestIAMAItems(false);
                }
            }
        });

        // Set list view activation if necessary
        mListView.setChoiceMode(mActivateOnClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mItemAdapter != null) {
            mItemAdapter.notifyDataSetChanged();
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(VoteControl.VOTE_INTENT));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            mItemAdapter.notifyDataSetChanged();
        }
    };

    /**
     * A callback interface that all activities containing this fragment
     * must implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface DetailsControl {
        /**
         * Display the IAMA Q&A details view for the specified intent
         */
        public void showIamaDetails(Intent intent, boolean isActive);
    }
}
