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
    public long timestamp;
    public int frameIndex;
    public int frameKind;
    public int frameOffset;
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
    public boolean onset;
    public boolean burst;
    public boolean sustained;
    public boolean enabled;
    public boolean ready;
    public boolean closed;
    public boolean complete;

    /** Time between two stretches (ms). */
    public static double distance(FrameData a, FrameData b) {
        return Math.abs(a.timestamp - b.timestamp);
    }
}
