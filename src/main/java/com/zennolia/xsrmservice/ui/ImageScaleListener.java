/*
 * Pulses a FrameImage whenever its frame changes during phase 0: it shrinks to 0.6 scale and
 * returns to full size over 0.2 s in total, then runs ImageActionRunnable to finish up.
 */
package com.zennolia.xsrmservice.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.zennolia.xsrmservice.anim.FrameImage;

class ImageScaleListener implements FrameImage.FrameListener {
	final GameWorld owner;

	@Override
	public void onChanged(Image actor) {
		FrameImage frameImage = (FrameImage)actor;
		// Images that still have actions are skipped, so pulses don't stack; the runnable clears
		// them at the end.
		if(frameImage.hasActions()||owner.phase != 0) return;
		
		SequenceAction action = Actions.sequence(
				Actions.scaleTo(0.6f, 0.6f, 0.1f),
				Actions.scaleTo(1f, 1f, 0.1f),
				Actions.run(new ImageActionRunnable(owner, frameImage)));

		actor.setOrigin(Align.center);
		actor.addAction(action);
	}

	ImageScaleListener(GameWorld owner) {
		this.owner = owner;
	}
}
