package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.NoteResult;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.RecordingInfo;
import com.zennolia.xsrmservice.model.Report;
import com.zennolia.xsrmservice.model.ScoreSummary;
import com.zennolia.xsrmservice.model.SoloPiece;

import java.util.ArrayList;
import java.util.List;

/**
 * The scoring engine of phrase practice: one SessionScore per judged hand (the hand asked for, 1, 2 or 3 for both;
 * any other value judges the two hands apart), each followed by a TrackSlot. Recognised frames are fed in order;
 * after each the session asks whether some slot matched (hasMatch) and whether a slot has waited longer than the
 * beat range on its expected criteria (hasPending), and then skips that criteria (advance). When a pass through
 * the phrase ends, after loopCount passes, its Report goes to the session (PlaybackQueueCallback).
 */
public class PlaybackQueue {
    final SoloPiece piece;
    final List<Criteria> criteria;
    final int hand;
    final int loopCount;
    final PlaybackQueueCallback callback;
    public List<SessionScore> notes = new ArrayList<>();
    public List<TrackSlot> slots = new ArrayList<>();
    private List<BeatMatcher.BeatWindow> windows = new ArrayList<>();
    private int beatRange = 2;
    private int fed;
    private int passes;
    /** reports handed to the session */
    private int forwarded;
    private boolean enabled = true;
    private boolean matched;
    private int startIndex;
    /** the number of the current reload (loadSegments) */
    private int generation;

    /** table: the note table the criteria's keys were taken from (they are key indices already). */
    public PlaybackQueue(SoloPiece piece, List<Criteria> criteria, int hand, int loopCount, PitchTable table,
                         PlaybackQueueCallback callback) {
        this.piece = piece;
        this.criteria = criteria;
        this.hand = hand;
        this.loopCount = loopCount;
        this.callback = callback;
        int[] hands = hand >= 1 && hand <= 3 ? new int[]{hand} : new int[]{1, 2};
        for (int h : hands) {
            SessionScore score = new SessionScore(piece, h, criteria);
            score.queue = this;
            notes.add(score);
            slots.add(new TrackSlot(score));
        }
    }

    /** Feeds the next frame to every slot; true when it ended a pass whose report went to the session. */
    public boolean feed(Frame frame, boolean live) {
        if (!enabled) return false;
        matched = false;
        int before = forwarded;
        for (TrackSlot slot : slots) {
            slot.feed(frame, fed, windows, beatRange);
            matched |= slot.score.lastMatched;
        }
        fed++;
        return forwarded != before;
    }

    public boolean hasMatch() {
        return matched;
    }

    /** Whether a slot has waited on its expected criteria for more frames than the beat range. */
    public boolean hasPending() {
        for (TrackSlot slot : slots) {
            if (slot.score.pending != null && slot.waited > beatRange && slot.score.phase < criteria.size()) return true;
        }
        return false;
    }

    /** Counts each overdue criteria missed and expects the next; a pass whose last criteria is missed ends. */
    public void advance() {
        for (TrackSlot slot : slots) {
            SessionScore score = slot.score;
            if (score.pending == null || slot.waited <= beatRange) continue;
            slot.waited = 0;
            score.phase++;
            while (score.phase < criteria.size() && score.continuedIndices.contains(score.phase)) score.phase++;
            if (score.phase >= criteria.size()) score.trigger(-1, false);
        }
    }

    /** Whether a slot that takes frames still expects a criteria of its pass (false once the queue has drained). */
    public boolean notEmpty() {
        for (TrackSlot slot : slots) {
            if (slot.enabled && slot.score.phase < criteria.size()) return true;
        }
        return false;
    }

    public boolean isPlaying() {
        return enabled;
    }

    /** Drops every slot's current pass. */
    public void release() {
        for (SessionScore score : notes) score.release();
    }

    /** The first n frames are gone: frame indices (and their windows) move down by n. */
    public void discard(int n) {
        fed = Math.max(0, fed - n);
        windows = new ArrayList<>(windows.subList(Math.min(n, windows.size()), windows.size()));
        for (TrackSlot slot : slots) {
            if (slot.noteIndices != null) {
                slot.noteIndices = new ArrayList<>(slot.noteIndices.subList(Math.min(n, slot.noteIndices.size()), slot.noteIndices.size()));
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Starts over at criteria index position: passes dropped, frames counted from 0, the queue and its slots on. */
    public void setPosition(int position) {
        enabled = true;
        fed = 0;
        passes = 0;
        for (TrackSlot slot : slots) {
            slot.enabled = true;
            slot.score.release();
            slot.score.phase = position;
            slot.waited = 0;
        }
    }

    /** Where a pass begins. */
    public void setStartIndex(int index) {
        startIndex = index;
        for (SessionScore score : notes) {
            if (score.pending == null) score.phase = index;
        }
    }

    /** Ends the current passes, reporting them when report is set; frames are counted from 0 again. */
    public void stop(boolean report) {
        for (SessionScore score : notes) {
            if (report) score.trigger(-1, false);
            else score.release();
            score.phase = startIndex;
        }
        for (TrackSlot slot : slots) slot.waited = 0;
        fed = 0;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    /** half-width of a frame's window in criteria; groups: the pitch groups it was divided by (already applied) */
    public void setBeatRange(int range, int groups) {
        beatRange = Math.max(1, range);
    }

    public void setBeatWindows(List<BeatMatcher.BeatWindow> windows) {
        this.windows = windows;
    }

    /** Whether the queue judges this piece for this hand. */
    public boolean accepts(SoloPiece piece, int hand) {
        return this.piece == piece && this.hand == hand;
    }

    /** The segment a report's range (start..end criteria, key = hand) belongs to; null when none. */
    public SessionScore findSegment(int start, int end, int key) {
        for (SessionScore score : notes) {
            if (score.hand == key && start >= 0 && start <= end && end < criteria.size()) return score;
        }
        return null;
    }

    /** Counts the pass; the report goes to the session after every loopCount passes, or at once when last. */
    void report(SessionScore score, RecordingInfo info, List<NoteResult> marks, List<PhraseItem> items, boolean last) {
        passes++;
        if ((!last && passes % Math.max(1, loopCount) != 0) || callback == null) return;
        ScoreSummary summary = new ScoreSummary();
        summary.rangeStart = startIndex;
        summary.rangeEnd = criteria.size() - 1;
        summary.rangeKey = score.hand;
        summary.totalScore = info.totalScore;
        summary.completeness = info.completeness;
        summary.continuity = info.continuity;
        summary.pitchAccuracy = info.pitchAccuracy;
        summary.beatAccuracy = info.beatAccuracy;
        summary.totalDeviation = info.totalDeviation;
        Report report = new Report();
        report.summary = summary;
        report.notes = marks;
        report.items = items;
        forwarded++;
        callback.onReport(report);
    }
}
