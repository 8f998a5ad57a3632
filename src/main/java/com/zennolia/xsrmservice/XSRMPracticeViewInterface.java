package com.zennolia.xsrmservice;

import android.content.res.Configuration;

/**
 * What the app holds of a practice view made by an XSRMService factory: it hands the view its
 * delegate and title and forwards the activity's lifecycle to it.
 */
public interface XSRMPracticeViewInterface {
    void setResultDelegate(XSRMPracticeResultDelegate delegate);

    void setTitle(String title);

    void setNextAction(String action);

    void confirmMessage(String message);

    void exitPractice();

    void onPause();

    void onResume();

    void onDestroy();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);
}
