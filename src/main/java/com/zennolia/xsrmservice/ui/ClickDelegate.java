/*
 * Click listener that sends every click to PracticeView.tryIncreaseTempo, always passing that
 * view's increaseButton rather than the view that was clicked.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * 点击时以 {@code increaseButton} 调用 {@link PracticeView#tryIncreaseTempo}。
 */
class ClickDelegate implements View.OnClickListener {
    final PracticeView practiceView;

    ClickDelegate(PracticeView practiceView) {
        this.practiceView = practiceView;
    }

    @Override
    public void onClick(View view) {
        this.practiceView.tryIncreaseTempo(this.practiceView.increaseButton);
    }
}
