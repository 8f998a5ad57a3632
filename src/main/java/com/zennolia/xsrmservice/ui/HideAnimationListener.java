/*
 * When a hide animation ends, this listener makes the wrong-answer indicator of its
 * NoteLearningSingle invisible, clears all keyboard highlights by passing nulls, and sets answered
 * back to false. Animation start and repeat events are ignored.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * 隐藏动画结束回调：隐藏提示框并清除高亮状态。
 */
class HideAnimationListener implements Animation.AnimationListener {
    final NoteLearningSingle learning;

    HideAnimationListener(NoteLearningSingle w) {
        this.learning = w;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 动画结束后隐藏提示框
        this.learning.wrongIndicator.setVisibility(View.INVISIBLE);
        // 清除高亮
        this.learning.keyboardView.setHighlightedKeys(null, null);
        this.learning.answered = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
