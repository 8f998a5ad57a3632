package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * "覆盖" in the same-name note query: the note is written over the existing file (its path
 * resolved by the save step); the other button is DiscardSaveClickListener/DiscardNoteClickListener.
 */
class OverwriteNoteClickListener implements View.OnClickListener {
    final ScorePracticeView2 owner;
    final String path;

    OverwriteNoteClickListener(ScorePracticeView2 owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        owner.dismissPopups();
        owner.saveDoodleResult(path);
    }
}
