/*
 * Score practice screen for repeat assignments. It shows a rounds counter, widens a progress bar
 * as rounds and slots advance, offers a completion popup once every round is done, and reports a
 * result scored 100 or 0. The result is submitted when the query dialog is dismissed, and its
 * final fields are filled in a posted Runnable.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.ViewGroup;

import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteAllPopup;

public class RepeatPracticeView extends ScorePracticeView2 {

    public RepeatPracticeView(Activity activity) {
        super(activity);
        // These flags are set after the base constructor, so they override whatever it assigned.
        this.practiceFinished = true;
        this.pendingStart = false;
        this.showingDialog = false;
    }

    @Override
    protected void updateCountLabel() {
        // Shows practiced rounds over the total, for example 2/5.
        playCountText.setText("作业遍数："+ practicedCount +"/"+ totalCount);
        if (practicedCount > 0 && player.isPlaying()) {}
    }

    @Override
    protected void showFreeCompleteDialog() {
        updateCountLabel();
        // Without a live parent activity no popup can be built, so the method stops after
        // refreshing the label.
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        // The popup appears only once practicedCount reaches totalCount. Both a nonzero button
        // result and a dismissal exit the practice.
        if (this.practicedCount >= this.totalCount) {
            String message = "恭喜您\n练习"+ this.totalCount +"遍,全部完成!";
            CompleteAllPopup popup = new CompleteAllPopup(activity, message, "确认", new CompleteAllPopup.CompleteAllListener() {
                @Override
                public void onChoice(int result) {
                    // A result of 0 does not exit here, but the dismiss listener below still exits
                    // when the popup closes.
                    if (result != 0) {
                        RepeatPracticeView.this.exitPractice();
                    }
                }
            });
            // The popup is set up through its one-letter calls in this order.
            popup.f(17);
            popup.b(new BasePopupWindow.e() {
                @Override
                public void onDismiss() {
                    RepeatPracticeView.this.exitPractice();
                }
            });
            popup.a(false);
            popup.y();
            popup.w();
        }
    }

    @Override
    protected void submitResult() {
        if (this.currentResult == null) {
            return;
        }
        if (this.resultDelegate != null) {
            // fillSubsection runs at once, while the remaining fields are set later in the posted
            // Runnable.
            fillSubsection(this.currentResult);
            post(new Runnable() {
                @Override
                public void run() {
                    XSPracticeTask task = RepeatPracticeView.this.practiceTask;
                    if (task != null) {
                        RepeatPracticeView.this.currentResult.taskId = task.task_id;
                    }
                    // The score is all or nothing: 100 when allRoundsDone is set, 0 otherwise.
                    RepeatPracticeView.this.currentResult.total_score = RepeatPracticeView.this.allRoundsDone ? 100.0d : 0.0d;
                    if (RepeatPracticeView.this.fixedDevi == 0) {
                        long stopTime = System.currentTimeMillis();
                        // Elapsed whole seconds, truncated. For example, a start_time 65,432 ms
                        // before now gives 65.
                        RepeatPracticeView.this.currentResult.total_devi = (int) ((stopTime - RepeatPracticeView.this.currentResult.start_time) / 1000);
                    } else {
                        RepeatPracticeView.this.currentResult.total_devi = RepeatPracticeView.this.fixedDevi;
                    }
                    PracticeView b2 = RepeatPracticeView.this;
                    b2.resultDelegate.onPracticeResult(b2.currentResult);
                    // Reset after delivery, so a later submission scores 0 unless all rounds
                    // complete again.
                    RepeatPracticeView.this.allRoundsDone = false;
                }
            });
        }
    }

    @Override
    public void onSlotStart(int slot, long position) {
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        // Integer arithmetic. With max 600, 1 of 3 rounds done and slot 5, this is 200 + 1 + 1 =
        // 202, clamped to the max. totalCount must be nonzero.
        int width = progressMaxWidth * practicedCount / totalCount + slot / totalCount + 1;
        int maxWidth = progressMaxWidth;
        if (width > maxWidth) {
            width = maxWidth;
        }
        params.width = width;
        progressView.setLayoutParams(params);
        this.lastBeat = slot;
    }

    @Override
    public void dismissQueryDialog() {
        // The result is queued first, before the base dismissal runs.
        submitResult();
        super.dismissQueryDialog();
    }

}
