/*
 * Posted by ScoreHintTask to the UI thread: shows the hint for the task's note, then cancels and
 * clears the view's hint timer so no stale timer remains.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.model.Criteria;

import java.util.Timer;

class HintRunnable implements Runnable {
   final ScoreHintTask task;

   HintRunnable(ScoreHintTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      PhrasePracticeView2 view = task.view;
      Criteria note = task.note;

      view.showNoteHint(note);
      Timer timer = view.hintTimer;
      if (timer != null) {
         timer.cancel();
         view.hintTimer = null;
      }
   }
}
