/*
 * On popup dismissal, removes the free-play controller's increase and decrease buttons from its
 * iconStateMap, reading both through the PracticeView type the controller is assigned to.
 */
package com.zennolia.xsrmservice.ui;

import android.widget.ImageView;

import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

class PopupDismissListener extends BasePopupWindow.e {
    final PracticeFreePlayActivity controller;

    @Override
    public void onDismiss() {
        PracticeView practice1 = this.controller;
        ImageView increase = practice1.increaseButton;
        practice1.iconStateMap.remove(increase);
        PracticeView practice2 = this.controller;
        ImageView decrease = practice2.decreaseButton;
        practice2.iconStateMap.remove(decrease);
    }

    PopupDismissListener(PracticeFreePlayActivity controller) {
        super();
        this.controller = controller;
    }
}
