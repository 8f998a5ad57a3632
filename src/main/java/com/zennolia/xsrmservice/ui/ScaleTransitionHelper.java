/*
 * Scales a RelativeLayout in and out over 250 ms around a pivot centered horizontally and on its
 * top or bottom edge, and sets it to GONE once the shrink ends. The layout field must be assigned
 * before either animation starts or hide or reset runs, because the listeners and those methods
 * use it directly. isShowing reads the layout's visibility, not the animation state.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.holy.popupdialog.SelectionBasePopup;

public class ScaleTransitionHelper {

    /**
     * Holds the flag last given to initAnimations, which picks the pivot edge; it is not the
     * layout's visibility.
     */
    public boolean visible = true;
    public SelectionBasePopup popup;
    public Animation showAnimation;
    public Animation hideAnimation;
    public RelativeLayout layout;


    public ScaleTransitionHelper(boolean visible){
        initAnimations(visible);

    }


    private void initAnimations(boolean visible){
        // true pivots on the top edge, so the layout grows downward and shrinks upward; false
        // pivots on the bottom edge.
        float pivotY = visible ? 0f : 1f;
        // 缩放动画
        showAnimation =  new ScaleAnimation(0.01f, 1f,0.01f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, pivotY);
        showAnimation.setDuration(250);
        // Fill-before applies the 0.01 scale from the first frame so the content doesn't flash at
        // full size; fill-after keeps full size afterwards.
        showAnimation.setFillBefore(true);
        showAnimation.setFillAfter(true);

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible and raised as the grow begins, so a layout that hide left GONE
                // appears again.
                layout.setVisibility(View.VISIBLE);
                layout.bringToFront();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hideAnimation = new ScaleAnimation(1f, 0.01f, 1f, 0.01f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, pivotY);
        hideAnimation.setDuration(250);
        hideAnimation.setFillBefore(false);
        // Fill-after holds the shrunk state until the end listener hides the layout, so it doesn't
        // jump back to full size first.
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the filled animation drops the kept 0.01 scale; alpha goes back to 1
                // for the next show.
                layout.clearAnimation();
                layout.invalidate();
                layout.setVisibility(View.GONE);
                layout.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.visible = visible;
    }


    /**
     * Plays the shrink animation; the layout is hidden when it ends.
     */
    public void hide(){
        layout.startAnimation(hideAnimation);
    }


    public void setShowBelow(boolean visible){
        // New animations and listeners are built only when the edge changes.
        if(this.visible!=visible) initAnimations(visible);
    }


    public boolean isShowing(){
        return layout!=null&&layout.getVisibility()==View.VISIBLE;
    }


    public void reset(){
        // Restores the layout at full size and opacity at once, without playing the grow.
        layout.clearAnimation();
        layout.invalidate();
        layout.setVisibility(View.VISIBLE);
        layout.setAlpha(1f);
    }

}
