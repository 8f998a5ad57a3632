/*
 * Click handler that only closes the owning practice view's message dialog.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class OwnerClickListener implements View.OnClickListener {

    final PracticeView owner;


    @Override
    public void onClick(View source) {
        owner.dismissMessageDialog();
    }

    OwnerClickListener(PracticeView owner) {
        this.owner = owner;
    }
}
