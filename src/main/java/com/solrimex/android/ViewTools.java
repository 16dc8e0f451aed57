/*
 * Walks a view tree depth first, calling one callback on each view before any of its children.
 */
package com.solrimex.android;

import android.view.View;
import android.view.ViewGroup;

public class ViewTools {

    public interface Mutate {
        void apply(View view);
    }

    /**
     * Applies mutate to view and to every view below it.
     */
    public static void walkViews(View view, Mutate mutate) {
        mutate.apply(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The child count is read again on each pass, so a callback that adds or removes
            // children changes what is visited.
            for (int i = 0; i < group.getChildCount(); i++) {
                walkViews(group.getChildAt(i), mutate);
            }
        }
    }
}
