/*
 * A positioned area holding a fixed number of timed frames. The constructor raises a count of zero
 * or less to one, so frames[0] always exists and latestFrame can safely start from it.
 */
package com.zennolia.xsrmservice.anim;

public class Track {
    public float x, y;
    public float width, height;
    public int cellX, cellY;
    public Frame[] frames;
    public int frameCount;
    public Object userData;
    public Track(int frameCount) {
        if (frameCount <= 0) frameCount = 1;
        frames = new Frame[frameCount];
        for (int i = 0; i < frameCount; i++) frames[i] = new Frame();
        this.frameCount = frameCount;
    }
    public void setFrameTime(int index, long time) {
        // Throws if the index is outside 0 to frameCount - 1.
        frames[index].time = time;
    }
    // Returns the frame with the greatest time; the first one on ties.
    public Frame latestFrame() {
        Frame best = frames[0];
        for (int i = 1; i < frameCount; i++) {
            Frame f = frames[i];
            if (f.time > best.time) best = f;
        }
        return best;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
