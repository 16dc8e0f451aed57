/*
 * A compound view showing upvote and downvote toggle buttons beside a score, which tracks the
 * user's vote on one item named by thingName. init or the setters load the item's name, base
 * score, current vote and a VoteChangeHandler. The displayed count is baseScore plus the vote
 * direction. A tap on either button runs one shared listener. It unchecks the opposite button,
 * records the new direction, may refresh the count, calls the handler with the new and previous
 * directions, and then sends a local broadcast. Handlers can roll a vote back through setVote,
 * which changes state without calling them again.
 */
package com.solrimex.iama;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;

/**
 * A widget that contains widgets for thumbs up/down. Intended to be used in
 * link/comment layouts for listing IAMAs and for links to vote on them.
 */
public class VoteControl extends LinearLayout {
    private static final String TAG = "VoteControl";

    /**
     * Lets the anonymous click listener pass the enclosing control to the VoteChangeHandler.
     */
    private VoteControl voteControl = this;

    private ToggleButton upvote;
    private ToggleButton downvote;
    private TextView voteCount;

    /**
     * Optional button backgrounds and score text color read from XML attributes; loadViews applies
     * them only when set, with -1 meaning no text color was given.
     */
    private Drawable upvoteDrawable = null;
    private Drawable downvoteDrawable = null;
    private int textColor = -1;

    /**
     * Action of the local broadcast sent after every tap, after the handler (if any) has been
     * called.
     */
    public static final String VOTE_INTENT = "vote";

    /**
     * Vote directions; the switch in setVote and the displayed sum baseScore + direction both rely
     * on exactly these values.
     */
    public static final int VOTE_DOWN = -1;
    public static final int VOTE_NONE = 0;
    public static final int VOTE_UP = 1;

    public interface VoteChangeHandler {

        /**
         * Called when the view's vote changes.
         * @param view
         * @param thingName The fullname of the item being voted on. May be null.
         * @param newVoteDirection -1, 0 or 1 representing the intended vote.
         * @param prevVoteDirection Previous vote direction
         */
        public void onVoteChange(VoteControl view, String thingName,
                Integer newVoteDirection, Integer prevVoteDirection);
    }

    /**
     * Score without the user's vote. The shown count is baseScore + direction, so 41 with an
     * upvote shows 42.
     */
    private int baseScore;
    private int direction;
    private String thingName;

    private VoteChangeHandler customVoteChangeHandler;

    /**
     * Shared by both buttons. A ToggleButton has already flipped its checked state when onClick
     * runs, so isChecked gives the new state. Example: with downvote checked, tapping upvote gives
     * new 1 and prev -1, then clears downvote, so at most one button stays checked.
     */
    private OnClickListener onToggleVote = new OnClickListener() {
        public void onClick(View v) {
            ToggleButton b = (ToggleButton) v;

            Integer newVoteDirection = 0;
            Integer prevVoteDirection = direction;

            if (b.equals(upvote)) {
                newVoteDirection = b.isChecked() ? VOTE_UP : VOTE_NONE;
                downvote.setChecked(false);
            }
            else {
                newVoteDirection = b.isChecked() ? VOTE_DOWN : VOTE_NONE;
                upvote.setChecked(false);
            }

            // direction is stored before the score text and the handler call, so both see the new
            // vote.
            direction = newVoteDirection;

            // The displayed score is only updated here for things that aren't links (t3_)
            if ( thingName == null || !thingName.startsWith("t3_") ) {
                if (thingName == null) {
                    Crashlytics.log(Log.ERROR, TAG, "null thingName in onClick");
                }
                // Update score
                voteCount.setText(String.valueOf(baseScore + direction));
            }

            // The handler is optional; the broadcast below is sent either way.
            if (customVoteChangeHandler != null) {
                customVoteChangeHandler.onVoteChange(voteControl,
                        thingName, newVoteDirection, prevVoteDirection);
            }
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(VOTE_INTENT));
        }
    };

    public VoteControl(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vote_control, this);
        loadViews();
    }

    /**
     * Lets subclasses pick another layout. Attributes are read before inflating so that loadViews
     * can apply the drawables and text color to the freshly inflated buttons.
     */
    public VoteControl(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        processAttrs(attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layout, this);
        loadViews();
    }

    /**
     * Delegates with the default vote_control layout.
     */
    public VoteControl(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.vote_control);
        processAttrs(attrs);
    }

    /**
     * Reads the up and down drawables and the text color from the VoteControl styleable. The
     * finally block recycles the TypedArray even if a read throws.
     */
    private void processAttrs(AttributeSet attrs) {
        TypedArray colors = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.VoteControl, 0 , 0);
        try {
            upvoteDrawable = colors.getDrawable(R.styleable.VoteControl_upvoteDrawable);
            downvoteDrawable = colors.getDrawable(R.styleable.VoteControl_downvoteDrawable);
            textColor = colors.getColor(R.styleable.VoteControl_scoreColor, -1);
        } finally {
            colors.recycle();
        }
    }

    /**
     * Order matters. setLiked shows the earlier baseScore plus the vote, then setScore replaces
     * the text with the plain new score. So right after init the count shows score itself until
     * the next setVote or tap.
     */
    public void init(String thingName, Integer score, Boolean liked, VoteChangeHandler handler) {
        setThingName(thingName);
        setLiked(liked);
        setScore(score);
        setVoteChangeHandler(handler);
    }

    /**
     * null means no vote, true means up and false means down, matching the likes value passed
     * through init.
     */
    public void setLiked(Boolean liked) {
        if (liked == null) {
            setVote(VOTE_NONE);
        } else {
            setVote(liked ? VOTE_UP : VOTE_DOWN);
        }
    }

    /**
     * Picks the analytics action name for a vote change. An up or down new direction decides
     * alone. For 0 the previous direction chooses the undo: (0, 1) gives undo upvote, while (0, 0)
     * or (0, -1) gives undo downvote.
     */
    public static String getAnalyticsActionString(Context context, int voteDir, int prevVoteDir) {
        String voteAction;
        if (voteDir == VOTE_UP) {
            voteAction = context.getString(R.string.ga_action_upvote);
        } else if (voteDir == VOTE_DOWN) {
            voteAction = context.getString(R.string.ga_action_downvote);
        } else if (prevVoteDir == VOTE_UP) {
            voteAction = context.getString(R.string.ga_action_undo_upvote);
        } else {
            voteAction = context.getString(R.string.ga_action_undo_downvote);
        }
        return voteAction;
    }

    /**
     * Sets the vote without calling the handler or sending the broadcast, which is why handlers
     * can use it to restore a previous vote. null is treated as 0. Values outside -1..1 are stored
     * and added to the count, but leave the buttons untouched and are only logged.
     */
    public void setVote(Integer direction) {
        this.direction = direction == null ? 0 : direction;
        voteCount.setText(String.valueOf(baseScore + this.direction));
        switch (this.direction) {
        case VOTE_DOWN:
            upvote.setChecked(false);
            downvote.setChecked(true);
            break;
        case VOTE_NONE:
            upvote.setChecked(false);
            downvote.setChecked(false);
            break;
        case VOTE_UP:
            upvote.setChecked(true);
            downvote.setChecked(false);
            break;
        default:
            Log.e(TAG, "Invalid vote direction: " + direction.toString());
        }
    }

    /**
     * Sets the base score and shows it without the current direction. score must not be null,
     * since it is unboxed and toString is called on it.
     */
    public void setScore(Integer score) {
        baseScore = score;
        voteCount.setText(score.toString());
    }

    /**
     * A null name is stored anyway and only logged; the click listener later logs it again and
     * treats it like a non-link item.
     */
    public void setThingName(String thingName) {
        if ( thingName == null) {
            Crashlytics.log(Log.ERROR, TAG, "setThingName got a null name");
        }

        this.thingName = thingName;
    }

    public void setVoteChangeHandler(VoteChangeHandler handler) {
        customVoteChangeHandler = handler;
    }

    /**
     * Expects the inflated layout to contain downvote, upvote and vote_count. Both buttons get the
     * same listener, which tells them apart by comparing against upvote.
     */
    private void loadViews() {
        downvote = (ToggleButton) findViewById(R.id.downvote);
        if (downvoteDrawable != null) {
            downvote.setBackgroundDrawable(downvoteDrawable);
        }
        upvote = (ToggleButton) findViewById(R.id.upvote);
        if (upvoteDrawable != null) {
            upvote.setBackgroundDrawable(upvoteDrawable);
        }
        voteCount = (TextView) findViewById(R.id.vote_count);
        if (textColor != -1){
            voteCount.setTextColor(textColor);
        }
        // Setup up event listeners
        downvote.setOnClickListener(onToggleVote);
        upvote.setOnClickListener(onToggleVote);
    }
}
