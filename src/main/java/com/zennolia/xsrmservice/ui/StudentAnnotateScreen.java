/*
 * Annotation practice on ScorePlaySvgUnison with voice and range selection turned off; it turns on
 * doodle rendering and writes doodles to a dle file when the score changes, the session ends or
 * practice is exited.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.XSServiceEnums;

/**
 * 标注练习
 */
public class StudentAnnotateScreen extends ScorePlaySvgUnison {

	public StudentAnnotateScreen(Activity activity) {
		super(activity);
		voiceSelectionEnabled = false;
		hasRangeSelection = false;
	}

	@Override
	public XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.STU_ANNOTATE_UNISON;
	}

	@Override
	protected String getPlayModeName() {
		return "StudentAnnotateUnison";
	}

	@Override
	protected void onSessionEnd() {
		saveAnnotations();
	}

	protected void saveAnnotations() {
		// Builds the path from an empty name and the dle extension.
		String filePath = buildFilePath("", "dle");
		scoreView.saveDoodles(filePath);
	}

	@Override
	protected void configureRenderOptions(AudioClip doodle) {
		doodle.mode = 0;
		doodle.maxSize = 2048;
		doodle.enabled = true;
		doodle.visible = true;
	}

	@Override
	protected void onScoreChanged(int startXs, int endXs) {
		saveAnnotations();
	}

	@Override
	public void exitPractice() {
		super.exitPractice();
		// Saves after the parent's exit handling has run.
		saveAnnotations();
	}
}
