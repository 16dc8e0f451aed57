/*
 * The same vote control, inflated from the horizontal layout through the three-argument
 * constructor.
 */
package com.solrimex.iama;

import android.content.Context;
import android.util.AttributeSet;

public class VoteControlHorizontal extends VoteControl {

    public VoteControlHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.vote_control_horizontal);
    }

}
