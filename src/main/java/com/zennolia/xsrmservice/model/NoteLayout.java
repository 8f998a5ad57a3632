package com.zennolia.xsrmservice.model;

import java.util.Set;

/**
 * A note's stretch of the score laid out in time: from startTime to endTime (s) the cursor moves from startX to
 * endX; plus where it stands (system, line, row, column, lane, measure, track) and which note it belongs to.
 */
public class NoteLayout {
    public long id;
    public long noteId;
    public Set<Long> noteIds;
    public long time;
    public int index;
    public int noteIndex;
    public int eventIndex;
    public int layoutIndex;
    public int order;
    public int serial;
    public int pitch;
    public int track;
    public int system;
    public int line;
    public int lineIndex;
    public int row;
    public int column;
    public int lane;
    public int measure;
    public Object marker;

    public double startTime;
    public double endTime;
    public double startX;
    public double endX;
    public double hitStartX;
    public double hitEndX;
    public double tempo;
    public double top;
    public double bottom;
    public double tailTop;
    public double tailBottom;

    private double slope;

    /** Takes the current times and positions as the range to interpolate over. */
    public void update() {
        double span = endTime - startTime;
        slope = span > 0 ? (endX - startX) / span : 0;
    }

    /** The x position at a time, on the line through the range (update() first). */
    public double positionAt(double t) {
        return startX + (t - startTime) * slope;
    }
}
