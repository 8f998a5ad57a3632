package com.zennolia.xsrmservice;

import android.util.SparseArray;

import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.Marker;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.NoteResult;
import com.zennolia.xsrmservice.model.Performance;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.RecordingInfo;
import com.zennolia.xsrmservice.model.RecordingResult;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.TempoAnalysis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One scoring segment: a phrase (piece) judged for one hand (1 first, 2 second, 3 both) against its criteria.
 * Played notes (echo practice: the voice pipeline's notes) or recognised frames (phrase practice) are matched in
 * order; a note may skip at most LOOK_AHEAD criteria. Each pass through the phrase is a part: partScores holds, per
 * part, the cell of every criteria index it matched.
 * <p>
 * A pass ends when its last criteria is matched (or trigger forces it): the segment hands a Performance (notes, the
 * pairs note -> criteria, a type-5 item (value 0) per criteria not played, a type-6 item per note that matched
 * nothing, at the criteria expected then) to its callback's analyzePerformance, which times it (applyTiming) and calls evaluate; evaluate
 * scores the pass and hands the RecordingResult to buildPracticeResult.
 * <p>
 * A pair's primaryReading is a Marker: visibleFlag = the note was an octave above the criteria's key,
 * selectedFlag = an octave below, hiddenFlag = two octaves above.
 */
public class SessionScore {
    public static class AddResult {
        public XSServiceEnums.GenerationStatus status = XSServiceEnums.GenerationStatus.NOT_GENERATED;
    }

    private static final int LOOK_AHEAD = 2;

    public SoloPiece piece;
    public int hand;
    public List<Criteria> criteria;
    /** criteria indices that only continue a longer note (no keys of their own) */
    public Set<Integer> continuedIndices = new HashSet<>();
    public TempoAnalysis tempo;
    /** the tempo the phrase is played at, as a multiple of the piece's (1 = as written) */
    public int tempoFactor = 1;
    public SparseArray<SparseArray<NotePair>> partScores = new SparseArray<>();
    /** next criteria index the current pass expects */
    public int phase;
    /** notes taken in the current pass */
    public int count;
    /** the notes of the current pass; null before the first */
    public List<NoteEvent> pending;

    private PracticeCallback callback;
    /** the phrase-practice queue the segment reports to; null in echo practice */
    PlaybackQueue queue;
    private boolean active = true;
    private boolean reversed;
    private int part;
    private List<NotePair> pairs = new ArrayList<>();
    private List<PhraseItem> extraItems = new ArrayList<>();
    private long lastBeatTime;
    private long tailMs;
    private XSServiceEnums.GenerationStatus lastStatus = XSServiceEnums.GenerationStatus.NOT_GENERATED;

    public SessionScore(SoloPiece piece, int hand, List<Criteria> criteria) {
        this.piece = piece;
        this.hand = hand;
        this.criteria = criteria;
        for (int i = 0; i < criteria.size(); i++) {
            if (keysOf(criteria.get(i)).isEmpty()) continuedIndices.add(i);
        }
    }

    public void setCallback(PracticeCallback callback) {
        this.callback = callback;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** A phrase that starts and ends at one position is judged as a whole loop: a pass may begin at any criteria. */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public int handType() {
        return hand;
    }

    public boolean matches(SoloPiece piece, int hand) {
        return this.piece == piece && this.hand == hand;
    }

    /** Drops every pass and the notes of the current one. */
    public void reset() {
        release();
        partScores.clear();
        part = 0;
    }

    /** Ends the current pass without a report. */
    public void release() {
        phase = 0;
        count = 0;
        pending = null;
        pairs = new ArrayList<>();
        extraItems = new ArrayList<>();
    }

    /** The keys (0 = A0) the criteria asks of this segment's hand. */
    Set<Integer> keysOf(Criteria c) {
        Set<Integer> keys = new HashSet<>();
        if (c.style != null && c.style.enabledIds != null) keys.addAll(c.style.enabledIds);
        c.collectIds(hand, keys);
        return keys;
    }

    /** Key index of a frequency: 0 = A0 (27.5 Hz), 39 = middle C. */
    static int keyOf(double frequency) {
        return (int) Math.round(12.0 * Math.log(frequency / 27.5) / Math.log(2.0));
    }

    /** A sung or played note of echo practice. */
    public AddResult addNote(NoteEvent note) {
        AddResult result = new AddResult();
        if (!active || note.frequency <= 0) return result;
        Set<Integer> keys = new HashSet<>();
        keys.add(keyOf(note.frequency));
        result.status = take(note, keys, true, phase, phase + LOOK_AHEAD, 0.5);
        return result;
    }

    /**
     * A recognised frame of phrase practice (its heard keys are the frame's active ids), matched against the
     * criteria from first to last; a criteria counts when at least minShare of its keys are heard.
     */
    public XSServiceEnums.GenerationStatus addFrame(Frame frame, int first, int last, double minShare) {
        if (!active || frame.activeIds == null || frame.activeIds.isEmpty()) return XSServiceEnums.GenerationStatus.NOT_GENERATED;
        NoteEvent note = new NoteEvent();
        note.startTime = frame.startTime;
        note.endTime = frame.endTime;
        note.duration = frame.endTime - frame.startTime;
        return take(note, frame.activeIds, false, first, last, minShare);
    }

    /** Whether the last note or frame taken matched a criteria. */
    boolean lastMatched;

    private XSServiceEnums.GenerationStatus take(NoteEvent note, Set<Integer> heard, boolean octaves, int first, int last, double minShare) {
        if (pending == null) pending = new ArrayList<>();
        int noteIndex = pending.size();
        pending.add(note);
        count++;
        lastMatched = false;
        first = Math.max(0, first);
        last = Math.min(criteria.size() - 1, last);
        if (reversed && pairs.isEmpty()) {
            first = 0;
            last = criteria.size() - 1;
        }
        // in order: the expected criteria and those after it first, then the window's earlier ones
        int from = Math.max(first, Math.min(phase, last));
        for (int j = 0; j <= last - first; j++) {
            int i = first + (from - first + j) % (last - first + 1);
            if (continuedIndices.contains(i)) continue;
            Set<Integer> want = keysOf(criteria.get(i));
            Marker marker = new Marker();
            int found = 0;
            Set<Integer> missed = new HashSet<>();
            for (int key : want) {
                if (heard.contains(key)) found++;
                else if (octaves && heard.contains(key + 12)) { found++; marker.visibleFlag = true; }
                else if (octaves && heard.contains(key - 12)) { found++; marker.selectedFlag = true; }
                else if (octaves && heard.contains(key + 24)) { found++; marker.hiddenFlag = true; }
                else missed.add(key);
            }
            if (found == 0 || (double) found / want.size() < minShare) continue;
            lastMatched = true;
            marker.weight = (double) found / want.size();
            marker.count = want.size() - found;
            marker.items = missed;
            NotePair pair = new NotePair();
            pair.position = noteIndex;
            pair.featureIndex = i;
            pair.primaryReading = marker;
            pair.weight = (int) Math.round(marker.weight * 100);
            pairs.add(pair);
            note.matchedIndex = i;
            SparseArray<NotePair> cells = partScores.get(part);
            if (cells == null) {
                cells = new SparseArray<>();
                partScores.put(part, cells);
            }
            NotePair best = cells.get(i);
            if (best == null || best.score() < pair.score()) cells.put(i, pair);
            phase = i + 1;
            while (phase < criteria.size() && continuedIndices.contains(phase)) phase++;
            if (phase >= criteria.size()) return finishPass(false);
            return XSServiceEnums.GenerationStatus.NOT_GENERATED;
        }
        PhraseItem extra = new PhraseItem();
        extra.type = 6;
        extra.noteIndex = Math.min(phase, criteria.size() - 1);
        extraItems.add(extra);
        return XSServiceEnums.GenerationStatus.NOT_GENERATED;
    }

    /**
     * Ends the current pass and reports it. from >= 0 judges only the criteria from that index on; force reports
     * even a pass that matched nothing. True when a report was handed on.
     */
    public boolean trigger(int from, boolean force) {
        if (pending == null || (pairs.isEmpty() && !force)) return false;
        if (from > 0) {
            List<NotePair> kept = new ArrayList<>();
            for (NotePair pair : pairs) if (pair.featureIndex >= from) kept.add(pair);
            pairs = kept;
        }
        XSServiceEnums.GenerationStatus status = finishPass(force);
        return status == XSServiceEnums.GenerationStatus.GENERATED_CORRECTLY
                || status == XSServiceEnums.GenerationStatus.GENERATED_BADLY;
    }

    /** last: the session ends the practice, so a phrase report goes out whatever the loop count. */
    private XSServiceEnums.GenerationStatus finishPass(boolean last) {
        lastStatus = XSServiceEnums.GenerationStatus.LOW_CREDIT;
        int scorable = criteria.size() - continuedIndices.size();
        Set<Integer> matched = matchedCriteria();
        if (queue != null && scorable > 0 && !pairs.isEmpty()) {
            RecordingInfo info = score(pending, matched);
            lastStatus = info.totalScore >= 60 ? XSServiceEnums.GenerationStatus.GENERATED_CORRECTLY
                    : XSServiceEnums.GenerationStatus.GENERATED_BADLY;
            queue.report(this, info, noteResults(matched), items(matched), last);
        } else if (queue == null && callback != null && scorable > 0 && matched.size() * 2 >= scorable) {
            Performance performance = new Performance();
            RecordingInfo info = new RecordingInfo();
            info.bookId = piece.bookId;
            info.pieceId = piece.pieceId;
            info.playMode = hand;
            performance.info = info;
            performance.notes = pending;
            performance.pairs = pairs;
            performance.phraseItems = items(matched);
            callback.analyzePerformance(performance);
        }
        XSServiceEnums.GenerationStatus status = lastStatus;
        part++;
        release();
        return status;
    }

    private Set<Integer> matchedCriteria() {
        Set<Integer> matched = new HashSet<>();
        for (NotePair pair : pairs) matched.add(pair.featureIndex);
        return matched;
    }

    private List<PhraseItem> items(Set<Integer> matched) {
        List<PhraseItem> items = new ArrayList<>(extraItems);
        for (int i = 0; i < criteria.size(); i++) {
            if (continuedIndices.contains(i)) continue;
            if (matched.contains(i)) continue;
            PhraseItem item = new PhraseItem();
            item.type = 5;
            item.noteIndex = i;
            item.value = 0;
            items.add(item);
        }
        return items;
    }

    /** The pass's last beat time and the rest after it (ms): notes starting later are not judged. */
    public void applyTiming(long lastBeatTime, long tailMs) {
        this.lastBeatTime = lastBeatTime;
        this.tailMs = tailMs;
    }

    /** Tempo (bpm) from the paired notes' starts against their criteria's beats; the piece's tempo with fewer than two. */
    public double estimateBpm(List<NotePair> pairs) {
        if (pairs.size() < 2 || pending == null) return piece.tempo * tempoFactor;
        NotePair a = pairs.get(0), b = pairs.get(pairs.size() - 1);
        double beats = criteria.get(b.featureIndex).beat - criteria.get(a.featureIndex).beat;
        long ms = pending.get(b.position).startTime - pending.get(a.position).startTime;
        if (beats <= 0 || ms <= 0) return piece.tempo * tempoFactor;
        return 60000.0 * beats / ms;
    }

    /**
     * Scores the pass from its notes: completeness = criteria played, pitch accuracy = notes that matched a
     * criteria, beat accuracy = matched notes starting within a third of a beat of where the first match and the
     * tempo put them, continuity = criteria not lost in a run of misses; deviation = mean start error in ms. The
     * total is their mean. False when nothing can be judged.
     */
    public boolean evaluate(List<NoteEvent> notes) {
        int scorable = criteria.size() - continuedIndices.size();
        if (notes == null || notes.isEmpty() || scorable <= 0 || pairs.isEmpty()) return false;
        Set<Integer> matched = matchedCriteria();
        RecordingInfo info = score(notes, matched);
        RecordingResult result = new RecordingResult();
        result.info = info;
        result.phraseItems = items(matched);
        lastStatus = info.totalScore >= 60 ? XSServiceEnums.GenerationStatus.GENERATED_CORRECTLY
                : XSServiceEnums.GenerationStatus.GENERATED_BADLY;
        if (callback != null) callback.buildPracticeResult(result, result.phraseItems);
        return true;
    }

    private double msPerBeat() {
        return tempo != null && tempo.msPerBeat > 0 ? tempo.msPerBeat : 60000.0 / (piece.tempo * tempoFactor);
    }

    private RecordingInfo score(List<NoteEvent> notes, Set<Integer> matched) {
        int scorable = criteria.size() - continuedIndices.size();
        double msPerBeat = msPerBeat();
        int judged = 0;
        for (NoteEvent n : notes) {
            if (lastBeatTime <= 0 || n.startTime <= lastBeatTime + tailMs) judged++;
        }
        int onBeat = 0;
        double deviation = 0;
        for (NotePair pair : pairs) {
            double error = Math.abs(startError(notes, pair, msPerBeat));
            deviation += error;
            if (error <= msPerBeat / 3) onBeat++;
        }
        int lost = 0, run = 0;
        for (int i = 0; i < criteria.size(); i++) {
            if (continuedIndices.contains(i)) continue;
            if (matched.contains(i)) {
                run = 0;
            } else if (++run >= 2) {
                lost++;
            }
        }
        RecordingInfo info = new RecordingInfo();
        info.bookId = piece.bookId;
        info.pieceId = piece.pieceId;
        info.playMode = hand;
        info.completeness = 100 * matched.size() / scorable;
        info.pitchAccuracy = judged == 0 ? 0 : Math.min(100, 100 * pairs.size() / judged);
        info.beatAccuracy = 100 * onBeat / pairs.size();
        info.continuity = Math.max(0, 100 - 100 * lost / scorable);
        info.totalDeviation = (int) (deviation / pairs.size());
        info.totalScore = (info.completeness + info.pitchAccuracy + info.beatAccuracy + info.continuity) / 4.0;
        return info;
    }

    /** Start of the pair's note against where the pass's first match and the tempo put its criteria (ms). */
    private double startError(List<NoteEvent> notes, NotePair pair, double msPerBeat) {
        NotePair first = pairs.get(0);
        double expected = notes.get(first.position).startTime
                + (criteria.get(pair.featureIndex).beat - criteria.get(first.featureIndex).beat) * msPerBeat;
        return notes.get(pair.position).startTime - expected;
    }

    /** One mark per criteria: b1/b2 whether the first/second hand played it, d1/d2 its start error, rm/lm keys missed. */
    private List<NoteResult> noteResults(Set<Integer> matched) {
        double msPerBeat = msPerBeat();
        SparseArray<NotePair> byCriteria = new SparseArray<>();
        for (NotePair pair : pairs) if (byCriteria.get(pair.featureIndex) == null) byCriteria.put(pair.featureIndex, pair);
        List<NoteResult> results = new ArrayList<>();
        for (int i = 0; i < criteria.size(); i++) {
            if (continuedIndices.contains(i)) continue;
            Criteria c = criteria.get(i);
            NotePair pair = byCriteria.get(i);
            NoteResult r = new NoteResult();
            r.t = i;
            int error = pair == null ? 0 : (int) startError(pending, pair, msPerBeat);
            Set<Integer> missed = pair == null || pair.primaryReading.items == null ? keysOf(c) : pair.primaryReading.items;
            if ((hand & 1) != 0 && c.isActive(1)) {
                r.b1 = matched.contains(i) ? 1 : 0;
                r.d1 = error;
                r.rm = keysIn(missed, c, 1);
            }
            if ((hand & 2) != 0 && c.isActive(2)) {
                r.b2 = matched.contains(i) ? 1 : 0;
                r.d2 = error;
                r.lm = keysIn(missed, c, 2);
            }
            results.add(r);
        }
        return results;
    }

    private static List<Integer> keysIn(Set<Integer> keys, Criteria c, int hand) {
        Set<Integer> own = new HashSet<>();
        c.collectIds(hand, own);
        List<Integer> out = new ArrayList<>();
        for (int k : keys) if (own.contains(k)) out.add(k);
        return out;
    }
}
