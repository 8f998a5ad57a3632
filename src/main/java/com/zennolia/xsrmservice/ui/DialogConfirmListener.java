package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class DialogConfirmListener implements View.OnClickListener {

    final DialogHost owner;

    final EditText input;
    final AlertDialog dialog;

    DialogConfirmListener(DialogHost host, EditText editText, AlertDialog alertDialog) {
        this.owner = host;
        this.input = editText;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The text is read before the dialog is dismissed, then handed to DialogHost.saveNote.
        String text = input.getText().toString();
        dialog.dismiss();
        DialogHost.saveNote(owner , text);
    }
}
