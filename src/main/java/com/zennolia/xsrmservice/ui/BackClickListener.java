package com.zennolia.xsrmservice.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ScoreViewerPage activity;

    BackClickListener(ScoreViewerPage scoreViewerActivity) {
        activity = scoreViewerActivity;
    }


    @Override
    public void onClick(View view) {
        // Cleanup and hiding the keyboard run before onBackPressed, which may close the page.
        activity.cleanUp();
        activity.hideKeyboard(view);
        activity.onBackPressed();
    }
}
