package com.zennolia.xsrmservice.segment2;

import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.FrameData;

/** Receives what a SegmentBuffer makes of the recognised frames. */
public interface ToneListener {
    /** every frame as it comes in */
    void onData(FrameData data);

    /** a finished group of frames: one chord or note of the phrase */
    void onFrame(Frame frame);

    void onReset();
}
