/*
 * Dismiss listener for a tempo popup: when the popup closes, it drops the owner's increase and
 * decrease buttons from the owner's iconStateMap.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

class PopupViewCleanupListener extends BasePopupWindow.DismissListener {

    final PracticeScreen2 owner;

    @Override
    public void onDismiss() {
        owner.iconStateMap.remove(this.owner.increaseButton);
        owner.iconStateMap.remove(this.owner.decreaseButton);
    }

    PopupViewCleanupListener(PracticeScreen2 practiceScreen2) {
        super();
        this.owner = practiceScreen2;
    }
}
