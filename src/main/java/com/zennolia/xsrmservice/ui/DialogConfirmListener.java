/*
 * Confirm handler for a text-entry AlertDialog: on click it takes the EditText's current text,
 * closes the dialog, and passes that text with the owning ScorePlayView to the static
 * ScorePlayView.saveNote.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class DialogConfirmListener implements View.OnClickListener {

    final ScorePlayView owner;

    final EditText input;
    final AlertDialog dialog;

    DialogConfirmListener(ScorePlayView host, EditText editText, AlertDialog alertDialog) {
        this.owner = host;
        this.input = editText;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The text is read before the dialog is dismissed, then handed to ScorePlayView.saveNote.
        String text = input.getText().toString();
        dialog.dismiss();
        ScorePlayView.saveNote(owner , text);
    }
}
