/*
 * Handles the tempo popup for PracticeScreen2. Confirming rotates the icon with the up animation
 * and reloads the sound file, dismissing rotates it with the down animation, and both return true.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.holy.popupdialog.ChangeTempoSelectorPopup;

class TempoSelectorCallbacks implements ChangeTempoSelectorPopup.TempoSelectListener {
    final PracticeScreen2 practiceScreen;

    TempoSelectorCallbacks(PracticeScreen2 practiceScreen) {
        this.practiceScreen = practiceScreen;
    }

    @Override
    public boolean onTempoConfirm() {
        practiceScreen.rotateIcon.startAnimation(practiceScreen.rotateUpAnim);
        practiceScreen.reloadSoundFile();
        return true;
    }

    @Override
    public boolean onTempoDismiss() {
        practiceScreen.rotateIcon.startAnimation(practiceScreen.rotateDownAnim);
        return true;
    }
}
