/*
 * Runs at the end of a pulse: it clears the image's actions and then, only when the image is
 * buttonImages[1] showing buttonRegions[2], scrolls the renderer's buttons down by 0.6.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.anim.FrameImage;

class PulseEndAction implements Runnable {
	final RhythmRenderer animator;
	final FrameImage target;
	@Override
	public void run() {
		RhythmRenderer rhythmRenderer = animator;
		FrameImage frameImage = target;
		frameImage.clearActions();
		if (rhythmRenderer.buttonImages[1] == frameImage && rhythmRenderer.buttonImages[1].getRegion() == rhythmRenderer.buttonRegions[2])
			rhythmRenderer.scrollButtonsDown((float)0.6);
	}
	PulseEndAction(RhythmRenderer rhythmRenderer, FrameImage frameImage) {
		this.animator = rhythmRenderer;
		this.target = frameImage;
	}
}
