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
    protected void addScrollView(double lowest, double bpmRawLimit, double bpm, double bg) {
        // The parent builds the renderer first; its layout is then set to mode 1 so that this
        // mode's setting is the one that stays.
        super.addScrollView(lowest, bpmRawLimit, bpm, bg);
        renderer.setLayoutMode(1);
    }
}
