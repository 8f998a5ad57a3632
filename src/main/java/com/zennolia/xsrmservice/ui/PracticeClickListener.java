/*
 * Click handler that closes the owner's query dialog first and then loads the test case named by
 * the label given at construction.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class PracticeClickListener implements View.OnClickListener {

    final ScorePlayView2 owner;
    final String label;

    PracticeClickListener(ScorePlayView2 scorePlayView2, String str) {
        this.owner = scorePlayView2;
        this.label = str;
    }

    @Override
    public void onClick(View view) {
        this.owner.dismissQueryDialog();
        this.owner.loadTestCase(this.label);
    }
}
