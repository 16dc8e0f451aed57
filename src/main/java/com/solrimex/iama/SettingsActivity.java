/*
 * Opens the settings screen and fills its whole content area with the settings fragment.
 */
package com.solrimex.iama;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the user's settings.
 */
public class SettingsActivity extends BaseActivity {

    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // earlier fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SettingsFragment.newInstance())
                    .commit();
        }
    }
}
