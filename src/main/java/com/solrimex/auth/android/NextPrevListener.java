/*
 * Moves focus between the fields of a form on the keyboard's NEXT and PREVIOUS actions and hands
 * every other action to an optional inner listener.
 */
package com.solrimex.auth.android;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * A helper class for use as an OnEditorActionListener option for a form, allowing "next" and
 * "prev" keys to navigate within the views on the corresponding form.
 */
public class NextPrevListener implements TextView.OnEditorActionListener {
    /**
     * Either neighbor may be null, which means there is nowhere to move in that direction.
     */
    private TextView previous, next;
    private TextView.OnEditorActionListener deferTo;

    public NextPrevListener(TextView previous, TextView next) {
        this(previous, next, null);
    }

    public NextPrevListener(TextView previous, TextView next, TextView.OnEditorActionListener deferTo) {
        this.previous = previous;
        this.next = next;
        this.deferTo = deferTo;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        switch (actionId) {
            // NEXT or PREVIOUS with no neighbor returns false without asking deferTo, so the
            // keyboard applies its default handling; for example, a last field with no next view
            // ignores NEXT here.
            case EditorInfo.IME_ACTION_NEXT:
                if (next != null) {
                    textView.clearFocus();
                    next.requestFocus();
                    handled = true;
                }
                break;
            case EditorInfo.IME_ACTION_PREVIOUS:
                if (previous != null) {
                    textView.clearFocus();
                    previous.requestFocus();
                    handled = true;
                }
                break;
            // With no inner listener, every other action is reported as unhandled.
            default:
                if (deferTo != null) {
                    handled = deferTo.onEditorAction(textView, actionId, keyEvent);
                }
        }
        return handled;
    }
}
