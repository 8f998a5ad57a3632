package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * The teacher-demo icon of NoteTeachingPracticeView: any click opens its model-teacher popup
 * (ControlBar's icon does the same through ButtonClickListener).
 */
class ScoreTeacherClickListener implements View.OnClickListener {
    final NoteTeachingPracticeView view;

    ScoreTeacherClickListener(NoteTeachingPracticeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showModelTeacherPopup();
    }
}
