/*
 * Click handler for an item in a lecture-note dialog. It closes the dialog, looks up the note name
 * bound to the clicked view and asks the score view to load that note's doodles. On success it
 * turns a visible doodle layer to page 0 and shows a type 1 hint; otherwise it shows a type 3
 * failure hint.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class OpenLectureClickListener implements View.OnClickListener {

    final ScorePlayView owner;
    final AlertDialog dialog;


    @Override
    public void onClick(View source) {
        dialog.dismiss();

        String noteName = owner.noteNameByView.get(source);
        int dialogType = 0;
        String title = null, message = null;
        if (owner.scoreView.loadDoodles(noteName)) {
            ScoreView p = owner.scoreView;
            if (p.doodleLayout.getVisibility() == View.VISIBLE) {
                p.doodleLayout.selectPage(0);
            }
            dialogType = 1;
            title = "打开成功";
            message = "讲解笔记已成功加载";
        } else {
            dialogType = 3;
            title = "打开失败";
            message = "无法正确打开讲解笔记";
        }
        owner.showHintDialog(title, message, dialogType);
    }


    OpenLectureClickListener(ScorePlayView owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
}
