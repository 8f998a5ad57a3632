/*
 * On each frame change, plays a short pulse on the image: it scales to 0.6 over 0.1 seconds, back
 * to 1.0 over 0.1 seconds, and then runs a PulseEndAction for the same renderer and image.
 */
package com.zennolia.xsrmservice.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zennolia.xsrmservice.anim.FrameImage;

class PulseAnimationListener implements FrameImage.FrameListener {
	final RhythmRenderer owner;
	@Override
	public void onChanged(Image image) {
		RhythmRenderer pulseAnimationListener = owner;
		RhythmRenderer rhythmRenderer2 = pulseAnimationListener;
		// The cast requires every image reported here to be a FrameImage.
		FrameImage frameImage = (FrameImage)image;
		ScaleToAction scaleUpAction = Actions.scaleTo(0.6f, 0.6f, 0.1f);
		ScaleToAction scaleDownAction = Actions.scaleTo(1.0f, 1.0f, 0.1f);
		Runnable cleanupAction = new PulseEndAction(rhythmRenderer2, frameImage);
		SequenceAction animSequence = Actions.sequence(scaleUpAction, scaleDownAction, Actions.run(cleanupAction));
		image.setOrigin(1);
		image.addAction(animSequence);
	}

	PulseAnimationListener(RhythmRenderer rhythmRenderer) {
		this.owner = rhythmRenderer;
	}
}
