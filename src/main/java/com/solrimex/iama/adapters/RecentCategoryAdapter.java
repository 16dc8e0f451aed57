/*
 * A CategoryAdapter for the recent-categories list that adds nothing beyond its parent's
 * constructor.
 */
package com.solrimex.iama.adapters;

import android.content.Context;

import com.solrimex.requests.models.IAMACategory;

import java.util.List;

public class RecentCategoryAdapter extends CategoryAdapter {
    public RecentCategoryAdapter(Context context, int resource, List<IAMACategory> objects) {
        super(context, resource, objects);
    }
}
