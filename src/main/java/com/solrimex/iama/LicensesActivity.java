/*
 * Builds the licence screen's one text view from three parts: an intro, the listed library files
 * one per line, then the licence text, with blank lines between them.
 */
package com.solrimex.iama;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Shows the licences of the libraries the app ships.
 */
public class LicensesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);

        String[] files = getResources().getStringArray(R.array.apache_license_files);
        TextView licenses = (TextView) findViewById(R.id.apache_license_files);
        // With an empty file array the two separators meet, leaving four line breaks between the
        // intro and the licence.
        licenses.setText(getString(R.string.apache_license_files_intro) + "\n\n"
                + TextUtils.join("\n", files) + "\n\n" + getString(R.string.apache_license_2));
    }
}
