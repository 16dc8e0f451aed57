/*
 * Base adapter that turns LinkWrapper items into three kinds of list rows. Promo or kindless items
 * get sponsored rows, links scoring over 500 get featured rows, and all others get basic rows.
 * Subclasses supply the items, positions and Context. Basic and featured rows share getIAMAView
 * for text, status and the vote control. They then load a thumbnail whose URI is found on a
 * three-thread pool, stored in an LRU cache and handed back on the adapter's Handler thread. Votes
 * from any row go to voteChangeHandler, which posts them through RedditDao and rolls the control
 * back for anonymous users or failed requests.
 */
package com.solrimex.iama.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solrimex.iama.ActiveAccount;
import com.solrimex.iama.AnalyticsUtils;
import com.solrimex.iama.IAMAUtils;
import com.solrimex.iama.ImageHelper;
import com.solrimex.iama.R;
import com.solrimex.iama.VoteControl;
import com.solrimex.iama.category.CategoryHelper;
import com.solrimex.requests.RedditDao;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.LinkWrapper;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An abstract class for Reddit-styled linkadapters
 */
public abstract class IAMALinkAdapter extends BaseAdapter {

    /**
     * Wrapper kinds treated as promotions; getItemViewType sends these, and items with no kind, to
     * the sponsored layout.
     */
    private static final String KIND_MOBILE_AD = "MobileAd";
    private static final String KIND_MOBILE_TIP = "MobileTip";

    public static final Set<String> PROMO_KINDS = new HashSet<String>(Arrays.asList(
                KIND_MOBILE_AD, KIND_MOBILE_TIP));
    /**
     * A link is featured only when its score is strictly greater than this: 501 is featured, 500
     * is basic.
     */
    private static final int FEATURED_SCORE_THRESHOLD = 500;

    /**
     * View types double as indexes into VIEW_LAYOUTS, so they must stay within 0..length-1, which
     * is what getViewTypeCount reports.
     */
    static final int VIEW_TYPE_IAMA_BASIC = 0;
    static final int VIEW_TYPE_IAMA_FEATURED = 1;
    static final int VIEW_TYPE_IAMA_SPONSORED = 2;

    static final int[] VIEW_LAYOUTS = new int[] {R.layout.list_item_iama,
            R.layout.list_item_iama_featured,
            R.layout.list_item_sponsored};

    /**
     * Bound to the Looper of the thread that constructs the adapter. FindUri callbacks run on that
     * thread, which is the UI thread when the adapter is built there.
     */
    private Handler handler = new Handler();
    /**
     * Three fixed threads with an unbounded queue. Each uncached row queues one image URI lookup,
     * so fast scrolling can leave many lookups waiting.
     */
    private ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
    private static final int LINK_IMAGE_URI_CACHE_SIZE = 50;
    /**
     * Maps a link's id36 to its image URI. Each entry counts as 1, so at most 50 are kept. A
     * missing key means not looked up yet; Uri.EMPTY means looked up and no image was found.
     */
    private LruCache<String, Uri> LINK_IMAGE_URI_CACHE =
            new LruCache<String, Uri>(LINK_IMAGE_URI_CACHE_SIZE) {
                // Every uri has size 1.
                @Override
                protected int sizeOf(String key, Uri uri) {
                    return 1;
                }
            };

    @Override
    public int getViewTypeCount() {
        return VIEW_LAYOUTS.length;
    }

    /**
     * Example: kind MobileTip gives sponsored, a normal link with score 750 gives featured, and
     * score null or 12 gives basic. getData is read only for non-promo items.
     */
    @Override
    public int getItemViewType(int position) {
        LinkWrapper wrapper = getItem(position);
        if (wrapper.getKind() == null || PROMO_KINDS.contains(wrapper.getKind())) {
            return VIEW_TYPE_IAMA_SPONSORED;
        }
        Link link = wrapper.getData();
        if (link.getScore() != null && link.getScore() > FEATURED_SCORE_THRESHOLD) {
            return VIEW_TYPE_IAMA_FEATURED;
        } else {
            return VIEW_TYPE_IAMA_BASIC;
        }
    }

    /**
     * Dispatches on the view type. The list hands back only a convertView built for the same type,
     * so each builder can cast its tag to its own holder class.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinkWrapper wrapper = getItem(position);
        Link link = wrapper.getData();
        switch (getItemViewType(position)) {
            case VIEW_TYPE_IAMA_BASIC:
                return getBasicIAMAView(link, convertView, parent);
            case VIEW_TYPE_IAMA_FEATURED:
                return getFeaturedIAMAView(link, convertView, parent);
            case VIEW_TYPE_IAMA_SPONSORED:
                return getPromoView(link, convertView, parent);
            default:
                return getBasicIAMAView(link, convertView, parent);
        }
    }

    /**
    * Inflate the basic view and fill all of the common fields.
    *
    * @param link
    * @param view
    * @param parent
    * @param viewType
    * @return
    */
    private View getIAMAView(Link link, View view, ViewGroup parent, int viewType) {
        // Inflates VIEW_LAYOUTS[viewType] when there is no view to reuse, or else takes the holder
        // from the tag. It then fills the fields shared by basic and featured rows.
        Context context = getContext();
        IAMAViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(VIEW_LAYOUTS[viewType], parent, false);
            holder = new IAMAViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (IAMAViewHolder) view.getTag();
        }

        holder.link = link;
        holder.title.setText(link.getTitle());
        holder.username.setText(link.getAuthor());
        // getGilded must be non-null. The count is always set but shown only above zero, and
        // INVISIBLE keeps its space in the layout.
        holder.gildings.setText(link.getGilded().toString());
        holder.gildings.setVisibility(link.getGilded() > 0 ? View.VISIBLE : View.INVISIBLE);

        // Active links show the freshness label in place of the relative post time.
        if (IAMAUtils.isActive(link)) {
            holder.active.setVisibility(View.VISIBLE);
            holder.postTime.setVisibility(View.INVISIBLE);
        } else {
            holder.active.setVisibility(View.INVISIBLE);
            holder.postTime.setVisibility(View.VISIBLE);
            String postTime = IAMAUtils.getTimeAgoString(link.getCreated_utc());
            holder.postTime.setText(postTime);
        }

        // Bring voteControl up to date
        Link existingLink = RedditDao.LINK_CACHE.get(link.getId36());
        // When the DAO cache holds a link with the same id36, dupLink is called before the vote
        // control reads name, score and likes from link.
        if (existingLink != null) {
            RedditDao.dupLink(link, existingLink);
        }
        // Every row shares voteChangeHandler, so vote results are handled by the adapter rather
        // than by each row.
        holder.voteControl.init(link.getName(), link.getScore(),
                link.getLikes(), voteChangeHandler);

        // Stash the categoryImageId, to be used to fill the thumbnail
        ImageHelper imageHelper = ImageHelper.getInstance(context);

        // The flair CSS class maps to one image suffix, which yields both the large thumbnail
        // fallback and the small icon.
        CategoryHelper cathelp = CategoryHelper.getInstance(getContext().getApplicationContext());
        String categoryImage = cathelp.getImageSuffixByFlairName(link.getLink_flair_css_class());
        holder.categoryImageId = imageHelper.getImageIdLarge(categoryImage);

        // A zero id is reported to Crashlytics as a non-fatal exception; the row is still built
        // and returned.
        if ( holder.categoryImageId == 0 ) {
            String ex = "Category image missing for: " + link.getLink_flair_css_class();
            Crashlytics.logException(new Exception(ex));
        }

        // Stash the categoryIconId, to be used to fill the icon
        holder.categoryIconId = imageHelper.getImageIdSmall(categoryImage);

        return view;
    }

    /**
     * Delivers a looked-up URI, never null, on the Handler thread.
     */
    private interface UriFoundCallback {

        public void onUriFound(Link link, Uri uri);
    }

    /**
     * Runs on the pool. It looks up the link's image URL off the Handler thread, caches the
     * result, then posts it to the handler so views are touched only on that thread.
     */
    private class FindUri implements Runnable {

        private UriFoundCallback mUriFoundCallback;
        private Link mLink;

        FindUri(Link link, UriFoundCallback uriFoundCallback) {
            mLink = link;
            mUriFoundCallback = uriFoundCallback;
        }

        @Override
        public void run() {
            final Uri uri = ImageHelper.getInstance(getContext()).findImageUrl(mLink);
            // Cache the uri, caching null as empty.
            LINK_IMAGE_URI_CACHE.put(mLink.getId36(), uri == null ? Uri.EMPTY : uri);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Uses the same null-to-EMPTY mapping as the cache, so receivers can compare
                    // against Uri.EMPTY.
                    mUriFoundCallback.onUriFound(mLink, uri == null ? Uri.EMPTY : uri);
                }

            });
        }
    }

    /** Utility method to set one or the other image. */
    private static void fillFeaturedThumbnail(Context context, Uri uri, int categoryImageId,
            ImageView thumbnail) {
        // The reference comparison works because FindUri stores and delivers the Uri.EMPTY
        // constant itself. EMPTY falls back to the large category image.
        if (uri != Uri.EMPTY) {
            Picasso.with(context)
                .load(uri)
                .into(thumbnail);
        } else {
            Picasso.with(context)
                .load(categoryImageId)
                .into(thumbnail);
        }
    }

    /** Utility method to set one or the other image. */
    private static void fillFeaturedIcon(Context context, Uri uri, IAMAViewHolder holder) {
        // Without a URI, the small category icon goes into the icon and the overlay is hidden.
        // With a URI, the found image goes into the icon and the overlay keeps the state the
        // caller set.
        if (uri != Uri.EMPTY) {
            Picasso.with(context)
                .load(uri)
                .into(holder.icon);
        } else {
            Picasso.with(context)
                    .load(holder.categoryIconId)
                    .into(holder.icon);
            // Hide the image overlay since no thumbnail.
            holder.overlay.setVisibility(View.GONE);
        }
    }

    /** Gets the IAMAlike view for the Adapter. */
    private View getFeaturedIAMAView(final Link link, View view, ViewGroup parent) {
        // The overlay is shown by default here; only fillFeaturedIcon hides it.
        View iamaView = getIAMAView(link, view, parent, VIEW_TYPE_IAMA_FEATURED);

        final IAMAViewHolder holder = (IAMAViewHolder) iamaView.getTag();
        holder.overlay.setVisibility(View.VISIBLE);
        final Context context = getContext();
        // Lookups are keyed by id36, so a link seen before reuses its cached result without
        // touching the pool.
        Uri uri = LINK_IMAGE_URI_CACHE.get(link.getId36());

        // Featured layouts may lack iama_image. In that case the found image is drawn into the
        // icon instead.
        if (holder.thumbnail != null) {
            // Populate image if missing.
            if (uri == null) {
                // Null uri means it's not cached.
                holder.thumbnail.setImageResource(R.color.palegrey);
                // The grey placeholder set just above keeps a recycled row from showing the
                // previous link's image. The queued lookup later fills the thumbnail through the
                // holder captured now, if it still shows this link, falling back to
                // categoryImageId when nothing was found.
                poolExecutor.execute(new FindUri(link, new UriFoundCallback() {

                    @Override
                    public void onUriFound(Link forLink, Uri uri) {
                        if (holder.link == forLink) {
                            fillFeaturedThumbnail(
                                    context,
                                    uri,
                                    holder.categoryImageId,
                                    holder.thumbnail);
                        }
                    }

                }));
            } else {
                fillFeaturedThumbnail(context, uri, holder.categoryImageId, holder.thumbnail);
            }

            // Set the icon, removing the fade animation
            Picasso.with(context)
                .load(holder.categoryIconId)
                .noFade()
                .into(holder.icon);
        } else {
            // Featured without thumbnail.
            if (uri == null) {
                // Same deferred lookup, but the result goes to the icon through fillFeaturedIcon.
                poolExecutor.execute(new FindUri(link, new UriFoundCallback() {

                    @Override
                    public void onUriFound(Link forLink, Uri uri) {
                        if (holder.link == forLink) {
                            fillFeaturedIcon(context, uri, holder);
                        }
                    }

                }));
            } else {
                fillFeaturedIcon(context, uri, holder);
            }
        }

        return iamaView;
    }

    /** Utility method to set one or the other view. */
    private static void fillBasicThumbnail(Context context, Uri uri, IAMAViewHolder holder) {
        // The overlay follows the image source: visible over a found thumbnail, gone over the
        // category icon. This way a recycled row never keeps a stale overlay state.
        if (uri != Uri.EMPTY) {
            Picasso.with(context)
                .load(uri)
                .into(holder.thumbnail);
            // We have a thumbnail.
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(context)
                .load(holder.categoryIconId)
                .into(holder.thumbnail);
            // Don't show the overlay when using the category icon.
            holder.overlay.setVisibility(View.GONE);
        }
    }

    /** Gets the IAMAlike view for the Adapter. */
    private View getBasicIAMAView(final Link link, View view, ViewGroup parent) {
        // Basic layouts always have a thumbnail view, and the small category icon is their
        // fallback image.
        View iamaView = getIAMAView(link, view, parent, VIEW_TYPE_IAMA_BASIC);

        final IAMAViewHolder holder = (IAMAViewHolder) iamaView.getTag();
        Uri uri = LINK_IMAGE_URI_CACHE.get(link.getId36());
        // With no cache entry yet, the row shows a pale grey placeholder and the URI is looked up
        // on the pool.
        if (uri == null) {
            holder.thumbnail.setImageResource(R.color.palegrey);
            poolExecutor.execute(new FindUri(link, new UriFoundCallback() {

                @Override
                public void onUriFound(Link forLink, Uri uri) {
                    if (holder.link == forLink) {
                        fillBasicThumbnail(getContext(), uri, holder);
                    }
                }

            }));
        } else {
            fillBasicThumbnail(getContext(), uri, holder);
        }

        return iamaView;
    }

    /**
     * Get the view for an PromoTip item.
     *
     * @param link The link representing the PromoTip.
     * @param view The view to reuse, if available.
     * @param parent
     * @return
     */
    private View getPromoView(Link link, View view, ViewGroup parent) {
        // Uses its own holder type. The sponsored layout is inflated only for this view type, so
        // the cast of the tag holds.
        PromoViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(VIEW_LAYOUTS[VIEW_TYPE_IAMA_SPONSORED], parent, false);
            holder = new PromoViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PromoViewHolder) view.getTag();
        }
        // A null link shows the switcher's second child instead of the ad content.
        if (link == null) {
            holder.switcher.setDisplayedChild(1);
        } else {
            ImageHelper helper = ImageHelper.getInstance(getContext());
            // Unlike the other rows, the promo image URL is found on the calling thread on every
            // bind and is not cached.
            Uri uri = helper.findImageUrl(link);

            holder.title.setText(link.getTitle());
            Picasso.with(getContext())
                .load(uri)
                .into(holder.thumbnail);
            Context context = holder.switcher.getContext();
            holder.switcher.setDisplayedChild(0);
            // Log the impression in Google Analytics.
            Tracker tracker = EasyTracker.getInstance(context);
            // An impression event, labeled with the link's fullname, is sent every time the row is
            // bound, so rebinding the same ad while scrolling counts again.
            tracker.send(
                    MapBuilder.createEvent(
                            context.getString(R.string.ga_category_ad),
                            context.getString(R.string.ga_action_impression),
                            link.getFullname(),
                            null).build());
        }
        return view;
    }

    /**
     * Subclasses provide the data and the Context. getContext is read while binding and again
     * inside the vote and lookup callbacks.
     */
    public abstract int getPosition(LinkWrapper item);

    @Override
    public abstract LinkWrapper getItem(int position);

    public abstract Context getContext();

    /**
     * Shared by all IAMA rows. Anonymous users are rolled back at once with a login toast.
     * Otherwise the vote is posted, and on success an analytics event is sent with the action from
     * getAnalyticsActionString and the current screen category, which is null when the adapter has
     * no Context.
     */
    public VoteControl.VoteChangeHandler voteChangeHandler = new VoteControl.VoteChangeHandler() {

        @Override
        public void onVoteChange(final VoteControl view, String thingName,
                final Integer newVoteDir, final Integer prevVoteDir) {
            // Restore unvoted state if they're logged out
            final Context context = getContext();
            if (ActiveAccount.isAnonymous(context)) {
                view.setVote(prevVoteDir);
                Toast t = Toast.makeText(context, R.string.toast_login, Toast.LENGTH_SHORT);
                t.show();
            } else {
                // Submit the vote request and restore last vote on failure
                Callback<Void> cb = new Callback<Void>() {

                    @Override
                    public void success(Void result, Response response) {
                        // Send analytics event
                        Tracker tracker = EasyTracker.getInstance(context);
                        String category = null;
                        if (IAMALinkAdapter.this.getContext() != null) {
                            category = AnalyticsUtils
                                    .getCurrentAnalyticsCategory(getContext());
                        }
                        tracker.send(
                                MapBuilder.createEvent(
                                context.getString(R.string.ga_category_listing),
                                VoteControl.getAnalyticsActionString(context, newVoteDir, prevVoteDir),
                                category ,
                                null).build());
                    }

                    // Failure restores the previous direction on the control that raised the vote.
                    // It uses setVote, so no handler call or broadcast follows.
                    @Override
                    public void failure(RetrofitError error) {
                        // Restore the previous vote direction
                        view.setVote(prevVoteDir);
                        Toast t = Toast.makeText(context, R.string.toast_votefail, Toast.LENGTH_SHORT);
                        t.show();
                    }
                };

                // thingName is the link's fullname, as set on the control by init.
                RedditDao dao = RedditDao.getInstance(context);
                dao.postVote(thingName, newVoteDir, cb);
            }
        }
    };

    /**
     * Holds the row views plus the category image and icon ids computed in getIAMAView for later
     * thumbnail fallbacks. A view field is null when the layout lacks that id, as thumbnail can be
     * in featured rows.
     */
    private static class IAMAViewHolder {

        /** The link the row shows now; a late image lookup for another link leaves the row alone. */
        Link link;
        int categoryImageId;
        int categoryIconId;
        TextView title;
        TextView gildings;
        ImageView thumbnail;
        ImageView overlay;
        ImageView icon;
        TextView username;
        TextView active;
        TextView postTime;
        VoteControl voteControl;

        IAMAViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.iama_title_text);
            thumbnail = (ImageView) view.findViewById(R.id.iama_image);
            overlay = (ImageView) view.findViewById(R.id.image_overlay);
            icon = (ImageView) view.findViewById(R.id.iama_icon);
            username = (TextView) view.findViewById(R.id.username);
            active = (TextView) view.findViewById(R.id.freshnessLabel);
            postTime = (TextView) view.findViewById(R.id.timeLabel);
            gildings = (TextView) view.findViewById(R.id.gild_count);
            voteControl = (VoteControl) view.findViewById(R.id.iama_vote_control);
        }
    }

    /**
     * Views of the sponsored row; the switcher flips between the ad content and the child shown
     * for a null link.
     */
    private static class PromoViewHolder {

        ViewSwitcher switcher;
        TextView title;
        ImageView thumbnail;

        PromoViewHolder(View view) {
            switcher = (ViewSwitcher) view.findViewById(R.id.iama_ad_switcher);
            title = (TextView) view.findViewById(R.id.iama_title_text);
            thumbnail = (ImageView) view.findViewById(R.id.iama_image);
        }
    }

}
