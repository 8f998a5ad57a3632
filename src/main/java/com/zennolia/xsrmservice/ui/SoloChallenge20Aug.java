/*
 * Solo challenge variant that turns on SoloChallengeView's Aug version and Aug layout switches and
 * reports its own practice mode and mode name. Everything else is inherited.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.XSServiceEnums;

public class SoloChallenge20Aug extends SoloChallengeView {

    public SoloChallenge20Aug(Activity activity) {
        super(activity);

        useAugVersion = true;
        useAugLayout = true;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SOLO_CHALLENGE_20AUG;
    }

    @Override
    protected String getPlayModeName() {
        return "SoloChallenge20Aug";
    }

}
