/*
 * Click handler that closes the play view's popups, then shows a strong hint with a fixed title
 * and message and the level argument 2.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class DiscardSaveClickListener implements View.OnClickListener {
    final ScorePlayView2 scorePlayView;

    DiscardSaveClickListener(ScorePlayView2 scorePlayView) {
        this.scorePlayView = scorePlayView;
    }

    @Override
    public void onClick(View view) {
        scorePlayView.dismissPopups();
        scorePlayView.showStrongHint("\u653E\u5F03\u4FDD\u5B58", "\u4FDD\u5B58\u5DF2\u653E\u5F03\uFF0C\u53EF\u4F7F\u7528\u5176\u4ED6\u540D\u5B57\u6765\u4FDD\u5B58\u5F53\u524D\u7B14\u8BB0", 2);
    }
}
