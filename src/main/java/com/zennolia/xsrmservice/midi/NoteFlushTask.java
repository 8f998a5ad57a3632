/*
 * Timer task that closes a NoteRecorder's pending group after the delay, holding the recorder's
 * lock. In POST mode the group is sent as a frame; other modes flush it as track info.
 */
package com.zennolia.xsrmservice.midi;

import com.zennolia.xsrmservice.XSServiceEnums;

import java.util.Timer;
import java.util.TimerTask;

class NoteFlushTask extends TimerTask{

    final NoteRecorder recorder;

    @Override
    public void run() {
        Timer t = recorder.timer;
        synchronized(recorder) {
            if(recorder.mode == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                recorder.sendFrame(false);
            } else {
                recorder.flushPendingNotes();
            }
        }
    }

    NoteFlushTask(NoteRecorder recorder) {
        super();
        this.recorder = recorder;
    }
}
