/*
 * A dialog that shows the posting-rules layout with a close button that dismisses it.
 */
package com.solrimex.iama;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

/**
 * Shows a graphic explaining how to post to iama
 */
public class PostingRulesDialog extends DialogFragment {
    // static stuff
    private static final String TAG = "PostingRulesDialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rulesView = inflater.inflate(R.layout.popup_posting_rules, container);

        ImageButton closeButton = (ImageButton) rulesView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dismiss();
            }
        });

        // Removes the dialog's title bar. Window features must be requested before the dialog's
        // content is shown, and onCreateView runs before that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rulesView;
    }
}
