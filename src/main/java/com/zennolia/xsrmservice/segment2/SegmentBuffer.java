package com.zennolia.xsrmservice.segment2;

import com.zennolia.xsrmservice.audio2.Sampler;
import com.zennolia.xsrmservice.harmonic.Harmonic;
import com.zennolia.xsrmservice.harmonic.HarmonicPoint;
import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.metrics.NoteSegmenter;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.PianoToneCurve;
import com.zennolia.xsrmservice.metrics.ToneCurve;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.FrameData;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Phrase-mode segmenter: recognises the keys of each analysis frame of a phrase, groups the frames
 * into notes with NoteSegmenter and hands each finished group to the listener. It keeps the frames
 * aligned with the session's recorded chunks, so both drop the same leading entries (discard).
 * While paused (a report is being built) frames are not taken.
 */
public class SegmentBuffer {
    private final ToneListener listener;
    private final int sampleRate;
    private final NoteSegmenter segmenter = new NoteSegmenter();
    private final List<FrameData> frames = new ArrayList<>();
    private final AudioRecorder recogniser;
    private long lastTime;
    private boolean paused;
    private boolean playing;

    public SegmentBuffer(ToneListener listener, int sampleRate) {
        this.listener = listener;
        this.sampleRate = sampleRate;
        PitchTable table = new PitchTable();
        table.setReferenceFrequency(261.62);
        table.buildNotes();
        recogniser = new AudioRecorder(sampleRate, build());
        recogniser.setPitchTable(table.getNotes());
        recogniser.setFrameSize(4096);
    }

    /**
     * Recognises the keys of one frame and takes them as the frame at index; true when any key
     * was found. The following frame is not looked at.
     */
    public boolean onFrame(Sampler frame, int index, Sampler next) {
        recogniser.setSamples(frame.data);
        if (recogniser.countPeaks(null) == 0) {
            return false;
        }
        FrameData data = new FrameData();
        data.notes = new ArrayList<>();
        SparseArray<AudioRecorder.ChartPoint> peaks = recogniser.collectPeaks(10, data.notes);
        data.noteSet = new HashSet<>(data.notes);
        data.points = peaks;
        data.timestamp = frame.timestamp;
        data.volume = frame.average;
        data.onset = data.candidate = frame.hasOnset;
        data.frameIndex = index;
        data.length = frame.data.length;
        data.level = frame.average;
        data.harmonicIds = data.notes;
        data.harmonicSet = data.noteSet;
        data.harmonics = new SparseArray<>();
        // each key found is a harmonic series (its id the key) led by its fundamental
        for (int key : data.notes) {
            AudioRecorder.ChartPoint peak = peaks.get(key);
            data.energy += peak.energy;
            Harmonic harmonic = new Harmonic();
            harmonic.frequency = peak.frequency;
            HarmonicPoint point = new HarmonicPoint();
            point.frequency = peak.frequency;
            point.order = 1;
            harmonic.points = Collections.singletonList(point);
            data.harmonics.put(key, harmonic);
        }
        add(data);
        return true;
    }

    /** The curve the recogniser uses for piano chords at this rate. */
    public ToneCurve build() {
        return new PianoToneCurve();
    }

    private void add(FrameData data) {
        if (paused) {
            return;
        }
        playing = true;
        frames.add(data);
        lastTime = data.timestamp;
        listener.onData(data);
        Frame group = segmenter.onSegment(data, frames.size() - 1);
        if (group != null) {
            listener.onFrame(group);
        }
    }

    /** ms from the last frame to timestamp; 0 before any frame. */
    public long update(long timestamp) {
        return lastTime != 0L ? timestamp - lastTime : 0L;
    }

    public boolean hasSegment() {
        return segmenter.getCurrentGroup() != null || segmenter.getPendingCount() > 0;
    }

    /** Ends the group in progress and hands it over. */
    public void flush() {
        segmenter.flushPending();
        Frame group = segmenter.getCurrentGroup();
        if (group != null) {
            listener.onFrame(group);
        }
        segmenter.reset();
        lastTime = 0L;
    }

    public void clear() {
        segmenter.reset();
        frames.clear();
        lastTime = 0L;
        playing = false;
        listener.onReset();
    }

    /** Drops the first count frames, as the session drops its first count chunks. */
    public void discard(int count) {
        frames.subList(0, Math.min(count, frames.size())).clear();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
