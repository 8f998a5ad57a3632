package com.zennolia.xsrmservice.model;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zennolia.xsrmservice.midi.NoteEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * One frame of what was heard (from the microphone, or built from MIDI notes): its time and duration, the keys
 * heard with their counts, weights, levels and peaks, the note ids active in it, and the analysed stretches
 * (frames, charts) it was built from.
 */
public class Frame {
    public long timestamp;
    public long startTime;
    public long endTime;
    public long lastStamp;
    public int duration;
    public int state;
    public int maxCount;
    public int index;
    public int kind;
    public int frameLimit;
    public boolean isRest;
    public boolean fromMidi;
    public boolean ready;
    public boolean hasMarker;
    public Object marker;

    public Collection<Integer> keys = new java.util.HashSet<>();
    public Set<Integer> onsetKeys = new java.util.HashSet<>();
    public Set<Integer> keyHits = new java.util.HashSet<>();
    public Set<Integer> hits;
    public Set<Integer> flaggedKeys;
    public Set<Integer> ids;
    /** the keys heard, as the recognisers write them (keyHits) */
    public Set<Integer> activeIds = keyHits;
    public Set<Integer> pendingIds;
    public Set<Integer> heldNotes = new java.util.HashSet<>();

    public SparseArray<Integer> keyCounts = new SparseArray<>();
    public SparseIntArray noteCounts = new SparseIntArray();
    public SparseArray<Double> keyFrequencies;
    public SparseArray<Double> keyWeights = new SparseArray<>();
    public SparseArray<Double> weights;
    public SparseArray<Double> levels;
    /** Energy heard at each key, from the chart points of the stretches added (ChartUtils.addFrame). */
    public SparseArray<Double> energies;
    public SparseArray<Double> valuesByKey;
    public SparseArray<Double> peaks;
    public SparseArray<Double> pitches;
    public SparseArray<NoteEvent> firstNotes;

    public List<FrameData> frames = new ArrayList<>();
    public List<FrameData> charts = new ArrayList<>();
    public List<Frame> groups;

    public Object getMarker() {
        return marker;
    }

    /** The level heard at a key, 0 when none. */
    public double getAmplitude(int key) {
        if (levels == null)
            return 0;
        Double level = levels.get(key);
        return level == null ? 0 : level;
    }

    /** The energy heard at a key, 0 when none. */
    public double energy(int key) {
        if (energies == null)
            return 0;
        Double energy = energies.get(key);
        return energy == null ? 0 : energy;
    }

    /** Number of frames of this one's stretches that cover the given number of samples. */
    public int windowFor(FrameData segment, int samples) {
        if (segment == null || segment.length <= 0)
            return 0;
        return (samples + segment.length - 1) / segment.length;
    }

    /** Keeps the stretches before index and drops the rest. */
    public void trimTo(int index) {
        if (index >= 0 && index < frames.size())
            frames.subList(index, frames.size()).clear();
    }
}
