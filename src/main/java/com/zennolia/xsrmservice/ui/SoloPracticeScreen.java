/*
 * Solo practice panel that turns on missed-note replay, range selection and hand splitting, and
 * reports the SOLO_PRACTICE_20AUG mode and the name "SoloPractice20Aug".
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.XSServiceEnums;

/**
 * 独奏练习面板（PlayMode.SOLO_PRACTICE_20AUG），三个开关均为 {@code true}。
 */
public class SoloPracticeScreen extends SoloPracticePanel {

    public SoloPracticeScreen(Activity activity) {
        super(activity);
        // These flags are set only after super(activity) returns, so code running inside the
        // parent constructor still sees their earlier values.
        this.missedNoteReplayEnabled = true;
        this.rangeSelectEnabled = true;
        this.handSplitEnabled = true;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SOLO_PRACTICE_20AUG;
    }

    @Override
    protected String getPlayModeName() {
        return "SoloPractice20Aug";
    }
}
