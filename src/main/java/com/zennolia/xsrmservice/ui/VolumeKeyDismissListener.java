/*
 * Dialog key listener that dismisses the dialog on either volume key and returns false, so the key
 * event is never reported as consumed.
 */
package com.zennolia.xsrmservice.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class VolumeKeyDismissListener implements DialogInterface.OnKeyListener {

    VolumeKeyDismissListener(ScorePlayView2 adp) {
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
        // KEYCODE_VOLUME_DOWN or KEYCODE_VOLUME_UP
        if (i == 25 || i == 24) {
            dialog.dismiss();
        }
        return false;
    }
}
