/*
 * Ends a pulse started by ImageScaleListener; it acts only while the owner is still in phase 0,
 * which can change during the pulse.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.anim.FrameImage;

class ImageActionRunnable implements Runnable {
	final GameWorld owner;
	final FrameImage image;

	@Override
	public void run() {
		if(owner.phase != 0) return;

		// Clearing the finished sequence lets the next frame change start a new pulse.
		image.clearActions();
		FrameImage button = owner.buttons[1];
		// Regions are compared by reference, so only the second button showing the third region
		// extends the buttons.
		if(button == image && button.getRegion() == owner.buttonRegions[2]) {
			owner.extendButtons(0.6f);
		}
	}

	ImageActionRunnable(GameWorld owner, FrameImage image) {
		this.owner = owner;
		this.image = image;
	}
}
