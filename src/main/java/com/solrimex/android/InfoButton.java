/*
 * An image button that carries a popup title and HTML body, read from the InfoButton XML
 * attributes or set through the setters, and shows them in a PrivacyInfoDialog when showInfoDialog
 * is called. It sets no click listener itself, so a host such as PagingInfoFragment wires clicks
 * to showInfoDialog.
 */
package com.solrimex.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.solrimex.iama.R;

public class InfoButton extends ImageButton {

  private String popupTitle;
  private String popupBody;

  public InfoButton(Context context) {
    super(context);
  }

  public InfoButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    processAttrs(attrs);
  }

  public InfoButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    processAttrs(attrs);
  }

  public void setPopupTitle(String title) {
    popupTitle = title;
  }

  public void setPopupBody(String body) {
    popupBody = body;
  }

  private void processAttrs(AttributeSet attrs) {
    // The TypedArray must be recycled, hence the finally; an attribute missing from the XML leaves
    // its field null.
    TypedArray styledAttrs = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.InfoButton, 0, 0);
    try {
      popupTitle = styledAttrs.getString(R.styleable.InfoButton_popupTitle);
      popupBody = styledAttrs.getString(R.styleable.InfoButton_popupBody);
    } finally {
      styledAttrs.recycle();
    }
  }

  public void showInfoDialog(Activity activity) {
    PrivacyInfoDialog.make(popupTitle, popupBody).show(activity.getFragmentManager(), "info_dialog");
  }
}
