/*
 * Dismisses the dialog it is attached to when a volume key is pressed, without consuming the key.
 */
package com.zennolia.xsrmservice.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissOnVolumeKeyListener implements DialogInterface.OnKeyListener {
    DismissOnVolumeKeyListener(final ScorePlayView dialogHost) {
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int code, KeyEvent keyEvent) {
        // 24 and 25 are Android's volume-up and volume-down key codes.
        if (code == 25 || code == 24) {
            dialogInterface.dismiss();
        }
        return false;
    }
}
