package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.model.Frame;

import java.util.List;

/**
 * One hand's follower in a PlaybackQueue: it hands each played frame to its SessionScore with the criteria window
 * the frame may match. A frame the aligner fixed to one criteria (noteIndices) may match only that one; a frame
 * with a beat window matches within it (a fixed window min..max, else range around the expected criteria moved by
 * offset); other frames from the expected criteria up to the queue's beat range ahead. Before the first match the
 * window starts at the queue's start index and reaches offset criteria further.
 */
public class TrackSlot {
    /** share of a chord's keys that may go unheard (0.05 in SVG score play, 0.15 otherwise) */
    public static double tolerance = 0.15;

    final SessionScore score;
    XSServiceEnums.PracticeMode mode;
    /** off until the practice starts (PlaybackQueue.setPosition): a disabled slot takes no frames */
    boolean enabled = true;
    int offset;
    /** frames are whole chords (regrouped), so a chord must be heard at once */
    boolean grouped;
    List<Integer> noteIndices;
    List<Frame> frames;
    /** frames fed since the expected criteria last moved */
    int waited;

    TrackSlot(SessionScore score) {
        this.score = score;
    }

    public void setMode(XSServiceEnums.PracticeMode mode) {
        this.mode = mode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public void setNoteIndices(List<Integer> noteIndices) {
        this.noteIndices = noteIndices;
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames;
    }

    /** Feeds the frame-th frame; the segment's status (a report was made when GENERATED_*). */
    XSServiceEnums.GenerationStatus feed(Frame frame, int index, List<BeatMatcher.BeatWindow> windows, int beatRange) {
        if (!enabled) {
            score.lastMatched = false;
            return XSServiceEnums.GenerationStatus.NOT_GENERATED;
        }
        int expected = score.phase;
        int first = expected, last = expected + beatRange;
        if (score.pending == null || score.count == 0) {
            last = expected + Math.max(offset, beatRange);
        }
        if (noteIndices != null && index < noteIndices.size() && noteIndices.get(index) >= 0) {
            first = last = noteIndices.get(index);
        } else if (windows != null && index < windows.size()) {
            BeatMatcher.BeatWindow w = windows.get(index);
            if (w.fixed) {
                first = w.min;
                last = w.max;
            } else if (w.range > 0) {
                first = expected + w.offset - w.range;
                last = expected + w.offset + w.range;
            }
        }
        double minShare = grouped ? 1.0 - tolerance : 0.5;
        int before = score.phase;
        XSServiceEnums.GenerationStatus status = score.addFrame(frame, first, last, minShare);
        waited = score.phase != before ? 0 : waited + 1;
        return status;
    }
}
