/*
 * A MergeAdapter with a helper that adds a TextView holding the given header string.
 */
package com.solrimex.iama.adapters;

import android.content.Context;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

public class NavDrawerAdapter extends MergeAdapter {

	public void addHeader(String s, Context context) {
		TextView tv = new TextView(context);
		tv.setText(s);
		addView(tv);
	}

}
