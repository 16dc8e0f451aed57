/*
 * Shows a full-screen dialog that the user cannot cancel, holding a message and a button that
 * fires an ACTION_VIEW intent for the given URI. The constructor stores the message and URI and
 * turns cancelling off, and onCreate inflates the layout, fills in the message and wires the
 * button.
 */
package com.solrimex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrimex.iama.R;

/**
 * Non-cancelable dialog showing an upgrade message and a button that
 * opens the supplied upgrade URI.
 */
public class ForcedUpgradeDialog extends AlertDialog {

  private final String upgradeMessage;
  private final Uri    upgradeUri;

  public ForcedUpgradeDialog(Context context, String upgradeMessage, Uri upgradeUri) {
    super(context);
    this.upgradeMessage = upgradeMessage;
    this.upgradeUri = upgradeUri;
    // With cancelling off, neither the back key nor a touch outside closes the dialog, and nothing
    // in this class calls dismiss.
    setCancelable(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final View content = getLayoutInflater().inflate(R.layout.popup_upgrade, null);
    setContentView(content);

    TextView upgradeMessageView = (TextView) content.findViewById(R.id.message);
    upgradeMessageView.setText(upgradeMessage);

    Button storeButton = (Button) content.findViewById(R.id.store_btn);
    storeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(upgradeUri);
        // The button's own context starts the activity, and the dialog is left open behind it.
        v.getContext().startActivity(intent);
      }
    });

    // Maximize the size of this modal
    getWindow().setLayout(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT
    );
  }
}
