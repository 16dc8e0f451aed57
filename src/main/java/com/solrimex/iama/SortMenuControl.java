/*
 * A RadioGroup with no added behavior, giving the constructors used from code and from XML
 * layouts.
 */
package com.solrimex.iama;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SortMenuControl extends RadioGroup {

    public SortMenuControl(Context context) {
        super(context);
    }

    public SortMenuControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
