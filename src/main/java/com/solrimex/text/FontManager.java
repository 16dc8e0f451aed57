/*
 * Loads the Fonts typefaces from app assets on first request and keeps them in a static map so
 * later calls reuse the same Typeface. initialize must run before any lookup; until then
 * getTypeface logs and returns null. Both setViewTypeface overloads then only log, leaving the
 * view unchanged. All state is static, so the single enum constant carries none.
 */
package com.solrimex.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.EnumMap;

/**
 * A convenience class to manage and cache the typefaces loaded from assets.
 */
public enum FontManager {
    INSTANCE;

    private static final String TAG = "FontManager";

    /**
     * Filled lazily by getTypeface, keyed by font; static and unsynchronized.
     */
    private static EnumMap<Fonts, Typeface> typefaceCache = new EnumMap<Fonts, Typeface>(Fonts.class);
    /**
     * Stays null until initialize runs, which getTypeface uses as its readiness check.
     */
    private static AssetManager assetManager;

    public static void initialize(Context context) {
        // The application context's assets are stored rather than the caller's context, so this
        // static field does not hold on to an activity.
        assetManager = context.getApplicationContext().getAssets();
    }

    public static void setViewTypeface(TextView textView, Fonts fontEnum) {
        Typeface font = FontManager.getTypeface(fontEnum);
        if (font == null) {
            Log.e(TAG, "Could not set typeface on textView!");
        } else {
            textView.getPaint().setSubpixelText(true);
            textView.setTypeface(font);
        }
    }

    /**
     * style goes to TextView.setTypeface alongside the face, for example Typeface.BOLD.
     */
    public static void setViewTypeface(TextView textView, Fonts fontEnum, int style) {
        Typeface font = FontManager.getTypeface(fontEnum);
        if (font == null) {
            Log.e(TAG, "Could not set typeface on textView!");
        } else {
            textView.getPaint().setSubpixelText(true);
            textView.setTypeface(font, style);
        }
    }

    public static Typeface getTypeface(Fonts fontEnum) {
        if (assetManager == null) {
            Log.e(TAG, "Cannot get a typeface before fonts have been initialized!");
            return null;
        }

        Typeface font;
        // Only faces that loaded are cached, so a null result is not remembered and loading is
        // retried on the next call.
        if (typefaceCache.containsKey(fontEnum)) {
            font = typefaceCache.get(fontEnum);
        } else {
            font = Typeface.createFromAsset(assetManager, fontEnum.fontPath);
            if (font == null) {
                Log.e(TAG, "Could not find typeface " + fontEnum.fontPath + "!");
            } else {
                typefaceCache.put(fontEnum, font);
            }
        }
        return font;
    }

    public enum Fonts {
        THIN("fonts/Adobe - VAGRoundedStd-Thin.otf"),
        LIGHT("fonts/Adobe - VAGRoundedStd-Light.otf"),
        BLACK("fonts/Adobe - VAGRoundedStd-Black.otf"),
        BOLD("fonts/Adobe - VAGRoundedStd-Bold.otf");

        /**
         * Asset-relative path handed to Typeface.createFromAsset.
         */
        private final String fontPath;

        Fonts(String fontPath) {
            this.fontPath = fontPath;
        }

        @SuppressWarnings("unused")
        private Typeface getTypeface(AssetManager assets) {
            if (assets == null) {
                Log.e(TAG, "Cannot get a typeface before fonts have been initialized!");
                return null;
            }

            Typeface font = Typeface.createFromAsset(assets, fontPath);
            if (font == null) {
                Log.e(TAG, "Could not find typeface " + fontPath + "!");
            }
            return font;
        }
    }
}
