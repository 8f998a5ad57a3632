package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.render.DisplayConfig;

import java.util.HashMap;
import java.util.Map;

public class ImageMapPracticeView extends SoloPracticeView {
	
	Map<View, Image> imageMap = new HashMap<View, Image>();

	public ImageMapPracticeView(Activity parent) {
		super(parent);
	}
	
    @Override
	protected void onPostLayout() {
		super.onPostLayout();
		// Runs 100 ms after layout. The black-key button's FrameImage (the scene's button 4) shows
		// active or idle to match the black-key highlighting (DisplayConfig.selected). A button
		// with no mapped image is skipped.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				FrameImage fi = (FrameImage) imageMap.get(blackKeyButton);
				if (null != fi) {
					if (DisplayConfig.selected) {
						fi.showActive();
					} else {
						fi.showIdle();
					}
				}
			}
		}, 100);
	}

	@Override
	protected void onViewClicked(View view) {
		// Mapped images must be FrameImage, or the cast throws ClassCastException.
		FrameImage fi = (FrameImage) imageMap.get(view);
		if (null != fi) {
			fi.notifyListener();
		}
	}

}
