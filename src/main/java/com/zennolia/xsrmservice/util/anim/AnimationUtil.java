package com.zennolia.xsrmservice.util.anim;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View animations the practice screens share.
 */
public class AnimationUtil {

    /**
     * Turns a view from one angle to another (degrees) over the given time; the view keeps the end angle.
     */
    public static void rotate(View view, long duration, float from, float to) {
        if (view == null)
            return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Slides a view down by distance px (direction 0) or back up to where it stands (direction 1).
     */
    public static void slide(View view, long duration, float distance, int direction) {
        if (view == null)
            return;
        float from = direction == 0 ? 0f : distance;
        float to = direction == 0 ? distance : 0f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(duration);
        animator.start();
    }
}
