/*
 * A phrase practice screen that reuses PhrasePracticeView2, switching on three flags in the
 * constructor and reporting its own practice-mode enum value and mode name.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.XSServiceEnums;

public class PhrasePracticeView extends PhrasePracticeView2 {
    public PhrasePracticeView(Activity act) {
        super(act);
        likedMoveEnabled = true;
        augustRevision = true;
        groupPhrasesByLength = true;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.PHRASE_PRACTICE_20AUG;
    }

    @Override
    protected String getPlayModeName() {
        return "PhrasePractice20Aug";
    }
}
