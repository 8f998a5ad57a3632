/*
 * Turns the controller's rotateIcon with rotateUpAnim when the tempo selector is confirmed and
 * with rotateDownAnim when it is dismissed, so the icon follows the selector; both handlers return
 * true.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.holy.popupdialog.ChangeTempoSelectorPopup;

class TempoSelectorCallback implements ChangeTempoSelectorPopup.TempoSelectListener {
    final PracticeFreePlayActivity controller;

    TempoSelectorCallback(PracticeFreePlayActivity controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTempoConfirm() {
        this.controller.rotateIcon.startAnimation(this.controller.rotateUpAnim);
        this.controller.tempoPopup3.a();

        return true;
    }

    @Override
    public boolean onTempoDismiss() {
        this.controller.rotateIcon.startAnimation(this.controller.rotateDownAnim);
        return true;
    }
}
