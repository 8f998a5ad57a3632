package com.zennolia.xsrmservice.sprite;

import android.view.SoundEffectConstants;
import android.view.View;

/**
 * The feedback a control gives when it is clicked: the system click sound of its view.
 */
public class ClickFeedback {
    private final View view;

    public ClickFeedback(View view) {
        this.view = view;
    }

    public void play() {
        view.playSoundEffect(SoundEffectConstants.CLICK);
    }
}
