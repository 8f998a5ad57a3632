/*
 * TimerTask whose run calls the owner's refreshProgress on each tick, on the Timer's background
 * thread.
 */
package com.zennolia.xsrmservice.ui;

import java.util.TimerTask;

class TickTask extends TimerTask {

    final TeacherUnisonPlayer owner;

    @Override
    public void run() {
        this.owner.refreshProgress();
    }

    TickTask(TeacherUnisonPlayer teacherUnisonPlayer) {
        super();
        this.owner = teacherUnisonPlayer;
    }
}
