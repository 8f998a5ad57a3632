/*
 * Confirm-button handler for a text-entry dialog: it reads the typed text, dismisses the dialog,
 * then passes the text with its owner view to ScorePlayView2.saveNote.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class DialogConfirmListener2 implements View.OnClickListener {

	final ScorePlayView2 owner;
	final EditText input;
	final AlertDialog dialog;

	DialogConfirmListener2(ScorePlayView2 owner, EditText input, AlertDialog dialog) {
		this.owner = owner;
		this.input = input;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		String s = input.getText().toString();
		dialog.dismiss();
		ScorePlayView2.saveNote(owner, s);
	}
}
