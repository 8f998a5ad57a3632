package com.zennolia.xsrmservice.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.anim.Track;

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
			fbl = view.gdxRenderer.createFrameImage(view.decreaseButton, 0);
			view.frameImages.put(view.decreaseButton, fbl);
		}
		if (view.increaseButton != null) {
			fbr = view.gdxRenderer.createFrameImage(view.increaseButton, 1);
			view.frameImages.put(view.increaseButton, fbr);
		}
		if (view.hintButton != null) {
			fbh = view.gdxRenderer.createFrameImage(view.hintButton, 4);
			view.frameImages.put(view.hintButton, fbh);
		}
		if (view.speedButton != null) {
			// The speed button's frame count is set before its image is created.
			view.gdxRenderer.setFrameCount(view.speedButton, 15);
			fbs = view.gdxRenderer.createFrameImage(view.speedButton, 6);
			view.frameImages.put(view.speedButton, fbs);
		}
		if (view.fingerButton != null) {
			fbf = view.gdxRenderer.createFrameImage(view.fingerButton, 7);
			view.frameImages.put(view.fingerButton, fbf);
		}
		if (view.speedText != null) {
			view.gdxRenderer.attachLabel(view.speedText);
		}
		if (view.metronomeButton != null) {
			FrameImage fbm = view.gdxRenderer.createFrameImage(view.metronomeButton, 8);
			view.frameImages.put(view.metronomeButton, fbm);
		}
		// The MIDI button is gated on hasMidiButton rather than a null check, and its image is not
		// stored in frameImages.
		if (view.hasMidiButton) {
			view.gdxRenderer.createFrameImage(view.midiButton, 9);
		}

		// Textures load only after every frame image exists. The button states below use the ids
		// passed to createFrameImage: 4 for hint, 9 for MIDI.
		view.gdxRenderer.loadTextures();
		view.gdxRenderer.setButtonState(4, view.hintEnabled);
		view.gdxRenderer.setButtonState(9, XSRMService.getUseMidiKeyboard());
		WaterfallCommonView_gdx.initFrameButtons(view);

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
		float backgroundWidth = (float) view.screenSize.width - oritationScoreRealX;
		float backgroundHeight = (float) view.waterfallHeight;

		Track fbg = new Track(1);
		fbg.x = oritationScoreRealX;
		fbg.y = oritationScoreRealY;
		fbg.width = backgroundWidth;
		fbg.height = backgroundHeight;
		Frame fbgf = fbg.frames[0];
		fbgf.texture = waterfallBackground;
		fbgf.region = view.backgroundRegion;
		fbgf.time = System.currentTimeMillis();
		view.gdxRenderer.addTrack(fbg);

		view.layoutViews();

		// rows needed to cover the waterfall, plus one spare
		int rowCount = (int) ((view.waterfallHeight - view.waterfallOffset) / view.rowHeight + 1.0) + 1;
		view.gdxRenderer.setupRows(view.rowStyle, view.orientation, rowCount);
		// The renderer always passes through true first and ends in initialState.
		view.gdxRenderer.setState(true);
		view.gdxRenderer.setState(view.initialState);
	}

	ViewCreateRunnable(WaterfallCommonView_gdx view) {
		this.view = view;
	}
}
