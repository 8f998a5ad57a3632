package com.zennolia.xsrmservice.model;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.json.ChordSet1Json;
import com.zennolia.xsrmservice.json.PhraseRange;
import com.zennolia.xsrmservice.json.PieceInfoJson;
import com.zennolia.xsrmservice.json.SPG;
import com.zennolia.xsrmservice.json.SystemPageMapJson;
import com.zennolia.xsrmservice.json.T_Ch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A piece of a book as its "<pieceId>.json" describes it (read with Gson as PieceInfoJson, whose keys come in a
 * long form, e.g. book_id, tempo, systems, and a short form, e.g. bd, t, sy).
 */
public class SoloPiece {
    /** The y of each system's note head anchor in its page picture, by system (null when the json gives none). */
    public List<Float> headAnchors;
    /** Measures a repeat plays only once: skipped on the second pass (skipMeasures) or in a loop (loopSkipMeasures). */
    public boolean skipEnabled;
    public List<Integer> skipMeasures;
    public List<Integer> loopSkipMeasures;
    /** The display state the score is drawn with (DisplayConfig.stateIndex). */
    public int stateIndex;
    public int bookId;
    public int pieceId;
    public int formatVersion;
    public int pageCount = 1;
    public double tempo = 96.0;
    public int beatsPerMeasure = 4;
    public int beatUnit = 4;
    /** Length of one beat in quarter notes (4/4 gives 1, 6/8 gives 0.5). */
    public double beatLength = 1.0;
    /** Ticks in one beat (480 a quarter note). */
    public double tick = 480.0;
    public int handMode;
    public int lowestKey;
    public int highestKey;
    /** Seconds before the first note; -1 until known. */
    public double leadIn = -1.0;
    public double systemHeight;
    public String instrument = "piano";
    public String keyName = "C4";
    public String modeName = "major";

    public boolean hasRepeats;
    /** Flat pairs of type and measure, null when the piece has none. */
    public List<Integer> playbackModes;
    public List<Integer> playbackParams;
    public LinkedList<Integer> jumpMeasures;
    private List<Integer> jumpSource;

    /** The systems of the score, by system index. */
    public SparseArray<SystemPageMapJson> systemPageMap = new SparseArray<>();
    public SPG pageSettings;
    public List<PhraseRange> phraseRangeList;
    public List<BZ> bars;
    /** The score's pictures: one per system, and the system headers. */
    public List<Bitmap> systemBitmaps;
    public List<Bitmap> headerBitmaps;

    /** Filled while the score (svg) is read: layout mode, option flags, pitch and width extremes. */
    public int flags;
    public int layoutMode;
    public int staffOffset;
    public int minPitch = Integer.MAX_VALUE;
    public int maxPitch = Integer.MIN_VALUE;
    public double minScoreX = Double.MAX_VALUE;
    public boolean hasFlaggedNotes;
    /** Tempo changes by stroke index, and staff renumbering, as the score gives them. */
    public SparseArray<Double> tempoMap = new SparseArray<>();
    public SparseArray<Integer> trackRemap;
    /** Measures holding tuplets. */
    public LinkedList<Integer> tupletIndices;
    /** Systems in the system page map, counted once the layout is final. */
    public int systemCount;

    /**
     * The notes the score gives, one Track each (startIndex = system, endIndex = measure index, baseLevel/offset =
     * x/y, groupId = bar line x, tags = note names, score/weight = played/written duration in quarter notes, flags:
     * 1 stem down, 2/4 bar start/end). The lower staff fills the first hand (the criteria's primary side), the
     * upper staff the second hand (secondary); extra voices are kept apart, by voice.
     */
    public List<Track> firstHandNotes = new ArrayList<>();
    public List<Track> secondHandNotes = new ArrayList<>();
    public SparseArray<List<Track>> firstHandExtras = new SparseArray<>();
    public SparseArray<List<Track>> secondHandExtras = new SparseArray<>();
    /** The same notes by measure index (buildLayout). */
    public SparseArray<List<Track>> primaryTracks = new SparseArray<>();
    public SparseArray<List<Track>> secondaryTracks = new SparseArray<>();
    /** Start tick of a measure to its measure index, and measure index to its measure number (buildLayout). */
    public SparseIntArray offsetLookup = new SparseIntArray();
    /** All the notes of both hands in playing order, and the first and last measure index they fill (buildLayout). */
    public List<Track> tracks = new ArrayList<>();
    public int startMeasure = -1;
    public int endMeasure = -1;
    /** Item number (as text) to the scale degrees to judge, as json; "" judges all. */
    public String salientJson = "";
    /** Scale of the piece's durations for the matcher (1 as written). */
    public double gain = 1.0;
    public SparseIntArray levelLookup = new SparseIntArray();
    /** Shortest written duration of a note (quarter notes), 1 when there are none (buildLayout). */
    public double shortestNote = 1.0;
    /** Whether beats were added before the first note to fill the first measure (the score view sets it). */
    public boolean hasMakeupBeats;
    /** The accompaniment chosen from bars (-1 none) and its timed chords. */
    public int soundOption = -1;
    public List<T_Ch> timedChords;
    /** Measure index to its start tick (in measure order) and to its system. */
    public SparseIntArray measureStarts = new SparseIntArray();
    private SparseIntArray measureSystems = new SparseIntArray();

    /** flags bits: 1/2 the hands (staves) that have notes, 4 tuplets read as written, 8 notes carry ticks (stk). */
    private static final int FLAG_HIDDEN_TUPLETS = 4;

    private boolean notesInJson;
    /** The json's notes by staff ("0" the upper), for pages that read no score (addJsonNotes). */
    private Map<String, List<ChordSet1Json>> jsonNotes;

    /**
     * Reads the piece from its json file; false when the file is missing or unreadable.
     */
    public boolean load(String path) {
        File file = new File(path);
        if (!file.exists())
            return false;
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0)
                    break;
                n += r;
            }
            return parse(new String(data, 0, n, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Takes the piece from json text; false when it is not a piece. */
    public boolean parse(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        PieceInfoJson info = new Gson().fromJson(object, PieceInfoJson.class);
        if (info == null)
            return false;
        // the short key set: bd, pd, p, t, bn, bdn, hr, hm, sy, mxn, mnn
        boolean brief = object.has("bd") || object.has("pd") || object.has("sy") || object.has("t");
        formatVersion = info.v;
        bookId = brief ? info.bd : info.book_id;
        pieceId = brief ? info.pd : info.piece_id;
        pageCount = brief ? info.p : info.pages;
        tempo = brief ? info.t : info.tempo;
        beatsPerMeasure = brief ? info.bn : info.beat_numerator;
        beatUnit = brief ? info.bdn : info.beat_denominator;
        beatLength = beatUnit > 0 ? 4.0 / beatUnit : 1.0;
        tick = 480.0 * beatLength;
        hasRepeats = (brief ? info.hr : info.has_repeat) != 0;
        handMode = brief ? info.hm : info.hand_mode;
        highestKey = brief ? info.mxn : info.max_note_num;
        lowestKey = brief ? info.mnn : info.min_note_num;
        List<SystemPageMapJson> systems = brief ? info.sy : info.systems;
        systemPageMap = new SparseArray<>();
        if (systems != null) {
            for (SystemPageMapJson system : systems)
                systemPageMap.put(system.s, system);
        }
        playbackModes = info.r1;
        playbackParams = info.r2;
        jumpMeasures = info.jp == null ? null : new LinkedList<>(info.jp);
        jumpSource = info.jp;
        instrument = info.instrument;
        keyName = info.kc_root;
        modeName = info.kc_type;
        leadIn = info.start_time;
        systemHeight = info.sys_h;
        pageSettings = info.spg;
        phraseRangeList = info.ph;
        bars = info.bz;
        jsonNotes = info.tr;
        notesInJson = info.tracks != null || info.tr != null || info.right_hand_notes != null
                || info.left_hand_notes != null;
        return true;
    }

    /** Back to the piece as read, before a first layout: the repeat jumps the score view takes off as it unfolds them. */
    public void reset() {
        jumpMeasures = jumpSource == null ? null : new LinkedList<>(jumpSource);
    }

    /** Whether the piece's notes come in its json (else they are read from its score). */
    public boolean isJsonFormat() {
        return notesInJson;
    }

    /** Whether tuplets are read as written (no tup_dur substitution, bar bits arbitrated per slot). */
    public boolean isHiddenTupletMode() {
        return (flags & FLAG_HIDDEN_TUPLETS) != 0;
    }

    /**
     * Clears what a score read leaves on the piece, before a new read: notes, lookups, tempo changes, tuplet
     * measures and the extremes the reader tracks.
     */
    public void resetState() {
        flags &= FLAG_HIDDEN_TUPLETS;
        layoutMode = 0;
        hasFlaggedNotes = false;
        minScoreX = Double.MAX_VALUE;
        lowestKey = Integer.MAX_VALUE;
        highestKey = Integer.MIN_VALUE;
        tempoMap.clear();
        tupletIndices = null;
        systemCount = 0;
        firstHandNotes.clear();
        secondHandNotes.clear();
        firstHandExtras.clear();
        secondHandExtras.clear();
        primaryTracks.clear();
        secondaryTracks.clear();
        offsetLookup.clear();
        levelLookup.clear();
        measureStarts.clear();
        measureSystems.clear();
    }

    /**
     * Durations as the score gives them (quarter notes), rounded to 6 places so that a triplet's third reads
     * 0.333333 as the views compare it.
     */
    public double scaleDuration(double duration) {
        return Math.round(duration * 1e6) / 1e6;
    }

    /** The header is read (time signature, tempo): the beat length follows the time signature. */
    public void finishBuild() {
        beatLength = beatUnit > 0 ? 4.0 / beatUnit : 1.0;
        tick = 480.0 * beatLength;
    }

    /** The json's notes become the staves' notes (names as pitchTable spells keys), for pages that read no score. */
    public void addJsonNotes(com.zennolia.xsrmservice.metrics.PitchTable pitchTable) {
        if (jsonNotes == null)
            return;
        for (Map.Entry<String, List<ChordSet1Json>> staff : jsonNotes.entrySet()) {
            for (ChordSet1Json chord : staff.getValue()) {
                StringBuilder names = new StringBuilder();
                for (int key : chord.n)
                    names.append(names.length() > 0 ? "|" : "").append(pitchTable.getNoteName(key - 21, 0));
                int measure = 1 + (int) (chord.b / beatsPerMeasure);
                double length = chord.l * beatLength;
                (staff.getKey().equals("0") ? secondHandNotes : firstHandNotes).add(
                        new Track(chord.s, measure, 0, 0, 0, names.toString(), length, length, 0));
            }
        }
        buildLayout();
        finalizeLayout();
    }

    /** A note of the lower staff (first hand). */
    public Track addSimpleNote(int system, int measure, int x, int y, int barX, String text, double duration,
                               double scoreDuration, int flags) {
        Track track = new Track(system, measure, x, y, barX, text, duration, scoreDuration, flags);
        firstHandNotes.add(track);
        return track;
    }

    /** A note of the upper staff (second hand). */
    public Track addSimpleNoteOnStaff(int system, int measure, int x, int y, int barX, String text, double duration,
                                      double scoreDuration, int flags) {
        Track track = new Track(system, measure, x, y, barX, text, duration, scoreDuration, flags);
        secondHandNotes.add(track);
        return track;
    }

    /** A note of an extra voice of the lower staff. */
    public Track addNote(int system, int measure, int voice, int x, int y, int barX, String text, double duration,
                         double scoreDuration, int flags) {
        Track track = new Track(system, measure, x, y, barX, text, duration, scoreDuration, flags);
        voiceList(firstHandExtras, voice).add(track);
        return track;
    }

    /** A note of an extra voice of the upper staff. */
    public Track addNoteOnStaff(int system, int measure, int voice, int x, int y, int barX, String text,
                                double duration, double scoreDuration, int flags) {
        Track track = new Track(system, measure, x, y, barX, text, duration, scoreDuration, flags);
        voiceList(secondHandExtras, voice).add(track);
        return track;
    }

    private static List<Track> voiceList(SparseArray<List<Track>> extras, int voice) {
        List<Track> list = extras.get(voice);
        if (list == null) {
            list = new ArrayList<>();
            extras.put(voice, list);
        }
        return list;
    }

    /**
     * Orders the notes read (by measure, then by tick when the notes carry ticks), files them by measure and
     * indexes the measures: start tick, measure number, system. The staves that have notes become the hand bits of
     * flags (layoutMode 1 lower, 2 upper, 3 both).
     */
    public void buildLayout() {
        final boolean timed = (flags & 8) != 0;
        java.util.Comparator<Track> byTime = (a, b) -> a.endIndex != b.endIndex
                ? Integer.compare(a.endIndex, b.endIndex)
                : timed ? Integer.compare(a.index, b.index) : 0;
        Collections.sort(firstHandNotes, byTime);
        Collections.sort(secondHandNotes, byTime);
        fileByMeasure(firstHandNotes, primaryTracks);
        fileByMeasure(secondHandNotes, secondaryTracks);
        for (int i = 0; i < firstHandExtras.size(); i++)
            indexMeasures(firstHandExtras.valueAt(i), timed);
        for (int i = 0; i < secondHandExtras.size(); i++)
            indexMeasures(secondHandExtras.valueAt(i), timed);
        indexMeasures(firstHandNotes, timed);
        indexMeasures(secondHandNotes, timed);
        tracks = new ArrayList<>(firstHandNotes);
        tracks.addAll(secondHandNotes);
        Collections.sort(tracks, byTime);
        shortestNote = 1.0;
        double shortest = Double.MAX_VALUE;
        for (Track track : tracks) {
            if (track.weight > 0 && track.weight < shortest)
                shortest = track.weight;
        }
        if (shortest != Double.MAX_VALUE)
            shortestNote = shortest;
        if (!tracks.isEmpty()) {
            startMeasure = tracks.get(0).endIndex;
            endMeasure = tracks.get(tracks.size() - 1).endIndex;
        }
        if (layoutMode != 0)
            flags = (flags & ~3) | layoutMode;
    }

    private static void fileByMeasure(List<Track> notes, SparseArray<List<Track>> byMeasure) {
        byMeasure.clear();
        for (Track track : notes) {
            List<Track> list = byMeasure.get(track.endIndex);
            if (list == null) {
                list = new ArrayList<>();
                byMeasure.put(track.endIndex, list);
            }
            list.add(track);
        }
    }

    private void indexMeasures(List<Track> notes, boolean timed) {
        for (Track track : notes) {
            int measure = track.endIndex;
            measureSystems.put(measure, track.startIndex);
            levelLookup.put(measure, track.focusIndex);
            if (timed && track.index >= 0 && track.mode >= 0) {
                // index is the note's tick (stk), mode its tick within the measure (srt)
                int start = track.index - track.mode;
                offsetLookup.put(start, measure);
                measureStarts.put(measure, start);
            }
        }
    }

    /** The system a measure index stands in: that of the nearest indexed measure at or before it. */
    public int startIndexFor(int measure) {
        int i = measureSystems.indexOfKey(measure);
        if (i >= 0)
            return measureSystems.valueAt(i);
        int system = measureSystems.size() > 0 ? measureSystems.valueAt(0) : 0;
        for (int k = 0; k < measureSystems.size() && measureSystems.keyAt(k) < measure; k++)
            system = measureSystems.valueAt(k);
        return system;
    }

    /** The measure index holding the tick, going on from the measure index given. */
    public int resultIndexFor(int tick, int fromMeasure) {
        int i = measureStarts.indexOfKey(fromMeasure);
        if (i < 0)
            return fromMeasure;
        int measure = fromMeasure;
        for (i++; i < measureStarts.size() && measureStarts.valueAt(i) <= tick; i++)
            measure = measureStarts.keyAt(i);
        return measure;
    }

    /** Whether the notes carry their ticks (the score gives stk), so times come from the score. */
    public boolean isTimed() {
        return (flags & 8) != 0;
    }

    /** Measures read: measure indexes run from 0 over the whole score. */
    public int getMeasureCount() {
        int count = 0;
        if (primaryTracks.size() > 0)
            count = primaryTracks.keyAt(primaryTracks.size() - 1) + 1;
        if (secondaryTracks.size() > 0)
            count = Math.max(count, secondaryTracks.keyAt(secondaryTracks.size() - 1) + 1);
        return count;
    }

    /**
     * Length of a measure in beats: the played durations of its notes and rests on the fuller staff (a one-beat
     * pickup gives 1; grace notes play none), the time signature's beats when it has none.
     */
    public double getMeasureLength(int measure) {
        double length = Math.max(staffLength(primaryTracks.get(measure)), staffLength(secondaryTracks.get(measure)));
        return length > 0 ? length : beatsPerMeasure;
    }

    private double staffLength(List<Track> tracks) {
        double quarters = 0;
        if (tracks != null) {
            for (Track track : tracks)
                quarters += track.score;
        }
        return beatLength > 0 ? quarters / beatLength : quarters;
    }

    /** The system page map is complete. */
    public void finalizeLayout() {
        systemCount = systemPageMap.size();
    }

    /** Gives each note the tempo in force at its tick, from the tempo changes (tick to tempo) the score gives. */
    public void adjustTempos() {
        adjustTempos(firstHandNotes);
        adjustTempos(secondHandNotes);
        for (int i = 0; i < firstHandExtras.size(); i++)
            adjustTempos(firstHandExtras.valueAt(i));
        for (int i = 0; i < secondHandExtras.size(); i++)
            adjustTempos(secondHandExtras.valueAt(i));
    }

    private void adjustTempos(List<Track> notes) {
        for (Track track : notes) {
            double t = tempo;
            for (int i = 0; i < tempoMap.size() && tempoMap.keyAt(i) <= track.index; i++)
                t = tempoMap.valueAt(i);
            track.total = t;
        }
    }

    /** The place of a system among the systems of its page: its level in the page's score layers (1 the first; 0 is the page's own layer). */
    public int getSequencePage(int system, int page) {
        int place = 1;
        for (int i = 0; i < systemPageMap.size() && systemPageMap.keyAt(i) < system; i++) {
            if (systemPageMap.valueAt(i).p == page)
                place++;
        }
        return place;
    }

    /** The note at the index in playing order (buildLayout). */
    public Track noteAt(int index) {
        return tracks.get(index);
    }

    /** Chooses the accompaniment at the index of bars: its timed chords come with it. */
    public void applySoundOption(int index) {
        soundOption = index;
        timedChords = bars.get(index).t_ch;
    }
}
