package com.zennolia.xsrmservice.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ScoreViewerPage activity;

    BackClickListener(ScoreViewerPage scoreViewerActivity) {
        activity = scoreViewerActivity;
    }


    @Override
    public void onClick(View view) {
        // Popups close and the icon flashes before onBackPressed, which may close the page.
        activity.dismissPopups();
        activity.flashIcon(view);
        activity.onBackPressed();
    }
}
