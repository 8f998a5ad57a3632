/*
 * Forwards any click to owner.onViewPressed with the owner's fdButton, whichever view was actually
 * clicked.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class ProxyClickListener implements View.OnClickListener {
    final ScorePracticeView owner;

    ProxyClickListener(ScorePracticeView q)
    {
        owner = q;
    }

    @Override
    public void onClick(View view)
    {
        owner.onViewPressed(owner.fdButton);
    }
}
