package com.zennolia.xsrmservice.calibration;

/**
 * Measures how long playback takes to really start after a unison start or resume is stamped, so
 * the teacher can send a start time that far ahead. delay1 belongs to start, delay2 to resume.
 */
public class DelayCalibrator {
    private static final DelayCalibrator instance = new DelayCalibrator();

    public static DelayCalibrator getInstance() {
        return instance;
    }

    /** measuring is on */
    public boolean enabled;
    /** a delay is known, measured or restored */
    public boolean calibrated;
    /** a practice view is showing */
    public boolean active;
    /** when the last start or resume was stamped, ms; 0 when none is waiting */
    public long startTime;
    public long resumeTime;
    private int delay1;
    private int delay2;

    public void reset() {
        startTime = 0L;
        resumeTime = 0L;
    }

    /** Playback really started at time: the gap since the waiting start or resume stamp becomes its delay. */
    public void recordStart(long time) {
        if (startTime > 0L) {
            setDelay1((int) (time - startTime));
        } else if (resumeTime > 0L) {
            setDelay2((int) (time - resumeTime));
        }
        reset();
    }

    public int getDelay1() {
        return delay1;
    }

    public int getDelay2() {
        return delay2;
    }

    public void setDelay1(int delay) {
        delay1 = delay;
        calibrated = true;
    }

    public void setDelay2(int delay) {
        delay2 = delay;
        calibrated = true;
    }

    public int getOffset() {
        return delay1;
    }

    public int getResumeOffset() {
        return delay2;
    }

    public void setOffset(int delay) {
        delay1 = delay;
    }

    public void setDelay(int delay) {
        delay2 = delay;
    }
}
