package com.solrimex.iama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * A search view that sets the query hint directly on its text field.
 */
public class NoIconSearchView extends SearchView {
    private TextView mQueryTextView;

    // Search info
    private CharSequence mQueryHint;

    public NoIconSearchView(Context context) {
        this(context, null);
    }

    public NoIconSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get the text field
        int searchSourceTextViewIndex =
                context.getResources().getIdentifier("android:id/search_src_text", null, null);

        mQueryTextView = (TextView) findViewById(searchSourceTextViewIndex);
    }

    /**
     * Sets a hint for the query text.
     *
     * @param hint The hint to display.
     */
    @Override
    public void setQueryHint(CharSequence hint) {
        mQueryHint = hint;
        updateQueryHint();
    }

    /**
     * Gets the hint for the query text.
     *
     * @return The current query hint.
     */
    @Override
    public CharSequence getQueryHint() {
        return mQueryHint;
    }

    private void updateQueryHint() {
        if (mQueryTextView == null) {
            return;
        }

        if (mQueryHint != null) {
            mQueryTextView.setHint(mQueryHint);
        } else {
            mQueryTextView.setHint("");
        }
    }
}
