package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class ResetTaskClickListener implements View.OnClickListener {
    final PhrasePracticeView2 owner;
    final AlertDialog dialog;

    ResetTaskClickListener(PhrasePracticeView2 owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // phraseIndex is set to -1 first, so the advance lands on the first phrase.
        this.owner.phraseIndex = -1;
        PhrasePracticeView2.nextPhrase(this.owner);
    }
}
