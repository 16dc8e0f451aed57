/*
 * Turns a list of QAItem rows into views for a discussion thread, using one layout per item type
 * and recycling views only among rows of the same type. getView inflates a layout by type and then
 * binds it. Question and answer rows go through fillCommentView, which fills in the author, age
 * and gild count and sets up a VoteControl wired to the shared voteChangeHandler. Network rows get
 * a refresh listener. A vote is posted through RedditDao, put back on the control when the user is
 * anonymous or the request fails, and logged to analytics on success. fillRecommendationView is a
 * static helper that fills a two-sided recommendation view from link data and category images.
 */
package com.solrimex.iama.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solrimex.iama.ActiveAccount;
import com.solrimex.iama.AnalyticsUtils;
import com.solrimex.iama.IAMAUtils;
import com.solrimex.iama.ImageHelper;
import com.solrimex.iama.QAItem;
import com.solrimex.iama.R;
import com.solrimex.iama.VoteControl;
import com.solrimex.iama.category.CategoryHelper;
import com.solrimex.requests.RedditDao;
import com.solrimex.requests.models.Comment;
import com.solrimex.requests.models.Link;
import com.solrimex.requests.models.LinkWrapper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// adapts the QAItems for displaying as a discussion thread
public class QAAdapter extends ArrayAdapter<QAItem> {
    private static final String TAG = "r/QAAdapter";

    public QAAdapter(Context context, int resource) {
        super(context, resource);
    }
    public QAAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }
    public QAAdapter(Context context, int resource, QAItem[] objects) {
        super(context, resource, objects);
    }
    public QAAdapter(Context context, int resource, int textViewResourceId, QAItem[] objects) {
        super(context, resource, textViewResourceId, objects);
    }
    public QAAdapter(Context context, int resource, List<QAItem> objects) {
        super(context, resource, objects);
    }
    public QAAdapter(Context context, int resource, int textViewResourceId, List<QAItem> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * There is one view type per QAItem.Type constant, so the ordinal returned by getItemViewType
     * always falls in the 0 to count-1 range the list requires.
     */
    @Override
    public int getViewTypeCount() {
        return QAItem.Type.values().length;
    }

    /**
     * The list recycles a row only into another row with the same ordinal, which is why getView
     * can reuse convertView without checking its layout.
     */
    @Override
    public int getItemViewType(int position) {
        QAItem item = getItem(position);
        return item.getType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Log.v(TAG, "getView start");
        QAItem item = getItem(position);
        View view;
        if (convertView == null) {
            // No recyclable view, inflate a new one
            Log.v(TAG, "convertView invalid; creating new TextView");

            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A type added to QAItem.Type without a layout case here reaches the default branch
            // and throws.
            switch (item.getType()) {
                case QUESTION:
                    view = inflater.inflate(R.layout.list_item_comment, parent, false);
                    break;
                case ANSWER:
                    view = inflater.inflate(R.layout.list_item_comment_original, parent, false);
                    break;
                case MORE_LINK:
                    view = inflater.inflate(R.layout.list_item_more, parent, false);
                    break;
                case LOADING:
                    view = inflater.inflate(R.layout.list_item_loading, parent, false);
                    break;
                case NETWORK:
                    view = inflater.inflate(R.layout.popup_network, parent, false);
                    break;
                case NO_RESULTS:
                    view = inflater.inflate(R.layout.list_item_no_comments, parent, false);
                    break;
                default:
                    throw new RuntimeException("Unrecognized view type in QAAdapter: " + item.getType().toString());
            }

            Log.v(TAG, "view created, type " + item.getType());
        }
        else {
            // The recycled view was inflated for this same type, because getItemViewType keeps the
            // recycling pools separate by type.
            view = convertView;
            Log.v(TAG, "convertView is valid; reusing TextView");
        }

        // Binding runs for both new and recycled views. LOADING rows need no data, and MORE_LINK
        // and NO_RESULTS rows have no case, so their inflated layouts are shown unchanged.
        switch (item.getType()) {
            case LOADING:
                break;
            case NETWORK:
                Button button = (Button) view.findViewById(R.id.refresh_btn);
                // For NETWORK rows the item's comment slot holds the refresh button's click
                // listener, so it is cast to a listener instead of being read as a Comment.
                button.setOnClickListener((Button.OnClickListener) item.getComment());
                break;
            case QUESTION:
                fillCommentView(view, item);
                break;
            case ANSWER:
                fillCommentView(view, item);
                break;
        }

        Log.v(TAG, "getView end");
        return view;
    }

    /**
     * Fills a question or answer row. The body text comes from item.getText(), not from the
     * Comment, while the author, creation time, score, vote state and gild count come from the
     * Comment.
     */
    private void fillCommentView(View view, QAItem item) {
        Comment comment = item.getComment();

        TextView commentText = (TextView) view.findViewById(R.id.comment_text);
        commentText.setText(item.getText());
        // LinkMovementMethod makes links inside the body text clickable.
        commentText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView username = (TextView) view.findViewById(R.id.username);
        username.setText(comment.getAuthor());

        TextView time = (TextView) view.findViewById(R.id.time);
        time.setText(IAMAUtils.getTimeAgoString(comment.getCreated_utc()));

        Integer displayScore = comment.getScore();
        VoteControl commentVoteControl = (VoteControl) view.findViewById(R.id.comment_vote_control);
        // The control identifies votes by the comment's thing name and reports each change to
        // voteChangeHandler.
        commentVoteControl.init(comment.getName(),
                                displayScore,
                                comment.getLikes(),
                                voteChangeHandler);

        TextView gildCount = (TextView) view.findViewById(R.id.gild_count);
        // INVISIBLE rather than GONE keeps the badge's space in the layout. For example, gilded 0
        // hides the badge, and 2 shows "2".
        gildCount.setVisibility((comment.getGilded() > 0) ? View.VISIBLE : View.INVISIBLE);
        gildCount.setText(comment.getGilded().toString());
    }


    /**
     * Needs at least two recommendations: index 0 fills the left text and index 1 the right. Each
     * TextView is tagged with its link's id36. Each category image is looked up from the link's
     * flair class, with the same "other" fallback as getCategoryByFlairName, and drawn above the
     * title.
     */
    public static void fillRecommendationView(View view, List<LinkWrapper> recommendations) {
        TextView recLeft = (TextView) view.findViewById(R.id.rec_text_left);
        TextView recRight = (TextView) view.findViewById(R.id.rec_text_right);

        Link recLinkLeft = recommendations.get(0).getData();
        recLeft.setTag(recLinkLeft.getId36());

        Link recLinkRight = recommendations.get(1).getData();
        recRight.setTag(recLinkRight.getId36());

        recLeft.setText(recLinkLeft.getTitle());
        recRight.setText(recLinkRight.getTitle());

        Context context = view.getContext();
        ImageHelper imgh = ImageHelper.getInstance(context);
        CategoryHelper categoryHelper = CategoryHelper.getInstance(context.getApplicationContext());

        String leftImage = categoryHelper.getImageSuffixByFlairName(recLinkLeft.getLink_flair_css_class());
        String rightImage = categoryHelper.getImageSuffixByFlairName(recLinkRight.getLink_flair_css_class());

        int idLeft = imgh.getImageIdSmall(leftImage);
        int idRight = imgh.getImageIdSmall(rightImage);

        Drawable leftImg = context.getResources().getDrawable(idLeft);
        Drawable rightImg = context.getResources().getDrawable(idRight);

        // setCompoundDrawables draws a drawable only within bounds that are already set, so each
        // one is first sized to its intrinsic width and height.
        leftImg.setBounds(0, 0, leftImg.getIntrinsicWidth(), leftImg.getIntrinsicHeight());
        rightImg.setBounds(0, 0, rightImg.getIntrinsicWidth(), rightImg.getIntrinsicHeight());

        recLeft.setCompoundDrawables(null, leftImg, null, null);
        recRight.setCompoundDrawables(null, rightImg, null, null);
    }

    /**
     * Shared by every comment VoteControl this adapter fills. The control already shows newVote
     * when this runs, so every path that rejects the vote puts oldVote back.
     */
    public VoteControl.VoteChangeHandler voteChangeHandler = new VoteControl.VoteChangeHandler() {
        @Override
        public void onVoteChange(final VoteControl instance, final String thingName, final Integer newVote, final Integer oldVote) {
            final Context context = getContext();
            // Anonymous users cannot vote: the control is reset and a login prompt is shown, and
            // no request is sent.
            if (ActiveAccount.isAnonymous(context)) {
                instance.setVote(oldVote);
                Toast.makeText(context, R.string.toast_login, Toast.LENGTH_SHORT).show();
                return;
            }

            Callback<Void> cb = new Callback<Void>() {
                @Override
                public void success(Void aVoid, Response response) {
                    String category;
                    // A thing name starting with t3_ is logged under the post category; anything
                    // else is logged under the comment category.
                    if (thingName.startsWith("t3_")) {
                        category = context.getString(R.string.ga_category_post);
                    }
                    else {
                        category = context.getString(R.string.ga_category_comment);
                    }

                    // The event label uses the current analytics category only while the adapter
                    // still has a context; otherwise it is null.
                    EasyTracker.getInstance(context).send(MapBuilder.createEvent(
                            category,
                            VoteControl.getAnalyticsActionString(context, newVote, oldVote),
                            getContext() != null ? AnalyticsUtils.getCurrentAnalyticsCategory(getContext()) : null,
                            null).build());
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request restores the control to oldVote and shows a failure toast.
                    instance.setVote(oldVote);
                    Toast.makeText(context, R.string.toast_votefail, Toast.LENGTH_SHORT).show();
                }
            };

            RedditDao redditDao = RedditDao.getInstance(context);
            // postVote takes a callback, and that callback decides whether the change already
            // shown on the control stays.
            redditDao.postVote(thingName, newVote, cb);
        }
    };
}
