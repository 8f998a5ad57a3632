/*
 * Once a second, while the next-phrase dialog is up, hands a countdown tick to the screen
 * activity's UI thread, dropping the tick when no activity is available.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import java.util.TimerTask;

class AutoNextTask extends TimerTask {
	final PracticeScreen owner;
	final AlertDialog dialog;
	final Button button;

	AutoNextTask(PracticeScreen owner, AlertDialog dialog, Button button) {
		this.owner = owner;
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void run() {
		Activity parent = owner.getParentRef();
		if (parent != null)
		{
			parent.runOnUiThread(new AutoNextTick(this));
		}
	}
}
