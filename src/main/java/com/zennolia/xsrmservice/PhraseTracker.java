/*
 * Scores played notes against phrase pieces. The constructor turns each SoloPiece's tracks into
 * Criteria, one per note start plus one per extra beat a note covers. It keeps the scorable
 * entries, and only the salient ones when salient data is given, and wraps them in a SessionScore
 * held in segments. addNote stores each NoteEvent in notes and offers it to the segments in order;
 * once one reports a result, reset clears all segment state and either drops the notes or replays
 * those that matched. findSegment and isPhraseMastered read the segments afterwards to judge a
 * phrase from its best per-note scores.
 */
package com.zennolia.xsrmservice;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Marker2;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.Path2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.StyleState;
import com.zennolia.xsrmservice.model.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhraseTracker {
    /**
     * Optional pitch lookup; when null, tags other than N add no pitches, so every track is left
     * unpitched.
     */
    private com.zennolia.xsrmservice.metrics.PitchTable noteLookup = null;
    /**
     * One SessionScore per phrase piece, in constructor order; addNote and findSegment walk this
     * list in order, so the first match wins.
     */
    protected List<SessionScore> segments = null;

    private Marker2 missedNotes = new com.zennolia.xsrmservice.model.Marker2();
    private Marker2 extraNotes = new Marker2();

    private List<Path2> pendingNotes = new ArrayList<>();
    private Map<Path2, SessionScore> notesToSegment = new HashMap<>();

    //all notes, maybe used for recording
    protected List<NoteEvent> notes = new ArrayList<>();

    /**
     * Per piece, a three-slot array of which addPhrase fills only slot 0; lookups depend on
     * SoloPiece equality because the piece object is the key.
     */
    private Map<SoloPiece, SessionScore[]> segmentsByPhrase = new HashMap<>();
    /**
     * Copies the value as-is into tempoFactor of every segment; expects segments to be non-null,
     * as the constructor leaves it.
     */
    public void setTempo(int tempo) {
        for (int i = 0, count = segments.size(); i < count; i++) {
            segments.get(i).tempoFactor = tempo;
        }
    }
    /**
     * Clears segment scoring and pending state. With replay, notes that matched (matchedIndex >=
     * 0) are kept and fed back through addNote so the fresh segments rebuild from them; without
     * it, all notes are dropped.
     */
    public void reset(boolean replay) {
        if (this.segments != null) {
            for (int i = 0, count = this.segments.size(); i < count; i++) {
                this.segments.get(i).reset();
            }
        }
        this.pendingNotes.clear();
        this.notesToSegment.clear();
        this.missedNotes.getClass();
        this.extraNotes.getClass();

        if (replay) {
            // Survivors are copied out first because notes is cleared below and addNote appends to
            // it again.
            List<NoteEvent> surv = new ArrayList<>();
            for (int i = 0, count = this.notes.size(); i < count; i++) {
                NoteEvent p = this.notes.get(i);
                if (p.matchedIndex >= 0) {
                    surv.add(p);
                }
            }
            this.notes.clear();

            if (surv.size() != 0) {
                String s = String.valueOf(surv.size()) + " notes are survived.";
            }
            // Replayed with livePlaying true: if a replayed note completes a report, addNote calls
            // reset(false), which empties notes and segment state while this loop goes on with the
            // remaining survivors.
            for (int i = 0, count = surv.size(); i < count; i++) {
                this.addNote(surv.get(i), true);
            }
        }
        else {
            this.notes.clear();
        }

    }
    public PhraseTracker(List<SoloPiece> phrasePieces, PitchTable noteLookup, PracticeCallback callback)
    {
        // Must be set before addPhrase runs, since addPhrase reads it; each piece then adds
        // exactly one segment sharing the same callback.
        this.noteLookup = noteLookup;

        //create segments
        segments = new ArrayList<>();
        for (int i = 0, count = phrasePieces.size(); i < count; i++) {
            addPhrase(phrasePieces.get(i), callback);
        }

    }

    /**
     * Builds and filters the Criteria for one piece. tick is the length of one beat in the tracks'
     * units: step lengths divided by it give beat positions, and a length above it spans extra
     * beats.
     */
    private void addPhrase(SoloPiece phrasePiece, PracticeCallback callback) {
        List<Criteria> critearList = new ArrayList<Criteria>();
        List<Criteria> inputCriteria = new ArrayList<Criteria>();
        double tick = phrasePiece.tick;
        List<com.zennolia.xsrmservice.model.Track> tracks = phrasePiece.tracks;


        com.zennolia.xsrmservice.metrics.PitchTable noteLookup = this.noteLookup;

        int beatBase = 0;
        List<Criteria> sourceCriteria = new ArrayList<Criteria>();
        for (com.zennolia.xsrmservice.model.Track pieceTrack : tracks) {
            // Zero-length tracks get no criteria and do not advance the beat position either.
            if (pieceTrack.length == 0)
                continue;
            Criteria criteria = new Criteria(true);
            criteria.beat = beatBase;
            criteria.item = pieceTrack.item;
            criteria.degree = pieceTrack.degree;
            criteria.group = pieceTrack.group;
            criteria.setFlagEight(pieceTrack.hasFlagEight());

            StyleState styleState = new StyleState();
            criteria.style = styleState;

            styleState.data = pieceTrack;
            styleState.enabledIds = new HashSet<Integer>();

            styleState.weights = new SparseArray<Double>();
            // Tags are pipe-separated; N marks a rest, and any other tag is looked up in
            // noteLookup to give an index and a frequency.
            String[] strings = pieceTrack.tags.split("\\|");
            for (String item : strings) {
                if (item.equals("N")) {
                    styleState.setSecondaryFlag(true);
                    styleState.setPrimaryFlag(false);
                }
                else if (noteLookup != null) {
                    int index = noteLookup.indexOfNote(item);
                    styleState.enabledIds.add(index);
                    double frequency = noteLookup.getFrequency(item);
                    styleState.weights.put(index, frequency);
                }
            }
            // This overrides the setPrimaryFlag(false) above, so a track listing both "N" and a pitch
            // is still pitched.
            styleState.setPrimaryFlag(styleState.enabledIds != null && styleState.enabledIds.size() > 0);
            sourceCriteria.add(criteria);

            // The position is truncated to int after each step, so fractions are lost: with tick
            // 480, steps of 720 move beatBase from 0 to 1 (1.5 truncated), then from 1 to 2 (2.5
            // truncated).
            beatBase = (int) (beatBase + pieceTrack.stepLength / tick);
        }

        boolean reuse = inputCriteria.size() > 0;
        // A track longer than one tick gets one further criteria for each following beat.
        for (int i = 0, j = 0, count = sourceCriteria.size(); i < count; i++) {
            Criteria c = sourceCriteria.get(i);

            Criteria criteria = null;
            if (reuse) {
                criteria = inputCriteria.get(j);
                criteria.style = c.style;
                if (criteria.originalStyle != null && !criteria.originalStyle.hasPrimaryFlag() && criteria.style.hasPrimaryFlag()) {
                    criteria.timing = c.timing;
                    criteria.item = c.item;
                    criteria.degree = c.degree;
                    criteria.group = c.group;
                    criteria.setFlagEight(c.hasFlagEight());
                }
            }
            else {
                criteria = c;
                inputCriteria.add(criteria);
            }
            Track pieceTrack = criteria.style.data;
            Set<Integer> spaces = criteria.style.enabledIds;
            double trackLength = pieceTrack.length;

            // The limit comes from the next kept criteria, which is the next track of nonzero
            // length.
            Criteria nextCriteria = i + 1 < sourceCriteria.size() ? sourceCriteria.get(i + 1) : null;
            if (nextCriteria != null) {
                // The note cannot last beyond the start of the next one.
                double lenRestriction = (nextCriteria.beat - criteria.beat) * tick;
                if (trackLength > lenRestriction) {
                    trackLength = lenRestriction;
                }
            }
            // Example: with tick 480, a track of length 1440 whose next note starts 4 beats later
            // is not clipped (limit 1920); beatLen is 3, so continuation criteria at beats +1 and
            // +2 follow it.
            if (trackLength > tick) {
                int beatLen = (int) (pieceTrack.length / tick); // the real length
                for (int beat = 1; beat < beatLen; ++beat) {
                    Criteria beatCriteria = null;
                    if (reuse) {
                        beatCriteria = inputCriteria.get(++j);
                    }
                    else {
                        // Continuations share the note's item, degree and group but are never
                        // pitched; they keep the note's rest flag, so a held rest stays unscored,
                        // and they carry the note's enabled pitch set in spaces.
                        beatCriteria = new Criteria(true);
                        beatCriteria.beat = criteria.beat + beat;

                        beatCriteria.item = criteria.item;
                        beatCriteria.degree = criteria.degree;
                        beatCriteria.group = criteria.group;
                    }
                    beatCriteria.setFlagEight(criteria.hasFlagEight());
                    beatCriteria.style = new StyleState();
                    beatCriteria.style.setPrimaryFlag(false);
                    beatCriteria.style.setSecondaryFlag(criteria.style.hasSecondaryFlag());
                    beatCriteria.spaces = spaces;
                    if (!reuse)
                        inputCriteria.add(beatCriteria);
                }
            }
            j++;
        }

        // With salient data, only scorable criteria whose item lists its degree are kept; without
        // it, every scorable criteria is kept.
        if (!phrasePiece.salientJson.equals("")) {
            String str = phrasePiece.salientJson;
            SparseArray<Set<Integer>> salientDegrees = new SparseArray<>();
            HashMap<String, List<Double>> map = new HashMap<>();
            Gson gson = new GsonBuilder().create();
            try {
                // Gson reads the numbers of an untyped map as Double, so degrees are truncated to
                // int below. A key that is not an int, or malformed JSON, ends parsing in the
                // catch and keeps only the items read before, so criteria for unread items are
                // dropped.
                Map<String, List<Double> > salients = gson.fromJson(str, map.getClass());
                for (String key : salients.keySet()) {
                    int idx = Integer.parseInt(key);
                    Set<Integer> set = new HashSet<>();
                    salientDegrees.put(idx, set);
                    List<Double> values = salients.get(key);
                    // A null list still leaves an empty set for the key, so that item matches no
                    // degree.
                    if (values == null) {
                        continue;
                    }
                    for (Double degree : values) {
                        set.add((int) degree.doubleValue());
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            for (int i = 0, count = inputCriteria.size(); i < count; i++)
            {
                Criteria c = inputCriteria.get(i);
                if (!isScorable(c))
                    continue;


                int rItem = c.item;
                int rDegree = c.degree;
                Set<Integer> degrees = null;
                int index = salientDegrees.indexOfKey(rItem);
                degrees = index >= 0 ? salientDegrees.valueAt(index) : null;
                boolean addme = degrees != null && degrees.contains(rDegree);
                if (addme) {
                    critearList.add(c);
                }
            }
        }
        else {
            for (int i = 0, count = inputCriteria.size(); i < count; i++) {
                Criteria c = inputCriteria.get(i);
                if (isScorable(c))
                    critearList.add(c);
            }
        }

        // Only slot 0 is filled, with the same object that is added to segments.
        SessionScore[] sessionScores = new SessionScore[3];
        this.segmentsByPhrase.put(phrasePiece, sessionScores);

        // isPhraseMastered looks segments up with practiceMode 1.
        SessionScore solo = new SessionScore(phrasePiece, 1, critearList);
        solo.setCallback(callback);
        this.segments.add(solo);
        sessionScores[0] = solo;
    }
    /** A criteria is scored unless it is a rest (unpitched, not a continuation of a note). */
    private static boolean isScorable(Criteria c) {
        // Examples: a pitched note is scored even if also tagged N; a plain rest (secondary flag
        // only) is not; a continuation of a pitched note (neither flag) is scored, as is a track
        // with no known pitch and no N.
        return c.style != null && (c.style.hasPrimaryFlag() || !c.style.hasSecondaryFlag());
    }

    /** Whether the tracker holds a segment for the piece (echo practice can judge it). */
    public boolean supports(SoloPiece piece) {
        return segmentsByPhrase.containsKey(piece);
    }

    /**
     * Linear search that returns the first segment whose piece matches both ids and whose hand
     * equals practiceMode, or null if none does.
     */
    public SessionScore findSegment(int bookId, int subsection, int practiceMode) {

        for (int i = 0, count = this.segments.size(); i < count; i++) {
            SessionScore seg = this.segments.get(i);
            if (seg.piece.bookId == bookId && seg.piece.pieceId == subsection && seg.hand == practiceMode) {
                return seg;
            }
        }

        return null;
    }

    // Returns whether the note analysis is affected by the added note.
    public boolean addNote(NoteEvent n, boolean livePlaying) {
        // Every note is stored first, then offered to the segments in order. The first segment
        // that reports LOW_CREDIT or a generated status ends the loop, so later segments never see
        // that note, and reset runs: a live note drops all notes, a non-live one replays the
        // matched ones. If every segment stays NOT_GENERATED, the result is false.
        this.notes.add(n);

        List<SessionScore> segments = new ArrayList<SessionScore>();

        for (int i = 0, count = this.segments.size(); i < count; i++) {
            SessionScore seg = this.segments.get(i);
            XSServiceEnums.GenerationStatus status = seg.addNote(n).status;
            if (status == XSServiceEnums.GenerationStatus.GENERATED_CORRECTLY ||
                    status == XSServiceEnums.GenerationStatus.GENERATED_BADLY ||
                    status == XSServiceEnums.GenerationStatus.LOW_CREDIT) {
                reset(!livePlaying);
                return true;
            }
            this.missedNotes.getClass();
        }
        this.missedNotes.getClass();
        return false;
    }

    /**
     * Uses the piece's practiceMode 1 segment. It needs at least one part, and more than three
     * when the phrase has over three criteria. Each note index keeps its best score across parts,
     * and the phrase passes when at least 60% of criteria reach 0.6: with 10 criteria and 4 parts,
     * 6 such notes give 0.6 (true) and 5 give 0.5 (false).
     */
    public boolean isPhraseMastered(SoloPiece p) {
        int bookId = p.bookId;
        int subsection = p.pieceId;
        SessionScore seg = findSegment(bookId, subsection, 1);
        if (seg != null) {
            int partCount = seg.partScores.size();
            if (partCount > 0 && (seg.criteria.size() <= 3 || partCount > 3)) {
                SparseArray<Double> avgScores = new SparseArray<Double>();
                for (int i = 0; i < partCount; ++i) {
                    SparseArray<NotePair> m = seg.partScores.valueAt(i);
                    for (int j = 0, len = m.size(); j < len; ++j) {
                        int noteIdx = m.keyAt(j);
                        double score = m.valueAt(j).score();
                        // With the 0.0 default, scores at or below zero are never entered and so
                        // never counted.
                        if (score > avgScores.get(noteIdx, 0.0)) {
                            avgScores.put(noteIdx, score);
                        }
                    }
                }

                int count = 0;
                for (int k = 0; k < avgScores.size(); ++k) {
                    if (avgScores.valueAt(k) >= 0.6) {
                        ++count;
                    }
                }
                if (1.0 * count / seg.criteria.size() >= 0.6) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
