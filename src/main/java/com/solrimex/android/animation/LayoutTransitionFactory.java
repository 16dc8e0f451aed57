/*
 * Builds a LayoutTransition with zero start delays on all four transition types and no appearing
 * or disappearing animator.
 */
package com.solrimex.android.animation;

import android.animation.LayoutTransition;
import android.content.Context;

public class LayoutTransitionFactory {

    public static LayoutTransition createSlidingLayoutTransition(Context context) {

        final LayoutTransition result = new LayoutTransition();
        result.setStartDelay(LayoutTransition.APPEARING, 0);
        result.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        result.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        result.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        // With null animators, added and removed children show or vanish at once, while their
        // siblings still animate into their new positions.
        result.setAnimator(LayoutTransition.APPEARING, null);
        result.setAnimator(LayoutTransition.DISAPPEARING, null);

        return result;
    }
}
