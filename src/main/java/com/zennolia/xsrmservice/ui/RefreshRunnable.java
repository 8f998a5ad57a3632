/*
 * Runnable that holds a PracticeView and calls its onFirstOnlineTick each time it runs.
 */
package com.zennolia.xsrmservice.ui;

/**
 * 执行时调用 {@link PracticeView#refresh()}。
 */
class RefreshRunnable implements Runnable {
    final PracticeView practiceView;

    RefreshRunnable(PracticeView pv) {
        this.practiceView = pv;
    }

    @Override
    public void run() {
        this.practiceView.onFirstOnlineTick();
    }
}
