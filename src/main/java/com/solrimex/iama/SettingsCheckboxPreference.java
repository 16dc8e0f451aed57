/*
 * A checkbox preference that also reads an info title and body from its XML attributes into fields
 * when it is inflated.
 */
package com.solrimex.iama;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class SettingsCheckboxPreference extends CheckBoxPreference {

    private String popupTitle;
    private String popupBody;

    public SettingsCheckboxPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        processAttrs(attrs);
    }

    public SettingsCheckboxPreference(Context context, AttributeSet attrs) {
        // Passes defStyle 0, so both constructors end in processAttrs.
        this(context, attrs, 0);
    }

    private void processAttrs(AttributeSet attrs) {
        TypedArray styledAttrs = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.SettingsCheckboxPreference, 0, 0);

        try {
            popupTitle = styledAttrs
                    .getString(R.styleable.SettingsCheckboxPreference_infoTitle);
            popupBody = styledAttrs
                    .getString(R.styleable.SettingsCheckboxPreference_infoBody);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws; it must not be
            // used after this.
            styledAttrs.recycle();
        }
    }

}
