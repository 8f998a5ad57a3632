/*
 * Runs a scored play-through of a piece: the player plays along while the recognition service
 * judges each note, then the page scores the run and offers a replay to share. startPractice turns
 * the enabled staves into ChannelPair objects keyed by 25 ms ticks (noteMap, and noteList2 in tick
 * order), loads the piece into XSRMService and starts recognition. Recognition callbacks then feed
 * the pairs' matchers, the recorded frames and the MIDI events, all measured from startTime, which
 * onEnd sets. updateProgress walks the pairs and score markers as time passes. showFinishDialog
 * scores the matchers' final state, and the share branch replays the recorded frames and swaps the
 * toolbar for the save and share buttons.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.BeatMatcher;
import com.zennolia.xsrmservice.ChannelPair;
import com.zennolia.xsrmservice.PitchTracker;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.holy.popupdialog.ResultAnalysisPopup;
import com.zennolia.xsrmservice.holy.popupdialog.homework.ScorePlayRealCompletePopup;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.midi.NoteRecorder;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.NoteLayout;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track;

import b.a.a.d.d_2;
import media.audio.midi.render.util.MidiRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScorePlayRealPage extends PracticeFreePlayActivity {
    protected Button shareButton;
    protected Button saveButton3;
    /**
     * Length of one tick in ms; a tick index is elapsed ms divided by this, so 1000 ms after
     * startTime falls on tick 40.
     */
    protected double msPerTick = 25.0;
    /**
     * Tick index to the pair sounding there; a note covers several consecutive ticks, which all
     * hold the same pair instance.
     */
    protected SparseArray<ChannelPair> noteMap = new SparseArray<>();
    /**
     * The distinct pairs from noteMap in ascending tick order, rebuilt by startPractice and read
     * by updateProgress and showFinishDialog.
     */
    protected List<ChannelPair> noteList2 = new ArrayList<>();
    protected PitchTable recogProvider = XSRMService.getPitchTable();
    protected PitchTracker recordBuffer = new PitchTracker();
    /**
     * Position in noteList2 of the next pair whose tick window updateProgress has not yet passed.
     */
    protected int nextNoteIndex = 0;
    /**
     * Scratch set reused by each highlight; it is cleared before each fill.
     */
    protected Set<Integer> highlightedIds = new HashSet<>();
    protected List<Criteria> practiceList = new ArrayList<>();
    protected List<Criteria> playableList = new ArrayList<>();
    protected List<Frame> playedFrames = new ArrayList<>();
    /**
     * Marker id to index in practiceList, used by updateProgress to pick currentPractice.
     */
    protected Map<Long, Integer> idToIndex = new HashMap<>();
    protected List<NoteLayout> markerList = new ArrayList<>();
    protected int markerIndex = 0;
    /**
     * -1 means no marker has yet triggered onPracticeStart in this run.
     */
    protected int lastMarkerIndex = -1;
    /**
     * Set by onEnd; every tick in updateProgress and onTrackInfo is counted from it.
     */
    protected long startTime;
    protected Criteria currentPractice;
    protected List<MidiEvent> midiEvents = new ArrayList<>();
    /**
     * Clip taken from the service when the share replay starts; onBackButtonClicked hands it back
     * while sharePending is set.
     */
    protected AudioClip shareResult = null;
    protected boolean sharePending;
    /** Whether the run is paused; a stop and the end of a run clear it. */
    protected boolean paused;
    private ResultAnalysisPopup resultPopup;

    @Override
    protected void stopPractice(boolean force) {
        // The force flag is not read here; the page stops recognition the same way either way.
        XSRMService.stopRecognize(false);
        this.practiceActive = false;
        this.paused = false;
        this.setViewOff(this.startButton);
    }


    /**
     * Clears the per-run state (matchers, MIDI events, recorded frames, marker position).
     * practiceList must hold at least one entry, since currentPractice is reset to its first
     * element.
     */
    protected void resetPractice() {
        this.scoreView.refreshDoodles();
        int count = this.noteList2.size();

        for (int i = 0; i < count; ++i) {
            // Releases the matchers of the pairs still in noteList2, which during startPractice
            // are the previous run's pairs.
            this.noteList2.get(i).releaseAll();
        }

        this.midiEvents.clear();
        this.playedFrames.clear();
        this.markerIndex = 0;
        this.lastMarkerIndex = -1;
        this.currentPractice = this.practiceList.get(0);
        // While a run is active the current criteria's keys are shown again; otherwise the
        // service's hints are removed.
        if (this.practiceActive) {
            this.onPracticeStart();
        } else {
            XSRMService.clearHints();
        }

    }

    @Override
    protected void startPractice() {
        this.practiceActive = true;
        this.nextNoteIndex = 0;
        this.setViewOn(this.startButton);
        this.scoreView.resetPlayback();
        this.scoreView.refreshSystems();
        this.scoreView.clearSelection();
        this.scoreView.selectFirstNote();
        // Runs before noteMap and noteList2 are rebuilt, so it releases the old pairs and needs
        // practiceList already filled by collectPieces.
        this.resetPractice();
        SoloPiece piece = this.scoreView.getSoloPiece();
        this.noteMap.clear();
        this.noteList2.clear();
        // Bit 1 of handMode selects the first staff and first channel, bit 2 the second. The
        // first staff must go in first so second-staff notes can join its pairs.
        if ((this.handMode & 1) != 0) {
            this.buildNoteMap(piece, piece.primaryTracks, true);
        }

        if ((this.handMode & 2) != 0) {
            this.buildNoteMap(piece, piece.secondaryTracks, false);
        }

        // A pair spans several ticks in the map; keep each pair once, in order.
        ChannelPair previous = null;
        // SparseArray.valueAt walks keys in ascending order, so pairs covering ticks 40-46 and
        // then 47-49 give a two-entry list in that order.
        int tickCount = this.noteMap.size();

        for (int i = 0; i < tickCount; ++i) {
            ChannelPair pair = this.noteMap.valueAt(i);
            if (pair != previous) {
                this.noteList2.add(pair);
                previous = pair;
            }
        }

        this.playableList.clear();
        int practiceCount = this.practiceList.size();

        // Only criteria active for the current handMode go to the service.
        for (int i = 0; i < practiceCount; ++i) {
            Criteria criteria = this.practiceList.get(i);
            if (criteria.isActive(this.handMode)) {
                this.playableList.add(criteria);
            }
        }

        // Auto-play is turned off so the service judges the player instead of playing the piece
        // itself; recognition callbacks start arriving after startRecognize.
        XSRMService.setAutoPlay(false);
        XSRMService.loadPiece(piece, this.playableList, this.handMode, 0);
        XSRMService.startRecognize();
    }

    @Override
    protected void updateProgress(double position) {
        // Wall-clock tick, one behind the current one: 1000 ms after startTime gives 40 - 1 = 39.
        int tick = (int) ((System.currentTimeMillis() - this.startTime) / this.msPerTick) - 1;
        if (this.nextNoteIndex < this.noteList2.size()) {
            ChannelPair pair = this.noteList2.get(this.nextNoteIndex);
            // pair.size holds the pair's last mapped tick, so this fires once its window has
            // closed; still-active matchers have their pitches highlighted. At most one pair is
            // advanced per call.
            if (tick > pair.size) {
                if (pair.hasActive()) {
                    this.highlightedIds.clear();
                    if (pair.first != null) {
                        pair.first.updatePitches(this.highlightedIds);
                    }

                    if (pair.second != null) {
                        pair.second.updatePitches(this.highlightedIds);
                    }

                    this.markHighlight(pair, this.highlightedIds);
                }

                ++this.nextNoteIndex;
            }
        }

        // All markers passed; nothing left to switch.
        if (this.markerIndex == this.markerList.size()) {
            return;
        }

        while (true) {
            NoteLayout marker = this.markerList.get(this.markerIndex);
            // Markers whose endTime the position has passed are skipped; the first one still ahead
            // becomes current.
            if (!(position > marker.endTime)) {
                // lastMarkerIndex makes onPracticeStart run once per marker rather than on every
                // progress call.
                if (this.markerIndex != this.lastMarkerIndex) {
                    Integer index = this.idToIndex.get(marker.id);
                    if (index == null) {
                        // An unknown marker id leaves lastMarkerIndex unchanged, so the same
                        // marker is looked up again on the next call.
                        break;
                    }

                    this.currentPractice = this.practiceList.get(index);
                    this.onPracticeStart();
                    this.lastMarkerIndex = this.markerIndex;
                }
                break;
            }

            ++this.markerIndex;
            if (this.markerIndex == this.markerList.size()) {
                return;
            }
        }

    }

    @Override
    public void onEnd(long time) {
        // Restarts the time base; ticks are counted from the given time from here on.
        this.paused = false;
        this.startTime = time;
    }

    @Override
    public void onStop() {
        // The popup is dismissed on the UI thread; with no parent activity nothing happens.
        Activity parent = this.getParentRef();
        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScorePlayRealPage.this.dismissPopup();
                }
            });
        }

    }

    @Override
    public void onPracticeResult(XSRMPracticeResult result) {
        this.exportMidi(this.midiEvents);
    }

    @Override
    public void onMidiEvent(MidiEvent event, double time) {
        this.midiEvents.add(event);
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Elapsed ms since startTime maps to a tick, e.g. 1010 ms gives tick 40; input from before
        // startTime gives a negative tick and is dropped.
        long elapsed = info.startTime - this.startTime;
        String text = elapsed + ": " + ChartUtils.formatMeasureText(info, XSRMService.getPitchTable());
        int tick = (int) (elapsed / this.msPerTick);
        if (tick < 0) {
            return;
        }

        // Every non-negative-tick input is buffered, whether or not a pair covers that tick.
        this.recordBuffer.add(info);
        ChannelPair pair = this.noteMap.get(tick);
        if (pair != null) {
            // matchAll checks the input against the pair's matchers; the pair is also treated as
            // matched when either matcher reports any pitch ids.
            boolean matched = pair.matchAll(info, this.recordBuffer, this.startTime, false);
            this.highlightedIds.clear();
            if (pair.first != null) {
                pair.first.updatePitches(this.highlightedIds);
            }

            if (pair.second != null) {
                pair.second.updatePitches(this.highlightedIds);
            }

            if (this.highlightedIds.size() > 0) {
                matched = true;
            }

            if (matched) {
                this.markHighlight(pair, this.highlightedIds);
            }
        }

        // A frame from the input's pedal events is recorded for each accepted input; the count
        // feeds the share threshold and the frames feed the replay.
        Frame frame = NoteRecorder.buildSnapshot(info.pedalEvents, this.recogProvider);
        this.playedFrames.add(frame);
    }

    @Override
    public void onResultReady(XSRMPracticeResult result) {
        // The service calls back off the UI thread, so the export is posted to it.
        Activity parent = this.getParentRef();
        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScorePlayRealPage.this.exportMidi(ScorePlayRealPage.this.midiEvents);
                }
            });
        }

    }

    @Override
    public void onPracticeUpdate(XSRMPracticeResult result, List<PhraseItem> phrases, List<Frame> frames) {
        Activity parent = this.getParentRef();
        if (parent != null) {
            // Moved onto the UI thread because onPracticeDone may show a dialog.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScorePlayRealPage.this.onPracticeDone(result, phrases, frames);
                }
            });
        }

    }

    @Override
    public void onPracticeDone(XSRMPracticeResult result, List<PhraseItem> phrases, List<Frame> frames) {
        try {
            XSRMPracticeResult copy = (XSRMPracticeResult) result.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new ArrayList<>(phrases);
        // A null result from exportMidi shows an error dialog whose single button only dismisses
        // it.
        if (this.exportMidi(this.midiEvents) == null) {
            this.showMessageDialog("错误", "分享数据生成失败", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScorePlayRealPage.this.dismissMessageDialog();
                }
            }, null, null);
        }

    }

    protected AudioClip exportMidi(List<MidiEvent> events) {
        // The file name is the timestamped stem from getTempNameStem plus a suffix from d_2.a.
        int beatsPerMeasure = this.scoreView.getSoloPiece().beatsPerMeasure;
        String fileName = this.getTempNameStem() + d_2.a(".mid");
        File dir = new File(CacheCleaner.getCachePath());
        // mkdir creates only the last directory level; parents must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        String absolutePath = new File(dir, fileName).getAbsolutePath();
        // A failed write yields null and no audio is rendered.
        if (!ChartUtils.writeMidiFile(absolutePath, events, beatsPerMeasure, 4, 62.5)) {
            absolutePath = null;
        }

        if (absolutePath == null) {
            return null;
        }
        // The audio path is the MIDI path with each occurrence of the MIDI suffix string swapped
        // for the audio one.
        String wavPath = absolutePath.replace(d_2.a(".mid"), d_2.a(".wav"));
        try {
            // The MIDI file is rendered, then export parameters are built from the audio path; any
            // exception there also gives null.
            MidiRenderer.render(new File(absolutePath));
            return this.scoreView.buildExportParams(wavPath, false, 0.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected String getTempNameStem() {
        // Current ms plus book, piece and handMode, so exports in different milliseconds get
        // different file names.
        return System.currentTimeMillis() + "_" + this.bookId + "_" + this.pieceId + "_" + this.handMode;
    }

    public ScorePlayRealPage(Activity activity) {
        // Only sets resource ids, colours and flags on inherited style fields; no views are
        // created here.
        super(activity);
        this.progressBgResId = R.drawable.teacher_progress_21janbg;
        this.tipBgResId = R.drawable.while_yj_15;
        this.tipAccentResId = R.drawable.teacher_progress_21janbg;
        this.showTimer = false;
        ViewConfig icon = new ViewConfig();
        this.backButtonConfig = icon;
        this.popupBgResId = R.drawable.while_yj_15;
        this.backButtonConfig.rowIndex = R.mipmap.lx_icon_back_zj;
        this.backButtonConfig.colIndex = R.mipmap.lx_icon_back_sel_zj;
        icon = new ViewConfig();
        this.playButtonConfig = icon;
        this.playButtonConfig.rowIndex = R.mipmap.sdk_icon_ks_zj;
        this.playButtonConfig.colIndex = R.mipmap.sdk_icon_zt_zj;
        this.playButtonConfig.scale = 1.6666666666666667;
        icon = new ViewConfig();
        this.resetButtonConfig = icon;
        this.resetButtonConfig.rowIndex = R.mipmap.sdk_icon_cz_zj;
        this.resetButtonConfig.colIndex = R.mipmap.sdk_icon_cz_sel_zj;
        this.showReset = false;
        icon = new ViewConfig();
        this.bgmButtonConfig = icon;
        this.bgmButtonConfig.rowIndex = R.mipmap.sdk_icon_bz_nor_zj;
        this.bgmButtonConfig.colIndex = R.mipmap.sdk_icon_bz_music_nor_zj;
        this.bgmButtonConfig.groupIndex = R.mipmap.sdk_icon_bgm_dis;
        icon = new ViewConfig();
        this.metronomeButtonConfig = icon;
        this.metronomeButtonConfig.rowIndex = R.mipmap.sdk_icon_jpq_nor_zj;
        this.metronomeButtonConfig.colIndex = R.mipmap.sdk_icon_jpq_sel_zj;
        this.showSpeedButton = false;
        this.showHints = true;
        TaskStats stats = new TaskStats();
        this.handModeIconSet = stats;
        ViewConfig handIcon = this.handModeIconSet.leftIcon;
        handIcon.colIndex = R.mipmap.lx_icon_zs_zj;
        // The chained assignment gives groupIndex and rowIndex the same resource.
        handIcon.groupIndex = handIcon.rowIndex = R.mipmap.lx_icon_zs_nor_zj;
        handIcon = this.handModeIconSet.rightIcon;
        handIcon.colIndex = R.mipmap.lx_icon_ys_zj;
        handIcon.groupIndex = handIcon.rowIndex = R.mipmap.lx_icon_ys_nor_zj;
        handIcon = this.handModeIconSet.bothIcon;
        handIcon.colIndex = R.mipmap.lx_icon_ss_zj;
        handIcon.groupIndex = handIcon.rowIndex = R.mipmap.lx_icon_ss_nor_zj;
        // stats is the same object as handModeIconSet, so this sets the hand icons' text colour.
        stats.textColor = Color.argb(255, 58, 58, 58);
        this.showProgress = true;
        PopupStyle style = new PopupStyle();
        this.popupStyle = style;
        this.popupStyle.width = R.drawable.shape_blue_zj_bg;
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        this.popupStyle.textColor = -1;
        this.popupStyle.backgroundRes = R.mipmap.sdk_img_ts_h_teacher;
        icon = new ViewConfig();
        this.popupStyle.primaryIcons = icon;
        this.popupStyle.primaryIcons.rowIndex = R.mipmap.moshi_btn_subtract_nor_zj;
        this.popupStyle.primaryIcons.colIndex = R.mipmap.moshi_btn_subtract_nor_sel_zj;
        this.popupStyle.tempoBgRes = R.drawable.xs_tempo_21janbg_teacher;
        this.popupStyle.tempoTextColor = Color.argb(255, 91, 172, 240);
        style = this.popupStyle;
        icon = new ViewConfig();
        style.secondaryIcons = icon;
        this.popupStyle.secondaryIcons.rowIndex = R.mipmap.moshi_btn_plus_nor_zj;
        this.popupStyle.secondaryIcons.colIndex = R.mipmap.moshi_btn_plus_nor_sel_zj;
        IntTriple progress = new IntTriple();
        this.progressStyle = progress;
        this.progressStyle.first = R.drawable.xs_progress_21janbg;
        this.progressStyle.second = R.drawable.teacher_progress_21janbg;
        this.progressStyle.third = Color.argb(255, 158, 154, 148);
        icon = new ViewConfig();
        this.speedButtonConfig = icon;
        this.speedButtonConfig.rowIndex = R.mipmap.sdk_icon_xsyd_nor_zj;
        this.speedButtonConfig.colIndex = R.mipmap.sdk_icon_xsyd_nor_sel_zj;
        this.showSwitch = false;
    }

    // Maps every tick (msPerTick long) covered by a note to the pair of channels sounding there.
    private void buildNoteMap(SoloPiece piece, SparseArray<List<Track>> measures, boolean firstChannel) {
        // Converts the tempo into ms per beat and per measure; at 120 BPM with 4 beats per measure
        // a beat is 500 ms and a measure 2000 ms.
        double msPerBeat = 60000.0 / this.tempoValue;
        double beatsPerMeasure = piece.beatsPerMeasure;
        double msPerMeasure = msPerBeat * beatsPerMeasure;
        // Measure length in track.weight units: beatUnit 4 and 4 beats give 4, beatUnit 8 and 6
        // beats give 3.
        double measureLength = 1.0 / (piece.beatUnit / 4.0) * beatsPerMeasure;
        int measureCount = measures.size();

        for (int measure = 0; measure < measureCount; ++measure) {
            // A measure's start comes from its position in the SparseArray, not from its key.
            double measureStart = measure * msPerMeasure;
            double offsetInMeasure = 0.0;
            List<Track> tracks = measures.valueAt(measure);
            int trackCount = tracks.size();

            for (int i = 0; i < trackCount; ++i) {
                Track track = tracks.get(i);
                // Tracks with no link or tagged "N" get no pair, but their weight still advances
                // the offset below.
                if (track.hasAnyLink() && !track.tags.equals("N")) {
                    // Offset as a fraction of the measure, in ms: measure 1, offset 2 of 4 at 2000
                    // ms per measure starts at 3000 ms, tick 120.
                    double noteStart = measureStart + offsetInMeasure / measureLength * msPerMeasure;
                    // The match window is half the note's length: a weight-1 note at 500 ms per
                    // beat gives 250 ms, or 10 ticks.
                    double halfDuration = track.weight / measureLength * msPerMeasure * 0.5;
                    double tickLength = this.msPerTick;
                    int tickSpan = (int) (halfDuration / tickLength);
                    // Windows are capped at 7 ticks (175 ms), so the 10 ticks above become 7.
                    if (tickSpan > 7) {
                        tickSpan = 7;
                    }

                    int startTick = (int) (noteStart / tickLength);
                    BeatMatcher matcher;
                    if (firstChannel) {
                        // A first-staff note always starts a new pair, overwriting any pair mapped
                        // earlier on those ticks.
                        ChannelPair pair = new ChannelPair(measure);
                        pair.first = new BeatMatcher();

                        for (int tick = 0; tick < tickSpan; ++tick) {
                            this.noteMap.put(startTick + tick, pair);
                        }

                        // The last covered tick, read by updateProgress; a span of 0 maps no ticks
                        // and leaves size one before startTick.
                        pair.size = startTick + tickSpan - 1;
                        matcher = pair.first;
                    } else {
                        // A second-staff note joins a pair only when one already covers its exact
                        // start tick; otherwise it gets its own pair.
                        ChannelPair pair = this.noteMap.get(startTick);
                        if (pair == null) {
                            pair = new ChannelPair(measure);
                            pair.second = new BeatMatcher();

                            for (int tick = 0; tick < tickSpan; ++tick) {
                                this.noteMap.put(startTick + tick, pair);
                            }

                            pair.size = startTick + tickSpan - 1;
                        } else if (pair.second == null) {
                            pair.second = new BeatMatcher();
                        }

                        matcher = pair.second;
                    }

                    // Start time in ms, counted from the start of the piece.
                    matcher.offset = noteStart;
                    matcher.addNotes(track, this.recogProvider);
                }

                offsetInMeasure += track.weight;
            }
        }

    }

    @Override
    public XSServiceEnums.PracticeMode getRecogMode() {
        return XSServiceEnums.PracticeMode.SOLO_PRACTICE;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_REAL;
    }

    @Override
    protected String getPlayModeName() {
        return "ScorePlaySvgReal";
    }

    protected void markHighlight(ChannelPair pair, Set<Integer> noteIds) {
        // pair.index joins the ids; every id is used as a position in scoreView.allNotes, so each
        // must be within its range.
        noteIds.add(pair.index);

        for (Integer noteId : noteIds) {
            int index = noteId;
            this.scoreView.indexOfNote(this.scoreView.allNotes.get(index));
        }

    }

    @Override
    protected void buildToolBar(boolean landscape) {
        super.buildToolBar(landscape);
        // Primary views show during practice, secondary ones (save, share) during the share
        // replay; onShareDialogAction and onBackButtonClicked swap them.
        this.primaryViews.add(this.againButton);
        this.primaryViews.add(this.singButton);
        this.primaryViews.add(this.metronomeIcon);
        this.primaryViews.add(this.voiceButton);
        this.primaryViews.add(this.helpIcon);
        this.primaryViews.add(this.midiModeButton);
        this.primaryViews.add(this.overlayButton);
        // The save and share buttons come from layoutButtons; the lists take whatever the fields
        // hold when this runs.
        this.secondaryViews.add(this.saveButton3);
        this.secondaryViews.add(this.shareButton);
        this.setSecondaryViewsVisible(false);
        this.setPrimaryViewsVisible(true);
    }

    @Override
    public void collectPieces() {
        super.collectPieces();
        // Without a valid piece the lists keep their earlier contents.
        if (this.scoreView.hasValidPiece()) {
            this.practiceList.clear();
            this.practiceList.addAll(this.scoreView.visibleNotes);
            // putAll merges into the map without clearing it, so ids from an earlier piece stay.
            this.idToIndex.putAll(this.scoreView.noteIdToIndex);
            this.currentPractice = this.practiceList.get(0);
            this.markerList.clear();
            this.markerList.addAll(this.scoreView.noteRanges);
        }

    }

    @Override
    public void exitPractice() {
        super.exitPractice();
    }

    @Override
    protected void layoutButtons(LayoutMetrics metrics, double time) {
        // Sizes are scaled from a 44-unit reference: buttonSize 55 gives unit 44, text 24, height
        // 66, width 190 and a step of 220.
        double unit = metrics.buttonSize * 0.8;
        Activity parent = this.getParentRef();
        if (parent != null) {
            double textSize = 24.0 * unit / 44.0;
            double buttonHeight = unit * 66.0 / 44.0;
            double buttonWidth = 190.0 * buttonHeight / 66.0;
            double buttonStep = 30.0 * unit / 44.0 + buttonWidth;
            // Centres the pair: left margin is half of the width minus one step and one button
            // width, and the row sits 36 reference units above the bottom.
            double left = (this.layoutMetrics.width - (buttonStep + buttonWidth)) / 2.0;
            double top = this.layoutMetrics.height - 36.0 * unit / 44.0 - buttonHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) buttonWidth, (int) buttonHeight);
            params.leftMargin = (int) left;
            params.topMargin = (int) top;
            // Each call creates two new buttons, adds them to rootLayout and replaces the fields.
            this.saveButton3 = new Button(parent);
            this.saveButton3.setText("保存到作品集");
            this.saveButton3.setBackgroundResource(R.drawable.r_0087ff_r_90);
            this.saveButton3.setTextColor(-1);
            // 4 is View.TEXT_ALIGNMENT_CENTER, and the 0 unit in setTextSize is
            // TypedValue.COMPLEX_UNIT_PX.
            this.saveButton3.setTextAlignment(4);
            this.saveButton3.setTextSize(0, (float) ((int) textSize));
            this.rootLayout.addView(this.saveButton3, params);
            params = new RelativeLayout.LayoutParams((int) buttonWidth, (int) buttonHeight);
            params.leftMargin = (int) (left + buttonStep);
            params.topMargin = (int) top;
            this.shareButton = new Button(parent);
            this.shareButton.setText("分享到朋友圈");
            this.shareButton.setBackgroundResource(R.drawable.r_ff844d_90);
            this.shareButton.setTextColor(-1);
            this.shareButton.setTextAlignment(4);
            this.shareButton.setTextSize(0, (float) ((int) textSize));
            this.rootLayout.addView(this.shareButton, params);
        }
    }

    @Override
    protected void checkResourcesOnStart() {
        super.checkResourcesOnStart();
        if (this.hintIcon != null) {
            // 8 is View.GONE; removing the view from toolbarViews also keeps it out of the toolbar
            // list.
            this.hintIcon.setVisibility(8);
            this.toolbarViews.remove(this.hintIcon);
        }

        if (this.helpIcon != null) {
            this.helpIcon.setVisibility(8);
            this.toolbarViews.remove(this.helpIcon);
        }

        if (this.tipLabel != null) {
            this.tipLabel.setVisibility(8);
            this.toolbarViews.remove(this.tipLabel);
        }

    }

    @Override
    protected void onPracticeStart() {
        // currentPractice is set by collectPieces, resetPractice and marker changes in
        // updateProgress; first-staff ids go to pressedKeys and second-staff ids to selectedKeys.
        if (this.currentPractice != null) {
            // Only hands enabled in handMode add keys. Keys are added here and never cleared.
            if ((this.handMode & 1) != 0 && this.currentPractice.primary != null && this.currentPractice.primary.hasPrimaryFlag()) {
                this.pressedKeys.addAll(this.currentPractice.primary.enabledIds);
            }

            if ((this.handMode & 2) != 0 && this.currentPractice.secondary != null && this.currentPractice.secondary.hasPrimaryFlag()) {
                this.selectedKeys.addAll(this.currentPractice.secondary.enabledIds);
            }

        }
    }

    @Override
    protected void refreshHandModeUi() {
        super.refreshHandModeUi();
        // Same branch as the end of resetPractice, so a hand change during a run shows the new
        // hand's keys at once.
        if (this.practiceActive) {
            this.onPracticeStart();
        } else {
            XSRMService.clearHints();
        }

    }

    /** The start button starts the recognised run (startPractice, which nothing called), or stops the one under way. */
    @Override
    protected void onPlayClicked(View view) {
        if (this.practiceActive) {
            this.stopPractice(false);
        } else {
            this.startPractice();
        }
    }

    @Override
    protected void onAgainClicked(View view) {
        // Runs the inherited restart first, then clears this page's run state.
        super.onAgainClicked(view);
        this.resetPractice();
    }

    @Override
    protected void onBackButtonClicked(View view) {
        // During the share replay, back returns to practice: the toolbar is swapped back, the clip
        // saved before replay is restored and the run state is reset.
        if (this.sharePending) {
            this.setSecondaryViewsVisible(false);
            this.setPrimaryViewsVisible(true);
            XSRMService.setCurrentClip(this.shareResult);
            super.onAgainClicked(null);
            this.resetPractice();
            this.sharePending = false;
        } else {
            this.dismissPopups();
            this.flashIcon(view);
            this.onBackPressed();
        }

    }

    @Override
    protected void stopAndHide(View view) {
        // Ignored during the share replay; otherwise the next run's pair walk starts from the
        // first pair.
        if (!this.sharePending) {
            super.stopAndHide(view);
            this.nextNoteIndex = 0;
        }

    }

    @Override
    public void onClose() {
        // The popup is built once; dismissPopup clears the field so a later onClose builds a new
        // one.
        if (this.resultPopup == null) {
            ResultAnalysisPopup raPopup = new ResultAnalysisPopup(getParentRef());
            raPopup.f(17);
            raPopup.a(false);
            raPopup.w();
            this.resultPopup = raPopup;
            System.currentTimeMillis();
        }
    }

    protected void dismissPopup() {
        if (this.resultPopup != null) {
            this.resultPopup.a();
            this.resultPopup = null;
        }

    }

    private void onShareDialogAction(int action) {
        // Action 0 restarts the run; any other value asks to share the replay.
        if (action == 0) {
            super.onAgainClicked(null);
            this.resetPractice();
        } else {
            // Short pieces need a few played notes, longer ones a share of the playable notes.
            boolean enough;
            // Example: 7 playable and 5 frames gives 0.714, which passes the two-thirds rule; 20
            // playable and 17 frames gives 0.85, short of 0.9. With at least as many frames as
            // playable entries, sharing is allowed.
            if (this.playedFrames.size() < this.playableList.size()) {
                double played = this.playedFrames.size();
                int required = this.playableList.size();
                if (required == 1 || required == 2) {
                    enough = played > 0.0;
                } else if (required == 3) {
                    enough = played > 1.0;
                } else if (required == 4 || required == 5) {
                    enough = played > 2.0;
                } else if (required == 6 || required == 7 || required == 8) {
                    enough = played / required >= 0.6666666666666666;
                } else if (required == 9 || required == 10) {
                    enough = played / required >= 0.8;
                } else {
                    enough = played / required >= 0.9;
                }
            } else {
                enough = true;
            }

            if (enough) {
                // The recorded frames are replayed, the score view is reset for it, and the
                // service's clip is kept so back can restore it.
                XSRMService.playFrames(this.playedFrames);
                this.setPrimaryViewsVisible(false);
                this.setSecondaryViewsVisible(true);
                this.scoreView.refreshDoodles();
                this.scoreView.resetPlayback();
                this.scoreView.refreshSystems();
                this.scoreView.clearSelection();
                this.shareResult = XSRMService.getCurrentClip();
                this.sharePending = true;
            } else {
                this.showMessageDialog("无法分享", "弹奏内容不足，无法分享", "确定", new ControlClickListener2(this), null, null);
            }
        }

    }

    @Override
    protected void showFinishDialog() {
        // Scores are written into currentResult itself, which the level check below reads back.
        XSRMPracticeResult result = this.currentResult;
        int size = this.noteList2.size();
        int judgedCount = 0;
        double beatError = 0.0;
        double missedCount = 0.0;
        double pitchMissCount = 0.0;

        // Each enabled staff's matcher in each pair counts once: still pending and flagged counts
        // as a pitch miss, pending and unflagged as missed, finished adds its tempoScore to the
        // beat error.
        for (int i = 0; i < size; ++i) {
            ChannelPair pair = this.noteList2.get(i);
            if (pair.second != null && (this.handMode & 2) != 0) {
                ++judgedCount;
                if (pair.second.hasPendingBeats()) {
                    if (pair.second.needsRefresh) {
                        pitchMissCount += 1.0;
                    } else {
                        missedCount += 1.0;
                    }
                } else {
                    beatError += pair.second.tempoScore;
                }
            }

            if (pair.first != null && (this.handMode & 1) != 0) {
                ++judgedCount;
                if (pair.first.hasPendingBeats()) {
                    if (pair.first.needsRefresh) {
                        pitchMissCount += 1.0;
                    } else {
                        missedCount += 1.0;
                    }
                } else {
                    beatError += pair.first.tempoScore;
                }
            }
        }

        // First pair with a flagged enabled matcher; 0 when there is none.
        int first = 0;

        while (true) {
            if (first >= size) {
                first = 0;
                break;
            }

            ChannelPair pair = this.noteList2.get(first);
            if (pair.second != null && (this.handMode & 2) != 0 && pair.second.needsRefresh) {
                break;
            }

            if (pair.first != null && (this.handMode & 1) != 0 && pair.first.needsRefresh) {
                break;
            }

            ++first;
        }

        // Last pair with a flagged enabled matcher; size - 1 when there is none.
        int last = size - 1;

        for (int i = size - 1; i >= 0; --i) {
            ChannelPair pair = this.noteList2.get(i);
            if ((pair.second != null && (this.handMode & 2) != 0 && pair.second.needsRefresh)
                    || (pair.first != null && (this.handMode & 1) != 0 && pair.first.needsRefresh)) {
                last = i;
                break;
            }
        }

        double gapCount = 0.0;

        // Inside that range a pair is a gap when none of its enabled matchers finished or was
        // flagged.
        for (int i = first; i <= last; ++i) {
            ChannelPair pair = this.noteList2.get(i);
            boolean secondSilent = !(pair.second != null && (this.handMode & 2) != 0
                    && (!pair.second.hasPendingBeats() || pair.second.needsRefresh));
            boolean firstSilent = !(pair.first != null && (this.handMode & 1) != 0
                    && (!pair.first.hasPendingBeats() || pair.first.needsRefresh));
            if (secondSilent && firstSilent) {
                gapCount += 1.0;
            }
        }

        // Example: 10 judged, 2 missed gives 8 played and completeness 80; 1 pitch miss gives 7/8
        // of 80 = 70; a beat error of 0.8 gives 72; 1 gap over a span of 10 gives 72.
        double judged = judgedCount;
        double played = judged - missedCount;
        // With nothing judged this is NaN and the int casts below give 0.
        double completeness = played * 100.0 / judged;
        double span = last - first + 1;
        int pitchAccuracy = (int) ((played - pitchMissCount) / played * completeness);
        result.pitch_accuracy = pitchAccuracy;
        int beatAccuracy = result.beat_accuracy = (int) ((played - beatError) / played * completeness);
        result.completeness = (int) completeness;
        result.continuity = (int) ((span - gapCount) / span * completeness);
        // Weighted 0.6, 0.3 and 0.1 and rounded: the example gives int(42 + 21.6 + 7.2 + 0.5) =
        // 71.
        double totalScore = result.total_score = (int) (pitchAccuracy * 0.6 + beatAccuracy * 0.3
                + result.continuity * 0.1 + 0.5);
        // A run with no pitch misses that reaches 99 is lifted to a full 100.
        if (pitchMissCount == 0.0 && totalScore >= 99.0) {
            result.total_score = 100.0;
        }

        // Above 79 gives level 3, above 59 level 2, otherwise 1; the 71 above is level 2.
        int level = 2;
        double score = this.currentResult.total_score;
        if (score > 79.0) {
            level = 3;
        } else if (!(score > 59.0)) {
            level = 1;
        }

        // The popup's button callback goes to onShareDialogAction, which either restarts the run
        // or starts the share replay.
        ScorePlayRealCompletePopup ppp = new ScorePlayRealCompletePopup(this.getParentRef(), level, "加油，继续努力哦", "回听分享",
                action -> this.onShareDialogAction(action));
        ppp.setContainerBackground(R.drawable.while_yj_15);
        ppp.setLeftText("我知道了");
        ppp.setRightBackground(R.drawable.r_0087ff_r_90);
        ppp.setLeftBackground(R.drawable.r_0087ff_s_90);
        ppp.setLeftTextColor(Color.argb(255, 0, 135, 255));
        ppp.a(false);
        ppp.f(17);
        ppp.w();
    }
}
