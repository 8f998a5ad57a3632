/*
 * Forwards every click on a view to its owner's onActionClick, keeping that owner for its
 * lifetime.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class ViewClickForwarder implements View.OnClickListener {
    final ScorePracticeView owner;

    ViewClickForwarder(ScorePracticeView view) {
        this.owner = view;
    }

    @Override
    public void onClick(View view) {
        owner.onActionClick(view);
    }
}
