package com.solrimex.android;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solrimex.iama.R;

/**
 * Fragment to contain the popup 'info' dialogs seen throughout the pages and
 * frequently-asked-questions
 */
public class PrivacyInfoDialog extends DialogFragment {

  private static final String TAG = "PrivacyInfoDialog";

  private static final String ARG_TITLE = "ARG_title";
  private static final String ARG_BODY  = "ARG_body";

  private CharSequence title;
  private CharSequence body;

  /**
   * Construct the dialog fragment that will display the supplied information.
   *
   * @param title the dialog's title
   * @param body  the dialog's HTML body text
   * @return the fragment instance
   */
  public static PrivacyInfoDialog make(String title, String body) {
    final Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    args.putString(ARG_BODY, body);

    PrivacyInfoDialog popup = new PrivacyInfoDialog();
    popup.setArguments(args);
    return popup;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final String title = getArguments().getString(ARG_TITLE);
    final String body = getArguments().getString(ARG_BODY);

    Log.d(TAG, "constructor - title/body:");
    Log.d(TAG, title);
    Log.d(TAG, body);

    this.title = title;
    this.body = Html.fromHtml(body);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the popup_info layout shell.
    final View layout = inflater.inflate(R.layout.popup_info, container);

    // Apply the title text.
    TextView titleTextField = (TextView) layout.findViewById(R.id.image_title);
    titleTextField.setText(title);

    // Apply the body text to the layout.
    TextView commentTextField = (TextView) layout.findViewById(R.id.comment_text);
    commentTextField.setText(body);

    commentTextField.setLinksClickable(true);
    commentTextField.setMovementMethod(LinkMovementMethod.getInstance());

    View closeButton = layout.findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // Remove the title bar.
    this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


    return layout;
  }

}
