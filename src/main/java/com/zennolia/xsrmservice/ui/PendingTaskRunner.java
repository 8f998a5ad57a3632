/*
 * Runnable that moves pending broadcast commands from XSRMService into the practice view's
 * commandQueue and dispatches the first one, if any. getFirst only reads it, so it stays queued,
 * and an exception from dispatchCmd is printed, not thrown.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.XSRMService;

class PendingTaskRunner implements Runnable {
    final PracticeView practiceView;

    PendingTaskRunner(PracticeView practicePlayView) {
        this.practiceView = practicePlayView;
    }

    @Override
    public void run() {
        XSRMService.drainBroadcastCmds(this.practiceView.commandQueue);
        if (this.practiceView.commandQueue.size() > 0) {
            PracticeView practicePlayView = this.practiceView;
            try {
                practicePlayView.dispatchCmd(practicePlayView.commandQueue.getFirst());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
