/*
 * Inflates one page of the paged info screens from a layout id passed in the arguments bundle,
 * then wires its controls. The close button finishes the host activity, each InfoButton in the
 * view tree opens its popup, and two optional text views get HTML copy with a URL filled in. Build
 * the fragment with create, because onCreateView reads the layout id from the arguments it sets.
 */
package com.solrimex.android;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrimex.iama.R;

/**
 * A simple fragment to display a simple paged info screen.
 */
public class PagingInfoFragment extends Fragment {

  private static final String ARG_LAYOUT_ID = "layout_id";

  public static PagingInfoFragment create(int layoutId) {
    PagingInfoFragment frag = new PagingInfoFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_LAYOUT_ID, layoutId);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    int layoutId = getArguments().getInt(ARG_LAYOUT_ID);

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    ViewGroup root = (ViewGroup) inflater.inflate(layoutId, container, false);

    // Apply a close button handler
    View closeButton = root.findViewById(R.id.close_button);
    // Every page layout needs a close_button view, or findViewById returns null and this call
    // throws.
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached, so a late click does nothing.
        if (activity != null) {
          activity.finish();
        }
      }
    });

    // Apply click handlers to every "info" button that might be in the
    // view.
    final View.OnClickListener infoButtonListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((InfoButton) v).showInfoDialog(getActivity());
      }
    };
    // The shared listener goes only on InfoButton views, so the cast in its onClick cannot fail.
    ViewTools.walkViews(root, new ViewTools.Mutate() {
      @Override
      public void apply(View v) {
        if (v instanceof InfoButton) {
          v.setOnClickListener(infoButtonListener);
        }
      }
    });

    // Handle URLification for the full-copy paragraph, if it is present
    // on the screen.
    TextView fullPrivacyTv = (TextView) root.findViewById(R.id.full_privacy_popup);
    if (fullPrivacyTv != null) {
      applyFormattedUrlToTextView(fullPrivacyTv, R.string.body_privacyfull, R.string.privacy_url);
    }

    TextView viewReddiquette10Tv = (TextView) root.findViewById(R.id.view_reddiquette10);
    if (viewReddiquette10Tv != null) {
      applyFormattedUrlToTextView(viewReddiquette10Tv, R.string.body_reddiquette10, R.string.reddiquette_url);
    }

    return root;
  }

  private void applyFormattedUrlToTextView(TextView tv, int htmlStringId, int urlId) {
    tv.setLinksClickable(true);
    tv.setMovementMethod(LinkMovementMethod.getInstance());

    final String url = getString(urlId);
    // The styled resource text is turned back into HTML so its markup survives, the URL string is
    // formatted into it, and fromHtml makes spans that the LinkMovementMethod set above lets the
    // user click.
    final String html = String.format(Html.toHtml(new SpannedString(getText(htmlStringId))), url);
    Spanned span = Html.fromHtml(html);
    tv.setText(span);
  }
}
