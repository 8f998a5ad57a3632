/*
 * Click handler that asks its PracticeScreen2 to try lowering the tempo, passing the screen's own
 * decrease button rather than the tapped view.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final PracticeScreen2 screen;

    RetryClickListener(PracticeScreen2 practiceScreen) {
        this.screen = practiceScreen;
    }

    @Override
    public void onClick(View view) {
        PracticeView practiceScreen = this.screen;
        practiceScreen.tryDecreaseTempo(practiceScreen.decreaseButton);
    }
}
