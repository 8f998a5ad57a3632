/*
 * Forwards every click on its view to the page's onHandModeClicked; the clicked view itself is
 * never read.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final ScorePracticeView page;

    ForwardClickListener(ScorePracticeView page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        this.page.onHandModeClicked();
    }
}
