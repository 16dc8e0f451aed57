/*
 * Shows the next week of upcoming AMAs as a list grouped under day headers, with a subscribe
 * toggle on each row. Two loaders run in parallel: one fetches the schedule from the network
 * service, the other reads local subscription rows. Each completion bumps mLoadCountdown, and the
 * list appears only once both have arrived. mItems mixes Integer day-of-year headers with
 * UpcomingAMA rows, and mSubscribed holds subscribed ids. Both are saved to instance state so a
 * recreated fragment can skip reloading. Toggles write through the query handler, and pausing
 * requests a subscription sync.
 */
package com.solrimex.iama.upcoming;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.android.GCMHelper;
import com.solrimex.iama.ImageHelper;
import com.solrimex.iama.R;
import com.solrimex.iama.RedditSyncAdapter;
import com.solrimex.iama.db.RedditData;
import com.solrimex.iama.db.RedditDataContentProvider;
import com.solrimex.iama.util.AsyncSubscriptionQueryHandler;
import com.solrimex.iama.util.CheckableLinearLayout;
import com.solrimex.requests.AMASubscriptionService;
import com.solrimex.requests.RedditRetrofitFactory;
import com.solrimex.requests.models.UpcomingAMA;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import retrofit.RetrofitError;

public class UpcomingListFragment extends ListFragment {

    private static final String TAG = UpcomingListFragment.class.getName();
    /**
     * Converts the service's dateUtc seconds into the milliseconds Calendar expects, and back for
     * the subscription query limit.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;

    private static final int LOADER_UPCOMING_AMAS = 0;
    private static final int LOADER_UPCOMING_SUBSCRIPTIONS = 1;

    /**
     * Scanning stops at the first AMA whose day is more than this past today; with today = day
     * 100, day 107 is still shown and the first AMA on day 108 ends the list. Days of the next
     * year count on from the end of this one.
     */
    private static final int DAYS_AHEAD_LIMIT = 7;

    private UpcomingAmaAdapter mAdapter;

    private ListView mListView;

    /**
     * Adapter positions index straight into this list: an Integer day-of-year header, then the
     * UpcomingAMA entries for that day, in the order the service returned them.
     */
    private ArrayList<Object> mItems;
    /**
     * Ids of subscribed AMAs; read when binding each toggle and changed by the toggle listener.
     */
    private HashSet<String> mSubscribed;

    /**
     * Counts finished loads; the adapter is shown when it reaches 2, meaning both the schedule and
     * the subscription loader have delivered.
     */
    private int mLoadCountdown;

    private AsyncSubscriptionQueryHandler mQueryHandler;

    /**
     * Shared scratch calendar reused by loading and by every row and header bind; each use sets it
     * before reading.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * EEEE gives the full weekday name for headers beyond tomorrow; h:mm a gives 12-hour times
     * such as 3:05 PM.
     */
    private final SimpleDateFormat mDayFormatter = new SimpleDateFormat("EEEE");
    private final SimpleDateFormat mTimeFormatter = new SimpleDateFormat("h:mm a");

    private static final String STATE_ITEMS = "items";
    private static final String STATE_SUBSCRIBED = "subscribed";

    private static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int VIEW_TYPE_UPCOMING_AMA = 1;

    /**
     * Indexed by the VIEW_TYPE constants, so those must stay 0-based and contiguous; its length is
     * the adapter's view type count.
     */
    private static final int[] VIEW_TYPE_LAYOUTS = new int[]{
            R.layout.list_item_upcoming_header,
            R.layout.list_item_upcoming_ama
    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Header entries are Integers and are ignored; only AMA rows with a link open it through
        // ACTION_VIEW.
        Object o = mItems.get(position);

        if (!(o instanceof Integer)) {
            UpcomingAMA upcomingAMA = (UpcomingAMA) mItems.get(position);
            if (upcomingAMA.getLink() != null) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(upcomingAMA.getLink()));
                startActivity(view);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = getListView();

        Activity activity = getActivity();
        ContentResolver contentResolver = getActivity().getContentResolver();
        // This service carries the device's GCM registration id, unlike the one the schedule
        // loader builds with an empty id, and is handed to the query handler that serves the
        // toggles.
        AMASubscriptionService subscriptionService =
                new AMASubscriptionService(RedditRetrofitFactory.getLoggedOutInstance(activity), GCMHelper.getRegistrationId(activity));
        mQueryHandler = new AsyncSubscriptionQueryHandler(contentResolver, subscriptionService);

        // Fresh containers each time the view is created; restored state or loader results are
        // then added into them.
        mItems = new ArrayList<Object>();
        mAdapter = new UpcomingAmaAdapter();
        mSubscribed = new HashSet<String>();
        mLoadCountdown = 0;

        if (savedInstanceState == null) {
            initLoaders();
        } else {
            reloadStateOrInitLoaders(savedInstanceState);
        }
    }

    private void initLoaders() {
        getLoaderManager().initLoader(LOADER_UPCOMING_AMAS, null, new UpcomingAMAsLoaderCallbacks());
        getLoaderManager().initLoader(LOADER_UPCOMING_SUBSCRIPTIONS, null, new UpcomingSubscriptionCallbacks());
    }

    @SuppressWarnings("unchecked")
    private void reloadStateOrInitLoaders(Bundle savedInstanceState) {
        // Items are saved only when non-empty, so null here means nothing usable was stored and
        // both loaders run instead.
        ArrayList<Object> items = (ArrayList<Object>) savedInstanceState.getSerializable(STATE_ITEMS);
        HashSet<String> subscribed = (HashSet<String>) savedInstanceState.getSerializable(STATE_SUBSCRIBED);
        if (items != null) {
            addItems(items);
            addSubscribed(subscribed);
            // Called directly because no loader runs on this path to bump mLoadCountdown to 2.
            updateAdapter();
        } else {
            initLoaders();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty list is not saved, so a recreated fragment that had nothing loads again instead
        // of restoring an empty screen.
        if (!mItems.isEmpty()) {
            outState.putSerializable(STATE_ITEMS, mItems);
            outState.putSerializable(STATE_SUBSCRIBED, mSubscribed);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests a subscription sync each time the fragment leaves the foreground, after any
        // toggles made on this screen.
        RedditSyncAdapter.requestSubscriptionSync(getActivity());
    }

    private void addItems(ArrayList<Object> items) {
        mItems.addAll(items);
    }

    private void onUpcomingLoadComplete(List<UpcomingAMA> upcoming) {
        // -1 marks that no header has been emitted yet, so the first AMA always gets one.
        Integer currentDay = -1;
        Calendar now = Calendar.getInstance();
        final int today = now.get(Calendar.DAY_OF_YEAR);
        ArrayList<Object> items = new ArrayList<Object>();
        for (UpcomingAMA ama : upcoming) {
            // The long cast makes the multiply run in 64 bits, so a seconds value like
            // 1,400,000,000 becomes 1,400,000,000,000 ms instead of wrapping.
            mCalendar.setTimeInMillis(ama.getDateUtc() * (long) MILLISECONDS_PER_SECOND);
            int yearsAhead = mCalendar.get(Calendar.YEAR) - now.get(Calendar.YEAR);
            // the day is counted on from this year's start, so next year's days come after it
            Integer upcomingDay = mCalendar.get(Calendar.DAY_OF_YEAR) + yearsAhead * now.getActualMaximum(Calendar.DAY_OF_YEAR);
            // only show AMAs scheduled within a week
            if (upcomingDay > today + DAYS_AHEAD_LIMIT) {
                // break rather than continue: the scan relies on the service returning AMAs in
                // date order, so every entry after the first out-of-range one is dropped too.
                break;
            }
            // is this item on a different day than the most recent day?
            if (currentDay < 0 || !upcomingDay.equals(currentDay)) {
                items.add(upcomingDay);
                currentDay = upcomingDay;
            }
            items.add(ama);
        }

        addItems(items);

        // Either loader may finish first; whichever brings the count to 2 shows the list.
        mLoadCountdown++;
        if (mLoadCountdown == 2) {
            updateAdapter();
        }
    }

    private void onUpcomingLoadFailed(RetrofitError error) {
        // Failure shows the no-results row and a toast without bumping the count, so the later
        // subscription load does not attach the real adapter.
        showEmptyListView();
        Toast.makeText(getActivity(), R.string.tryagain, Toast.LENGTH_SHORT).show();
    }

    private void showEmptyListView() {
        String[] noResultsString = { getString(R.string.dialog_no_results) };
        // A single disabled row, so the placeholder can never reach onListItemClick, which would
        // index mItems.
        ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.list_item_no_results, R.id.no_results_text,
                noResultsString) {
            @Override
            public boolean isEnabled(int position) { return false; }
        };
        setListAdapter(emptyAdapter);
    }

    private void updateAdapter() {
        // Empty means no AMA fell in range or nothing was restored; the real adapter is attached
        // the first time, and later calls only refresh it.
        if (mAdapter.isEmpty()) {
            showEmptyListView();
        } else if (getListAdapter() != mAdapter) {
            setListAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addSubscribed(HashSet<String> subscribed) {
        mSubscribed.addAll(subscribed);
    }

    private void onSubscribedLoadComplete(Cursor cursor) {
        HashSet<String> subscribed = new HashSet<String>();
        // Collects every ama_id value; an empty cursor leaves the set empty but still counts as a
        // finished load.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int idx = cursor.getColumnIndexOrThrow(RedditData.AMASubscriptions.COLUMN_AMA_ID);
            String id = cursor.getString(idx);
            subscribed.add(id);
            cursor.moveToNext();
        }
        addSubscribed(subscribed);

        mLoadCountdown++;
        if (mLoadCountdown == 2) {
            updateAdapter();
        }
    }

    private class UpcomingAmaAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_LAYOUTS.length;
        }

        @Override
        public int getItemViewType(int position) {
            Object o = mItems.get(position);
            return (o instanceof Integer) ? VIEW_TYPE_DATE_HEADER : VIEW_TYPE_UPCOMING_AMA;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used; clicks are resolved by position in onListItemClick.
            return 0;
        }

        private View getHeaderView(int position, View convertView) {
            TextView header;
            // Bold is applied only on inflate, since a recycled header already carries it.
            if (convertView == null) {
                header = (TextView) View.inflate(getActivity(),
                        VIEW_TYPE_LAYOUTS[VIEW_TYPE_DATE_HEADER], null);
                header.setTypeface(header.getTypeface(), Typeface.BOLD);
            } else {
                header = (TextView) convertView;
            }

            Integer dayOfYear = (Integer) getItem(position);
            Calendar now = Calendar.getInstance();
            // Moves the shared calendar onto the header's day, counted on from this year's start,
            // so the weekday of a day in the next year is read in that year.
            mCalendar.setTimeInMillis(now.getTimeInMillis());
            mCalendar.set(Calendar.DAY_OF_YEAR, dayOfYear);

            final int nowDate = now.get(Calendar.DAY_OF_YEAR);
            // Compares days counted from this year's start, so a month's or year's end is no gap:
            // equal means today, one more means tomorrow, and anything else shows the weekday
            // name, such as Friday.
            if (nowDate == dayOfYear) {
                header.setText(R.string.upcoming_header_today);
            } else if (nowDate + 1 == dayOfYear) {
                header.setText(R.string.upcoming_header_tomorrow);
            } else {
                header.setText(mDayFormatter.format(mCalendar.getTime()));
            }

            return header;
        }

        private View getUpcomingView(int position, View convertView) {
            UpcomingViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        VIEW_TYPE_LAYOUTS[VIEW_TYPE_UPCOMING_AMA], null);
                holder = new UpcomingViewHolder(convertView);
            } else {
                // Recycled rows carry their holder in the view tag, which the holder's constructor
                // sets.
                holder = (UpcomingViewHolder) convertView.getTag();
            }

            final UpcomingAMA upcomingAMA = (UpcomingAMA) mItems.get(position);
            holder.title.setText(upcomingAMA.getTitle());
            holder.description.setText(upcomingAMA.getDescription());

            mCalendar.setTimeInMillis(upcomingAMA.getDateUtc() * (long) MILLISECONDS_PER_SECOND);
            holder.time.setText(mTimeFormatter.format(mCalendar.getTime()));

            ImageHelper helper = ImageHelper.getInstance(getActivity());
            String category = upcomingAMA.getCategory();
            // A zero id means no small image exists for the category, so the unknown-category
            // drawable is loaded instead.
            int resId = helper.getImageIdSmall(category);
            Picasso picasso = Picasso.with(getActivity());
            picasso.load(resId != 0 ? resId : R.drawable.explore_category_unknown)
                    .into(holder.categoryImage);

            final String amaId = upcomingAMA.getId();
            // The old listener is cleared before setChecked; otherwise restoring a recycled row's
            // state would fire the previous row's listener and subscribe or unsubscribe the wrong
            // AMA.
            holder.toggleButton.setOnCheckedChangeListener(null);
            holder.toggleButton.setChecked(mSubscribed.contains(upcomingAMA.getId()));
            holder.toggleButton.setOnCheckedChangeListener(new CheckableLinearLayout.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CheckableLinearLayout checkableLinearLayout, boolean isChecked) {
                    // The local set changes first so a rebind shows the new state at once; the
                    // query handler performs the matching insert or delete.
                    if (isChecked) {
                        mSubscribed.add(amaId);
                        mQueryHandler.insert(upcomingAMA);
                    } else {
                        mSubscribed.remove(amaId);
                        mQueryHandler.delete(amaId);
                    }
                }
            });
    
            return convertView;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View result;
            switch (getItemViewType(i)) {
            case VIEW_TYPE_DATE_HEADER:
                result = getHeaderView(i, convertView);
                break;
            case VIEW_TYPE_UPCOMING_AMA:
                result = getUpcomingView(i, convertView);
                break;
            default:
                // Unreachable while getItemViewType returns only the two known types.
                throw new RuntimeException("Unknown view type");
            }

            return result;
        }

        private class UpcomingViewHolder {
            TextView title;
            TextView description;
            TextView time;
            ImageView categoryImage;
            CheckableLinearLayout toggleButton;

            /**
             * Looks up the row's views once, bolds the title and the toggle's notify text, and
             * stores itself as the view's tag for reuse.
             */
            public UpcomingViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.upcoming_title);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                description = (TextView) view.findViewById(R.id.upcoming_description);
                time = (TextView) view.findViewById(R.id.upcoming_time);
                categoryImage = (ImageView) view.findViewById(R.id.category_image);
                toggleButton = (CheckableLinearLayout) view.findViewById(R.id.notify_compound);
                TextView toggleText = (TextView) toggleButton.findViewById(R.id.notify_text);
                toggleText.setTypeface(toggleText.getTypeface(), Typeface.BOLD);

                view.setTag(this);
            }
        }
    }

    private class UpcomingAMAsLoaderCallbacks implements LoaderManager.LoaderCallbacks<UpcomingLoaderResult> {
        @Override
        public Loader<UpcomingLoaderResult> onCreateLoader(int i, Bundle bundle) {
            // Built with an empty registration id; this loader uses only the service's
            // upcomingAMAs call.
            AMASubscriptionService service = new AMASubscriptionService(
                    RedditRetrofitFactory.getLoggedOutInstance(getActivity()), "");
            return new UpcomingAMAsLoader(getActivity(), service);
        }

        @Override
        public void onLoadFinished(Loader<UpcomingLoaderResult> listLoader,
                                   UpcomingLoaderResult result)
        {
            // A null result arrives when onStartLoading finds cached data and delivers null; it is
            // ignored so the list is not rebuilt.
            if (result != null) {
                if (result.getError() == null) {
                    onUpcomingLoadComplete(result.getResult());
                } else {
                    onUpcomingLoadFailed(result.getError());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<UpcomingLoaderResult> objectLoader) {
        }
    }

    private class UpcomingSubscriptionCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // subscriptions for AMAs that started less than five hours ago, in seconds since the epoch
            Integer dateUtcLimit = (int) (Calendar.getInstance().getTimeInMillis() / MILLISECONDS_PER_SECOND) - 5*60*60;
            // With now at 1,400,018,000 seconds the limit is 1,400,000,000, so only rows with
            // date_utc above that are returned.
            return new CursorLoader(getActivity(), RedditDataContentProvider.SUBSCRIPTION_CONTENT_URI,
                    RedditData.AMASubscriptions.PROJECTION, "date_utc > ?",
                    new String[]{ dateUtcLimit.toString() }, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // The cursor stays owned by the CursorLoader; it is read in full here and not closed.
            onSubscribedLoadComplete(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) { }
    }

    private static class UpcomingAMAsLoader extends AsyncTaskLoader<UpcomingLoaderResult> {

        /**
         * Last result delivered without an error; while set, onStartLoading skips a new fetch.
         */
        private UpcomingLoaderResult mLoaded;
        private Context mContext;
        private AMASubscriptionService mService;

        public UpcomingAMAsLoader(Context context, AMASubscriptionService service) {
            super(context);
            mContext = context;
            mService = service;
        }

        @Override
        public UpcomingLoaderResult loadInBackground() {
            Log.d(TAG, "loading in background");
            UpcomingLoaderResult result = new UpcomingLoaderResult();
            try {
                // Runs on the loader's background thread; a RetrofitError is captured into the
                // result rather than thrown, so onLoadFinished can branch on getError.
                List<UpcomingAMA> upcoming = mService.upcomingAMAs();
                result.setResult(upcoming);
            } catch (RetrofitError e) {
                result.setError(e);
            }
            return result;
        }

        @Override
        public void deliverResult(UpcomingLoaderResult data) {
            // Null deliveries leave the cached result in place; a failed fetch is not kept, so the
            // next start fetches again.
            if (data != null && data.getError() == null)
                mLoaded = data;

            super.deliverResult(data);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            // With a cached result the callbacks receive null, which onLoadFinished ignores;
            // without one a fresh network load is forced.
            if (mLoaded != null) {
                deliverResult(null);
            } else {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();

            // Cancels any in-flight fetch when the loader stops.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();

            onStopLoading();

            // Clearing the cache makes the next start fetch again.
            mLoaded = null;
        }
    }
}
