/*
 * Loads one piece of a book and shows it as a vertical stack of system pictures with a moving note
 * indicator. reload downloads the piece JSON through ResourceDownloadTask, and onComplete parses
 * it into a SoloPiece and then downloads the page pictures. Once they arrive, loadScorePictures
 * cuts each page into systems and adds a header and one ScoreView2 per system to a scroll
 * container. It then builds the note list with buildNotes and the note time ranges with
 * layoutNotes. seekToPosition, seekByTime and seekToNote map taps, playback time and note ids onto
 * those ranges, sharing currentRangeIndex, currentSystem and tempoFactor, and doodles drawn over
 * the score are saved to and loaded from a JSON file with Gson.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.doodle.DoodleControl;
import com.zennolia.xsrmservice.doodle.DoodleLayout;
import com.zennolia.xsrmservice.doodle.Glyph;
import com.zennolia.xsrmservice.doodle.Style;
import com.zennolia.xsrmservice.graphics.PixelBuffer;
import com.zennolia.xsrmservice.json.BCDoodleActionCmd;
import com.zennolia.xsrmservice.json.BCScrollScoreCmd;
import com.zennolia.xsrmservice.json.DoodleAction;
import com.zennolia.xsrmservice.json.DoodleData;
import com.zennolia.xsrmservice.json.DoodlePoint;
import com.zennolia.xsrmservice.json.SPG;
import com.zennolia.xsrmservice.json.SystemPageMapJson;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.NoteLayout;
import com.zennolia.xsrmservice.model.PointPresets;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.ScanOptions;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.StyleState;
import com.zennolia.xsrmservice.model.Track;
import com.zennolia.xsrmservice.render.Bounds;
import com.zennolia.xsrmservice.view.XSScrollView;

import b.a.a.d.d_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the download listener for its own JSON and picture fetches and as the scroll listener of
 * the scroll view it creates. The score content is drawn by ScoreView2 children, which the
 * constructor places into the given parent layout rather than inside this view.
 */
public class ScoreView extends View implements ResourceDownloadTask.DownloadListener, XSScrollView.OnScrollChangedListener {
    /** The rows a page shows: all, or firstVisibleLine up to lastVisibleLine (exclusive) while showAll is off (PracticeScreen2's part practice); nothing hides rows by them yet. */
    public boolean showAll = true;
    public int firstVisibleLine;
    public int lastVisibleLine = -1;
    public void setShowAll(boolean all) { showAll = all; }
    /**
     * Both setters only store the line number; with refresh set they also redraw every system view
     * through invalidateAll.
     */
    public void setFirstVisibleLine(int line, boolean refresh) { firstVisibleLine = line; if (refresh) invalidateAll(); }
    public void setLastVisibleLine(int line, boolean refresh) { lastVisibleLine = line; if (refresh) invalidateAll(); }
    /** A doodle is finished: the board decides what stays (PracticeScoreView commits it); true when it took it. */
    public boolean onDoodleFinished() {
        // The base board keeps nothing and reports that it took nothing.
        return false;
    }

    /** Whether the board's notes can be practised (a plain sheet page says no). */
    public boolean isPracticeEnabled() {
        return true;
    }

    /**
     * Page index used with the doodle layout by saveDoodles; loadDoodles, startDoodleMode and
     * showDoodleLayer pass the literal 0, which matches it.
     */
    public static final int DEFAULT_INDEX = 0;

    static {
        Color.rgb(249, 241, 230);
    }

    /**
     * Callbacks to the host screen, invoked from loading, seeking and tempo changes.
     */
    public interface ScoreListener {
        /**
         * Receives the tempo already multiplied by tempoFactor, plus whether the unscaled tempo
         * differs from the piece's initial tempo; see notifyTempo.
         */
        default void onTempoChanged(double tempoShown, boolean changed) {
        }
        void onPieceLoaded(SoloPiece soloPiece);
        void onNotesReady(List<Region2> regions, List<Criteria> allNotes);
        /**
         * Called by seekToPosition with the range start as a fraction of the valid piece time;
         * returning false cancels the seek.
         */
        boolean onSeekTo(double progress);
        boolean onRangeSeek(double noteStart, double noteEnd);
        void onError(String msg, String what, String extra);
        /**
         * Second gate in seekToPosition, given the range start in playback seconds, that is,
         * divided by tempoFactor.
         */
        default boolean canSeek(double time) {
            return true;
        }
        void onProgress(int progress);
    }

    /**
     * Visible area shared with the doodle layout. onScrollChanged moves the viewport with the
     * scroll position and stores the inclusive window of systems kept shown, and startDoodleMode
     * refreshes that window.
     */
    public static class ViewportState {
        // current view
        public Style viewport;
        // systems
        public int firstVisible;
        public int lastVisible;
    }

    public static class ScrollTarget {
        public double targetX;
        public double targetY;
        /**
         * -2 marks "no target"; hasTarget tests only this field, so the coordinates mean nothing
         * until a system is set.
         */
        public int targetSystem = -2;

        public boolean hasTarget() {
            return targetSystem != -2;
        }
    }

    /**
     * When set, getNoteRanges and getPieceValidTime answer from the ranges and duration given to
     * setExternalRanges instead of the ones layoutNotes built.
     */
    protected boolean useExternalRanges;
    private List<NoteLayout> externalNoteRanges;
    private double externalValidTime;
    protected double externalStartBeat;
    protected double externalEndBeat;
    /**
     * Bit 1 lets seekByTime step from range to range, and bit 2 lets it place the indicator inside
     * the current range. The exact value 1 also makes computeNoteTimes keep only items that are
     * notes.
     */
    int indicatorStyle;
    int indicatorColorResId;
    float touchDownX;
    float touchDownY;
    /**
     * Set by reload and cleared when the pictures finish loading or any load fails, so a second
     * reload is ignored while one is in progress.
     */
    boolean jsonLoading;
    ResourceDownloadTask loadTask;
    boolean useNonUniformTempo;
    DoodleLayout doodleLayout;
    /**
     * One value per cut system: the system's top minus the piece's head anchor for it. Positive
     * values become that system view's scroll top offset.
     */
    List<Float> scrollOffsets;
    public boolean needsRelayout;
    RelativeLayout scrollHolder;
    public XSScrollView scrollView;
    // hint for seeking and scrolling
    protected int pendingState;
    LinearLayout scoreContainer;
    int midHintIndicatorColorResId;
    /**
     * Last tempo sent through notifyTempo, so a new value is reported only when a range with a
     * different tempo is reached.
     */
    protected double currentTempo;
    protected double initialTempo;
    SoloPiece soloPiece;
    ImageView scoreImage;
    // for selection and seek
    List<Criteria> allNotes;
    // playable notes
    List<Criteria> visibleNotes;
    double pieceDuration;
    /**
     * Y of each system's top inside the scroll container, header height included; findSystemAt and
     * the scroll methods read it.
     */
    int[] systemOffsets;
    // map to note system index
    Map<Long, Integer> noteIdToIndex;
    public ScoreListener listener;
    /**
     * Cursor into getNoteRanges shared by the seek methods. seekByTime resumes from it, so any
     * jump elsewhere has to reset it, as seekToPosition, seekToNote, selectFirstNote and
     * resetPlayback do.
     */
    int currentRangeIndex;
    /**
     * The touch listener returns true when consumeTouch is set, otherwise touchEnabled, telling
     * the system view whether it handled the event.
     */
    protected boolean touchEnabled = true;
    protected boolean consumeTouch = false;
    // systems kept shown before the current one
    int leadingSystems = 2;
    // systems kept shown after the current one
    int trailingSystems = 4;
    /**
     * Index i holds system i. loadScorePictures replaces the list, and every method that takes a
     * system index assumes it lies within this list.
     */
    List<ScoreView2> systemViews = new ArrayList<ScoreView2>();
    List<NoteLayout> noteRanges = new ArrayList<NoteLayout>();
    /**
     * System last scrolled to; scrollToSystem skips a repeated request for it unless forced.
     */
    int lastScrollIndex = 0;
    /**
     * Gap in image units kept above the target system; it is multiplied by the system image's y
     * scale before being subtracted.
     */
    int scrollPadding = 10;
    /**
     * Ratio of the shown tempo to the piece tempo. Range times are in piece seconds, and dividing
     * by this gives playback seconds: factor 2 turns a range start of 4.0 s into 2.0 s.
     */
    float tempoFactor = 1.0F;
    public boolean offScoreMode = false;
    /**
     * Clamped to 0..1 from the page settings. Scroll targets are pulled this fraction of the way
     * from the current system's top towards the anchor system's top: with tops 1000 and 600 and a
     * value of 0.5 the view scrolls to 800, and with 1.0 to 600.
     */
    double scrollSmoothness = 1.0;
    boolean needsLabel = true;
    /**
     * Mark and range colours are the same green, at alpha 153 and 51.
     */
    protected int markColor = Color.argb(153, 71, 215, 119);
    protected int rangeColor = Color.argb(51, 71, 215, 119);
    protected boolean openStarAnimator = false;
    protected List<NoteLayout> beatRanges = new ArrayList<NoteLayout>();
    // a short tap on a system seeks to the tapped position
    protected View.OnTouchListener systemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap counts only when the finger moved less than 5 px on each axis between down
                // and up, measured in raw screen coordinates.
                float dx = event.getRawX() - touchDownX;
                float dy = event.getRawY() - touchDownY;
                // Taps seek only while the service is not playing. The x given to pixelToTime is
                // the local coordinate inside the tapped system view.
                if (Math.abs(dx) < 5.0F && Math.abs(dy) < 5.0F && !XSRMService.isPlaying()) {
                    ScoreView2 systemView = (ScoreView2) view;
                    double x = systemView.pixelToTime(event.getX());
                    seekToPosition(systemView.getSystem(), x);
                }
            }
            // Down events are answered the same way, so a false result there means the up event
            // may never reach this listener.
            return consumeTouch ? true : touchEnabled;
        }
    };
    int viewWidth;
    int viewHeight;
    DoodleControl doodleControl;
    ViewportState viewportState;
    PitchTable sheetLoader;
    WeakReference<Activity> activityRef;
    int bookId;
    int pieceIndex;
    int currentSystem;
    int orientation;
    protected int selectedSystem;

    /**
     * Sets up the viewport, note table and containers; pictures and notes arrive later through
     * reload and onComplete.
     */
    public ScoreView(Activity activity, RelativeLayout parent, int bookId, int pieceIndex, int orientation) {
        super(activity);
        // Width and height are taken straight from the parent's LayoutParams, so they are only
        // meaningful when the parent has concrete pixel sizes.
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        viewWidth = params.width;
        viewHeight = params.height;
        doodleControl = new DoodleControl();
        viewportState = new ViewportState();
        viewportState.viewport = new Style(0.0F, 0.0F, viewWidth, viewHeight);
        sheetLoader = new PitchTable();
        // The note table is built before any note work, because collectNotes, buildNotes and
        // onComplete pass sheetLoader on.
        sheetLoader.buildNotes();
        activityRef = new WeakReference<Activity>(activity);
        this.bookId = bookId;
        this.pieceIndex = pieceIndex;
        currentSystem = -1;
        this.orientation = orientation;
        selectedSystem = -1;

        // Runs last because it reads viewWidth, viewHeight, pieceIndex, bookId through
        // getBookFolder, and the viewport set above.
        createContainers(parent);
    }

    /**
     * Turns visibleNotes into noteRanges. A range opens at the first note and at every note whose
     * track sets startsRange. Start times add up from the lead-in using beat gaps times seconds
     * per beat, x positions come from note geometry, each range ends where the next begins, and
     * the last one ends after its tail. pieceDuration ends up as the last range's end time.
     * visibleNotes must hold at least one note.
     */
    protected void layoutNotes() {
        // With non-uniform tempo each note takes its tempo from its track totals; when both tracks
        // have data the secondary one wins because it is applied last.
        if (useNonUniformTempo) {
            StyleState state;
            Track t;
            for (Criteria note : visibleNotes) {
                state = note.primary;
                if (state != null) {
                    t = state.data;
                    if (t != null)
                        note.tempo = t.total;
                }
                state = note.secondary;
                if (state != null) {
                    t = state.data;
                    if (t != null)
                        note.tempo = t.total;
                }
            }
        }

        int size = visibleNotes.size();
        // The first note falls back to the piece tempo, so the forward fill below has a non-zero
        // starting value whenever the piece tempo is non-zero.
        if (size > 0) {
            Criteria note = visibleNotes.get(0);
            if (note.tempo == 0)
                note.tempo = soloPiece.tempo;
        }

        // notes without a tempo take the previous note's tempo
        Criteria rf = null;
        for (int i = 0; i < size; ++i) {
            Criteria note = visibleNotes.get(i);
            if (note.tempo == 0 && rf != null)
                note.tempo = rf.tempo;
            rf = note;
        }

        List<Criteria> notes = visibleNotes;
        if (noteRanges == null)
            noteRanges = new ArrayList<NoteLayout>();
        else
            noteRanges.clear();

        // Range times start at the lead-in, so every startTime and pieceDuration include it.
        double left = soloPiece.leadIn + 0;
        double noteHeadWidth = getNoteHeadWidth();
        SoloPiece pt2 = soloPiece;
        double tempo = pt2.tempo;
        // Seconds per beat, e.g. tempo 120 with beatLength 1 gives 0.5. It is recomputed whenever a
        // range with a different tempo starts.
        double weightPerMinuteInPixel = 60.0 / tempo * pt2.beatLength;
        // Measure length in quarter notes, 4 / beatUnit * beatsPerMeasure: 3 for both 3/4 and 6/8.
        // Notes longer than this get the wider start offset below.
        double denomInPixel = 4.0 / pt2.beatUnit * pt2.beatsPerMeasure;

        int length = notes.size();
        NoteLayout range = null;
        Criteria offItem = null;
        if (length > 0) {
            Criteria item = notes.get(0);
            double itemTempo = item.tempo;
            // A first note with its own tempo replaces the piece tempo before any time is
            // computed.
            if (itemTempo != 0 && itemTempo != tempo) {
                weightPerMinuteInPixel = 60.0 / itemTempo * soloPiece.beatLength;
                tempo = itemTempo;
            }
            offItem = item;
            range = new NoteLayout();
            range.noteId = item.id;
            range.noteIndex = 0;
            range.system = item.startIndex;
            range.measure = item.measure;
            range.tempo = itemTempo;

            // A long note's range starts left of the note by its width minus two note heads; a
            // normal note starts half a head before its start x.
            if (item.isLongerThan(denomInPixel)) {
                range.startX = item.getStartX() - (item.getEndX() - item.getStartX() - noteHeadWidth * 2.0);
            } else {
                range.startX = item.getStartX() - noteHeadWidth / 2.0;
            }
            // The tap area of the first range reaches half a head further left; later ranges use a
            // third of a head.
            range.hitStartX = range.startX - 0.5 * noteHeadWidth;
            range.startTime = left;

            range.index = noteRanges.size();
            noteRanges.add(range);
        }
        for (int i = 1; i < length; ++i) {
            Criteria item = notes.get(i);

            // a new range starts where a note's track asks for it
            boolean lastSet = false;
            // Notes without the flag add nothing here and stay inside the range that is already
            // open.
            if (item.primary != null && item.primary.data != null && item.primary.data.startsRange)
                lastSet = true;
            else if (item.secondary != null && item.secondary.data != null && item.secondary.data.startsRange)
                lastSet = true;

            if (lastSet) {
                // The start time is the previous range's start plus the beat gap times the seconds
                // per beat of the tempo in force, for example 2.0 + 4 * 0.5 = 4.0 s. The new
                // range's own tempo is applied only afterwards, so it affects the ranges that
                // follow it.
                left = range.startTime + (item.beat - offItem.beat) * weightPerMinuteInPixel;

                range = new NoteLayout();
                range.noteId = item.id;
                range.noteIndex = i;
                range.system = item.startIndex;
                range.measure = item.measure;
                range.tempo = item.tempo;

                if (item.isLongerThan(denomInPixel)) {
                    // A long note in the measure right after the previous range's measure, on the
                    // same system, starts one head past the previous note's end instead.
                    if (item.startIndex == offItem.startIndex && item.measure - offItem.measure == 1) {
                        range.startX = offItem.getEndX() + noteHeadWidth;
                    }
                    else
                        range.startX = item.getStartX() - (item.getEndX() - item.getStartX() - noteHeadWidth * 2.0);
                } else {
                    range.startX = item.getStartX() - noteHeadWidth / 2.0;
                }
                range.hitStartX = range.startX - noteHeadWidth * 0.3333333333333333;
                range.startTime = left;

                range.index = noteRanges.size();
                noteRanges.add(range);

                // The tempo switches only after the range is stored, and a zero tempo keeps the
                // previous one.
                if (item.tempo != 0 && item.tempo != tempo) {
                    tempo = item.tempo;
                    weightPerMinuteInPixel = 60.0 / tempo * soloPiece.beatLength;
                }
                offItem = item;
            }
        }
        // check note range overlap
        int k = noteRanges.size() - 1;
        // Each range except the last is closed against the one that follows it.
        for (int i = 0; i < k; ++i) {
            NoteLayout note = noteRanges.get(i);
            NoteLayout note2 = noteRanges.get(i + 1);

            if (note2.system == note.system && note2.measure > note.measure && note2.measure - note.measure < 2 &&
                note2.startX < note.startX) {
                String s = "Note range " + (i + 1) + " confilits with previous range! " +
                        "s: " + note2.system + ", m: " + note2.measure;
            }

            // expand to the next range in the same system
            if (note2.system == note.system && note2.startX > note.startX && note2.measure - note.measure < 2) {
                // The range stretches to the next range's start when both share a system, the next
                // lies further right, and it is at most one measure later.
                note.endX = note2.startX;
                note.hitEndX = note2.hitStartX;
            } else {
                // Otherwise the range ends half a head before its note's end, or two heads past
                // its start when the note reports no end (-1).
                int endX = notes.get(note.noteIndex).getEndX();
                if (endX == -1) {
                    note.endX = note.startX + noteHeadWidth * 2.0;
                    note.hitEndX = note.hitStartX + noteHeadWidth * 2.0;
                } else {
                    note.endX = endX - noteHeadWidth / 2.0;
                    note.hitEndX = note.endX;
                }
            }
            if (note.endX < note.startX) {
                String s = "Note range " + (i) + " has an inverse order! " +
                        "s: " + note.system + ", m: " + note.measure;
            }
            // The end time is always the next range's start time, even when that range sits on
            // another system.
            note.endTime = note2.startTime;
            note.update();
        }
        // The last range ends after the longer of its tracks' tails. For example, a tail of 2 at
        // tempo 120 and beatLength 1 adds 2 / 1 * 0.5 = 1.0 s.
        Criteria item = notes.get(notes.size() - 1);
        if (offItem.tempo != 0 && offItem.tempo != tempo) {
            weightPerMinuteInPixel = 60.0 / offItem.tempo * soloPiece.beatLength;
        }
        range = noteRanges.get(noteRanges.size() - 1);
        // The last range's length comes from the tails of its note's tracks.
        boolean hasSecondaryTail = item.secondary != null && item.secondary.data != null
                && item.secondary.data.tail != null;
        boolean hasPrimaryTail = item.primary != null && item.primary.data != null
                && item.primary.data.tail != null;
        double secondaryLength = hasSecondaryTail ? item.secondary.data.tailLength : 0.0;
        double gWeight = hasPrimaryTail ? item.primary.data.tailLength : 0.0;
        // The longer of the two tails wins, a single tail is used as it is, and with no tail the
        // range gets zero length and ends at its own start time.
        if (hasSecondaryTail && hasPrimaryTail) {
            if (!(gWeight > secondaryLength))
                gWeight = secondaryLength;
        } else if (hasSecondaryTail) {
            gWeight = secondaryLength;
        }
        range.endTime = range.startTime + gWeight / soloPiece.beatLength * weightPerMinuteInPixel;
        int endX = item.getEndX();
        if (endX == -1) {
            range.endX = range.startX + noteHeadWidth * 2.0;
            range.hitEndX = range.hitStartX + noteHeadWidth * 2.0;
        } else {
            // Here the end is the note's end x itself, without the half-head trim used for the
            // earlier ranges.
            range.endX = endX;
            range.hitEndX = range.endX;
        }
        range.update();

        // The piece length is the last range's end time, lead-in included.
        pieceDuration = range.endTime - 0.0;
    }

    /**
     * Map-based way of filling notes for the tracks in mask (0x02 secondHandNotes, 0x01
     * firstHandNotes). ChartUtils puts every criteria into a SparseArray, whose values come out in
     * ascending key order. Each note's weightA becomes its beat gap to the note before it (0 for
     * the first), and kind becomes its position in that order. The map must hold at least one
     * entry. Returns false when an append fails or a shown note names a system beyond systemViews.
     */
    protected boolean collectNotes(int mask, List<Criteria> notes) {
        SparseArray<Criteria> allNotesMap = new SparseArray<Criteria>();

        boolean isEditScenario = supportsDoodle();

        boolean computeRights = (mask & 0x02) != 0;
        boolean computeLefts = (mask & 0x01) != 0;

        // rights are collected first unless the lefts start earlier
        boolean stemDirsUp = true;
        if (computeRights && computeLefts) {
            if (soloPiece.firstHandNotes.size() > 0 && soloPiece.secondHandNotes.size() > 0 &&
                soloPiece.firstHandNotes.get(0).index < soloPiece.secondHandNotes.get(0).index) {
                stemDirsUp = false;
            }
        }
        if (stemDirsUp) {
            if (computeRights) {
                if (!ChartUtils.appendCriteria(soloPiece, soloPiece.secondHandNotes, allNotesMap, true, sheetLoader, -1, isEditScenario))
                    return false;
            }
            if (computeLefts) {
                if (!ChartUtils.appendCriteria(soloPiece, soloPiece.firstHandNotes, allNotesMap, false, sheetLoader, -1, isEditScenario))
                    return false;
            }
        } else {
            if (computeLefts) {
                if (!ChartUtils.appendCriteria(soloPiece, soloPiece.firstHandNotes, allNotesMap, false, sheetLoader, -1, isEditScenario))
                    return false;
            }
            if (computeRights) {
                if (!ChartUtils.appendCriteria(soloPiece, soloPiece.secondHandNotes, allNotesMap, true, sheetLoader, -1, isEditScenario))
                    return false;
            }
        }
        // Extras are added after both note tracks, and their results are not checked.
        if (computeRights) {
            ChartUtils.fillCriteriaMap(soloPiece, soloPiece.secondHandExtras, allNotesMap, true, sheetLoader);
        }
        if (computeLefts) {
            ChartUtils.fillCriteriaMap(soloPiece, soloPiece.firstHandExtras, allNotesMap, false, sheetLoader);
        }

        ArrayList<Criteria> sortedNotes = new ArrayList<Criteria>();
        Criteria rf = allNotesMap.valueAt(0);
        int length = allNotesMap.size();
        for (int j = 0; j < length; ++j) {
            Criteria note = allNotesMap.valueAt(j);
            note.weightA = note.beat - rf.beat;
            sortedNotes.add(note);
            note.kind = j;
            rf = note;
        }
        // computeNoteTimes relies on the weightA and kind values set just above, and may give
        // visibleNotes its own list.
        computeNoteTimes(sortedNotes);
        int count = sortedNotes.size();
        if (noteIdToIndex == null)
            noteIdToIndex = new HashMap<Long, Integer>();
        else
            noteIdToIndex.clear();
        // Only shown notes get an index. Indices continue from the current size of notes, and each
        // is recorded in its system view's map, in noteIdToIndex, and as the note's rank.
        for (int i = 0; i < count; ++i) {
            Criteria note = sortedNotes.get(i);
            if (note.isShown()) {
                int systemIndex = note.startIndex;
                if (systemIndex >= systemViews.size())
                    return false;
                ScoreView2 view = systemViews.get(systemIndex);
                int index = notes.size();
                view.systemMap.append(index, note);
                noteIdToIndex.put(note.id, index);

                note.rank = index;
                notes.add(note);
            }
        }
        // Runs after the notes exist, because it reads visibleNotes to derive the lead-in that
        // layoutNotes later uses.
        computeMakeupBeats();

        return true;
    }

    /**
     * Writes the doodles when the drawing control holds at least one glyph; otherwise it removes
     * the file, so an emptied drawing does not come back on the next load.
     */
    protected void saveOrDeleteDoodles(String path) {
        DoodleControl control = doodleControl;
        List<Glyph> glyphs;
        if (control != null && (glyphs = control.target) != null && glyphs.size() > 0) {
            saveDoodles(path);
        } else {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Runs after the pictures are downloaded. It cuts each page picture into one image per system,
     * places a header and a ScoreView2 per system in the scroll container, then builds notes and
     * ranges and selects the first range. In debug-dump mode each system becomes an alpha-only
     * PixelBuffer; otherwise the cut bitmaps are cached on the SoloPiece and reused while
     * systemBitmaps is non-null.
     */
    protected void loadScorePictures() {
        allNotes = new ArrayList<Criteria>();

        systemViews = new ArrayList<ScoreView2>();

        scrollOffsets = new ArrayList<Float>();

        // Kept as the reference for notifyTempo's changed flag and for resetPlayback.
        initialTempo = soloPiece.tempo;

        ArrayList<PixelBuffer> bitmaps = new ArrayList<PixelBuffer>();

        boolean debug = AppConfig.debugDump;

        if (debug) {
            SoloPiece sp = soloPiece;
            String bookPath = getBookFolder();
            List<Float> systemOffset = scrollOffsets;
            SparseArray<SystemPageMapJson> systemPageMap = sp.systemPageMap;
            SparseArray<List<Bounds>> map = new SparseArray<List<Bounds>>();
            int page = -1;
            List<Bounds> systems = new ArrayList<Bounds>();
            // Systems are grouped by page while walking the map. A new list starts whenever the
            // page number changes, so systems of one page are expected to be consecutive.
            for (int i = 0; i < systemPageMap.size(); ++i) {
                SystemPageMapJson system = systemPageMap.valueAt(i);
                int pageIndex = system.p;
                if (pageIndex != page) {
                    page = pageIndex;
                    systems = new ArrayList<Bounds>();
                    map.put(page, systems);
                }
                // The default height is the system's h plus a fixed margin, centred on y. When
                // both t and b are non-zero they give the exact span instead (t 300 and b 499 give
                // height 200 starting at 300); otherwise a non-zero systemHeight replaces the
                // default height.
                double height = system.h + 208.39999999999998;
                double x = PointPresets.DEFAULT_POINT.x;
                double y = system.y - height / 2.0;
                double top = system.t, bottom = system.b;
                if (top == 0 || bottom == 0) {
                    if (sp.systemHeight != 0) {
                        height = sp.systemHeight;
                        y = system.y - height / 2.0;
                    }
                } else {
                    height = bottom + 1 - top;
                    y = top;
                }
                Bounds bound = new Bounds();
                bound.left = x;
                bound.top = y;
                bound.right = x + 1500;
                bound.bottom = y + height;

                systems.add(bound);
            }

            int length = map.size();
            for (int j = 0; j < length; ++j) {
                List<Bounds> boundList = map.valueAt(j);
                // first system
                Bounds bound = boundList.get(0);
                // The first system of each page gets a fixed top: 225 on the first page and 152 on
                // the others.
                bound.top = (j == 0) ? 225.0 : 152.0;

                // neighbouring systems share the middle of their gap
                for (int i = 0, size = boundList.size() - 1; i < size; ++i) {
                    Bounds bound1 = boundList.get(i);
                    Bounds bound2 = boundList.get(i + 1);

                    // Neighbours split their gap at the midpoint: a bottom of 500 and a next top
                    // of 540 become bottom 520 and next top 521.
                    double height = (bound1.bottom + bound2.top) / 2.0;
                    bound1.bottom = (int) height;
                    double y = bound1.bottom;
                    bound2.top = y + 1;
                }
            }

            boolean failed = false;
            int[] buff = null;
            for (int i = 0; i < length; ++i) {
                int pageKey = map.keyAt(i);
                // Pictures are named pieceId-page, with pages counted from 1, in the book folder
                // and with the extension returned by d_2.a.
                String f = String.valueOf(sp.pieceId) + "-" + String.valueOf(pageKey + 1);
                try {
                    Bitmap bitmap = null;
                    if (bookPath != null) {
                        String resourcePath = bookPath + "/" + f + "." + d_2.a("png");
                        FileInputStream fileInputStream = new FileInputStream(resourcePath);
                        bitmap = BitmapFactory.decodeStream(fileInputStream);
                        fileInputStream.close();
                    }
                    // A missing book folder or an undecodable file stops the whole loop at this
                    // page.
                    if (bitmap == null) {
                        String resourcePath = "Cannot load score picture for" + bookPath + "/" + f + "." + d_2.a("png");
                        failed = true;
                        break;
                    }
                    List<Bounds> boundList = map.valueAt(i);
                    for (int j = 0, size = boundList.size(); j < size; ++j) {
                        Bounds bound = boundList.get(j);

                        // Edges are rounded with a 0.2 bias, and width and height include both
                        // edge pixels: left 80 and right 1580 give a width of 1501.
                        int x = (int) (bound.left + 0.2);
                        int y = (int) bound.top;
                        int right = (int) (bound.right + 0.2);
                        int width = right - x + 1;
                        int height = (int) bound.bottom - y + 1;
                        Bitmap pageBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
                        // headAnchors is read at the running system count, so it needs one entry
                        // per system across all pages.
                        if (systemOffset != null && sp.headAnchors != null) {
                            int index = bitmaps.size();
                            float offset = sp.headAnchors.get(index).floatValue();
                            systemOffset.add((float) (bound.top - offset));
                        }
                        // The pixel buffer is kept from one system to the next and reallocated
                        // only when the size changes.
                        if (buff == null)
                            buff = new int[width * height];
                        else if (buff.length != width * height)
                            buff = new int[width * height];

                        pageBitmap.getPixels(buff, 0, width, 0, 0, width, height);

                        // keep only the alpha channel of each pixel
                        PixelBuffer buffer = new PixelBuffer(width, height);
                        for (int m = 0; m < buff.length; ++m) {
                            buffer.pixels[m] = (byte) (buff[m] >> 24);
                        }
                        bitmaps.add(buffer);
                        pageBitmap.recycle();
                    }
                    bitmap.recycle();
                } catch (Exception e) {
                    String resourcePath = "Cannot load score picture for" + bookPath + "/" + f + "." + d_2.a("png");
                    e.printStackTrace();
                    failed = true;
                    break;
                }
            }
            // A failure stops the load only when there is a listener to tell; without one the
            // method carries on with what it has.
            if (failed && listener != null) {
                listener.onError("无法读取图片", "png", "");
                return;
            }
        } else {
            SoloPiece sp = soloPiece;
            String bookPath = getBookFolder();
            List<Float> systemOffset = scrollOffsets;
            boolean failed = false;
            // Cutting happens once per SoloPiece. A later call with the cache in place goes
            // straight to building the views, and scrollOffsets then stays empty.
            if (sp.systemBitmaps == null) {
                sp.systemBitmaps = new ArrayList<Bitmap>();

                SparseArray<SystemPageMapJson> systemPageMap = sp.systemPageMap;
                SparseArray<List<Bounds>> map = new SparseArray<List<Bounds>>();
                int page = -1;
                List<Bounds> systems = new ArrayList<Bounds>();
                for (int i = 0; i < systemPageMap.size(); ++i) {
                    SystemPageMapJson system = systemPageMap.valueAt(i);
                    int pageIndex = system.p;
                    if (pageIndex != page) {
                        page = pageIndex;
                        systems = new ArrayList<Bounds>();
                        map.put(page, systems);
                    }
                    double height = system.h + 208.39999999999998;
                    double x = PointPresets.DEFAULT_POINT.x;
                    double y = system.y - height / 2.0;
                    double top = system.t, bottom = system.b;
                    if (top == 0 || bottom == 0) {
                        if (sp.systemHeight != 0) {
                            height = sp.systemHeight;
                            y = system.y - height / 2.0;
                        }
                    } else {
                        height = bottom + 1 - top;
                        y = top;
                    }
                    Bounds bound = new Bounds();
                    bound.left = x;
                    bound.top = y;
                    bound.right = x + 1500;
                    bound.bottom = y + height;

                    systems.add(bound);
                }

                int length = map.size();
                for (int j = 0; j < length; ++j) {
                    List<Bounds> boundList = map.valueAt(j);
                    // first system
                    Bounds bound = boundList.get(0);
                    bound.top = (j == 0) ? 225.0 : 152.0;

                    // neighbouring systems share the middle of their gap
                    for (int i = 0, size = boundList.size() - 1; i < size; ++i) {
                        Bounds bound1 = boundList.get(i);
                        Bounds bound2 = boundList.get(i + 1);

                        double height = (bound1.bottom + bound2.top) / 2.0;
                        bound1.bottom = (int) height;
                        double y = bound1.bottom;
                        bound2.top = y + 1;
                    }
                }

                for (int i = 0; i < length; ++i) {
                    int pageKey = map.keyAt(i);
                    String f = String.valueOf(sp.pieceId) + "-" + String.valueOf(pageKey + 1);
                    try {
                        Bitmap bitmap = null;
                        if (bookPath != null) {
                            String resourcePath = bookPath + "/" + f + "." + d_2.a("png");
                            FileInputStream fileInputStream = new FileInputStream(resourcePath);
                            bitmap = BitmapFactory.decodeStream(fileInputStream);
                            fileInputStream.close();
                        }
                        if (bitmap == null) {
                            String resourcePath = "Cannot load score picture for" + bookPath + "/" + f + "." + d_2.a("png");
                            failed = true;
                            break;
                        }
                        List<Bounds> boundList = map.valueAt(i);
                        for (int j = 0, size = boundList.size(); j < size; ++j) {
                            Bounds bound = boundList.get(j);

                            int x = (int) (bound.left + 0.2);
                            int y = (int) bound.top;

                            Bitmap pageBitmap = Bitmap.createBitmap(bitmap, x, y,
                                    (int) (bound.right + 0.2) - x + 1,
                                    (int) bound.bottom - y + 1);
                            if (systemOffset != null && sp.headAnchors != null) {
                                int index = sp.systemBitmaps.size();
                                float offset = sp.headAnchors.get(index).floatValue();
                                systemOffset.add((float) (bound.top - offset));
                            }
                            sp.systemBitmaps.add(pageBitmap);
                        }
                        bitmap.recycle();
                    } catch (Exception e) {
                        String resourcePath = "Cannot load score picture for" + bookPath + "/" + f + "." + d_2.a("png");
                        e.printStackTrace();
                        failed = true;
                        break;
                    }
                }
            }
            if (failed && listener != null) {
                listener.onError("无法读取图片", "png", "");
                return;
            }
        }
        // header picture cut from the first page
        SoloPiece sp = soloPiece;
        String bookPath = getBookFolder();
        boolean headerLoaded = true;
        // The header is cut once per SoloPiece from page 1: a 1500 x 145 area whose top-left
        // corner is at 80, 80.
        if (sp.headerBitmaps == null) {
            sp.headerBitmaps = new ArrayList<Bitmap>();
            String f = String.valueOf(sp.pieceId) + "-1";
            Bitmap bitmap = null;
            if (bookPath != null) {
                try {
                    String resourcePath = bookPath + "/" + f + "." + d_2.a("png");
                    FileInputStream fileInputStream = new FileInputStream(resourcePath);
                    bitmap = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();
                } catch (Exception e) {
                    String resourcePath = "Cannot load score picture for" + bookPath + "/" + f + "." + d_2.a("png");
                    e.printStackTrace();
                    headerLoaded = false;
                }
            }
            if (headerLoaded) {
                int x = (int) 80.2;
                Bitmap header = Bitmap.createBitmap(bitmap, x, x, (int) 1500.2, (int) 145.2);
                sp.headerBitmaps.add(header);
            }
        }

        // Without repeats, visibleNotes starts as the same list as allNotes, unless
        // computeNoteTimes gives it its own list. mapSystemIndex relies on that identity.
        visibleNotes = soloPiece.hasRepeats ? new ArrayList<Criteria>() : allNotes;

        // The activity is checked only now, after the pictures are cut; without one no view is
        // built.
        Activity activity = activityRef.get();
        if (activity == null)
            return;

        // Sets the static ScoreView2 margin before any width is measured below.
        updateIndicatorSize();

        int scoreHeight = 0;

        // score header
        List<Bitmap> headers;
        if (headerLoaded && (headers = soloPiece.headerBitmaps) != null && headers.size() > 0) {
            Bitmap bitmap = soloPiece.headerBitmaps.get(0);
            int headerHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            // A header wider than the score is scaled down to the score width: a 950 px score
            // width and a 1500 x 145 picture give 950 * 145 / 1500 = 91 px of height.
            int scoreWidth = viewWidth - ScoreView2.horizontalMargin * 2;
            if (scoreWidth < bitmapWidth)
                headerHeight = (int) (((double) scoreWidth) * bitmap.getHeight() / bitmapWidth);
            scoreImage = new ImageView(activity);
            scoreImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            scoreImage.setImageBitmap(bitmap);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    headerHeight);
            scoreContainer.addView(scoreImage, lParams);
            scoreHeight = 0 + headerHeight;
        }

        // show score images, each picture is a system
        systemOffsets = new int[soloPiece.systemCount];
        for (int i = 0; i < soloPiece.systemCount; ++i) {
            ScoreView2 view;
            // In debug-dump mode the i-th alpha buffer is used, so there must be one buffer per
            // system.
            if (AppConfig.debugDump)
                view = new ScoreView2(activity, viewWidth, i, bitmaps.get(i));
            else
                view = new ScoreView2(activity, viewWidth, i, soloPiece);
            view.setFillBackground(false);
            view.setDoodleDrawingControl(doodleControl);

            systemViews.add(view);

            // Each system view sits in its own RelativeLayout as tall as the system's background.
            // systemOffsets[i] records the system's top before the running height grows.
            int score_height = view.getBackgroundHeight();

            view.setViewport(scoreHeight);

            RelativeLayout layout = new RelativeLayout(activity);
            layout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    score_height);
            scoreContainer.addView(layout, lParams);

            view.setParentLayout(layout);

            // The note indicator is attached to the wrapper layout in the configured colour.
            view.addNoteHead(layout, indicatorColorResId);

            systemOffsets[i] = scoreHeight;
            // Offsets apply only when this call cut the pictures, since scrollOffsets is filled
            // only then.
            if (scrollOffsets.size() > 0) {
                float offset = scrollOffsets.get(i);
                if (offset > 0) {
                    view.setScrollTopOffset(offset);
                }
            }
            scoreHeight += score_height;

            view.setOnTouchListener(systemTouchListener);
        }
        // reset layout position
        onScrollChanged(scrollView, 0, 0, 0, 0);

        // Notes are built into allNotes for the piece's handMode bits. A failure returns only when
        // a listener is set; without one the code goes on to layoutNotes.
        if (!buildNotes(soloPiece.handMode, allNotes)) {
            if (listener != null) {
                listener.onError("无法处理相关资源：" + bookId + "-" + pieceIndex, "json", "");
                return;
            }
        }

        // Has to follow buildNotes, which fills visibleNotes and sets the lead-in that the range
        // times start from.
        layoutNotes();

        // A non-null listener is cast to PracticeView here, so at this point it has to be one.
        if (listener != null) {
            ((PracticeView) listener).onDataLoaded();
        }
        // Places the indicator on the first range and resets the range cursor.
        selectFirstNote();
    }

    /**
     * Recycles and drops both bitmap caches on the SoloPiece, so the next loadScorePictures cuts
     * the pages again.
     */
    public void recycleBitmaps() {
        if (soloPiece != null) {
            if (soloPiece.systemBitmaps != null) {
                for (int i = 0; i < soloPiece.systemBitmaps.size(); ++i) {
                    Bitmap bitmap = soloPiece.systemBitmaps.get(i);
                    bitmap.recycle();
                }
                soloPiece.systemBitmaps.clear();
            }
            soloPiece.systemBitmaps = null;
            if (soloPiece.headerBitmaps != null) {
                for (int i = 0; i < soloPiece.headerBitmaps.size(); ++i) {
                    Bitmap bitmap = soloPiece.headerBitmaps.get(i);
                    bitmap.recycle();
                }
                soloPiece.headerBitmaps.clear();
            }
            soloPiece.headerBitmaps = null;
        }
    }

    public void refreshSystems() {
        for (ScoreView2 view : systemViews) {
        }
    }

    /**
     * Writes the glyphs of page DEFAULT_INDEX to path as JSON with Gson. Each point is stored with
     * x relative to the score's left edge, and the score width goes into sw so loadDoodles can
     * scale to another width. Returns true without writing when no system view exists, and false
     * when writing throws.
     */
    public boolean saveDoodles(String path) {
        if (systemViews.size() == 0)
            return true;

        List<Glyph> actions = doodleLayout.getActionsOf(DEFAULT_INDEX);

        int count = actions.size();
        ScoreView2 view = systemViews.get(0);
        int offsetX = view.getScoreLeft();
        DoodleData data = new DoodleData();
        data.bi = bookId;
        data.pi = pieceIndex;
        data.da = new ArrayList<DoodleAction>();
        data.sw = view.getScoreWidth();
        // The page's undone set is copied into ss as a new set.
        data.ss = new HashSet<Integer>(doodleLayout.getUndoneOf(DEFAULT_INDEX));

        for (int i = 0; i < count; ++i) {
            Glyph action = actions.get(i);
            DoodleAction jsonAction = new DoodleAction();
            jsonAction.t = action.getLane();
            jsonAction.p = action.getColumn();
            jsonAction.pc = action.getRow();
            jsonAction.pw = action.getWeight();
            jsonAction.pl = new ArrayList<DoodlePoint>();
            jsonAction.sy = action.tags;
            List<List<Float>> actionPoints = action.points;
            int points = actionPoints.size();
            for (int j = 0; j < points; ++j) {
                List<Float> point = actionPoints.get(j);
                DoodlePoint jsonPoint = new DoodlePoint();
                // Each stored point list holds an index, x and y in that order.
                jsonPoint.i = point.get(0).intValue();
                // stored relative to the score's left edge
                jsonPoint.x = point.get(1).floatValue() - offsetX;
                jsonPoint.y = point.get(2).floatValue();
                jsonAction.pl.add(jsonPoint);
            }
            data.da.add(jsonAction);
        }

        try {
            Gson gson = new Gson();
            String content = gson.toJson(data);

            FileWriter writer = new FileWriter(path);
            writer.write(content);
            writer.flush();
            writer.close();

            // all saved
            doodleLayout.markUndone();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Acts only when doodles are enabled: the note's bounds of kind 3 are gathered into a reset
     * Bounds, and the indicator of the note's system moves to the left edge of those bounds.
     */
    public void selectNote(Criteria note) {
        if (isDoodleEnabled()) {
            int si = note.startIndex;
            ScoreView2 view = systemViews.get(si);
            Bounds bound = new Bounds();
            bound.reset();
            note.applyTo(bound, 3);
            view.setNoteTime(bound.left);
            view.setNoteHeadVisible(true);
        }
    }

    /**
     * Appends copies of the notes in playback order to playableNotes, following repeats, jumps and
     * skipped measures. Copies are used because one note can appear more than once and
     * computeNoteTimes later sets each copy's beat. A repeated block plays twice, returning to the
     * last repeat start, and its second pass leaves out measures in skipMeasures. Entries of
     * soloPiece.jumpMeasures are used up, so a later scan sees only the ones left.
     */
    private void scanPlayableNotes(List<Criteria> criterias,
                                   List<Criteria> playableNotes,
                                   ScanOptions options) {
        final int REPEAT_STEP_1 = 1;
        final int REPEAT_STEP_2 = 2;

        int k;
        int startMeasure;
        // In mode 2 with a start measure, scanning starts at the first note after index 0 in that
        // measure; otherwise, or when no such note exists, it starts at 0.
        if (options.mode != 2 || (startMeasure = options.startMeasure) == -1
                || (k = findNextNoteIndex(0, criterias, startMeasure)) == -1) {
            k = 0;
        }
        // last repeat start at or before the first scanned note
        int stepBack = -1;
        // stepBack stays -1 when no repeat start comes at or before the start note; returning to
        // -1 makes the loop resume at index 0.
        if (k > 0) {
            for (int j = k; j >= 0; --j) {
                if (criterias.get(j).isRepeatStart()) {
                    stepBack = j;
                    break;
                }
            }
        }
        int size = criterias.size();
        int repeatState = REPEAT_STEP_1;
        for (; k < size; ++k) {
            Criteria item = criterias.get(k);
            Criteria next = null;
            // Mode 1 skips loopSkipMeasures and ends at endMeasure, but at a repeat end only on
            // the second pass. Other modes skip skipMeasures and honour the stop and jump
            // measures.
            if (options.mode == 1) {
                if (soloPiece.skipEnabled && soloPiece.loopSkipMeasures.contains(item.measure)) {
                    continue;
                }
                if (k + 1 < size)
                    next = criterias.get(k + 1);
                if (matchesBeatTarget(item, next, options.endMeasure)) {
                    boolean looping = item.isRepeatEnd();
                    if (!looping || repeatState == REPEAT_STEP_2) {
                        playableNotes.add(item.copy());
                        return;
                    }
                }
            } else {
                if (soloPiece.skipEnabled && soloPiece.skipMeasures.contains(item.measure)) {
                    continue;
                }
                if (k + 1 < size)
                    next = criterias.get(k + 1);
                // The stop measure's last note is kept and the scan ends there.
                if (matchesBeatTarget(item, next, options.stopMeasure)) {
                    playableNotes.add(item.copy());
                    return;
                }
                // At the jump measure's last note, the scan continues from the first note of
                // jumpToMeasure after it, and --k cancels out the loop's ++k. If no such note
                // exists, the scan ends.
                if (matchesBeatTarget(item, next, options.jumpFromMeasure)) {
                    playableNotes.add(item.copy());
                    k = findNextNoteIndex(k, criterias, options.jumpToMeasure);
                    if (k == -1)
                        return;
                    --k;
                    continue;
                }
            }
            boolean looping = item.isRepeatEnd();
            // On first reaching a repeat end, the end note is kept, the second pass begins, and
            // the loop's ++k resumes one after stepBack.
            if (looping && repeatState == REPEAT_STEP_1) {
                // play the repeated block a second time
                playableNotes.add(item.copy());
                repeatState = REPEAT_STEP_2;
                k = stepBack;
            } else {
                boolean marked = false;
                LinkedList<Integer> jumps = soloPiece.jumpMeasures;
                if (jumps != null && jumps.size() > 0) {
                    int repBeat = soloPiece.jumpMeasures.getFirst();
                    // A jump measure fires at its last note, meaning the next note is in another
                    // measure or there is none. The entry is removed, the note kept, and the scan
                    // restarts from the beginning with no repeat start known.
                    boolean head = (next == null || item.measure != next.measure) &&
                            item.measure == repBeat;
                    if (head) {
                        soloPiece.jumpMeasures.removeFirst();
                        playableNotes.add(item.copy());
                        marked = true;
                        k = -1;
                        stepBack = -1;
                    }
                }
                if (!marked) {
                    if (item.isRepeatStart())
                        stepBack = k;
                    List<Integer> skips;
                    // The first pass keeps every note; the second pass keeps a note unless its
                    // measure is in skipMeasures, and keeps all of them when that list is null.
                    if (repeatState == REPEAT_STEP_1 || (skips = soloPiece.skipMeasures) == null
                            || repeatState == REPEAT_STEP_2 && !skips.contains(item.measure)) {
                        playableNotes.add(item.copy());
                    }
                    // Only a repeat end met in the second pass falls through, which returns the
                    // state to the first pass so a later repeat can also play twice.
                    if (!looping || repeatState != REPEAT_STEP_2) {
                        continue;
                    }
                }
                repeatState = REPEAT_STEP_1;
            }
        }
    }

    /**
     * Seeks to the range under a tap at horizontal position beat on system si. The direction comes
     * from where the tap lies relative to the range at currentRangeIndex: an earlier system or
     * left of its hit area searches backward, a later system or right of it searches forward, and
     * inside it scans from the first range. The listener may veto through onSeekTo and canSeek.
     * Without a listener the seek still happens, but onRangeSeek is sent only when there is one.
     */
    protected void seekToPosition(int si, double beat) {
        List<NoteLayout> list = getNoteRanges();
        int size = list.size();
        int pos = -1;
        // from last selected position
        int offset = currentRangeIndex;
        // The cursor is clamped into the list. With an empty list it ends at 0, the direction
        // stays 0 and nothing is found.
        if (offset >= size)
            offset = size - 1;
        if (offset < 0)
            offset = 0;
        boolean lastRightExcessState = true;
        int direction = 0;
        if (offset >= 0 && offset < size) {
            NoteLayout range = list.get(offset);
            if (si >= range.system) {
                if (si <= range.system) {
                    if (beat < range.hitStartX)
                        direction = -1;
                    else if (beat > range.hitEndX)
                        direction = 1;
                } else {
                    direction = 1;
                }
            } else {
                direction = -1;
            }
        }
        NoteLayout range;
        NoteLayout rangeSelected = null;
        if (direction == 0) {
            // scan from start
            for (int k = 0; k < size; k++) {
                range = list.get(k);
                // A range matches when it is on the tapped system and beat lies within its hit
                // area, ends included; the first match in search order wins.
                if (range.system == si && beat >= range.hitStartX &&
                        beat <= range.hitEndX) {
                    pos = k;
                    rangeSelected = range;
                    break;
                }
            }
        } else if (direction == 1) {
            for (int k = offset; k < size; k++) {
                range = list.get(k);
                if (range.system == si && beat >= range.hitStartX &&
                        beat <= range.hitEndX) {
                    pos = k;
                    rangeSelected = range;
                    break;
                }
            }
        } else if (direction == -1) {
            for (int k = offset; k >= 0; k--) {
                range = list.get(k);
                if (range.system == si && beat >= range.hitStartX &&
                        beat <= range.hitEndX) {
                    pos = k;
                    rangeSelected = range;
                    break;
                }
            }
        }
        if (rangeSelected != null) {
            if (listener != null) {
                // The listener gets the range start as a fraction of the valid time: 30 s of a 120
                // s piece gives 0.25.
                lastRightExcessState = listener.onSeekTo(rangeSelected.startTime / getPieceValidTime());
                if (lastRightExcessState) {
                    lastRightExcessState = listener.canSeek(rangeSelected.startTime / tempoFactor);
                }
            }

            if (lastRightExcessState) {
                // The cursor moves only when the seek is allowed, and the tempo is reported only
                // when it changes, before onRangeSeek.
                currentRangeIndex = pos;
                if (seekToRange(rangeSelected, si) && listener != null) {
                    if (rangeSelected.tempo != currentTempo) {
                        notifyTempo(rangeSelected.tempo);
                        currentTempo = rangeSelected.tempo;
                    }
                    listener.onRangeSeek(rangeSelected.startTime / tempoFactor, rangeSelected.endTime / tempoFactor);
                }
            }
        }
    }

    @Override
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
        // Events from other views are ignored.
        if (view == scrollView) {
            Style viewport = viewportState.viewport;
            float top = viewport.top;
            // The viewport keeps its height and moves its top to the new scroll y.
            float delta = t - top;
            viewport.top = top + delta;
            viewport.bottom += delta;
            if (doodleLayout.getVisibility() == VISIBLE) {
                doodleLayout.selectPage(0);
            }
            // findSystemAt returns the first system whose top is at or below t. The window around
            // it runs from system - leadingSystems + 1 to system + trailingSystems + 1, clamped,
            // so system 5 gives 4 to 10. A t beyond the last top leaves the window unchanged.
            int system = findSystemAt(t);
            if (system != -1) {
                int firstVisible = system - leadingSystems + 1;
                int lastVisible = system + trailingSystems + 1;
                if (firstVisible < 0)
                    firstVisible = 0;
                int c = systemViews.size();
                if (lastVisible >= c)
                    lastVisible = c - 1;

                viewportState.firstVisible = firstVisible;
                viewportState.lastVisible = lastVisible;
                // Systems outside the window are hidden, so only the views near the scroll
                // position stay shown.
                for (int i = 0; i < c; ++i) {
                    ScoreView2 systemView2 = systemViews.get(i);
                    if (i >= firstVisible && i <= lastVisible) {
                        systemView2.setShown(true);
                    } else {
                        systemView2.setShown(false);
                    }
                }
            }
        }
    }

    /**
     * List-based note build used by loadScorePictures for the tracks in mask (0x02 second hand,
     * 0x01 first hand). The notes of both hands, then their extras, are appended in that order
     * through ChartUtils, with one map shared across the calls. Untimed pieces then get evenly
     * spaced ticks and measure maps. The rest matches collectNotes: playback beats, shown notes
     * indexed into notes and their system views, and the make-up lead-in. Returns false as soon as
     * a ChartUtils call fails or a shown note lies on a system without a view.
     */
    protected boolean buildNotes(int mask, List<Criteria> notes) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        ArrayList<Criteria> sortedNotes = new ArrayList<Criteria>();
        boolean isEditScenario = supportsDoodle();
        boolean computeRights = (mask & 0x02) != 0;
        if (computeRights) {
            if (!ChartUtils.appendCriteriaList(soloPiece, soloPiece.secondHandNotes, sortedNotes, true, sheetLoader, -1, isEditScenario, map))
                return false;
        }
        boolean computeLefts = (mask & 0x01) != 0;
        if (computeLefts) {
            if (!ChartUtils.appendCriteriaList(soloPiece, soloPiece.firstHandNotes, sortedNotes, false, sheetLoader, -1, isEditScenario, map))
                return false;
        }
        if (computeRights) {
            if (!ChartUtils.fillCriteria(soloPiece, soloPiece.secondHandExtras, sortedNotes, true, sheetLoader, map))
                return false;
        }
        if (computeLefts) {
            if (!ChartUtils.fillCriteria(soloPiece, soloPiece.firstHandExtras, sortedNotes, false, sheetLoader, map))
                return false;
        }
        if (!soloPiece.isTimed()) {
            // evenly spaced ticks, mapped both ways at measure starts
            double scale = soloPiece.beatLength;
            int lastMeasure = -1;
            int size = sortedNotes.size();
            for (int i = 0; i < size; ++i) {
                Criteria note = sortedNotes.get(i);
                // Untimed pieces get evenly spaced ticks. Only the first note of each measure is
                // stored in the two maps. For example, beatLength 1 puts the fourth note at tick
                // 1440.
                int tick = note.tick = (int) (480.0 * scale * i);
                int measure = note.measure;
                if (measure != lastMeasure) {
                    // offsetLookup maps a tick to its measure, and measureStarts maps the measure
                    // back to its first tick.
                    soloPiece.offsetLookup.put(tick, measure);
                    soloPiece.measureStarts.put(note.measure, note.tick);
                    lastMeasure = note.measure;
                }
            }
        }
        // Playback order and beats are worked out on all notes before the shown ones are picked.
        computeNoteTimes(sortedNotes);
        int count = sortedNotes.size();
        if (noteIdToIndex == null)
            noteIdToIndex = new HashMap<Long, Integer>();
        else
            noteIdToIndex.clear();
        for (int i = 0; i < count; ++i) {
            Criteria note = sortedNotes.get(i);
            if (note.isShown()) {
                int systemIndex = note.startIndex;
                if (systemIndex >= systemViews.size())
                    return false;
                ScoreView2 view = systemViews.get(systemIndex);
                int index = notes.size();
                view.systemMap.append(index, note);
                noteIdToIndex.put(note.id, index);
                note.rank = index;
                notes.add(note);
            }
        }
        computeMakeupBeats();
        return true;
    }

    /**
     * Moves the indicator to playback time noteTime, in seconds compared against range times
     * divided by tempoFactor. It resumes from currentRangeIndex, so steady playback only scans
     * forward a little. Bit 1 of indicatorStyle jumps range by range; bit 2 places the indicator
     * proportionally inside the range. A non-zero noteIdOrZero lets a range whose noteIds contain
     * it be selected before its start time.
     */
    public void seekByTime(double noteTime, long noteIdOrZero) {
        List<NoteLayout> list = getNoteRanges();
        if ((indicatorStyle & 1) != 0 && currentRangeIndex < list.size()) {
            list.size();
            NoteLayout noteLayout = list.get(currentRangeIndex);
            // Steps past every range that has already started, then back one to the last started
            // range. For starts 0, 2 and 4 s, cursor 0 and time 2.5 s, the loop stops at index 2,
            // steps back to 1, selects range 1 and leaves the cursor at 2.
            boolean moved = false;
            // move on the ranges already started
            while (noteTime >= noteLayout.startTime / tempoFactor) {
                if (++currentRangeIndex >= list.size()) {
                    moved = true;
                    break;
                }
                noteLayout = list.get(currentRangeIndex);
                moved = true;
            }
            // Running off the end leaves the cursor at the list size, and the step back puts it on
            // the last range.
            if (moved && --currentRangeIndex < 0)
                currentRangeIndex = 0;

            noteLayout = list.get(currentRangeIndex);
            boolean repeatedNote = false;
            if (noteIdOrZero != 0L && noteLayout.noteIds != null) {
                repeatedNote = noteLayout.noteIds.contains(noteIdOrZero);
            }

            if (noteTime >= noteLayout.startTime / tempoFactor || repeatedNote) {
                double beat = noteLayout.startX;
                selectSystem(noteLayout.system, beat, true);
                // The cursor then points past the selected range, so the next call does not select
                // it again.
                ++currentRangeIndex;
            }
        }
        if ((indicatorStyle & 2) != 0 && currentRangeIndex < list.size()) {
            NoteLayout noteLayout = list.get(currentRangeIndex);
            double startTime = noteLayout.startTime / tempoFactor;
            NoteLayout noteFound = null;
            // Forward: ranges whose end has passed are skipped. Passing the last one leaves
            // nothing found and the cursor at the list size, which keeps this branch from running
            // until the cursor is reset.
            if (noteTime >= startTime) {
                boolean forwardEnd = false;
                while (noteTime >= noteLayout.endTime / tempoFactor) {
                    if (++currentRangeIndex >= list.size()) {
                        forwardEnd = true;
                        break;
                    }
                    noteLayout = list.get(currentRangeIndex);
                }
                if (!forwardEnd)
                    noteFound = noteLayout;
            } else {
                // Backward: the cursor steps back while the time is at or before a range's start,
                // and the first range that started earlier is used. Going below the first range
                // clamps the cursor to 0 with nothing found.
                while (true) {
                    if (noteTime <= noteLayout.startTime / tempoFactor) {
                        currentRangeIndex--;
                        if (currentRangeIndex >= 0) {
                            noteLayout = list.get(currentRangeIndex);
                            continue;
                        }
                    } else {
                        noteFound = noteLayout;
                    }
                    if (currentRangeIndex < 0)
                        currentRangeIndex = 0;
                    break;
                }
            }

            if (noteFound != null) {
                double tempo = noteFound.tempo;
                if (tempo != currentTempo) {
                    notifyTempo(tempo);
                    currentTempo = noteFound.tempo;
                }

                // The time is turned back into piece seconds before asking the range for a
                // position: factor 0.5 and 6 s give 3 s.
                double adjBeat = noteFound.positionAt(noteTime * tempoFactor);
                selectSystem(noteFound.system, adjBeat, true);
            }
        }
    }

    /**
     * Returns the first index after startIndex whose note has a measure equal to the third
     * argument, or -1; startIndex itself is never checked.
     */
    private int findNextNoteIndex(int startIndex, List<Criteria> criterias, int beat) {
        int size = criterias.size();
        for (int i = startIndex + 1; i < size; ++i) {
            Criteria item = criterias.get(i);
            if (item.measure == beat) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds parent > scrollHolder > scrollView > scoreContainer, and puts the doodle layout above
     * the scroll view, hidden until showDoodleLayer. Without an activity nothing is created.
     */
    private void createContainers(RelativeLayout parent) {
        Activity activity = activityRef.get();
        if (activity == null)
            return;

        scrollHolder = new RelativeLayout(activity);
        // getBackgroundColor runs here during construction, so an override sees subclass fields
        // before their initialisers have run.
        scrollHolder.setBackgroundColor(getBackgroundColor());
        RelativeLayout.LayoutParams rg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        parent.addView(scrollHolder, rg);

        scrollView = new XSScrollView(activity);
        // This view receives the scroll events, which keep the viewport and visible systems in
        // step.
        scrollView.setXSOnScrollChangedListener(this);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollHolder.addView(scrollView, rParams);

        scoreContainer = new LinearLayout(activity);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        scoreContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(scoreContainer, fParams);

        doodleLayout = new DoodleLayout(activity);
        scrollHolder.addView(doodleLayout, rParams);
        doodleLayout.setViewWidth(viewWidth, viewHeight);
        doodleLayout.setVisibility(GONE);
        List<String> paths = new ArrayList<String>();
        // The doodle page is named after the piece index with a .dle suffix, inside the book
        // folder.
        String doodlePath = getBookFolder() + "/" + String.format("%d.dle", pieceIndex);
        paths.add(doodlePath);
        doodleLayout.setPageNames(paths);
        doodleLayout.setViewport(viewportState.viewport);
    }

    /**
     * Puts the notes in playback order, gives each a beat, and then rebuilds visibleNotes from the
     * result. Pieces with no repeats and no playback modes or params return at once, leaving
     * visibleNotes as the caller set it. playbackModes and playbackParams hold pairs of type and
     * value.
     */
    private void computeNoteTimes(List<Criteria> criterias) {
        SoloPiece sp = soloPiece;
        if (!sp.hasRepeats && sp.playbackModes == null && sp.playbackParams == null) {
            return;
        }
        ScanOptions options = new ScanOptions();
        if (sp.playbackModes != null && sp.playbackParams != null) {
            int length = sp.playbackModes.size() / 2;
            // The first mode of type 1 or 4 sets endMeasure; type 2 or 3 does the same and also
            // asks for beats to be skipped. Later pairs are ignored.
            for (int i = 0; i < length; ++i) {
                int type = soloPiece.playbackModes.get(i * 2);
                if (type == 1 || type == 4) {
                    options.enabled = true;
                    options.endMeasure = soloPiece.playbackModes.get(i * 2 + 1);
                    break;
                } else if (type == 2 || type == 3) {
                    options.enabled = true;
                    options.endMeasure = soloPiece.playbackModes.get(i * 2 + 1);
                    options.skipBeats = true;
                    break;
                }
            }
        }
        ArrayList<Criteria> sortedNotes = new ArrayList<Criteria>();
        // The first scan's output is kept, and a second scan may append to it.
        scanPlayableNotes(criterias, sortedNotes, options);

        if (options.enabled) {
            int length = soloPiece.playbackParams.size() / 2;
            for (int i = 0; i < length; ++i) {
                int type = soloPiece.playbackParams.get(i * 2);
                // Param types: 5 is the stop measure, 6 jump from, 2 jump to, 0 the start measure.
                // A second mode-2 scan runs when a stop measure was given or beats are skipped.
                if (type == 5) {
                    options.stopMeasure = soloPiece.playbackParams.get(i * 2 + 1);
                } else if (type == 6) {
                    options.jumpFromMeasure = soloPiece.playbackParams.get(i * 2 + 1);
                } else if (type == 2) {
                    options.jumpToMeasure = soloPiece.playbackParams.get(i * 2 + 1);
                } else if (type == 0) {
                    options.startMeasure = soloPiece.playbackParams.get(i * 2 + 1);
                }
            }
            if (options.stopMeasure != -1 || options.skipBeats) {
                options.mode = 2;
                scanPlayableNotes(criterias, sortedNotes, options);
            }
        }

        // The scan has to yield at least one note; the first one starts at beat 0.
        Criteria rf = sortedNotes.get(0);
        rf.beat = 0.0;

        int size = sortedNotes.size();

        if (soloPiece.isTimed()) {
            for (int i = 1; i < size; ++i) {
                Criteria note = sortedNotes.get(i);
                // kind is the note's position in criterias, so a gap in kind marks a jump. The
                // spacing then comes from the note that followed the previous one in the score, or
                // is 1 beat after the final note: a previous beat of 8 and that note's weightA of
                // 0.5 give 8.5.
                note.beat = rf.beat + note.weightA;
                // after a jump, take the spacing of the note that followed in the score
                if (note.kind != rf.kind + 1) {
                    if (rf.kind + 1 < criterias.size()) {
                        Criteria noteTemp = criterias.get(rf.kind + 1);
                        note.beat = rf.beat + noteTemp.weightA;
                    } else if (rf.kind + 1 == criterias.size()) {
                        note.beat = rf.beat + 1.0;
                    }
                }
                rf = note;
            }
        } else {
            // Untimed pieces just count beats 0, 1, 2 and so on.
            for (int i = 1; i < size; ++i) {
                Criteria note = sortedNotes.get(i);
                note.beat = rf.beat + 1.0;
                rf = note;
            }
        }

        // A new list is made before clearing, so allNotes is not emptied when both fields hold the
        // same list.
        if (visibleNotes == allNotes)
            visibleNotes = new ArrayList<Criteria>();
        visibleNotes.clear();

        // indicatorStyle exactly 1 keeps only real notes; any other value keeps every shown item.
        if (indicatorStyle == 1) {
            for (int i = 0; i < size; ++i) {
                Criteria note = sortedNotes.get(i);
                if (note.isNote()) {
                    visibleNotes.add(note);
                }
            }
        } else {
            for (int i = 0; i < size; ++i) {
                Criteria note = sortedNotes.get(i);
                if (note.isShown()) {
                    visibleNotes.add(note);
                }
            }
        }
    }

    /**
     * True when the next note is in measure target + 1, or, when there is no next note, when this
     * note is in target itself; a target of -1 never matches.
     */
    private boolean matchesBeatTarget(Criteria item, Criteria next, int target) {
        return (target != -1) &&
               (next != null ? next.measure == target + 1 : item.measure == target);
    }

    /**
     * Returns the first system whose top offset is at or after y: with offsets 0, 300 and 700, y
     * 350 gives 2, y 0 gives 0, and any y past 700 gives -1.
     */
    private int findSystemAt(int y) {
        for (int i = 0; i < systemOffsets.length; ++i) {
            if (y <= systemOffsets[i])
                return i;
        }
        return -1;
    }

    private List<NoteLayout> getNoteRanges() {
        if (useExternalRanges)
            return externalNoteRanges;
        return noteRanges;
    }

    /**
     * Reads only the ranges from layoutNotes, even when external ranges are active. 0.0 comes back
     * both for a miss and for a range that starts at 0.
     */
    protected double getNoteTime(long noteId) {
        int c = noteRanges.size();
        NoteLayout range;
        for (int i = 0; i < c; ++i) {
            range = noteRanges.get(i);
            if (range.noteId == noteId)
                return range.startTime;
        }
        return 0.0;
    }

    /**
     * Moves the cursor to the range of noteId and shows the indicator at its start on the given
     * system, which need not be the range's own. Returns the start time, or -1.0 when no range has
     * that note.
     */
    public double seekToNote(long noteId, int system, boolean scroll) {
        List<NoteLayout> list = getNoteRanges();
        int size = list.size();
        NoteLayout found = null;
        for (int i = 0; i < size; ++i) {
            NoteLayout range = list.get(i);
            if (range.noteId == noteId) {
                currentRangeIndex = i;
                found = range;
                break;
            }
        }
        if (found != null) {
            selectSystem(system, found.positionAt(found.startTime), scroll);
            return found.startTime;
        }
        return -1.0;
    }

    /**
     * Matches by identity or by id, returning the position in allNotes or -1.
     */
    public int indexOfNote(Criteria note) {
        int count = allNotes.size();
        Criteria item;
        for (int i = 0; i < count; ++i) {
            item = allNotes.get(i);
            if (item == note || item.id == note.id)
                return i;
        }
        return -1;
    }

    /**
     * A pt of 0 means the piece tempo. speed is pt over the piece tempo, and duration and lead-in
     * shrink by it: with a piece at 100 and pt 150 the speed is 1.5, so a 60 s piece lasts 40 s.
     */
    public AudioClip buildExportParams(String s, boolean precount, double pt) {
        if (pt == 0)
            pt = soloPiece.tempo;

        AudioClip result = new AudioClip();
        int[] timeSignature = result.timeSignature;
        SoloPiece sp = soloPiece;
        timeSignature[0] = sp.beatsPerMeasure;
        timeSignature[1] = sp.beatUnit;
        result.path = s;
        result.precount = precount;
        result.start = 0;
        result.end = 72000;

        result.tempo = pt;
        float speed = result.speed = (float) (pt / sp.tempo);
        result.duration = pieceDuration / (double) speed;
        result.scaledLeadIn = sp.leadIn / (double) speed;
        result.bufferSize = 4096;
        result.weakBeats = getWeakBeats();
        result.hasMakeupBeats = soloPiece.hasMakeupBeats;
        result.leadIn = soloPiece.leadIn;
        result.loop = false;
        return result;
    }

    /**
     * The base board has no doodle lookup and returns null.
     */
    public ScrollTarget findDoodleAt(double startBeat, double endBeat, int kind) {
        return null;
    }

    /**
     * Reports the tempo times tempoFactor, so 100 with factor 1.2 shows as 120; the flag compares
     * the unscaled tempo to initialTempo.
     */
    protected void notifyTempo(double tempo) {
        if (listener != null) {
            listener.onTempoChanged(tempoFactor * tempo, tempo != initialTempo);
        }
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void invalidateSystem(int index) {
        if (index >= 0 && index < systemViews.size()) {
            systemViews.get(index).invalidate();
        }
    }

    public void onSeekHint(int index, double beat, boolean adjust) {}

    /** The drawing phase (1, 2) the last system view posts to the page; PracticeScoreView relays out on it. */
    public boolean toggleMode(int phase) {
        return false;
    }

    /**
     * Smooth-scrolls system index into view. In orientation 1 the previous system is the anchor,
     * and index 0 or 1 scrolls to the very top; otherwise anchor and target are the same system,
     * so scrollSmoothness has no effect.
     */
    public void scrollToSystem(int index, boolean force) {
        if (systemViews.size() == 0)
            return;
        if (!force && index == lastScrollIndex)
            return;
        if (index >= 0 && index < systemOffsets.length) {
            int lastIndex;
            if (orientation == 1) {
                lastIndex = index - 1;
                if (lastIndex < 0)
                    lastIndex = 0;
            } else {
                lastIndex = index;
            }
            if (orientation == 1 && lastIndex == 0) {
                scrollView.smoothScrollTo(0, 0);
            } else {
                ScoreView2 lastView = systemViews.get(lastIndex);
                int lastScrollTop = (int) (systemOffsets[lastIndex] - lastView.getScrollTopOffset());
                ScoreView2 view = systemViews.get(index);
                int scrollTo = (int) (systemOffsets[index] - view.getScrollTopOffset());
                // move only part of the way back towards the previous system
                scrollTo = (int) (scrollTo - (scrollTo - lastScrollTop) * scrollSmoothness);

                float dp = lastView.getImageYScale();
                int padding = (int) (scrollPadding * dp);
                // Padding is subtracted only when the target stays positive: a padding of 10 at
                // image scale 2.0 lifts the target by 20 px.
                if (scrollTo > padding)
                    scrollTo -= padding;
                scrollView.smoothScrollTo(0, scrollTo);
            }
            lastScrollIndex = index;
        }
    }

    /**
     * Re-measures everything after the parent changes size, in the same order as
     * loadScorePictures: margins, viewport, doodle layer, header, then each system's size, offset
     * and scroll anchor. It needs a finished load, since it reads systemOffsets and scrollOffsets.
     */
    public void relayout(RelativeLayout parent, LayoutMetrics metrics) {
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        viewWidth = params.width;
        viewHeight = params.height;

        updateIndicatorSize();

        Style viewport = viewportState.viewport;
        viewport.left = 0.0F;
        viewport.top = 0.0F;
        viewport.setWidth(viewWidth);
        viewportState.viewport.setHeight(viewHeight);

        // The doodle layer is updated only when a drawing control exists.
        if (doodleControl != null) {
            doodleLayout.setViewWidth(viewWidth, viewHeight);
            doodleLayout.setViewport(viewportState.viewport);
        }

        int scoreHeight = 0;

        // score header
        if (scoreImage != null) {
            Bitmap bitmap = soloPiece.headerBitmaps.get(0);
            int headerHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            int scoreWidth = viewWidth - ScoreView2.horizontalMargin * 2;
            if (scoreWidth < bitmapWidth)
                headerHeight = (int) (((double) scoreWidth) * bitmap.getHeight() / bitmapWidth);

            scoreImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    headerHeight));
            scoreHeight = headerHeight + 0;
        }

        for (int i = 0, size = systemViews.size(); i < size; ++i) {
            ScoreView2 view = systemViews.get(i);
            // Each system is resized first, since its background height depends on the new width.
            view.resizeScore(viewWidth);

            int score_height = view.getBackgroundHeight();

            view.setViewport(scoreHeight);
            RelativeLayout layout = view.getParentLayout();

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    score_height);
            layout.setLayoutParams(lParams);

            systemOffsets[i] = scoreHeight;
            if (scrollOffsets.size() > 0) {
                float offset = scrollOffsets.get(i);
                if (offset > 0) {
                    view.setScrollTopOffset(offset);
                }
            }

            scoreHeight += score_height;

            view.invalidate();
        }
    }

    /**
     * Adds the note's measure only when the note's system view holds that note id; notes on
     * systems without a view are ignored.
     */
    public void addMarkedMeasure(Criteria note, Set<Integer> measures) {
        int systemIndex = note.startIndex;
        if (systemIndex >= systemViews.size()) {
            return;
        }
        if (systemViews.get(systemIndex).hasNote(note.id)) {
            measures.add(note.measure);
        }
    }

    /**
     * Clears the task and the loading flag before reporting, so the listener can call reload
     * again.
     */
    @Override
    public void onError2(String msg, String what, String extra) {
        loadTask = null;
        jsonLoading = false;
        if (listener != null) {
            listener.onError(msg, what, extra);
        }
    }

    public void onModeChanged(boolean offScoreMode) {}

    /**
     * The external start and end come from the first and last range. The valid time is kept only
     * when enabled with a non-empty list; otherwise it stays 0, and hasValidPiece reports false
     * while external ranges are in use.
     */
    public void setExternalRanges(boolean enable, List<NoteLayout> ranges, double pieceDuration) {
        useExternalRanges = enable;
        externalNoteRanges = ranges;
        externalValidTime = 0.0;

        if (enable && ranges != null && ranges.size() > 0) {
            externalStartBeat = ranges.get(0).startTime;
            externalEndBeat = ranges.get(ranges.size() - 1).endTime;
            externalValidTime = pieceDuration;
        }
    }

    /**
     * The base board ignores broadcast doodle commands and reports them as unhandled.
     */
    public boolean onDoodleActionCmd(BCDoodleActionCmd actionCmd) {
        return false;
    }

    public boolean onScrollScoreCmd(BCScrollScoreCmd scrollCmd) {
        return false;
    }

    /**
     * Shows the indicator at the range start on system itemIndex and always reports success, so
     * seekToPosition goes on to notify the listener.
     */
    protected boolean seekToRange(NoteLayout range, int itemIndex) {
        selectSystem(itemIndex, range.positionAt(range.startTime), true);
        return true;
    }

    /**
     * Reads the doodle JSON written by saveDoodles and hands it to page 0 of the doodle layer.
     * Returns false when there is no system view, the file is missing, or reading or parsing
     * fails; an empty action list returns true without touching the layer.
     */
    public boolean loadDoodles(String path) {
        if (systemViews.size() == 0)
            return false;
        if (!new File(path).exists())
            return false;
        DoodleData data;
        try {
            InputStream fis = new FileInputStream(path);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            String res = new String(buffer);
            data = new GsonBuilder().create().fromJson(res, DoodleData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (data != null) {
            if (data.da.size() == 0)
                return true;
            // scale points to the current score width
            float ratio = data.sw;
            ScoreView2 view = systemViews.get(0);
            // With a saved width of 1000 and a current one of 800 the ratio is 0.8, so a stored x
            // of 500 becomes left + 400, and y is scaled by the same ratio.
            ratio = view.getScoreWidth() / ratio;

            int left = view.getScoreLeft();
            ArrayList<Glyph> actions = new ArrayList<Glyph>();
            List<DoodleAction> jsonList = data.da;
            for (int i = 0, size = jsonList.size(); i < size; ++i) {
                DoodleAction jsonAction = jsonList.get(i);
                Glyph.Builder builder = new Glyph.Builder(jsonAction.t)
                        .setLane(jsonAction.p)
                        .setColumn(jsonAction.pc)
                        .setWeight(jsonAction.pw);

                for (int j = 0, s = jsonAction.pl.size(); j < s; ++j) {
                    DoodlePoint jsonPoint = jsonAction.pl.get(j);

                    float x = left + jsonPoint.x * ratio;
                    float y = jsonPoint.y * ratio;
                    builder.addPoint(jsonPoint.i, x, y);
                }
                Glyph action = builder.build();
                action.tags = jsonAction.sy;
                actions.add(action);
            }
            doodleLayout.setPageData(0, actions, data.ss);
            return true;
        }
        return false;
    }

    /**
     * Maps an index in visibleNotes to the note's index in the list filled by buildNotes, via
     * noteIdToIndex. When both lists are the same object the index is already right, and an
     * unknown id returns the index unchanged.
     */
    public int mapSystemIndex(int index) {
        if (visibleNotes == allNotes)
            return index;
        Criteria note = visibleNotes.get(index);
        Integer result = noteIdToIndex.get(note.id);
        return result != null ? result.intValue() : index;
    }

    /**
     * Hides the indicator on currentSystem; -1 means no system is current.
     */
    public void deselectSystem() {
        int system = currentSystem;
        if (system >= 0) {
            systemViews.get(system).setNoteHeadVisible(false);
            currentSystem = -1;
        }
    }

    public void onProgressHint(int index, double beat, boolean adjust) {}

    public void onSystemHint(int index, boolean adjust) {}

    /**
     * Does nothing unless the task is running. With detach, the task's listener is cleared before
     * cancelling.
     */
    public void cancelLoading(boolean detach) {
        ResourceDownloadTask task = loadTask;
        if (task != null && task.isRunning()) {
            if (detach) {
                loadTask.setListener(null);
            }
            loadTask.cancel(true);
        }
    }

    public boolean handleSystemTap(int index, double beat) {
        return false;
    }

    public void clearSystemMarks() {
        int size = systemViews.size();
        for (int i = 0; i < size; i++) {
            systemViews.get(i).clearNotes();
        }
    }

    /**
     * Scrolls relative to the current position.
     */
    public void scrollByPixels(int offset) {
        scrollView.scrollBy(0, offset);
    }

    /**
     * Shows the indicator on system index at offset. Only a change of system hides the old
     * indicator and, when scroll is set, scrolls with the same anchor, smoothness and padding rule
     * as scrollToSystem; the position itself is set on every call.
     */
    protected void selectSystem(int index, double offset, boolean scroll) {
        if (systemViews.size() == 0)
            return;
        ScoreView2 view = systemViews.get(index);
        int lastIndex;
        if (orientation == 1) {
            lastIndex = index - 1;
            if (lastIndex < 0)
                lastIndex = 0;
        } else {
            lastIndex = index;
        }

        if (currentSystem != index) {
            deselectSystem();
            view.setNoteHeadVisible(true);

            if (scroll) {
                if (orientation == 1 && lastIndex == 0) {
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    ScoreView2 lastView = systemViews.get(lastIndex);
                    int lastScrollTop = (int) (systemOffsets[lastIndex] - lastView.getScrollTopOffset());
                    int scrollTo = (int) (systemOffsets[index] - view.getScrollTopOffset());
                    scrollTo = (int) (scrollTo - (scrollTo - lastScrollTop) * scrollSmoothness);

                    float dp = lastView.getImageYScale();
                    int padding = (int) (scrollPadding * dp);
                    if (scrollTo > padding)
                        scrollTo -= padding;
                    scrollView.smoothScrollTo(0, scrollTo);
                }
                lastScrollIndex = index;
            }
            currentSystem = index;
        }
        view.setNoteTime(offset);
    }

    public void markSystem(int index, boolean adjust) {}

    @Override
    public void onComplete(String type, String path, String extra) {
        // The json step parses the piece file, adds its notes, reads the scroll smoothness and
        // then starts the picture download; jsonLoading stays set until the png step ends.
        if (type.equals("json")) {
            // Locale.ROOT keeps the digits of the file number plain ASCII whatever the device
            // locale.
            String jsonPath = getBookFolder() + "/" + String.format(Locale.ROOT, "%d.json", pieceIndex);
            // A parse failure is reported through onError and clears the loading state.
            if (!(soloPiece = new SoloPiece()).load(jsonPath)) {
                if (listener != null) {
                    listener.onError("无法解析相关资源：" + bookId + "-" + pieceIndex, type, extra);
                }
                loadTask = null;
                jsonLoading = false;
                return;
            }
            SoloPiece sp = soloPiece;
            sp.addJsonNotes(sheetLoader);
            SPG spg = sp.pageSettings;
            if (spg != null) {
                double tm = spg.tm;
                // A negative tm keeps the current smoothness, and values above 1 are clamped to 1.
                if (tm >= 0.0) {
                    scrollSmoothness = tm;
                    if (tm > 1.0) {
                        scrollSmoothness = 1.0;
                    }
                }
            }
            if (listener != null) {
                listener.onPieceLoaded(sp);
            }
            // the pictures are fetched once the json is parsed
            ResourceDownloadTask task = new ResourceDownloadTask();
            loadTask = task;
            task.courseId = bookId;
            task.itemId = pieceIndex;
            task.fileType = "png";
            // One picture is requested per page of the piece.
            task.count = soloPiece.pageCount;
            task.setListener(this);
            task.execute(new Void[0]);
        } else if (type.equals("png")) {
            loadTask = null;
            jsonLoading = false;
            loadScorePictures();
        }
    }

    /**
     * The control works on page 0's action list. Only systems in the visible window are refreshed,
     * so onScrollChanged needs to have set that window first.
     */
    public void startDoodleMode(boolean enabled) {
        doodleControl.target = doodleLayout.getActionsOf(0);
        System.currentTimeMillis();
        doodleControl.enabled = enabled;
        for (int i = viewportState.firstVisible; i <= viewportState.lastVisible; i++) {
            systemViews.get(i).refresh();
        }
    }

    /**
     * Works on selectedSystem, which is separate from currentSystem, and also clears pendingState.
     */
    public void clearSelection() {
        int system = selectedSystem;
        if (system >= 0) {
            ScoreView2 view = systemViews.get(system);
            view.setNoteHeadVisible(false);
            selectedSystem = -1;
            pendingState = 0;
        }
    }

    public boolean isSystemVisible(int index) {
        return true;
    }

    // clear the highlight of every note
    public void refreshDoodles() {
        for (int i = 0, size = allNotes.size(); i < size; ++i) {
            Criteria note = allNotes.get(i);
            note.setHighlight(false, 0, 3);
        }

        invalidateAll();
    }

    /**
     * Sets the static ScoreView2.horizontalMargin shared by every system view: 25 in orientation
     * 1, or the page setting sm when it is 0 or more; 50 in orientation 2. Any other orientation
     * keeps the last value.
     */
    protected void updateIndicatorSize() {
        if (orientation == 1) {
            ScoreView2.horizontalMargin = 25;
            double margin = -1;
            if (soloPiece.pageSettings != null && (margin = soloPiece.pageSettings.sm) >= 0)
                ScoreView2.horizontalMargin = (int) margin;
        } else if (orientation == 2) {
            ScoreView2.horizontalMargin = 50;
        }
    }

    /**
     * Scrolls to the position selectSystem uses for currentSystem, with the same anchor,
     * smoothness and padding; nothing happens when no system is current.
     */
    public void scrollToPrevSystem() {
        if (systemViews.size() == 0)
            return;
        int lastIndex = currentSystem;
        if (lastIndex >= 0 && lastIndex < systemOffsets.length) {
            if (orientation == 1 && --lastIndex < 0)
                lastIndex = 0;

            if (orientation == 1 && lastIndex == 0) {
                scrollView.smoothScrollTo(0, 0);
            } else {
                ScoreView2 view = systemViews.get(lastIndex);
                int lastScrollTop = (int) (systemOffsets[lastIndex] - view.getScrollTopOffset());

                ScoreView2 currentView = systemViews.get(currentSystem);
                int scrollTo = (int) (systemOffsets[currentSystem] - currentView.getScrollTopOffset());
                scrollTo = (int) (scrollTo - (scrollTo - lastScrollTop) * scrollSmoothness);

                float dp = view.getImageYScale();
                int padding = (int) (scrollPadding * dp);
                if (scrollTo > padding)
                    scrollTo -= padding;
                scrollView.smoothScrollTo(0, scrollTo);
            }
            lastScrollIndex = currentSystem;
        }
    }

    protected int getBackgroundColor() {
        return Color.parseColor("#FFFCF7");
    }

    protected List<NoteLayout> getBeatRanges() {
        return beatRanges;
    }

    /**
     * Every downloaded file of the book lives under the service data directory, in a folder named
     * after the book id.
     */
    protected String getBookFolder() {
        return XSRMService.getDataDir() + "/" +
                String.format(Locale.ROOT, "%d", bookId);
    }

    public int getDoodleColor() {
        return doodleLayout.getDoodleColor();
    }

    public DoodleLayout getDoodleLayout() {
        return doodleLayout;
    }

    public int getDoodlePen() {
        return doodleLayout.getDoodlePen();
    }

    /**
     * Beats missing from a pickup measure. The gap from the first visible note to the first note
     * of measure 1 is converted with 4 / beatUnit: beatUnit 4, beatLength 1 and a gap of 1 in 4/4
     * give 1, so 3 beats are missing. A full or longer pickup gives 0.
     */
    protected double getMakeupMeasureBeats() {
        double left = visibleNotes.get(0).beat;
        double c = -1;
        for (int i = 0, size = visibleNotes.size(); i < size; ++i) {
            Criteria item = visibleNotes.get(i);
            if (item.measure == 1) {
                c = item.beat;
                break;
            }
        }
        double noteWeightDiff = (c - left);
        SoloPiece sp = soloPiece;
        double measureSecondDiff = (1.0 / sp.beatUnit) / 0.25;
        double quarterBeats = (noteWeightDiff * sp.beatLength) / measureSecondDiff;
        double beats = sp.beatsPerMeasure;
        return quarterBeats < beats ? (beats - quarterBeats) : 0.0;
    }

    /**
     * Width in system x units; layoutNotes derives every range offset and tap margin from it.
     */
    protected double getNoteHeadWidth() {
        return 25.0;
    }

    /**
     * Total seconds that seek fractions are measured against.
     */
    protected double getPieceValidTime() {
        if (useExternalRanges)
            return externalValidTime;
        return pieceDuration;
    }

    public int getScoreScrollY() {
        return scrollView.getScrollY();
    }

    public SoloPiece getSoloPiece() {
        return soloPiece;
    }

    /**
     * Returns two entries, the first and last system numbers to treat as visible. The first is one
     * before the system found at the scroll top, clamped to 0; the last is the final system whose
     * top lies above the view's bottom edge. The list is empty when the scroll position is past
     * the last system's top.
     */
    public List<Integer> getVisibleSystems() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        int scrollY = scrollView.getScrollY();
        int bottom = scrollView.getHeight() + scrollY;
        int system = findSystemAt(scrollY);
        if (system != -1) {
            int first = system - 1;
            if (first < 0)
                first = 0;
            list.add(Integer.valueOf(systemViews.get(first).getSystem()));
            int last;
            do {
                last = system++;
            } while (system < systemOffsets.length && systemOffsets[system] <= bottom);
            list.add(Integer.valueOf(systemViews.get(last).getSystem()));
        }
        return list;
    }

    /**
     * Integer version of getMakeupMeasureBeats that starts from the first real note among the
     * notes before measure 1. A first note at beat 3 and measure 1 at beat 4 in 4/4 give 3 weak
     * beats.
     */
    protected double getWeakBeats() {
        int size = visibleNotes.size();
        int startBeat = -1;
        // first note among the leading notes before measure 1
        for (int i = 0; i < size; ++i) {
            Criteria item = visibleNotes.get(i);
            if (item.measure > 0)
                break;
            if (item.isNote()) {
                startBeat = (int) item.beat;
                break;
            }
        }
        // find the first measure
        int c = -1;
        for (int i = 0; i < size; ++i) {
            Criteria item = visibleNotes.get(i);
            if (item.measure == 1) {
                c = (int) item.beat;
                break;
            }
        }
        double noteWeightDiff = (c - startBeat);
        SoloPiece sp = soloPiece;
        double measureSecondDiff = (1.0 / sp.beatUnit) / 0.25;
        // small offset against floating point error
        int quarterBeats = (int) ((noteWeightDiff * sp.beatLength + 0.001) / measureSecondDiff);
        int beats = sp.beatsPerMeasure;
        return quarterBeats < beats ? (beats - quarterBeats) : 0.0;
    }

    public void invalidateAll() {
        int size = systemViews.size();
        for (int i = 0; i < size; ++i) {
            systemViews.get(i).invalidate();
        }
    }

    public boolean isLoading() {
        ResourceDownloadTask task = loadTask;
        return task != null && task.isRunning();
    }

    /**
     * Starts a forced download of the piece JSON; the result arrives in onComplete or onError2.
     */
    public void reload() {
        if (jsonLoading)
            return;
        jsonLoading = true;
        ResourceDownloadTask task = new ResourceDownloadTask();
        loadTask = task;
        task.courseId = bookId;
        task.itemId = pieceIndex;
        task.fileType = "json";
        task.count = 1;
        task.force = true;
        task.setListener(this);
        task.execute(new Void[0]);
    }

    /**
     * Format 16 and later mark an unknown lead-in with -1 and get one from the pickup measure: 3
     * missing beats at tempo 120 with beatUnit 4 give 3 * 60 / 120 / 1 = 1.5 s. Any -1 left over
     * becomes 0.
     */
    protected void computeMakeupBeats() {
        if (soloPiece.formatVersion >= 16 && soloPiece.leadIn == -1.0) {
            double beats = getMakeupMeasureBeats();
            if (beats > 0.0) {
                SoloPiece sp = soloPiece;
                sp.hasMakeupBeats = true;
                double quarterScale = sp.beatUnit / 4.0;
                sp.leadIn = beats * 60.0 / sp.tempo / quarterScale;
            }
        }

        if (soloPiece.leadIn == -1.0)
            soloPiece.leadIn = 0.0;
    }

    /**
     * True only with at least one range and a positive valid time.
     */
    public boolean hasValidPiece() {
        return getNoteRanges().size() > 0 && getPieceValidTime() > 0.0;
    }

    /**
     * Returns to the start: the cursor goes to 0, the view scrolls to the top, and the tempo is
     * reported as the initial tempo again.
     */
    public void resetPlayback() {
        currentRangeIndex = 0;
        scrollView.smoothScrollTo(0, 0);
        lastScrollIndex = 0;
        pendingState = 0;
        notifyTempo(initialTempo);
        currentTempo = initialTempo;
    }

    /**
     * Page 0 is selected before the layer is shown.
     */
    public void showDoodleLayer() {
        if (activityRef.get() == null)
            return;
        doodleLayout.selectPage(0);
        doodleLayout.setVisibility(VISIBLE);
    }

    /**
     * Shows the indicator at the first range's start and aligns currentSystem and lastScrollIndex
     * with it, without scrolling.
     */
    public void selectFirstNote() {
        if (systemViews.size() == 0)
            return;
        List<NoteLayout> list = getNoteRanges();
        if (list.size() == 0)
            return;
        NoteLayout range = list.get(0);
        int system = range.system;
        ScoreView2 view = systemViews.get(system);
        view.setNoteTime(range.positionAt(range.startTime));
        view.setNoteHeadVisible(true);
        currentRangeIndex = 0;
        currentSystem = system;
        lastScrollIndex = system;
    }

    /**
     * Gates selectNote.
     */
    public boolean isDoodleEnabled() {
        return true;
    }

    public void setDelegate(ScoreListener delegate) {
        if (delegate != null) {
            new WeakReference<ScoreListener>(delegate);
        }
    }

    @Override
    public void setDescription(String desc) {
    }

    public void setIndicatorColorResId(int indicatorColorResId) {
        this.indicatorColorResId = indicatorColorResId;
    }

    public void setIndicatorSytle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setIsSelectRange(boolean value) {
    }

    public void setMarkColor(int color) {
        markColor = color;
    }

    public void setMidHintIndicatorColorResId(int midHintIndicatorColorResId) {
        this.midHintIndicatorColorResId = midHintIndicatorColorResId;
    }

    public void setNeedsCreateLabel(boolean needsLabel) {
        this.needsLabel = needsLabel;
    }

    public void setOpenStarAnimator(boolean openStarAnimator) {
        this.openStarAnimator = openStarAnimator;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    public void setRangeColor(int color) {
        rangeColor = color;
    }

    public void setShowingReport(boolean showing) {
    }

    public void setTempoFactor(float factor) {
        tempoFactor = factor;
    }

    /**
     * Converts a shown tempo into tempoFactor, so 90 for a piece at 60 gives 1.5, then reports the
     * current tempo at that factor.
     */
    public void setTempoShown(float value) {
        value = (float) (value / soloPiece.tempo);
        setTempoFactor(value);
        notifyTempo(currentTempo);
    }

    public void setUseNonUniformTempo(boolean useNonUniformTempo) {
        this.useNonUniformTempo = useNonUniformTempo;
    }

    public boolean isTouchBlocked() {
        return false;
    }

    /**
     * Passed to ChartUtils as the edit-scenario flag whenever notes are built.
     */
    protected boolean supportsDoodle() {
        return true;
    }
}
