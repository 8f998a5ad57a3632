package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zennolia.xsrmservice.anim.FrameImage;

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
		// Runs 100 ms after layout. The current view's FrameImage shows active or idle to match
		// the active flag. Views with no mapped image are skipped.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				FrameImage fi = (FrameImage) imageMap.get(currentView);
				if (null != fi) {
					if (active) {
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
