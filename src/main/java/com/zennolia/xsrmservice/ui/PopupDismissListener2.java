/*
 * Popup dismissal handler for the second score practice screen. When a guide helper exists, it
 * rotates the help icon, if present, from 180 back to 0 degrees over 500 ms and then hides the
 * guide.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;

class PopupDismissListener2 extends BasePopupWindow.e {
    final ScorePracticeView2 owner;

    PopupDismissListener2(ScorePracticeView2 owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        if (this.owner.guideHelper != null) {
            if (this.owner.helpIcon != null) {
                AnimationUtil.rotate(this.owner.helpIcon, 500L, 180.0f, 0.0f);
            }
            this.owner.guideHelper.hide();
        }
    }
}
