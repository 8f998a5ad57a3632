package com.zennolia.xsrmservice.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.anim.Track;
import com.zennolia.xsrmservice.render.DisplayConfig;

/**
 * Creates the renderer images for each button view that exists and stores each image in
 * frameImages under its view. A null button simply gets no image.
 */
class ViewCreateRunnable implements Runnable {
	final WaterfallCommonView_gdx view;

	@Override
	public void run() {
		FrameImage fbl = null;
		FrameImage fbr = null;
		FrameImage fbh = null;
		FrameImage fbs = null;
		FrameImage fbf = null;
		if (view.decreaseButton != null) {
			fbl = view.renderer.findElement(view.decreaseButton, 0);
			view.frameImages.put(view.decreaseButton, fbl);
		}
		if (view.increaseButton != null) {
			fbr = view.renderer.findElement(view.increaseButton, 1);
			view.frameImages.put(view.increaseButton, fbr);
		}
		// Button 4 is the black-key button, 6 the best-score badge, 7 the fingering button (the
		// same slots BubbleRiseInitTask binds).
		if (view.blackKeyButton != null) {
			fbh = view.renderer.findElement(view.blackKeyButton, 4);
			view.frameImages.put(view.blackKeyButton, fbh);
		}
		if (view.highScoreIcon != null) {
			// The badge's placeholder (slot 15) is placed before its image is created.
			view.renderer.attachViewAt(view.highScoreIcon, 15);
			fbs = view.renderer.findElement(view.highScoreIcon, 6);
			view.frameImages.put(view.highScoreIcon, fbs);
		}
		if (view.fingeringButton != null) {
			fbf = view.renderer.findElement(view.fingeringButton, 7);
			view.frameImages.put(view.fingeringButton, fbf);
		}
		if (view.tempoText != null) {
			view.renderer.attachView(view.tempoText);
		}
		if (view.metronomeButton != null) {
			FrameImage fbm = view.renderer.findElement(view.metronomeButton, 8);
			view.frameImages.put(view.metronomeButton, fbm);
		}
		// The MIDI button is gated on showMidiButton rather than a null check, and its image is not
		// stored in frameImages.
		if (view.showMidiButton) {
			view.renderer.findElement(view.midiButton, 9);
		}

		// The elements are set up only after every frame image exists. The button states below use
		// the ids passed to findElement: 4 for the black keys, 9 for MIDI. Then the key tracks.
		view.renderer.setupElements();
		view.renderer.setElementVisible(4, DisplayConfig.selected);
		view.renderer.setElementVisible(9, XSRMService.getUseMidiKeyboard());
		WaterfallCommonView_gdx.buildKeyTiles(view);

		// The background texture is loaded once and reused by later runs. Its path depends on
		// densityFolder.
		if (view.backgroundTexture == null) {
			view.backgroundTexture = new Texture(Gdx.files.internal("mipmap-" + view.densityFolder + "/wf_background.png"));
			view.backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			view.backgroundRegion = new TextureRegion(
					view.backgroundTexture,
					view.backgroundTexture.getWidth(),
					view.backgroundTexture.getHeight()
					);
		}
		Texture waterfallBackground = view.backgroundRegion.getTexture();
		int oritationScoreRealX = 0;
		int oritationScoreRealY = 0;
		float backgroundWidth = (float) view.layoutMetrics.width - oritationScoreRealX;
		float backgroundHeight = (float) view.viewportHeight;

		Track fbg = new Track(1);
		fbg.x = oritationScoreRealX;
		fbg.y = oritationScoreRealY;
		fbg.width = backgroundWidth;
		fbg.height = backgroundHeight;
		Frame fbgf = fbg.frames[0];
		fbgf.texture = waterfallBackground;
		fbgf.region = view.backgroundRegion;
		fbgf.time = System.currentTimeMillis();
		view.renderer.applyFrameData(fbg);

		// The measure groups and their tiles (needs the key tracks above).
		view.prepareTiles();

		// measure groups needed to cover the waterfall above the keyboard, plus one spare, from the
		// first scored measure (as resetPractice sets them)
		int rowCount = (int) ((view.viewportHeight - view.keyboardHeight) / view.beatHeight + 1.0) + 1;
		view.renderer.setRecords(view.groups, view.firstScoreIndex, rowCount);
		// The renderer always passes through running first and ends in the page's state.
		view.renderer.setRunning(true);
		view.renderer.setRunning(view.practicing);
	}

	ViewCreateRunnable(WaterfallCommonView_gdx view) {
		this.view = view;
	}
}
