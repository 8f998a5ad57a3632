package com.zennolia.xsrmservice.model;

import com.zennolia.xsrmservice.metrics.AudioRecorder;

public class TrackRecord {

    private static long nid = -1;

    public long id;
    public long startTime;
    public long endTime;
    public double ratio;
    public int group;
    public int count;
    public AudioRecorder.ChartPoint handle;
    public int slot;
    /** voice samples (segment2): level, frame length and where the sample lies in the recording */
    public double volume;
    public int frameTime;
    public int bufferIndex;
    public int sampleIndex;

    public TrackRecord() {
        slot = -1;
        ratio = 0;
        startTime = 0;
        group = -1;
        endTime = 0;
        count = 0;
        handle = null;
        // Ids count up from 0 across all instances, because the shared counter starts at -1.
        id = ++nid;
    }
}
