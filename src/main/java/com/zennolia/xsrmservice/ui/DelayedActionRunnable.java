/*
 * Runs deferred work for the owner: plays the mode sound with the AppConfig.useCache flag, then
 * shows the message as a short tip.
 */
package com.zennolia.xsrmservice.ui;

import android.widget.Toast;

import com.zennolia.xsrmservice.AppConfig;

class DelayedActionRunnable implements Runnable {
	final PracticeScreen owner;
	final String message;

	@Override
	public void run() {
		owner.playModeSound(AppConfig.useCache);
		owner.showModeTip(message, Toast.LENGTH_SHORT);
	}

	DelayedActionRunnable(PracticeScreen owner, String message) {
		this.owner = owner;
		this.message = message;
	}
}
