package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.XSServiceEnums;

/**
 * 瀑布流识谱练习视图。
 *
 * <p>继承 {@link KeyboardWaterfallView}。
 */
public class WaterfallNoteLearningView extends KeyboardWaterfallView {

    public WaterfallNoteLearningView(Activity activity) {
        super(activity);
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.NOTE_LEARNING_WATERFALL;
    }

    @Override
    protected String getPlayModeName() {
        return "WaterfallNoteLearningView";
    }

    @Override
    protected void updateTempo(double lowest, double bpmRawLimit, double bpm, double bg) {
        // The parent updates tempo first; topInset is then set to mode 1 so that this mode's
        // setting is the one that stays.
        super.updateTempo(lowest, bpmRawLimit, bpm, bg);
        topInset.setMode(1);
    }
}
