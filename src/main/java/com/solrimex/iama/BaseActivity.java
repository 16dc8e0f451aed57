/*
 * Wraps each subclass's base context in CalligraphyContextWrapper so that the Calligraphy library
 * can apply custom fonts to inflated views.
 */
package com.solrimex.iama;

import android.app.Activity;
import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
}
