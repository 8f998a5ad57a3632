package com.zennolia.xsrmservice.model;

import com.zennolia.xsrmservice.metrics.AudioRecorder;

public class TrackRecord {

    private static long nid = -1;

    public long id;
    /** Time (ms) of the frame on the practice clock; shifted with the notes (VoiceSegmenter.shiftTimes). */
    public long frameTime;
    /** The frame's own timestamp. */
    public long time;
    public long endTime;
    public double ratio;
    public int group;
    public int count;
    public AudioRecorder.ChartPoint pitch;
    public int noteNumber;
    public double volume;
    /** Where the frame starts: audio block and sample in it. */
    public int bufferIndex;
    public int sampleIndex;
    public int slot;

    public TrackRecord() {
        slot = -1;
        ratio = 0;
        frameTime = 0;
        group = -1;
        endTime = 0;
        count = 0;
        pitch = null;
        // Ids count up from 0 across all instances, because the shared counter starts at -1.
        id = ++nid;
    }
}
