/*
 * Closes the practice view's message dialog. It then reports action 3 to the result delegate on a
 * later pass of the view's message queue, so the dismiss is handled before the delegate runs.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;

class ResultClickListener implements View.OnClickListener {
    final PracticeView practiceView;

    @Override
    public void onClick(View view) {
        this.practiceView.dismissMessageDialog();
        this.practiceView.post(new Runnable() {
            @Override
            public void run() {
                XSRMPracticeResultDelegate delegate = ResultClickListener.this.practiceView.resultDelegate;
                // With no delegate set, the click only closes the dialog.
                if (delegate != null) {
                    delegate.onPracticeAction(3);
                }
            }
        });
    }

    ResultClickListener(PracticeView practiceView) {
        this.practiceView = practiceView;
    }
}
