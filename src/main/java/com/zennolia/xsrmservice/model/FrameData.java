package com.zennolia.xsrmservice.model;

import android.util.SparseArray;

import com.zennolia.xsrmservice.harmonic.Harmonic;
import com.zennolia.xsrmservice.metrics.AudioRecorder;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * One analysed stretch of sound (a chart of the recogniser): its time, length in samples, energy and level, the
 * spectral points by key, the keys and note ids heard, and the harmonic series found in it.
 */
public class FrameData {
    public long time;
    public long startTime;
    public long lastTime;
    public int length;
    public int span;
    public double energy;
    public double level;
    public double volume;
    public double peak;
    public double maxValue;
    public double maxForce;

    public SparseArray<AudioRecorder.ChartPoint> points;
    public SparseArray<AudioRecorder.ChartPoint> chartPoints;
    public AudioRecorder.ChordInfo info;
    public Collection<Integer> keys;
    public Set<Integer> keySet;
    public List<Integer> ids;
    public List<Integer> order;
    public List<Integer> notes;
    public Set<Integer> noteSet;

    public List<Integer> harmonicIds;
    public Set<Integer> harmonicSet;
    public SparseArray<Harmonic> harmonics;

    public boolean candidate;
    public boolean sustained;
    public boolean enabled;
    public boolean ready;
    public boolean closed;
    public boolean complete;
    /** from the sample block it was analysed from (segment2.SegmentBuffer, the session): onset, strum burst, block kind, index and offset */
    public boolean onset;
    public boolean burst;
    public int frameKind;
    public int frameIndex;
    public int frameOffset;

    /** Time between two stretches (ms). */
    public static double distance(FrameData a, FrameData b) {
        return Math.abs(a.time - b.time);
    }
}
