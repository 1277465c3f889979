package com.fenvevo.merchant.ui.animations;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Page changes of a ViewAnimator that slide the pages sideways.
 */
public final class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT
    }

    private static final long DURATION_MS = 300;

    private AnimationFactory() {
    }

    /** Shows the next page (wrapping round), the old one leaving in the given direction. */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
        float sign = direction == FlipDirection.LEFT_RIGHT ? 1f : -1f;
        viewAnimator.setInAnimation(slide(-sign, 0f));
        viewAnimator.setOutAnimation(slide(0f, sign));
        viewAnimator.showNext();
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(DURATION_MS);
        return animation;
    }
}
