/*
 * Short-lived tip popup. Each constructor sets the tip text and background, then fades tipView's
 * alpha from 1.0 to 0.8 and calls a() in onAnimationEnd, so the popup's display is tied to the
 * animation. The first constructor takes the duration and picks one of two drawables by
 * currentMode. The second takes the drawable and uses a fixed 3000 ms.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class SelectHandModeTipPopup extends BasePopupWindow {

    TextView tipView;

    @Override
    public View h() {
        return a(R.layout.select_hand_mode_popup);
    }

    /**
     * i is the fade duration in milliseconds and is unrelated to str. A currentMode of 0 selects
     * r_000000_r90_90; any other value selects r_ff844d_r90_90.
     */
    public SelectHandModeTipPopup(Context context, int i, String str, int currentMode) {
        super(context);
        this.tipView = (TextView) b(R.id.hands_mode_tip);
        this.tipView.setText(str);
        this.tipView.setBackground(context.getResources().getDrawable(currentMode == 0 ? R.drawable.r_000000_r90_90 : R.drawable.r_ff844d_r90_90));
        // setDuration returns the same animator, so duration is the ObjectAnimator itself.
        ObjectAnimator duration = ObjectAnimator.ofFloat(this.tipView, "alpha", new float[]{1.0f, 0.8f}).setDuration((long) i);
        duration.start();
        // Only onAnimationEnd does any work. Android also calls it after a cancel, so a() runs in
        // that case too.
        duration.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                a();
            }
        });
    }

    public SelectHandModeTipPopup(Context context, String str, Drawable drawable) {
        super(context);
        this.tipView = (TextView) b(R.id.hands_mode_tip);
        this.tipView.setText(str);
        this.tipView.setBackground(drawable);
        // Same fade as the other constructor, but fixed at 3000 ms with a background supplied by
        // the caller.
        ObjectAnimator duration = ObjectAnimator.ofFloat(this.tipView, "alpha", new float[]{1.0f, 0.8f}).setDuration(3000);
        duration.start();
        duration.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                SelectHandModeTipPopup.this.a();
            }
        });
    }
}
