/*
 * Touch listener that, only in playback mode, clears the owner's longPressing flag on finger lift
 * or cancel; it never consumes the event.
 */
package com.zennolia.xsrmservice.ui;

import android.view.MotionEvent;
import android.view.View;

class PracticeTouchListener2 implements View.OnTouchListener {

	final PracticeScreen2 owner;

	PracticeTouchListener2(PracticeScreen2 owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!owner.isPlaybackMode()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			owner.longPressing = false;
		}
		return false;
	}
}
