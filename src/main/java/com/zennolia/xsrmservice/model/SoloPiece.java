package com.zennolia.xsrmservice.model;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.json.PhraseRange;
import com.zennolia.xsrmservice.json.PieceInfoJson;
import com.zennolia.xsrmservice.json.SPG;
import com.zennolia.xsrmservice.json.SystemPageMapJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

/**
 * A piece of a book as its "<pieceId>.json" describes it (read with Gson as PieceInfoJson, whose keys come in a
 * long form, e.g. book_id, tempo, systems, and a short form, e.g. bd, t, sy).
 */
public class SoloPiece {
    public int bookId;
    public int pieceId;
    public int formatVersion;
    public int pageCount = 1;
    public double tempo = 96.0;
    public int beatsPerMeasure = 4;
    public int beatUnit = 4;
    /** Length of one beat in quarter notes (4/4 gives 1, 6/8 gives 0.5). */
    public double beatLength = 1.0;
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

    private boolean notesInJson;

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
        instrument = info.instrument;
        keyName = info.kc_root;
        modeName = info.kc_type;
        leadIn = info.start_time;
        systemHeight = info.sys_h;
        pageSettings = info.spg;
        phraseRangeList = info.ph;
        bars = info.bz;
        notesInJson = info.tracks != null || info.tr != null || info.right_hand_notes != null
                || info.left_hand_notes != null;
        return true;
    }

    /** Whether the piece's notes come in its json (else they are read from its score). */
    public boolean isJsonFormat() {
        return notesInJson;
    }
}
