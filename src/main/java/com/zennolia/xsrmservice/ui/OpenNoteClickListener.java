/*
 * Opens a saved doodle file picked in a dialog. The clicked view is mapped to a path through the
 * owner's fileNameByView, and the doodles at that path are loaded into the owner's score view. A
 * strong hint then reports the outcome, with level 1 on success and level 3 on failure.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class OpenNoteClickListener implements View.OnClickListener {
    final ScorePlayView2 owner;
    final AlertDialog dialog;

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before loading, so it is gone whichever hint follows.
        this.dialog.dismiss();
        String path = this.owner.fileNameByView.get(view);
        if (this.owner.scoreView.loadDoodles(path)) {
            ScoreView doodleView = this.owner.scoreView;
            // 0 is View.VISIBLE; the first doodle page is selected only while the doodle layout is
            // showing.
            if (doodleView.doodleLayout.getVisibility() == 0) {
                doodleView.doodleLayout.selectPage(0);
            }

            this.owner.showStrongHint("\u6253\u5f00\u6210\u529f", "\u8bb2\u89e3\u7b14\u8bb0\u5df2\u6210\u529f\u52a0\u8f7d", 1);
        } else {
            this.owner.showStrongHint("\u6253\u5f00\u5931\u8d25", "\u65e0\u6cd5\u6b63\u786e\u6253\u5f00\u8bb2\u89e3\u7b14\u8bb0", 3);
        }

    }

    OpenNoteClickListener(ScorePlayView2 owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
}
