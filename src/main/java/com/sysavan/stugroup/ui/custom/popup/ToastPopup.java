/*
 * A popup that shows a tip text over a given background and closes itself when an alpha animation
 * ends. Each constructor fills the tip view from the toast_popup layout, fades it from full
 * opacity to 0.8 and dismisses the popup in onAnimationEnd. The fade lasts 2500 ms in the first
 * constructor and the given time in the others, and the third also sets the text size.
 */
package com.sysavan.stugroup.ui.custom.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sysavan.stugroup.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * 动画提示
 */

public class ToastPopup extends BasePopupWindow {

    /**
     * The single text view that every constructor and setCon write to.
     */
    TextView t_tip;
    public ToastPopup(Context context, Drawable drawable, String tip){
        super(context);
        t_tip = findViewById(R.id.tip);
        t_tip.setText(tip);
        t_tip.setBackgroundDrawable(drawable);
        // The fade only reaches 0.8, so the tip stays mostly visible and the animation mainly
        // serves as the timer for dismiss.
        ObjectAnimator animator = ObjectAnimator.ofFloat(t_tip, "alpha", 1.0f, 0.8f);
        animator.setDuration(2500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public ToastPopup(Context context,int time, Drawable drawable, String tip){
        super(context);
        t_tip = findViewById(R.id.tip);
        t_tip.setText(tip);
        t_tip.setBackgroundDrawable(drawable);
        ObjectAnimator animator = ObjectAnimator.ofFloat(t_tip, "alpha", 1.0f, 0.8f);
        // The time is in milliseconds, so 1000 closes the popup about one second later; the
        // animation starts inside the constructor, so this timer runs from construction, not from
        // when the popup is shown.
        animator.setDuration(time);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public ToastPopup(Context context,int time, Drawable drawable, String tip,int textSize){
        super(context);
        t_tip = findViewById(R.id.tip);
        t_tip.setText(tip);
        // The size is in sp, so a value of 18 also scales with the user's font size setting.
        t_tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        t_tip.setBackgroundDrawable(drawable);
        ObjectAnimator animator = ObjectAnimator.ofFloat(t_tip, "alpha", 1.0f, 0.8f);
        animator.setDuration(time);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }
    /**
     * Replaces the text only; the dismiss timer already started by the constructor keeps running.
     */
    public void setCon(String tip){
        t_tip.setText(tip);
    }


    /**
     * The inflated layout must contain a view with the id tip, because every constructor reads it
     * with findViewById.
     */
    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.toast_popup);
    }
}
