/*
 * Groups a run of NoteEvents, each with a matching entry in scales, and keeps running totals so
 * that runs can be rescaled or merged. addEvent appends one event. mergeFrom and mergeInto absorb
 * another sequence's duration and records and spread the pooled records over this sequence's
 * existing events by an average time step. They then recompute each event's time from start
 * differences and mark the other sequence consumed. Most methods assume at least one event holding
 * at least one record.
 */
package com.zennolia.xsrmservice.model;

import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.segment2.VoiceSegmenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Sequence {
    public List<NoteEvent> events = new ArrayList<>();
    public List<Double> scales = new ArrayList<>();
    public int startPos = -1;
    public int endPos = -1;
    public int lastPos = -1;
    public int anchor = -1;
    public double totalWeight = 0;
    public double totalDuration = 0;
    public boolean isLocked = false;
    public boolean isHidden = false;
    public boolean consumed = false;
    public boolean isStartShort = false;
    public boolean isEndShort = false;

    /**
     * Multiplies the length, gap, both accent levels, every tempo bpm and each record's pitch
     * value and extent by scalar. Only exact scalars 0.5, 2 and 0.25 also shift a record's slot,
     * by -12, +12 and -24, so scalar 2 turns slot 60 into 72.
     */
    public void scale(double scalar) {
        for (int i = 0, count = events.size(); i < count; i++) {
            NoteEvent ne = events.get(i);
            ne.length *= scalar;
            NoteEvent.Accent accent = ne.accent;
            if (accent != null) {
                accent.level *= scalar;
            }

            ne.gap *= scalar;
            NoteEvent.Accent eventData = ne.altAccent;
            if (eventData != null) {
                eventData.level *= scalar;
            }

            List<NoteEvent.Tempo> waveTable = ne.tempos;
            if (waveTable != null) {
                for (int a = 0, b = waveTable.size(); a < b; a++) {
                    NoteEvent.Tempo units = ne.tempos.get(a);
                    units.bpm *= scalar;
                }
            }

            // records must be non-null on every event, and every record needs a non-null pitch.
            for (int i2 = 0, count2 = ne.records.size(); i2 < count2; i2++) {
                TrackRecord note = ne.records.get(i2);
                AudioRecorder.ChartPoint n2 = note.pitch;
                n2.value *= scalar;
                n2.extent *= scalar;
                if (scalar == 0.5) {
                    note.slot -= 12;
                } else if (scalar == 2) {
                    note.slot += 12;
                } else if (scalar == 0.25) {
                    note.slot -= 24;
                }
            }
        }
    }

    /**
     * Pools other's records (each event's own plus its next event's), then this sequence's
     * collected records, redistributes them over this sequence's events and takes over other's
     * endPos.
     */
    public void mergeFrom(Sequence other) {
        totalDuration += other.totalDuration;
        // The time step uses the combined duration over this sequence's event count, e.g. 1000
        // over 4 events gives 250.
        double t = totalDuration / (double) events.size();

        List<TrackRecord> notes = new ArrayList<>();
        for (int i = 0, count = other.events.size(); i < count; i++) {
            NoteEvent event = other.events.get(i);
            event.merged = true;
            Date baseDate = ChartUtils.scratchDate;
            notes.addAll(event.records);
            if (event.next != null) {
                notes.addAll(event.next.records);
            }
            event.next = null;
        }

        for (int i = 0, count = events.size(); i < count; i++) {
            NoteEvent event = events.get(i);
            ChartUtils.collectRecords(event, notes);
            event.next = null;
        }

        long timestamp = notes.get(0).frameTime;
        int n = 0;
        NoteEvent curEvent = events.get(0);
        curEvent.records.clear();
        ChartUtils.addRecord(curEvent, notes.get(0));
        for (int i = 1, count = notes.size(); i < count; i++) {
            TrackRecord note = notes.get(i);
            // A record stays in the current event while it falls within t of that event's first
            // record, or when no further event exists. Otherwise it opens the next event. With t
            // 250 and a first record at 0, records at 100 and 260 land in events 0 and 1.
            if (note.frameTime - timestamp < t || n + 1 >= events.size()) {
                ChartUtils.addRecordTracked(curEvent, note);
                continue;
            }

            n++;
            curEvent = events.get(n);
            curEvent.records.clear();
            ChartUtils.addRecord(curEvent, note);
            timestamp = note.frameTime;
        }

        // Each event's time becomes the gap to the next event's start, and the last takes the
        // remainder, so times sum to totalDuration. Starts 0, 300 and 700 with a total of 1000
        // give 300, 400 and 300.
        double d = 0;
        curEvent = events.get(0);
        curEvent.applyThreshold(VoiceSegmenter.frameThreshold);
        for (int i = 1, count = events.size(); i < count; i++) {
            NoteEvent curEvent2 = events.get(i);
            d += (curEvent.time = curEvent2.start - curEvent.start);
            curEvent2.applyThreshold(VoiceSegmenter.frameThreshold);
            curEvent = curEvent2;
        }

        curEvent.time = (long)(totalDuration - d);
        endPos = other.endPos;
        other.consumed = true;
    }

    /**
     * Frame time of the last record of the last event.
     */
    public long getEndTick() {
        List<TrackRecord> notes = events.get(events.size() - 1).records;
        return notes.get(notes.size() - 1).frameTime;
    }

    /**
     * Same redistribution as mergeFrom, but this sequence's records are collected before other's,
     * and other's lastPos is copied instead of endPos.
     */
    public void mergeInto(Sequence other) {
        totalDuration += other.totalDuration;
        double t = totalDuration / (double) events.size();
        List<TrackRecord> notes = new ArrayList<>();
        NoteEvent event;
        for (int i = 0, count = events.size(); i < count; i++) {
            event = events.get(i);
            ChartUtils.collectRecords(event, notes);
            event.next = null;
        }

        for (int i = 0, count = other.events.size(); i < count; i++) {
            event = other.events.get(i);
            event.merged = true;
            Date baseDate = ChartUtils.scratchDate;
            notes.addAll(event.records);
            if (event.next != null) {
                notes.addAll(event.next.records);
            }
            event.next = null;
        }

        int eventCount = events.size();
        long timestamp = notes.get(0).frameTime;
        int n = 0;
        NoteEvent curEvent = events.get(0);
        curEvent.records.clear();
        ChartUtils.addRecord(curEvent, notes.get(0));
        for (int i = 1, count = notes.size(); i < count; i++) {
            TrackRecord note = notes.get(i);
            if (note.frameTime - timestamp < t || n + 1 >= eventCount) {
                ChartUtils.addRecordTracked(curEvent, note);
                continue;
            }

            n++;
            curEvent = events.get(n);
            curEvent.records.clear();
            ChartUtils.addRecord(curEvent, note);
            timestamp = note.frameTime;
        }

        double d = 0;
        curEvent = events.get(0);
        curEvent.applyThreshold(VoiceSegmenter.frameThreshold);
        for (int i = 1, count = events.size(); i < count; i++) {
            NoteEvent curEvent2 = events.get(i);
            d += (curEvent.time = curEvent2.start - curEvent.start);
            curEvent2.applyThreshold(VoiceSegmenter.frameThreshold);
            curEvent = curEvent2;
        }

        curEvent.time = (long)(totalDuration - d);
        lastPos = other.lastPos;
        other.consumed = true;
    }

    public double getFirstDuration() {
        return events.get(0).getLength();
    }

    /**
     * totalDuration grows by the event's getWeight() while totalWeight grows by durationInSeconds,
     * stored in scales at the event's index. Every call overwrites all three positions, so
     * startPos ends up holding the latest index.
     */
    public void addEvent(NoteEvent event, int index, double durationInSeconds) {
        events.add(event);
        scales.add(durationInSeconds);
        totalDuration += event.getWeight();
        startPos = index;
        endPos = index;
        lastPos = index;
        totalWeight += durationInSeconds;
    }

    public double getEndValue() {
        return events.get(events.size() - 1).getEnd();
    }

    /**
     * A boundary event is short when its time divided by its scale is below the threshold, e.g.
     * 300 / 1000 = 0.3 is short for 0.5.
     */
    public void updateShortFlags(double shortThreshold) {
        NoteEvent firstEvent = events.get(0);
        isStartShort = firstEvent.time / scales.get(0) < shortThreshold;
        NoteEvent lastEvent = events.get(events.size() - 1);
        isEndShort = lastEvent.time / scales.get(scales.size() - 1) < shortThreshold;
    }
}
