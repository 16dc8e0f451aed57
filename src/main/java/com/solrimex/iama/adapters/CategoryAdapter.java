/*
 * Adapts a list of IAMACategory items into rows showing each category's title and small icon. Rows
 * are reused through a view holder stored as the view's tag.
 */
package com.solrimex.iama.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.iama.ImageHelper;
import com.solrimex.iama.R;
import com.solrimex.requests.models.IAMACategory;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<IAMACategory> {
    private static final String TAG = "CategoryAdapter";

    private int layoutId;

    public CategoryAdapter(Context context, int layoutId,
            List<IAMACategory> categories) {
        super(context, layoutId, categories);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A recycled row is reused only when it is a TextView. A null or other convertView leads
        // to inflating layoutId and attaching a new ViewHolder as its tag.
        if (convertView != null && convertView instanceof TextView) {
            Log.v(TAG, "convertView is valid; reusing View");
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            Log.v(TAG, "convertView invalid; inflating new View");
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        IAMACategory item = getItem(position);
        holder.text.setText(item.getTitle());

        // Set the icon
        ImageHelper imageHelper = ImageHelper.getInstance(getContext());
        // ImageHelper maps the item's image name to a small drawable resource id, which is then
        // set on the icon.
        int resourceId = imageHelper.getImageIdSmall(item.getImage());
        holder.image.setImageResource(resourceId);
        return view;
    }

    /**
     * Caches the android.R.id.text1 title view and the category_icon image, so binding a row skips
     * repeated findViewById lookups.
     */
    private static class ViewHolder {

        TextView text;
        ImageView image;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(android.R.id.text1);
            image = (ImageView) view.findViewById(R.id.category_icon);
        }
    }
}
