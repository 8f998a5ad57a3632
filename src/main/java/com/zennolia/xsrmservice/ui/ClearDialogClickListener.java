package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class ClearDialogClickListener implements View.OnClickListener {

    final ScorePlayView2 owner;
    final AlertDialog dialog;


    /**
     * Clicks while an accompaniment still downloads are ignored and leave the dialog open. Otherwise the
     * accompaniment row buttons are forgotten and the dialog closes.
     */
    @Override
    public void onClick(View source) {
        if (!owner.downloadIdle) {
            return;
        }

        owner.banzouButtons.clear();

        dialog.dismiss();
    }

    ClearDialogClickListener(ScorePlayView2 adapter, AlertDialog dialog) {
        owner = adapter;
        this.dialog = dialog;
    }
}
