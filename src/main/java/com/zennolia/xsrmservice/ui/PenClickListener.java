package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * One listener for the pen dialog's buttons: a width button selects that pen width, a colour
 * button that colour (the owner's penViews/colorViews tell them apart).
 */
class PenClickListener implements View.OnClickListener {
    private final ScorePracticeView2 owner;

    PenClickListener(ScorePracticeView2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.penViews.contains(v)) {
            owner.selectPenWidth(v);
        } else if (owner.colorViews.contains(v)) {
            owner.selectPenColor(v);
        }
    }
}
