/*
 * Shows the four figures as a titled hint card with one accent button. The class does not override
 * onChoice, so pressing that button only closes the popup.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;

/**
 * The four accuracy figures of a practice result, each out of 100.
 */
public class AnaResultPopup extends HintPopup {

    public AnaResultPopup(Context context, int pitchAccuracy, int beatAccuracy, int continuity, int completeness) {
        super(context);
        titleText.setText("练习分析");
        titleText.setVisibility(View.VISIBLE);
        // Each figure goes on its own line after its label; for example, 80, 75, 90 and 100 give
        // four lines.
        tipText.setText("音准 " + pitchAccuracy + "\n节奏 " + beatAccuracy + "\n连贯性 " + continuity + "\n完整性 " + completeness);
        addButton("确定", 0, true);
    }
}
