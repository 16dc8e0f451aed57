/*
 * Shows a full-screen dialog with a retry button from the popup_network layout; tapping the button
 * dismisses the dialog and then passes the click to the listener given at construction, if there
 * is one.
 */
package com.solrimex.iama;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * A dialog for displaying a retry button.
 */
public class RetryDialog extends AlertDialog {

    private View.OnClickListener buttonClickListener;

    public RetryDialog(Context context, View.OnClickListener listener) {
        super(context);
        buttonClickListener = listener;
    }

    /**
     * Without a listener the retry button only dismisses the dialog.
     */
    public RetryDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View content = getLayoutInflater().inflate(R.layout.popup_network, null);
        setContentView(content);

        Button retry = (Button) content.findViewById(R.id.refresh_btn);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the dialog is already gone when the listener starts its
                // retry.
                dismiss();
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(view);
                }
            }
        });

        // stretch the dialog to fill the screen
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }
}
