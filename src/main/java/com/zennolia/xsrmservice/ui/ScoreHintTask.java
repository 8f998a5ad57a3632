/*
 * Runs on a Timer thread when a note's 3 s hint delay ends and, if the view's activity still
 * exists, passes the work to HintRunnable on the UI thread.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.model.Criteria;

import java.util.TimerTask;

class ScoreHintTask extends TimerTask {
   final PhrasePracticeView2 view;
   final Criteria note;

   ScoreHintTask(PhrasePracticeView2 view, Criteria note) {
      this.view = view;
      this.note = note;
   }

   @Override
   public void run() {
      Activity activity = view.getParentRef();
      if(activity != null) {
         activity.runOnUiThread(new HintRunnable(this));
      }

   }
}
