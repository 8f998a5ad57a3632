package com.zennolia.xsrmservice.ui;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final String label;
    final ScorePlayView panel;

    ItemClickListener(ScorePlayView host, String str) {
        this.panel = host;
        this.label = str;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the chosen test case is loaded on the same host.
        this.panel.dismissQueryDialog();
        panel.loadTestCase(label);
    }
}
