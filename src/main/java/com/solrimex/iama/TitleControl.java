package com.solrimex.iama;

/**
 * TitleControl is used to allow control of the Activity's Actionbar
 * from any Fragments.
 */
public interface TitleControl {

    /**
     * Temporarily sets the Actionbar's title and enables or disables the up button.
     */
    void temporarilyChangeActionBarSettings(CharSequence title, boolean enableBackButton);
}
