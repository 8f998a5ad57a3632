/*
 * Announces a new best score in a titled hint card with two buttons. A press hands 0 or 1 to the
 * listener, and then the base closes the popup.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;

/**
 * A new best score: again reports 0, the report button 1.
 */
public class BreakMaxScorePopup extends HintPopup {

    public interface BreakMaxScoreListener {
        void onSelect(int index);
    }

    private final BreakMaxScoreListener listener;

    public BreakMaxScorePopup(Context context, int level, int maxScore, String hint, BreakMaxScoreListener listener) {
        super(context);
        this.listener = listener;
        titleText.setText("新纪录 " + maxScore + "分");
        titleText.setVisibility(View.VISIBLE);
        tipText.setText(hint);
        // Again is added first and report second, and they split the row width equally.
        addButton("再练一遍", 0, false);
        addButton("查看报告", 1, true);
    }

    @Override
    protected void onChoice(int choice) {
        // The listener is called without a null check, so it must be set whenever a button can be
        // pressed.
        listener.onSelect(choice);
    }
}
