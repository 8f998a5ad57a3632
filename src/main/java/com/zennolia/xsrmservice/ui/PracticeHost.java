/*
 * Runs a note-by-note practice page. It turns the score's regions into per-hand phrase tracks,
 * lets the user pick one from a popup with spoken prompts, and judges each recognition result
 * against the keys the current piece still needs. onNotesReady builds the phrase list and calls
 * goToPhrase, which filters the pieces and calls onSegmentChanged to reset the piece index, the
 * pending keys and recognition. onTrackInfo feeds results into a shared PitchTracker through
 * checkNotesHit and calls advancePiece once every pending key is heard. At the last piece,
 * advancePiece stops recognition, submits the result and opens either the next-phrase countdown or
 * the finish dialog. The class also lays out the keyboard strip and places the toolbar buttons
 * that the teaching pages build from.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.CalibrationSample;
import com.zennolia.xsrmservice.NoteEvent;
import com.zennolia.xsrmservice.PitchTracker;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.audio2.ToleranceConfig;
import com.zennolia.xsrmservice.holy.guide.Guide;
import com.zennolia.xsrmservice.holy.guide.GuideBuilder;
import com.zennolia.xsrmservice.holy.hview.NewKeyBoardView;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.SelectHandModePopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectHandModeTipPopup;
import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.metrics.StaticToneCurve;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.common.bean.HandModeItem;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;
import com.zennolia.xsrmservice.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import base.android.widget.util.MarginUtils;
import pl.droidsonroids.gif.GifImageView;

public class PracticeHost extends ScorePracticeView {
    // Hooks and parts the note-learning pages (NoteLearningAIView, NoteLearningRangePractice,
    // NoteLearningTaskView, NoteLearningSingle) use from their base:
    /** The tool bar's mode button opens the page's mode popup (standard/strict, or the mode list); the base has none. */
    protected void showModePopup() { }
    /** The tool bar draws its background. */
    protected boolean showToolBarBackground() { return true; }
    /** The page has the panel beside the score. */
    protected boolean hasExtraPanel() { return true; }
    /** Before a practice (re)starts; pages reset what they show for it. */
    protected void onPreparePractice() { }
    /** Once the score shows, its hint views show: the 'no repeat/jump signs' note. */
    protected void showHintViews() { if (hintLabel != null) hintLabel.setVisibility(View.VISIBLE); }
    /** The answer card's size (keyCard) above a message strip messageWidth high; the base keeps the card as laid out. */
    protected void sizeKeyCard(View keyCard, double messageWidth) { }
    /** After an answer: the card and the answer bar change places; the base keeps both. */
    protected void animateKeyCard(View answerBar, View keyCard) { }
    /** A row inside the answer card placed by the card's params; the base keeps the row's. */
    protected void layoutInnerCard(RelativeLayout row, double messageWidth, RelativeLayout.LayoutParams params) { }
    /** A card text sized for messageWidth; the base keeps its size. */
    protected void sizeTextView(TextView t, double messageWidth) { }
    /** The view the card texts take their place from. */
    protected View referenceView;
    /** The tool bar's range controls (start button, phrase/free tabs) on the bar; the base has none. */
    protected void layoutRangeControls(LayoutMetrics metrics, double baseHeight) { }
    /** The tool bar's phrase (task) label at x, y; the base has none. */
    protected void addPhraseLabel(RelativeLayout parent, double textSize, double height, double x, double y) { }
    /**
     * The title a homework task is practised under: its hands and passes ("双手 2/5遍"). It is the
     * current title the tips and completion popups show.
     */
    protected String buildTaskTitle(XSPracticeTask task) {
        // hand_mode 3, 2 and 1 give 双手, 左手 and 右手; any other value gives an empty hand, so
        // hand_mode 0 with 2 of 5 passes yields " 2/5遍" with a leading space.
        String hand = task.hand_mode == 3 ? "双手" : task.hand_mode == 2 ? "左手" : task.hand_mode == 1 ? "右手" : "";
        // Writing currentTitle is a side effect of building the title: onSelectPractice later
        // shows this same title again in its tip popup.
        currentTitle = hand + " " + task.practiced_count + "/" + task.total_count + "遍";
        return currentTitle;
    }
    // Hooks of the PracticeHost pages (ControlBar, NoteTeachingPracticeView, MidiAdjustmentView and the
    // NoteLearning* pages), declared here first:
    /** The button naming the chosen phrase (its text set on selection); the mode-selector guide highlights it. */
    protected TextView selectPracticeBtn;
    /** Pages without recognition (the teaching pages) return false: no calibration check on a phrase change. */
    protected boolean isRecognizeEnabled() {
        return true;
    }

    /** Whether the judging status icon and text show. */
    protected boolean isStatusVisible() {
        return true;
    }

    /** The hand the pieces are filtered by follows the chosen hand mode. */
    protected void applyHandFilter(int mode) {
    }

    @Override
    protected void refreshHandModeUi() {
        // requestedHandMode is copied from handMode before the filter and the base refresh run, so
        // both see the mode the user just chose.
        requestedHandMode = handMode;
        applyHandFilter(handMode);
        super.refreshHandModeUi();
    }

    /** The chosen range of the board becomes phrase 1 (the whole piece stays phrase 0). */
    protected void buildPracticeSegment() {
        // The cast needs scoreView to be a PracticeScoreView. The end beat is inclusive: start 4
        // and end 7 copy notes 4 to 7 (four notes) into a new list, so the segment no longer
        // follows later changes to allNotes' structure.
        PracticeScoreView board = (PracticeScoreView) scoreView;
        Region2 node = new Region2();
        node.children = new ArrayList<>(board.allNotes.subList(board.getStartBeatIndex(), board.getEndBeatIndex() + 1));
        node.depth = board.getSoloPiece().handMode;
        Track2 track = new Track2();
        track.name = trackList.size() > 0 ? trackList.get(0).name : "";
        track.bounds = node;
        track.kind = 1;
        track.level = handMode;
        track.entries.addAll(node.children);
        // order and weight take the startIndex of the first and last entry; an empty range leaves
        // both at their defaults.
        if (track.entries.size() > 0) {
            track.order = track.entries.get(0).startIndex;
            track.weight = track.entries.get(track.entries.size() - 1).startIndex;
        }
        // Everything after index 0 is dropped, so repeated calls keep the first track plus one
        // segment. If trackList is empty, the segment lands at index 0 and gets an empty name.
        while (trackList.size() > 1) {
            trackList.remove(trackList.size() - 1);
        }
        trackList.add(track);
    }

    /** The score's frame: the teaching score pages' border (the base has none, and the teaching tool bars load it as a drawable). */
    @Override
    protected int getScoreBoarderColorResId() {
        return R.drawable.xs_teach_play_score_border;
    }

    /** The session's settings for the page once it is attached, as PracticeScreen2 sets its own: its modes, and it reports to the page. */
    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);
        // The service gets the ordinals of the page's play and recognition modes, then this page
        // as its result listener.
        XSRMService.setPracticeModes(getPlayMode().ordinal(), getRecogMode().ordinal());
        XSRMService.setResultListener(this);
    }

    /**
     * The note-learning pages have no tool bar of their own: they take the shared page (tool bar,
     * score), add the keyboard strip their phrases are shown and played on, and the bar's buttons
     * and range controls (layoutRangeControls) and phrase label (addPhraseLabel) they ask for, then the page's
     * own views on the new sizes (onMetricsUpdated). ControlBar,
     * NoteTeachingPracticeView and MidiAdjustmentView build their own.
     */
    @Override
    protected void buildToolBar(boolean basicOnly) {
        super.buildToolBar(basicOnly);
        Activity activity = getParentRef();
        // Nothing below is built until both the activity and rootLayout exist. layoutScore runs
        // first because it creates the keyboard strip and tipGif, and startPieceAt later needs
        // tipGif.
        if (activity != null && rootLayout != null) {
            layoutScore(activity, (int) layoutMetrics.width, layoutMetrics.height, layoutMetrics.barHeight, 0);
            // The bar's range (fd) and hand-mode buttons and the chosen phrase's button, as ControlBar's bar places them
            double size = layoutMetrics.barHeight;
            if (showHelpIcon) addHelpIcon(overlayView, size, size * 1.4, true, 0.0);
            // With no config, the hand-mode button is size wide, and placeToolbarButton moves
            // cursorX by width + (step - size): a 60 px bar moves it 60 + 24 = 84 px.
            // buildModePopup must come after, since it anchors the popup on the button's layout
            // params.
            if (showHandModeButton) {
                addHandModeButton(overlayView, size, size * 1.4);
                buildModePopup();
            }
            // selectPracticeBtn starts at the cursor left by the buttons above. Tapping it shows
            // the guide and, once the mode popup exists, toggles that popup through
            // toggleModeSelector.
            selectPracticeBtn = new TextView(activity);
            selectPracticeBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) layoutMetrics.textSize);
            selectPracticeBtn.setOnClickListener(v -> toggleModeSelector());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, (int) size);
            params.leftMargin = (int) layoutMetrics.cursorX;
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            overlayView.addView(selectPracticeBtn, params);
            // The page hooks run after the shared bar is built. onMetricsUpdated runs last, so it
            // sees the final metrics.
            layoutRangeControls(layoutMetrics, size);
            addPhraseLabel(overlayView, layoutMetrics.textSize, size, 0, 0);
            onMetricsUpdated(layoutMetrics, layoutMetrics.scale);
        }
    }

    /**
     * Clip that playModeSound plays 2800 ms after firstSoundId; -1 means no second clip.
     */
    int secondSoundId;
    /**
     * Guide that highlights selectPracticeBtn. It is rebuilt on every toggle and hidden by the
     * mode popup's onDismiss callback.
     */
    Guide guideHelper;
    /**
     * First prompt clip: a phrase clip from soundIds, or next_all_yj.
     */
    int firstSoundId;
    /**
     * Keyboard tip animation created by layoutBottomArea. startPieceAt hides it without a null
     * check, so the keyboard strip must be laid out before the first piece starts.
     */
    protected GifImageView tipGif;
    protected List<HandModeItem> practiceItems;
    /**
     * Runs ScoreBoardRevealTask 5000 ms after a piece starts; it is cancelled and replaced
     * whenever the piece changes or is skipped.
     */
    protected Timer tipTimer;
    /**
     * Drives the next-phrase countdown. cancelPhraseTimer nulls it, so later cancels do nothing.
     */
    protected Timer phraseTimer;
    /**
     * Seconds left on the next-phrase button: set to 3 when the dialog opens and lowered by each
     * CountdownTickRunnable.
     */
    protected int countdownSeconds;
    /**
     * Index into criteriaList of the piece being judged. It is reset to 0 per phrase and equals
     * criteriaList.size() once the phrase is done.
     */
    protected int phraseIndex = 0;
    protected PitchTracker pitchTracker = new PitchTracker();
    /**
     * Earliest event time checkNotesHit marked on its last call that marked any note. Events older
     * than this by more than timeWindow no longer count.
     */
    protected long lastEventTime = 0;
    /**
     * Keys both hands need in the current piece (two-hand mode only). The right-hand check leaves
     * them unmarked, so the left-hand check can still claim the same event.
     */
    protected Set<Integer> matchedSoloKeys = new HashSet<>();
    /**
     * Age limit for events, scaled from 2000 at a rate of 48000: that rate gives 2001, and a rate
     * of 44100 gives (int)(1837.5 + 1) = 1838.
     */
    protected int timeWindow = (int)(AudioClip.getSampleRate() * 2000.0 / 48000.0 + 1.0);
    /**
     * Piece last selected on the score; switchPiece hides its note head before moving on.
     */
    protected Criteria currentPiece = null;
    /**
     * Mark colour of a piece credited through the skip button instead of being heard.
     */
    protected static final int HIGHLIGHT_COLOR = Color.rgb(245, 208, 24);
    /**
     * Set once showModeSelector has built popupHolder.popup; until then, toggleModeSelector only
     * shows the guide.
     */
    boolean guideShown = false;
    protected List<Integer> soundIds;
    protected PitchTable noteMatcher = new PitchTable();
    String currentTitle;
    /**
     * Keys of the current piece not yet heard. updateExpectedKeys fills it, and partial matches in
     * onTrackInfo remove the keys heard.
     */
    protected Set<Integer> expectedKeys = new HashSet<>();
    /**
     * Keys checkNotesHit accepted for the current result. The set is shared by the hand checks and
     * cleared at the start of each judged result.
     */
    protected Set<Integer> hitKeys = new HashSet<>();
    /**
     * Last result that completed a piece. While it is set and the service runs, a following result
     * with no sustained keys and under half its gain is dropped as noise.
     */
    protected TrackInfo pendingMatch;
    protected int tipBackgroundRes = R.drawable.tip_pupop_bg;
    protected int okButtonRes = R.drawable.teacher_dialog_okbtn_bg;
    /**
     * Hand-mode clip id, -1 until a mode is chosen; it is copied into secondSoundId.
     */
    int handModeId = -1;
    protected AudioRecorder audioRecorder;
    /**
     * Recognizer that supplies the per-key adjustment and level thresholds isPieceCorrect compares
     * against.
     */
    protected ThresholdCurve scoreCalculator;

    public PracticeHost(Activity parent) {
        super(parent);
        practiceItems = new ArrayList<>();
        soundIds = new ArrayList<>();
        // Builds the pitch table that formats results in onTrackInfo's log line.
        noteMatcher.buildNotes();
        // The recorder is set up at 48000 with buffer size 4096. Recognition starts enabled, and
        // the service is told not to auto-play.
        audioRecorder = new AudioRecorder(48000, new StaticToneCurve());
        audioRecorder.setBufferSize(4096);
        audioRecorder.setSampleRate(48000);
        recogEnabled = true;
        scoreCalculator = XSRMService.getRecognizer();

        XSRMService.setAutoPlay(false);
    }

    @Override
    protected void toggleModeSelector() {
        // The help icon turns from 0 to 180; the mode popup's onDismiss callback turns it back
        // from 180 to 0.
        if(helpIcon != null) {
            AnimationUtil.rotate(helpIcon, 1000, 0, 180);
        }
        // Any earlier guide is hidden before a new one is built, so only the latest guide is held.
        if(guideHelper != null) {
            guideHelper.hide();
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(selectPracticeBtn).setAlpha(150).setHighlightCorner(90).setHighlightPadding(0);
        guideHelper = builder.build();
        guideHelper.show(getParentRef());
        if(guideShown) {
            if (popupHolder.popup.d()) {
                popupHolder.popup.a();
            }
            else {
                popupHolder.popup.b(overlayView);
            }
        }
    }

    protected boolean shouldRefreshKeyboard() {
        return true;
    }

    protected void initHandMode() {
        // With no tracks there is no title, so no clip is chosen or played.
        if (trackList.size() < 1) { return; }
        final String title = trackList.get(0).name;
        currentTitle = title;

        String selected = popupHolder.popup.getSelectedText();
        // A selection text containing '-' gets only the next_all_yj clip. Otherwise the first
        // phrase clip plays, plus a hand clip chosen by the text's last character: 1 right, 2
        // left, 3 both. Any other ending keeps the previous handModeId, which is -1 at first, so
        // playModeSound then plays no second clip.
        if (selected.contains("-")) {
            firstSoundId = namedSoundIds.get("next_all_yj");
            secondSoundId = -1;
        }
        else {
            firstSoundId = soundIds.get(0);
            if (selected.endsWith("1")) {
                handModeId = modeSoundIds.get("right_mode");
            }
            else if (selected.endsWith("2")) {
                handModeId = modeSoundIds.get("left_mode");
            }
            else if (selected.endsWith("3")) {
                handModeId = modeSoundIds.get("both_mode");
            }
            secondSoundId = handModeId;
        }

        // After 500 ms the clips play and the tip popup shows; step 0 plays no clip of its own.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean useTts = AppConfig.useCache;

                playModeSound(useTts);
                showTipPopup(title, 0);
            }
        }, 500);
    }

    @Override
    protected void refreshCurrentNote() {
        // Re-runs the current piece's selection, key highlights and tip timer without resetting
        // its pending keys.
        startPieceAt(phraseIndex);
    }

    /**
     * Null-safe and repeatable: the timer is cancelled and dropped, so a later piece schedules a
     * fresh one.
     */
    protected void cancelTipTimer() {
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }
    }

    protected void switchPiece(Criteria piece) {
        // The old piece's note head is hidden only in doodle mode, and the old startIndex must
        // still index systemViews.
        if (currentPiece != null && scoreView.isDoodleEnabled()) {
            scoreView.systemViews.get(currentPiece.startIndex).setNoteHeadVisible(false);
        }
        scoreView.selectNote(piece);
        scoreView.scrollToSystem(piece.startIndex, false);
        currentPiece = piece;
    }

    @Override
    protected void checkResourcesOnStart() {
        super.checkResourcesOnStart();
        bringControlsToFront();
    }

    @Override
    protected void onSegmentChanged(int sourceId) {
        // Resets all per-phrase judging state: piece 0, its pending keys, the tracker's events and
        // the event clock. Hearings from the previous phrase therefore cannot match the new one.
        this.startIndex = sourceId;
        phraseIndex = 0;
        updateExpectedKeys(phraseIndex);
        startPieceAt(phraseIndex);
        pitchTracker.clear();
        lastEventTime = 0;
        // The phrase's result (advancePiece reports it at the last piece) starts with the phrase.
        startResult();
        // Only the first debug flag follows AppConfig.logEnabled; the other two stay off.
        if (AppConfig.logEnabled) {
            XSRMService.setDebugFlags(true, false, false);
        } else {
            XSRMService.setDebugFlags(false, false, false);
        }
        // Recognition starts for the phrase; when it can't, only an error dialog is shown.
        if (isRecognizeEnabled()) {
            if (!XSRMService.startRecognize()) {
                showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
            }
        }
    }

    @Override
    protected void loadTestCase(String caseName) {
        // Live recognition is stopped and its state set before the replay file is handed over.
        if (XSRMService.isListening()) {
            XSRMService.stopRecognize(false);
            setRecogState(3);
        }
        XSRMService.setReplayFile(readMidiSetting(caseName, false));
        AppConfig.testMode = true;
        ((PracticeScoreView)scoreView).clearPracticeMarks();
        criteriaList = filterPieces(trackList.get(startIndex).entries);
        int index = startIndex;
        selectPhrase(index);
        onSegmentChanged(index);
        // The recording loads only after onSegmentChanged has reset the judging state and
        // restarted recognition.
        XSRMService.loadRecording(caseName);
    }

    protected void startPieceAt(int index) {
        // Null or empty pieces leave the board untouched; otherwise index must be below
        // criteriaList.size().
        List<Criteria> entries = criteriaList;
        if (entries != null && entries.size() != 0) {
            Criteria piece = criteriaList.get(index);
            switchPiece(piece);
            highlightNoteKeys(piece);
            // Any pending reveal from the previous piece is cancelled and the tip hidden before a
            // new reveal is scheduled.
            cancelTipTimer();
            if (scoreView != null) {
                if (scoreView.isDoodleEnabled()) {
                    scoreView.systemViews.get(piece.startIndex).stopBlink();
                }
                tipGif.setVisibility(View.INVISIBLE);
            }

            // The reveal is scheduled only in doodle mode while the service is listening, 5000 ms
            // after the piece starts.
            if (scoreView.isDoodleEnabled() && XSRMService.isListening()) {
                tipTimer = new Timer();
                tipTimer.schedule(new ScoreBoardRevealTask(this, piece), 5000);
            }
        }
    }

    @Override
    protected void goToPhrase(int sourceId) {
        // Recorded files belong to the previous phrase and are cleared on every switch.
        if (recordedFiles.size() > 0) {
            recordedFiles.clear();
        }
        if(trackList.size() == 0) return;
        // sourceId indexes trackList directly, so it must be below trackList.size().
        List<Criteria> entries = trackList.get(sourceId).entries;
        // criteriaList must be replaced before onSegmentChanged, which reads it through
        // updateExpectedKeys and startPieceAt.
        criteriaList = filterPieces(entries);
        // Three seconds per piece: 8 pieces give 24000.
        PracticeView.pieceLengthMs = criteriaList.size() * 3 * 1000;
        // Clearing the pending match stops a piece completed in the old phrase from dropping the
        // new phrase's first result as noise.
        pendingMatch = null;
        if (XSRMService.isRunning()) {
            // While the service runs, the recorder is calibrated and the score scale is set to the
            // inverse of its gain: a gainFactor of 2 gives 0.5.
            midiRecorder.calibrate();
            XSRMService.setScoreScale(1.0F / midiRecorder.gainFactor);
            // Saves the midi recorder on every third track: indexes 2, 5, 8 and so on.
            if ((sourceId + 1) % 3 == 0) {
                midiRecorder.save(getContext());
            }
        }
        selectPhrase(sourceId);
        onSegmentChanged(sourceId);
    }

    /**
     * Called from CountdownTickRunnable and both next-phrase buttons; null-safe and repeatable.
     */
    static void cancelPhraseTimer(PracticeHost activity) {
        if (activity.phraseTimer != null) {
            activity.phraseTimer.cancel();
            activity.phraseTimer = null;
        }
    }

    /**
     * Hook for pages to narrow a track's pieces. The base returns the same list, so criteriaList
     * is the track's own entries list.
     */
    protected List<Criteria> filterPieces(List<Criteria> pieces) {
        return pieces;
    }

    protected boolean advancePiece(Criteria piece, int markColor) {
        // The finished piece's reveal timer is cancelled first.
        cancelTipTimer();
        Set<Integer> matchedIds = new HashSet<>();
        // matchBool's result, when it is not -1, joins the ids from collectSubIds as systems to
        // redraw.
        int foundIndex = piece.matchBool(true, markColor, this.handMode);
        if (foundIndex != -1) {
            matchedIds.add(Integer.valueOf(foundIndex));
        }
        piece.collectSubIds(matchedIds);
        SoloPiece soloPiece = scoreView.getSoloPiece();
        int noteCount = 0;
        ArrayList<Integer> updatedViewIndices = new ArrayList<>();
        for (Integer matchedId : matchedIds) {
            // matchBool and collectSubIds already give systems.
            int pieceIndex = matchedId.intValue();
            if (pieceIndex != piece.startIndex) {
                updatedViewIndices.add(pieceIndex);
            }
        }
        piece.matchFlagMask(false, this.handMode);
        // The piece's own system is skipped in the loop and added at the end, so it is redrawn
        // once, and last.
        updatedViewIndices.add(piece.startIndex);
        int updatedViewCount = updatedViewIndices.size();
        while (true) {
            if (noteCount >= updatedViewCount) break;
            int systemId = updatedViewIndices.get(noteCount).intValue();
            scoreView.invalidateSystem(systemId);
            noteCount++;
        }
        // Moving past the last piece leaves phraseIndex at criteriaList.size(); onTrackInfo and
        // showHint treat that as the phrase being done.
        phraseIndex += 1;
        // startPieceAt runs before updateExpectedKeys. startPieceAt refreshes keyboard highlights
        // through highlightNoteKeys, and the pending set is rebuilt after it.
        if (phraseIndex < criteriaList.size()) {
            startPieceAt(phraseIndex);
            updateExpectedKeys(phraseIndex);
            return true;
        } else {
            // Recognition stops at the end of every phrase, before the result is sent and a dialog
            // opens.
            XSRMService.stopRecognize(false);
            setRecogState(3);
            boolean completed = true;
            // Only the last track counts as all finished. With phraseCount 5, startIndex 3 opens
            // the next-phrase dialog, while startIndex 4 (the whole-piece track, which
            // isPhraseListReady appends last) opens the finish dialog.
            if (startIndex < phraseCount - 1) {
                completed = false;
            }

            // The result reported is fixed at 100 for pitch, beat and total; only end_time and
            // all_finished vary.
            if(resultDelegate != null) {
                currentResult.end_time = System.currentTimeMillis();
                currentResult.all_finished = completed;
                currentResult.pitch_accuracy = 100;
                currentResult.beat_accuracy = 100;
                currentResult.total_score = 100.0;
                submitResult();
            }
            if (!completed) {
                showNextPhraseDialog();
            } else {
                showFinishDialog();
                // The recorder is saved once the whole list is done, as onDestroy also does.
                if (XSRMService.isRunning()) {
                    midiRecorder.save(getContext());
                }
            }

            // false tells the caller that the phrase has ended.
            return false;
        }
    }

    protected void showFinishDialog() {
        // updatePlayState(2) runs even when the parent activity is gone and no dialog can show.
        updatePlayState(2);
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // A touch outside closes the dialog only with logging on; otherwise one of its buttons
        // must be used.
        dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
        dialog.show();
        Window window = dialog.getWindow();
        // ColorDrawable(0) is fully transparent, so only the layout shows. The layout is set on
        // the window after show(), and its buttons are looked up from it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.xs_dialog_finish_one_phrase);
        Button btnTryAgain = window.findViewById(R.id.xs_btnTryAgain);
        Button btnExit = window.findViewById(R.id.xs_btnExit);
        Button[] buttons = new Button[] { btnTryAgain, btnExit };
        scaleDialog(window, buttons);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                // Try again resets startIndex to 0 and reloads track 0.
                startIndex = 0;
                goToPhrase(0);
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                exitPractice();
            }
        });
    }

    protected void showNextPhraseDialog() {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        // The score can be scrolled while the dialog waits.
        setScoreSrollable(true);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.xs_dialog_next_phrase);
        Button btnTryAgain = window.findViewById(R.id.xs_btnTryAgain);
        Button btnNextPhrase = window.findViewById(R.id.xs_btnNextPhrase);
        Button[] buttons = new Button[] { btnTryAgain, btnNextPhrase };
        scaleDialog(window, buttons);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each button cancels the countdown first, then dismisses the dialog and moves:
                // try again reloads startIndex, next goes to startIndex + 1.
                PracticeHost.cancelPhraseTimer(PracticeHost.this);
                dialog.dismiss();
                goToPhrase(startIndex);
            }
        });
        btnNextPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PracticeHost.cancelPhraseTimer(PracticeHost.this);
                dialog.dismiss();
                goToPhrase(startIndex + 1);
            }
        });
        // The countdown starts at 3 and ticks every second after a one-second delay. The button
        // reads (2) after 1 s and (1) after 2 s; at 3 s the count hits 0 and startIndex + 1 opens.
        // That index is valid because this dialog only opens when startIndex < phraseCount - 1.
        countdownSeconds = 3;
        phraseTimer = new Timer();
        phraseTimer.schedule(new NextPhraseCountdownTask(this, dialog, btnNextPhrase), DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Returns true only when every sustained key of expected is ruled out. A null result is never
     * correct, and an expected with no sustained keys always is.
     */
    protected boolean isPieceCorrect(TrackInfo expected, TrackInfo result) {
        if (result == null) {
            return false;
        }
        Set<Integer> keys = expected.sustainedKeys;
        if (keys != null && keys.size() > 0) {
            double baseTolerance = ToleranceConfig.baseTolerance;
            Set<Integer> resultKeys = result.mutedKeys;
            HashSet<Integer> remainingKeys = new HashSet<>(expected.sustainedKeys);
            Iterator<Integer> iterator = expected.sustainedKeys.iterator();
            while (iterator.hasNext()) {
                int keyId = iterator.next().intValue();
                double expectedGain = expected.volumeFor(keyId);
                double adjustment = scoreCalculator.getAdjustment(keyId);
                // A key is ruled out when its expected gain is below the recognizer's adjustment
                // plus 0.8: with adjustment 1.5, a gain of 2.2 is out and 2.4 stays.
                boolean shouldRemove = expectedGain < adjustment + 0.8d;
                long timeGap = 0;
                if (!shouldRemove) {
                    // Next, the key is out when expected started less than 100 after result,
                    // negative gaps included. The gap is kept for the 320 test below.
                    timeGap = expected.startTime - result.startTime;
                    if (timeGap < 100) {
                        shouldRemove = true;
                    }
                }
                double expectedDuration = 0;
                if (!shouldRemove) {
                    expectedDuration = expected.durationFor(keyId);
                    double level = scoreCalculator.getLevel(keyId);
                    // Then a duration under level × baseTolerance rules the key out: level 2 with
                    // tolerance 50 sets the bar at 100.
                    if (expectedDuration < level * baseTolerance) {
                        shouldRemove = true;
                    }
                }
                // Keys the result lists as muted are compared once more. result.mutedKeys must be
                // non-null once any key gets this far.
                if (!shouldRemove && resultKeys.contains(keyId)) {
                    double resultGain = result.volumeFor(keyId);
                    double resultDuration = result.durationFor(keyId);
                    // Out when expected lasted under three quarters of the result's duration: 100
                    // against 200 is out, since 100 < 150.
                    if (expectedDuration < resultDuration * 0.75d) {
                        shouldRemove = true;
                    }
                    // Also out when the result is both quieter and under three quarters as long as
                    // expected, unless expected started more than 320 after it.
                    if (!shouldRemove && resultGain < expectedGain && resultDuration < 0.75d * expectedDuration) {
                        if (timeGap > 320) {
                            // 无动作
                        } else {
                            shouldRemove = true;
                        }
                    }
                }
                if (shouldRemove) {
                    remainingKeys.remove(keyId);
                    // The loop stops early once no key remains.
                    if (remainingKeys.size() == 0) {
                        break;
                    }
                }
            }
            return remainingKeys.size() <= 0;
        } else {
            return true;
        }
    }

    @Override
    public void onStart() {
        // The start callback only dumps the service's debug info.
        XSRMService.dumpDebugInfo();
    }

    @Override
    public void onTrackInfo(TrackInfo result) {

        // With recognition and logging both on, the log line shows the start-time gap to the
        // previous logged result and the formatted result.
        if(recogEnabled && AppConfig.logEnabled) {
            String text = "";
            if (lastRecogResult != null) {
                long delta = result.startTime - lastRecogResult.startTime;
                text = text + delta;
            }
            logMessage("RecogResult, d: " + text + ": " + ChartUtils.formatMeasureText(result, noteMatcher));
            String log = "RecogResult, d: " + text + ": " + ChartUtils.formatMeasureText(result, noteMatcher);

            lastRecogResult = result;
        }

        // setRecogState(1) runs for every result, including those dropped below.
        setRecogState(1);
        // With no pieces, or phraseIndex past the last one, the phrase is over and results are
        // ignored until the next goToPhrase.
        if (criteriaList.size() == 0) {
            return;
        }
        if (phraseIndex >= criteriaList.size()) {
            return;
        }
        // A result right after a completed piece is dropped when it has no sustained keys and
        // under half the completed result's gain: 400 against 1000 is dropped, 600 is kept.
        if (pendingMatch != null && XSRMService.isRunning() && isNoiseResult(result, pendingMatch)) {
            return;
        }

        // Each result that gets past these checks joins the tracker before judging, so events add
        // up across results.
        pitchTracker.add(result);
        Criteria expectedPiece = criteriaList.get(phraseIndex);
        Set<Integer> leftPieceKeys = new HashSet<>();
        Set<Integer> rightPieceKeys = new HashSet<>();
        this.scoreView.getSoloPiece();
        // primary holds the right-hand keys and secondary the left-hand ones, matching hand-mode
        // bits 1 and 2; a missing side stays an empty set.
        if (expectedPiece.primary != null && expectedPiece.primary.enabledIds != null) {
            rightPieceKeys = expectedPiece.primary.enabledIds;
        }
        if (expectedPiece.secondary != null && expectedPiece.secondary.enabledIds != null) {
            leftPieceKeys = expectedPiece.secondary.enabledIds;
        }
        // In two-hand mode (3), the keys both hands need go into matchedSoloKeys for the
        // right-hand check.
        matchedSoloKeys.clear();
        if (handMode == 3 && rightPieceKeys.size() > 0 && leftPieceKeys.size() > 0) {
            for (Integer keyId : rightPieceKeys) {
                if (leftPieceKeys.contains(keyId)) {
                    matchedSoloKeys.add(keyId);
                }
            }
        }

        hitKeys.clear();
        boolean rightMatched = true;
        boolean leftMatched = true;
        boolean rightChecked = false;
        boolean leftChecked = false;

        // Each hand is checked only when its bit is set and it has keys; a hand that is not
        // checked counts as matched.
        if (((handMode & 1) != 0) && rightPieceKeys.size() > 0) {
            rightMatched = checkNotesHit(rightPieceKeys, pitchTracker, matchedSoloKeys, phraseIndex, expectedKeys, hitKeys);
            rightChecked = true;
        }
        if (((handMode & 2) != 0) && leftPieceKeys.size() > 0) {
            leftMatched = checkNotesHit(leftPieceKeys, pitchTracker, null, phraseIndex, expectedKeys, hitKeys);
            leftChecked = true;
        }
        boolean bothMatched = true;
        // With both hands checked, the right hand is checked again after the left hand has marked
        // its events, against the now shared hitKeys.
        if (rightChecked && leftChecked && rightPieceKeys.size() > 0) {
            bothMatched = checkNotesHit(rightPieceKeys, pitchTracker, matchedSoloKeys, phraseIndex, expectedKeys, hitKeys);
        }

        boolean validMatch = rightMatched && leftMatched && bothMatched;
        // Without a full match, the keys heard so far are still credited. If expected is {60, 64}
        // and only 60 is heard, 60 is marked and {64} stays pending; a later result hearing 64
        // then completes the piece.
        if (!validMatch) {
            HashSet<Integer> hitNotes = new HashSet<>(expectedKeys);
            hitNotes.retainAll(hitKeys);
            if (hitNotes.size() > 0) {
                int markColor = MarkStyles.correctMark;
                int matchedPieceIndex;
                int rightScoreIndex = -1;
                int leftScoreIndex = -1;
                HashSet<Integer> invalidatedIndices = new HashSet<>();
                int mode = handMode;
                if ((mode & 1) != 0) {
                    // matchSets runs for each enabled hand, with the heard notes on that side's
                    // argument; when both return an index, the right hand's wins.
                    rightScoreIndex = expectedPiece.matchSets(true, markColor, hitNotes, null);
                }
                if ((mode & 2) != 0) {
                    leftScoreIndex = expectedPiece.matchSets(true, markColor, null, hitNotes);
                }
                matchedPieceIndex = rightScoreIndex;
                if (rightScoreIndex == -1) {
                    matchedPieceIndex = leftScoreIndex;
                }
                if (matchedPieceIndex != -1) {
                    invalidatedIndices.add(matchedPieceIndex);
                }
                expectedPiece.collectSubIds(invalidatedIndices);
                SoloPiece soloKeyboardPiece = this.scoreView.getSoloPiece();
                ArrayList<Integer> updatedViewIndices = new ArrayList<>();
                for (Integer noteIndex : invalidatedIndices) {
                    // matchSets and collectSubIds already give systems.
                    int pieceIndex = noteIndex.intValue();
                    if (pieceIndex != expectedPiece.startIndex) {
                        updatedViewIndices.add(pieceIndex);
                    }
                }
                // As in advancePiece, the piece's own system is redrawn once, and last.
                updatedViewIndices.add(expectedPiece.startIndex);
                int udateViewCount = updatedViewIndices.size();
                for (int i = 0; i < udateViewCount; i++) {
                    int systemId = updatedViewIndices.get(i).intValue();
                    this.scoreView.invalidateSystem(systemId);
                }
                this.expectedKeys.removeAll(this.hitKeys);
                validMatch = this.expectedKeys.size() == 0;
            }
        }

        // A full match credits and advances the piece, then keeps this result as pendingMatch for
        // the noise check on the next result.
        if (validMatch) {
            onPieceStart(expectedPiece);
            advancePiece(expectedPiece, MarkStyles.correctMark);
            pendingMatch = result;
            if (XSRMService.isRunning()) {
                for (CalibrationSample segment : result.notes) {
                    // Only confident, strong, unmuted notes feed the recorder: confidence over
                    // 0.6, intensity over 2000, and not muted.
                    if (segment.confidence > 0.6 && segment.intensity > 2000 && !segment.muted) {
                        midiRecorder.addSample(segment);
                    }
                }
            }
        } else {
            // A partial or empty result clears pendingMatch, so the next result skips the noise
            // check.
            onNotesHit(expectedPiece, result.mutedKeys);
            pendingMatch = null;
        }
    }

    protected void onPieceStart(Criteria piece) {
    }

    protected void onNotesHit(Criteria piece, Set<Integer> mutedKeys) {
    }

    /**
     * True only when the first result has no sustained keys and its gain is strictly below half
     * the second's: 400 against 1000 is noise, and 500 against 1000 is not.
     */
    protected boolean isNoiseResult(TrackInfo prevResult, TrackInfo currentResult) {
        Set<Integer> sustainedKeys = prevResult.sustainedKeys;
        if (sustainedKeys == null || sustainedKeys.size() == 0) {
            if(prevResult.gain < currentResult.gain / 2.0) {
                return true;
            }
        }
        return false;
    }

    protected void playModeSound(boolean useTts) {
        // Nothing plays unless useTts is true. The SoundPool arguments are left and right volume
        // 1, priority 1, no loop and rate 1.
        if (useTts) {
            soundPool.play(firstSoundId,1, 1, 1, 0, 1);
            // The second clip follows 2800 ms later, and only when one is set.
            if(secondSoundId != -1) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundPool.play(secondSoundId, 1, 1, 1, 0, 1);
                    }
                }, 2800);
            }
        }
    }

    protected void updateExpectedKeys(int index) {
        // Both sets are cleared first, so an empty criteriaList leaves nothing pending; otherwise
        // index must be in range.
        expectedKeys.clear();
        hitKeys.clear();
        if (criteriaList == null || criteriaList.size() == 0) {
            return;
        }
        Criteria piece = criteriaList.get(index);
        // Only a side whose hand-mode bit is set and which has the primary flag adds keys; in
        // right-hand mode (1), a piece with only left-hand keys adds none.
        if ((handMode & 1) != 0 && piece.primary != null && piece.primary.hasPrimaryFlag()) {
            expectedKeys.addAll(piece.primary.enabledIds);
        }
        if ((handMode & 2) != 0 && piece.secondary != null && piece.secondary.hasPrimaryFlag()) {
            expectedKeys.addAll(piece.secondary.enabledIds);
        }
    }

    @Override
    protected void highlightNoteKeys(Criteria piece) {
        // activeKeys is rebuilt for each piece, but pressedKeys and selectedKeys are only added to
        // here, never cleared.
        activeKeys.clear();
        if ((handMode & 1) != 0 && piece.primary != null && piece.primary.hasPrimaryFlag()) {
            activeKeys.addAll(piece.primary.enabledIds);
            pressedKeys.addAll(piece.primary.enabledIds);
        }
        if ((handMode & 2) != 0 && piece.secondary != null && piece.secondary.hasPrimaryFlag()) {
            activeKeys.addAll(piece.secondary.enabledIds);
            selectedKeys.addAll(piece.secondary.enabledIds);
        }
        // A page that returns false from shouldRefreshKeyboard leaves the keyboard as drawn, while
        // the sets still change.
        if (shouldRefreshKeyboard()) {
            keyboardView.setHighlightedKeys(activeKeys, null);
        }
    }

    private boolean checkNotesHit(Set<Integer> neededNotes, PitchTracker tracker, Set<Integer> requireSole, int position, Set<Integer> expected, Set<Integer> hits) {
        // Only keys this hand needs that are still pending are checked: needed {60, 64} with
        // pending {64} checks 64 alone.
        Set<Integer> neededNotesCopy = new HashSet<>(expected);
        neededNotesCopy.retainAll(neededNotes);

        long newestTimestamp = 0L;

        for (Integer note : neededNotesCopy) {
            int intNote = note.intValue();
            List<NoteEvent> events = tracker.getEvents(intNote);
            if (events == null || events.size() == 0) {
                continue;
            }
            // without the midi keyboard or a running session a note needs enough events before it counts
            if (!XSRMService.isRunning() && !XSRMService.getUseMidiKeyboard()) {
                int eventSize = requiredFrameCount(intNote);
                if (events.size() < eventSize) {
                    continue;
                }
            }

            // The key's oldest hearing no note has used yet: a key struck again for a later note
            // counts from its new strike (the tracker keeps every hearing of the run).
            NoteEvent eventToCheck = events.get(0);
            for (NoteEvent event : events) {
                if (!tracker.isUsedAt(intNote, event.time)) {
                    eventToCheck = event;
                    break;
                }
            }
            boolean isFutureEvent;
            // When this key was already marked for this piece position, a used event is accepted
            // again if it is within timeWindow of lastEventTime. This keeps the hit when the same
            // piece is checked again; in other cases a used event is skipped.
            if (tracker.isUsedBy(intNote, position)) {
                isFutureEvent = tracker.isUsedAt(intNote, eventToCheck.time) &&
                        lastEventTime - eventToCheck.time > (long)timeWindow;
            } else {
                isFutureEvent = tracker.isUsedAt(intNote, eventToCheck.time);
            }

            // Events older than lastEventTime by more than timeWindow are skipped: with
            // lastEventTime 10000 and window 2001, an event at 7000 (gap 3000) is skipped and one
            // at 9000 counts.
            if (isFutureEvent || lastEventTime - eventToCheck.time > (long)timeWindow) {
                continue;
            }
            // Keys in requireSole count as hit but stay unmarked for the other hand's check. Only
            // marked events feed newestTimestamp, which keeps the smallest marked time.
            if (requireSole == null || !requireSole.contains(intNote)) {
                tracker.markUsed(intNote, eventToCheck.time, position);
                if (newestTimestamp == 0L || eventToCheck.time < newestTimestamp) {
                    newestTimestamp = eventToCheck.time;
                }
            }
            hits.add(intNote);
        }

        // lastEventTime moves only when hits is non-empty, and hits is shared with the caller's
        // other hand checks.
        if (hits.size() > 0) {
            lastEventTime = newestTimestamp;
        }
        // The hand matches when its checked keys equal everything in hits, which also holds keys
        // that earlier checks of this result added.
        return neededNotesCopy.equals(hits);
    }

    protected void showTipPopup(String title, int step) {
        // Only step 2 (the repeat button) plays the clips here. The mode choice passes step 1 and
        // plays its clips itself after this call.
        this.currentTitle = title;
        if (step == 2) {
            playModeSound(AppConfig.useCache);
        }
        // The popup shows only when AppConfig.useCache is on, the same flag that gates the clips.
        if (getParentRef() != null && AppConfig.useCache) {
            final BasePopupWindow tipPop = new SelectHandModeTipPopup(getParentRef(), 4000, title, 1);
            tipPop.f(Gravity.CENTER)
                    .a(false)
                    .c(0)
                    .w();
            // Its onDismiss callback restarts the current piece and sets play state 3.
            tipPop.b(new BasePopupWindow.e() {
                @Override
                public void onDismiss() {
                    startPieceAt(phraseIndex);
                    updatePlayState(3);
                }
            });
        }
    }

    @Override
    protected void loadSounds() {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        SoundPool p;
        // Lollipop and later build a pool of up to 40 streams on the music stream; older systems
        // use the constructor with one stream.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(40);
            //AudioAttributes内封装了很多信息，比如音频的通道数、音频的格式、音频的内容、音频的用途等信息
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            p = builder.build();
        } else {
            //第一个参数是设置连接池的大小，第二个参数是音频流类型
            p = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool = p;
        // The clips are queued before the load listener is set. The counter only counts loads with
        // status 0, which means success.
        loadSounds(activity);
        final int[] loadedSounds = {0};

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // soundsReady is set once successes reach the clip total, 3 mode + 5 named + 30
                // phrase clips = 38; any failed load keeps it false.
                if(status == 0 && ++loadedSounds[0] >= modeSoundIds.size() + namedSoundIds.size() + soundIds.size()) {
                    soundsReady = true;
                }
            }
        });
    }

    protected void loadSounds(Activity act) {
        // Each load returns the pool's sample id, stored by name or in order. soundIds index n
        // holds the n-th phrase clip loaded (0 to 29), and onModeSelected picks from it by its
        // first argument.
        modeSoundIds.put("left_mode", soundPool.load(act, R.raw.one_11_1, 0));
        modeSoundIds.put("right_mode", soundPool.load(act, R.raw.one_11_2, 0));
        modeSoundIds.put("both_mode", soundPool.load(act, R.raw.one_11_3, 0));
        namedSoundIds.put("one_complete_all", soundPool.load(act, R.raw.one_9a, 0));
        namedSoundIds.put("one_complete_one", soundPool.load(act, R.raw.one_8a, 0));
        namedSoundIds.put("next_all_yj", soundPool.load(act, R.raw.one_12_1, 0));
        namedSoundIds.put("wite_time_1", soundPool.load(act, R.raw.five_1, 0));
        namedSoundIds.put("wite_time_2", soundPool.load(act, R.raw.five_2, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_1, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_2, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_3, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_4, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_5, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_6, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_7, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_8, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_9, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_10, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_11, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_12, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_13, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_14, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_15, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_16, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_17, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_18, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_19, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_20, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_21, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_22, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_23, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_24, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_25, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_26, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_27, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_28, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_29, 0));
        soundIds.add(soundPool.load(act, R.raw.one_10_30, 0));
    }

    @Override
    protected void setupScoreTouch() {
        // The listener never consumes an event itself: every event goes on to the scroll view's
        // own onTouchEvent.
        this.scoreView.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View touchView, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The last move decides. From a down at y 100, a move to 105 makes the
                        // gesture a drag, and a move back to 102 makes it a tap again.
                        touchInside = !isMovingBeyondSlop(new PointF(touchDownX, touchDownY), event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchDownX = 0;
                        touchDownY = 0;
                        // A tap calls onScoreTouched. touchInside is then reset to true, so a tap
                        // with no moves also counts.
                        if (touchInside) {
                            float clickY = overlayView.getHeight();
                            onScoreTouched();
                        }
                        touchInside = true;
                        break;
                }
                return touchView.onTouchEvent(event);
            }
        });
    }

    boolean touchInside = true;
    float touchDownX = 0;
    float touchDownY = 0;
    TrackInfo lastRecogResult = null;
    /**
     * Only vertical travel counts, and only when it is strictly over 3 px.
     */
    protected boolean isMovingBeyondSlop(final PointF down, MotionEvent e) {
        return Math.abs(e.getY() - down.y) > 3;
    }

    @Override
    protected void onSelectPractice(View view) {
        // The reveal timer is cancelled and the tip popup is shown with step 2, which replays the
        // prompt clips, before the base handling runs.
        cancelTipTimer();
        showTipPopup(currentTitle, 2);
        super.onSelectPractice(view);
    }

    @Override
    protected void onSaveRecordClick(View view) {
        XSRMService.stopRecognize(false);
        // Example: startIndex 2, bookId 0 and pieceId 5 give "XSRM_<seconds>_M1_2_0_5_regr".
        // The .xml and .wav files share this base.
        String baseName = "XSRM_" + String.valueOf(System.currentTimeMillis() / 1000L) + "_" + getTestCaseStem();
        String xmlName = baseName + ".xml";
        String wavName = baseName + ".wav";
        Activity activity;
        StringBuilder builder;
        if (XSRMService.saveRecording(xmlName, wavName, recordedFiles)) {
            // With no parent activity, the save has still happened but no toast shows.
            activity = getParentRef();
            if (activity == null) {
                return;
            }
            builder = new StringBuilder().append(wavName).append(" 已保存");
        } else {
            activity = getParentRef();
            if (activity == null) {
                return;
            }
            builder = new StringBuilder().append("无法保存 ").append(wavName);
        }
        Toast.makeText(activity, builder.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void layoutBottomArea(int boardWidth, double tipWidth) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        // Built only once: after keyboardContainer exists, nothing here runs again, including the
        // sizes.
        if (keyboardContainer == null) {
            setKeyboardBgHeight(layoutMetrics.height);
            keyboardContainer = new RelativeLayout(activity);

            RelativeLayout.LayoutParams keyboardContainerParams;
            // A centered keyboard gets a box of fixed keyboardAreaHeight; otherwise the box wraps
            // the keyboard. Rule 12 (ALIGN_PARENT_BOTTOM) pins it to the bottom.
            if (keyboardLayout.centered) {
                keyboardContainerParams = new RelativeLayout.LayoutParams(-1, keyboardAreaHeight);
            } else {
                keyboardContainerParams = new RelativeLayout.LayoutParams(-1, -2);
            }
            keyboardContainerParams.addRule(12);
            // A background resource of 0 means no background.
            int kbdBgRes = this.getKeyboardBackgroundResId();
            if (kbdBgRes != 0) {
                Drawable bg = ContextCompat.getDrawable(activity, kbdBgRes);
                if (bg != null) {
                    keyboardContainer.setBackground(bg);
                }
            }
            rootLayout.addView(keyboardContainer, keyboardContainerParams);
            MarginUtils.setMargins(keyboardContainer, 0, 0, 0, 0);
            // The framed layout needs centered and a positive padding; centered with no padding
            // takes the else branch and is only centered in the box.
            if (keyboardLayout.centered && keyboardLayout.padding > 0) {
                if (controlLayout == null) {
                    controlLayout = new RelativeLayout(activity);
                    if (keyboardLayout.frameBackground != 0) {
                        controlLayout.setBackgroundResource(keyboardLayout.frameBackground);
                    }
                    keyboardContainer.addView(controlLayout);
                }
                // Frame and keys shrink by the margins: boardWidth 1000, margin 20, padding 10 and
                // keyboardHeight 129 give a 960 × 129 frame holding 940 × 109 keys.
                double frameWidth = boardWidth - keyboardLayout.margin * 2.0;
                RelativeLayout.LayoutParams ctrlParams = new RelativeLayout.LayoutParams((int) frameWidth, keyboardHeight);
                // Rule 13 (CENTER_IN_PARENT) centers the frame in the keyboard box and the keys in
                // the frame.
                ctrlParams.addRule(13);
                controlLayout.setLayoutParams(ctrlParams);

                double inset = keyboardLayout.padding * 2.0;
                double keyboardWidth = frameWidth - inset;
                double innerHeight = keyboardHeight - inset;
                if (keyboardView == null) {
                    keyboardView = new NewKeyBoardView(activity, (int) keyboardWidth, (int) innerHeight);
                    keyboardView.setId(R.id.h_keyboard);
                    controlLayout.addView(keyboardView);
                }
                keyboardView.setBgStartX(0);
                setKeyboardProperties(keyboardView);
                int width = (int) keyboardWidth;
                int height = (int) innerHeight;
                keyboardView.setViewSize(width, height);
                keyboardView.layoutKeys();

                RelativeLayout.LayoutParams keyBoardParams = new RelativeLayout.LayoutParams(width, height);
                keyBoardParams.addRule(13);
                keyboardView.setLayoutParams(keyBoardParams);
            } else {
                // The plain keyboard spans boardWidth, and is centered (13) or bottom-aligned
                // (12).
                keyboardView = new NewKeyBoardView(activity, boardWidth, keyboardHeight);
                keyboardView.setId(R.id.h_keyboard);
                setKeyboardProperties(keyboardView);
                keyboardView.layoutKeys();

                RelativeLayout.LayoutParams keyBoardParams = new RelativeLayout.LayoutParams(boardWidth, keyboardHeight);
                if (keyboardLayout.centered) {
                    keyBoardParams.addRule(13);
                } else {
                    keyBoardParams.addRule(12);
                }
                keyboardContainer.addView(keyboardView, keyBoardParams);
            }

            if (showSkipButton) {
                skipNoteButton = new TextView(activity);
                skipNoteButton.setId(R.id.txt_jump_over_node);
                RelativeLayout.LayoutParams jumpBtnParams = new RelativeLayout.LayoutParams(-2, -2);
                // Rule 2 (ABOVE) puts the skip button above the keyboard, so keyboardView's id
                // must be set before this line.
                jumpBtnParams.addRule(2, keyboardView.getId());
                skipNoteButton.setPadding(50, 20, 50, 20);
                skipNoteButton.setText("跳过这个音");
                skipNoteButton.setTextColor(Color.parseColor("#FF844D"));
                skipNoteButton.setGravity(Gravity.CENTER);
                skipNoteButton.setBackground(getResources().getDrawable(R.drawable.r_ff844d_90_stoke));
                keyboardContainer.addView(skipNoteButton, jumpBtnParams);
                MarginUtils.setMargins(skipNoteButton, 90, 0, 0, 40);
                skipNoteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View b) {
                        showHint(b);
                    }
                });
            }
            // The tip animation is 200 × 220 px at the bottom center of rootLayout (rules 12 and
            // 14) and stays hidden until revealed.
            tipGif = new GifImageView(activity);
            RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(200, 220);
            tipGif.setId(R.id.h_gif);
            gifParams.addRule(12);
            gifParams.addRule(14);
            tipGif.setImageResource(R.mipmap.keyboard_tip);
            tipGif.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rootLayout.addView(tipGif, gifParams);
            tipGif.setVisibility(View.INVISIBLE);
        }
    }

    protected void setKeyboardBgHeight(double height) {
    }

    protected int getKeyboardBackgroundResId() {
        return 0;
    }

    @Override
    public XSServiceEnums.PracticeMode getRecogMode() {
        // attachTo hands this mode's ordinal to the service.
        return XSServiceEnums.PracticeMode.NOTE_LEARNING_AI;
    }

    @Override
    protected String getTestCaseStem() {
        // onOpenClick also uses this stem to find the saved cases of the current phrase.
        return String.format("M1_%d_%d_%d_regr", Integer.valueOf(startIndex), Integer.valueOf(bookId), Integer.valueOf(pieceId));
    }

    @Override
    protected void onScoreTouched() {
        super.onScoreTouched();
        // A tap hides the tip only while the keyboard is collapsed.
        if(keyboardCollapsed) {
            if (tipGif != null) {
                tipGif.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void showHint(View b) {
        // The skip button credits the current piece as if heard and marks it in HIGHLIGHT_COLOR;
        // past the last piece it does nothing.
        if (phraseIndex < criteriaList.size()) {
            Criteria piece = criteriaList.get(phraseIndex);
            advancePiece(piece, HIGHLIGHT_COLOR);
        }
    }

    protected boolean isPhraseListReady() {
        // Both lists are rebuilt from regions. Each region adds up to three tracks: right when
        // depth bit 1 is set, left for bit 2, and both when depth is 3. Each track takes the next
        // kind number.
        trackList.clear();
        trackGroups.clear();
        // 构建分组信息
        int regionCount = regions.size();
        int trackIndex = 0;
        for (int i = 0; i < regionCount; i++) {
            // Each group always holds three slots (right, left, both), with null for a missing
            // hand; showModeSelector reads them by position.
            ArrayList<Track2> trackGroup = new ArrayList<>();
            Region2 region = regions.get(i);
            if ((region.depth & 1) != 0) {
                Track2 track0 = new Track2();
                // MEASURE_NAMES needs an entry for every region index.
                track0.name = "第" + SentenceSelectionPage.MEASURE_NAMES[i] + "乐句 /右手练习";
                track0.kind = trackIndex++;
                track0.bounds = region;
                track0.level = 1;
                trackList.add(track0);
                trackGroup.add(track0);
            } else {
                trackGroup.add(null);
            }
            
            if ((region.depth & 2) != 0) {
                Track2 track1 = new Track2();
                track1.name = "第" + SentenceSelectionPage.MEASURE_NAMES[i] + "乐句 /左手练习";
                track1.kind = trackIndex++;
                track1.bounds = region;
                track1.level = 2;
                trackList.add(track1);
                trackGroup.add(track1);
            } else {
                trackGroup.add(null);
            }
            
            // Depths [1, 3] give tracks kind 0 (region 0 right) and 1, 2, 3 (region 1 right, left,
            // both). The whole-piece track then gets kind 4, so phraseCount is 5.
            if (region.depth == 3) {
                Track2 track2 = new Track2();
                track2.name = "第" + SentenceSelectionPage.MEASURE_NAMES[i] + "乐句 /双手练习";
                track2.kind = trackIndex++;
                track2.bounds = region;
                track2.level = 3;
                trackList.add(track2);
                trackGroup.add(track2);
            } else {
                trackGroup.add(null);
            }

            String name = "第" + SentenceSelectionPage.MEASURE_NAMES[i] + "乐句 ";
            trackGroups.put(name, trackGroup);
        }

        // 添加整曲分组
        SoloPiece soloPiece = this.scoreView.getSoloPiece();
        Track2 track3 = new Track2();
        track3.level = soloPiece.handMode;
        ArrayList<Track2> track3Group = new ArrayList<>();
        track3.kind = trackIndex;
        // A null bounds makes onNotesReady fill this track with all the notes.
        track3.bounds = null;
        if ((soloPiece.handMode & 1) != 0) {
            track3.name = "整曲/右手练习";
            track3Group.add(track3);
            track3Group.add(null);
            track3Group.add(null);
        }
        if ((soloPiece.handMode & 2) != 0) {
            track3.name = "整曲/左手练习";
            track3Group.clear();
            track3Group.add(null);
            track3Group.add(track3);
            track3Group.add(null);
        }
        if (soloPiece.handMode == 3) {
            track3.name = "整曲/双手练习";
            track3Group.clear();
            track3Group.add(null);
            track3Group.add(null);
            track3Group.add(track3);
        }
        trackGroups.put("整曲", track3Group);

        // The whole-piece track is appended last, the index that advancePiece treats as all
        // finished.
        trackList.add(track3);
        phraseCount = trackList.size();

        return phraseCount > 0;
    }

    @Override
    protected void showModeSelector() {
        // The items are rebuilt from trackGroups in insertion order: the regions in score order,
        // then 整曲.
        practiceItems.clear();
        updatePlayState(3);

        for (Map.Entry<String, List<Track2>> entry : this.trackGroups.entrySet()) {
            List<Track2> trackList = entry.getValue();
            HandModeItem practiceItem = new HandModeItem();
            practiceItem.title = entry.getKey();
            for (int i = 0; i < trackList.size(); i++) {
                switch (i) {
                    case 0: { // 右手, 单手分组
                        if (trackList.get(i) != null) {
                            practiceItem.rightEnabled = true;
                            practiceItem.rightSelected = false;
                            practiceItem.rightTrack = trackList.get(i);
                        }
                        break;
                    }
                    case 1: { // 左手， 单手分组
                        if (trackList.get(i) != null) {
                            practiceItem.leftEnabled = true;
                            practiceItem.leftSelected = false;
                            practiceItem.leftTrack = trackList.get(i);
                        }
                        break;
                    }
                    case 2: { // 双手， 双手分组
                        if (trackList.get(i) != null) {
                            practiceItem.bothEnabled = true;
                            practiceItem.bothSelected = false;
                            practiceItem.bothTrack = trackList.get(i);
                        }
                        break;
                    }
                }
            }
            practiceItems.add(practiceItem);
        }

        // The first item is preselected with its first available hand, tried in the order right,
        // left, both.
        if (practiceItems.size() > 0) {
            practiceItems.get(0).selected = true;
            if (practiceItems.get(0).rightTrack != null) {
                practiceItems.get(0).rightSelected = true;
            } else if (practiceItems.get(0).leftTrack != null) {
                practiceItems.get(0).leftSelected = true;
            } else if (practiceItems.get(0).bothTrack != null) {
                practiceItems.get(0).bothSelected = true;
            }
        }

        // A new popup is built on each call and reports choices through handModeListener.
        popupHolder.popup = new SelectHandModePopup(getParentRef(), this.trackGroups, this.practiceItems, handModeListener);
        popupHolder.popup.f(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        popupHolder.popup.c(0);
        // Its onDismiss callback turns the help icon back and hides the guide, but only once a
        // guide was built.
        popupHolder.popup.b(new BasePopupWindow.e() {
            @Override
            public void onDismiss() {
                if (guideHelper != null) {
                    if(helpIcon != null) {
                        AnimationUtil.rotate(helpIcon, 1000, 180, 0);
                    }
                    guideHelper.hide();
                }
            }
        });
        // From here on, toggleModeSelector also works the popup.
        guideShown = true;

        // initHandMode reads the popup's selected text, so the popup must exist first.
        initHandMode();
    }

    @Override
    public void onDestroy() {
        // Cancelled before teardown so no board reveal or phrase countdown fires afterwards.
        cancelTipTimer();
        cancelPhraseTimer(this);
        super.onDestroy();
        // The recorder is saved after teardown if the service is still running.
        if (XSRMService.isRunning()) {
            midiRecorder.save(getContext());
        }
    }

    SelectHandModePopup.ModeSelectListener handModeListener = new SelectHandModePopup.ModeSelectListener() {
        @Override
        public void onModeSelected(int first, int trackIndex, String commentName) {
            if (selectPracticeBtn != null) {
                selectPracticeBtn.setText(commentName);
            }
            // The phrase switches first. showTipPopup with step 1 plays nothing; the clips are
            // chosen and played after it.
            goToPhrase(trackIndex);

            showTipPopup(commentName, 1);
            // The hand clip follows the name (右手, 左手 or 双手); a name with none of these keeps the
            // previous handModeId.
            if(commentName.contains("右手")) {
                PracticeHost.this.handModeId = modeSoundIds.get("right_mode");
            }
            else if(commentName.contains("左手")) {
                PracticeHost.this.handModeId = modeSoundIds.get("left_mode");
            }
            else if(commentName.contains("双手")) {
                PracticeHost.this.handModeId = modeSoundIds.get("both_mode");
            }
            secondSoundId = handModeId;
            // first indexes soundIds (0 to 29), and -1 plays only next_all_yj with no second clip.
            // For example, first 4 with a 左手 name plays soundIds[4], then left_mode 2800 ms later.
            if(first != -1) {
                firstSoundId = soundIds.get(first);
            }
            else {
                firstSoundId = namedSoundIds.get("next_all_yj");
                secondSoundId = -1;
            }
            boolean useTts = AppConfig.useCache;
            playModeSound(useTts);
        }
    };

    /** Hand-mode prompt clips by mode name (left_mode, right_mode, both_mode). */
    protected Map<String, Integer> modeSoundIds = new HashMap<>();
    /** The other prompt clips by name (completion, next phrase, wait). */
    protected Map<String, Integer> namedSoundIds = new HashMap<>();

    /**
     * How the keyboard sits in its area: centered in a framed box of keyboardAreaHeight (inset by
     * margin, keys inset by padding) or at the bottom edge. The defaults give the bottom edge.
     */
    protected static class KeyboardLayout {
        boolean centered;
        double margin;
        double padding;
        int frameBackground;
    }

    protected KeyboardLayout keyboardLayout = new KeyboardLayout();
    protected int keyboardAreaHeight;

    /** The phrase groups by title, in score order; each holds its right/left/both tracks (null where a hand is absent). */
    protected Map<String, List<Track2>> trackGroups = new LinkedHashMap<>();

    /** Toolbar widgets of the teaching pages (ControlBar, NoteTeachingPracticeView): keep/open note icons, teacher demo icon and its states, progress bar. */
    protected ImageView keepImage;
    protected ImageView openImage;
    protected ImageView teacherIcon;
    protected ViewConfig teacherConfig;
    protected ImageView progressBackground;
    protected RoundCornerImageView progressForeground;
    protected TextView progressLabel;
    /** The start/pause button (on while listening) and its two state images. */
    protected ImageView guideView;
    protected ViewConfig playPauseConfig;
    /** State images of the teaching pages' other toolbar buttons: reset, range, tempo, speed, feedback, guide. */
    protected ViewConfig resetIconConfig;
    protected ViewConfig rangeIconConfig;
    protected ViewConfig tempoIconConfig;
    protected ViewConfig speedIconConfig;
    protected ViewConfig feedbackIconConfig;
    protected ViewConfig guideIconConfig;
    /** The right/left/both hand-mode icons of the teaching pages. */
    protected int[] modeIconIds;
    /** Which toolbar parts the teaching pages build (their constructors switch them on). */
    protected boolean showPlayButton;
    protected boolean showRepeatButton;
    protected boolean showTeacherIcon;
    protected boolean showHandModeButton;
    protected boolean showFeedbackButtonInLayout;
    protected boolean showPlayCountButton;
    protected boolean showHelpButton;
    protected boolean showResetButton;
    protected boolean showRankButton;
    protected boolean showProgressBar;
    protected boolean showKeepButtons;
    /** Shows the "no repeat/jump signs yet" note (PracticeView.hintLabel) under the tool bar. */
    protected boolean showUnsupportedHint;
    /** Passes the teaching pages want (setTotalPlayCount) and passes finished so far. */
    protected int totalPlayCount;
    protected int completedCount;
    /** Size of the hint tip the pages place and slide (PracticeScreen3 keeps its own). */
    protected int tipWidth;
    protected int tipHeight;
    /** The hint view the pages slide by tipHeight + 10 in animateHint, and the slide's direction. */
    protected View animTarget;
    protected boolean reverseAnim;
    /** Unit word the pass count is shown with (the teaching pages set "遍数"). */
    protected String countUnitLabel;

    protected void animateHint() {
    }

    /** The label under the progress bar shows completedCount of totalPlayCount, and the bar fills to match. */
    protected void updateProgress() {
        if (progressLabel != null) {
            progressLabel.setText(countUnitLabel + "：" + completedCount + "/" + totalPlayCount);
        }
        if (progressForeground != null && totalPlayCount > 0) {
            ViewGroup.LayoutParams params = progressForeground.getLayoutParams();
            // Integer math multiplies before dividing: progressMaxWidth 500 gives 300 for 3 of 5
            // and 166 for 1 of 3, and 7 of 5 is capped at 500. With totalPlayCount 0, only the
            // label changes.
            params.width = Math.min(progressMaxWidth, progressMaxWidth * completedCount / totalPlayCount);
            progressForeground.setLayoutParams(params);
        }
    }

    /** Set once the prompt clips have loaded; the teaching pages start only with the score loaded too. */
    protected boolean soundsReady;
    /** Set when the user closed the keyboard tip; the board reveal then leaves it hidden. */
    protected boolean tipDismissed;
    /** Toolbar parts the teaching pages switch off and no builder of theirs has (set only). */
    protected boolean showSpeedButton;
    protected boolean showGuideButton;
    protected boolean showTempoButton;
    protected boolean showFeedbackButton;
    /** Whether the repeat button's loop is on (set only). */
    protected boolean repeatEnabled;
    /** Toolbar buttons the builders below create once. */
    protected ImageView backButton;
    protected ImageView repeatButton;
    protected ImageView playCountButton;
    protected ImageView feedbackButton;
    protected ImageView helpButton;
    protected ImageView rankButton;
    /** Run once the progress bar is (re)laid out: popups placed for the old layout are closed. */
    protected Runnable popupCleanup = new Runnable() {
        @Override
        public void run() {
            dismissPopups();
        }
    };

    protected void setPopupCleanup(Runnable task, long delayMs) {
        // Removing the task first keeps a single pending run, so a second call restarts the delay.
        removeCallbacks(task);
        postDelayed(task, delayMs);
    }

    /** The hand-mode icon shows the page's own right/left/both image when it has one. */
    @Override
    protected void updateHandModeUi() {
        super.updateHandModeUi();
        if (modeIconIds != null && handModeIcon != null) {
            // The icon follows the hand mode within the supported ones, falling back to the
            // supported mode itself. handMode 3 with supported 2 gives 2, and handMode 1 with
            // supported 2 has no overlap, so it also gives 2. Mode 1 maps to icon 0, 2 to icon 1,
            // anything else to icon 2.
            int mode = supportedHandMode;
            if ((handMode & supportedHandMode) != 0) {
                mode = handMode & supportedHandMode;
            }
            handModeIcon.setImageResource(modeIconIds[mode == 1 ? 0 : mode == 2 ? 1 : 2]);
        }
    }

    /** The tool bar and the keyboard strip stay above the score container added after them. */
    protected void bringControlsToFront() {
        if (overlayView != null) {
            overlayView.bringToFront();
        }
        if (keyboardContainer != null) {
            keyboardContainer.bringToFront();
        }
        // tipGif is raised last, so it ends up above the keyboard strip.
        if (tipGif != null) {
            tipGif.bringToFront();
        }
    }

    /** Once the score's notes are in: phrase list, prompt clips, score taps, session, mode selector and the first phrase. */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        onNotesReady(regions, scoreView.allNotes);
    }

    @Override
    public void onNotesReady(List<Region2> regions, List<Criteria> allNotes) {
        this.regions = regions;
        // Sounds load once; later calls keep the existing pool.
        if (soundPool == null) {
            loadSounds();
        }
        if (!isPhraseListReady()) {
            return;
        }
        // A region's phrase practises the region's notes, the whole-piece phrase all of them.
        for (Track2 track : trackList) {
            // Only empty tracks are filled, and isPhraseListReady has just rebuilt every track, so
            // each track gets its notes here.
            if (track.entries.isEmpty()) {
                boolean inRegion = track.bounds != null && track.bounds.children != null;
                track.entries.addAll(inRegion ? track.bounds.children : allNotes);
            }
        }
        // Order matters: the mode selector needs the prompt clips and the tracks, and goToPhrase
        // needs the tracks' entries. startIndex must index the new list.
        setupScoreTouch();
        loadSound();
        showModeSelector();
        goToPhrase(startIndex);
    }

    /** The score area: the keyboard strip across its bottom. */
    protected void layoutScore(Activity activity, int width, double height, double iconSize, double top) {
        // keyboardHeight is set only once: 129 design px times scaleY, so 1.5 gives (int)193.5 =
        // 193.
        if (keyboardHeight == 0) {
            keyboardHeight = (int) (129.0 * layoutMetrics.scaleY);
        }
        layoutBottomArea(width, iconSize);
    }

    /** The judging status row (icon and text) under the tool bar's right end, sized by the toolbar icon. */
    protected void addNoteHead(RelativeLayout root, int size) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        // top is the tool bar's layout height, or 0 without one. With width 1200 and size 60, the
        // icon sits at x 960 and the 180 × 30 text at x 1020, top + 15, in 15 px type.
        int top = overlayView != null && overlayView.getLayoutParams() != null ? overlayView.getLayoutParams().height : 0;
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
        iconParams.leftMargin = (int) (layoutMetrics.width - size * 4);
        iconParams.topMargin = top;
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(size * 3, size / 2);
        textParams.leftMargin = (int) (layoutMetrics.width - size * 3);
        textParams.topMargin = top + size / 4;
        // The views are created once and only re-placed on later calls.
        if (waitingGif == null) {
            waitingGif = new ImageView(activity);
            root.addView(waitingGif, iconParams);
            statusText = new TextView(activity);
            statusText.setGravity(Gravity.CENTER);
            statusText.setTextColor(Color.WHITE);
            root.addView(statusText, textParams);
        } else {
            waitingGif.setLayoutParams(iconParams);
            statusText.setLayoutParams(textParams);
        }
        statusText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size / 4.0f);
        // GONE when hidden, so the views take no layout space.
        int visibility = isStatusVisible() ? View.VISIBLE : View.GONE;
        waitingGif.setVisibility(visibility);
        statusText.setVisibility(visibility);
    }

    /** The hint tip keeps PracticeScreen3's 140 design pixels at the page's scale. */
    protected void setProgressRange(int width, double scale) {
        // Scale 1.5 gives 210 × 210, with the width capped at the given width.
        tipWidth = (int) Math.min(width, 140.0 * scale);
        tipHeight = (int) (140.0 * scale);
    }

    /** Places a toolbar button at cursorX (width scaled by config.scale) and moves the cursor past it. */
    private ImageView placeToolbarButton(RelativeLayout bar, ImageView button, ViewConfig config, int normalRes, int pressedRes,
                                         double size, double step, View.OnClickListener listener) {
        double width = config != null ? config.scale * size : size;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) size);
        params.leftMargin = (int) layoutMetrics.cursorX;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // A new button gets its state images and listener once; a reused one is only re-placed and
        // keeps them.
        if (button == null) {
            button = new ImageView(bar.getContext());
            if (config != null) {
                setIconWithStates(button, config);
            } else {
                setIconWithStates(button, normalRes, pressedRes, 0);
            }
            button.setOnClickListener(listener);
            bar.addView(button, params);
        } else {
            button.setLayoutParams(params);
        }
        // The cursor moves by the width plus the step's spacing: size 60, step 84 and config scale
        // 1.5 give a 90 px button and an advance of 114.
        layoutMetrics.cursorX += width + (step - size);
        primaryViews.add(button);
        return button;
    }

    protected void addBackButton(RelativeLayout bar, double size, double step) {
        backButton = placeToolbarButton(bar, backButton, backIconConfig, 0, 0, size, step, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });
    }

    /** Start/stop of the practice (on while listening). */
    protected void addPlayButton(RelativeLayout bar, double size, double step) {
        guideView = placeToolbarButton(bar, guideView, playPauseConfig, R.mipmap.sdk_icon_ks_teacher, R.mipmap.sdk_icon_zt, size, step,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopAndHide(v);
                    }
                });
    }

    /** Restarts the current phrase. */
    protected void addRepeatButton(RelativeLayout bar, double size, double step) {
        repeatButton = placeToolbarButton(bar, repeatButton, resetIconConfig, R.mipmap.sdk_icon_cz_teacher, R.mipmap.sdk_icon_cz_sel_teacher,
                size, step, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flashIcon(v);
                        onSelectPractice(v);
                    }
                });
    }

    /** The hand-mode button (the page's right/left/both icons); it opens the hand popup buildModePopup makes. */
    protected void addHandModeButton(RelativeLayout bar, double size, double step) {
        handModeIcon = placeToolbarButton(bar, handModeIcon, null,
                modeIconIds != null ? modeIconIds[2] : R.mipmap.lianxi_btn_both_sel,
                modeIconIds != null ? modeIconIds[2] : R.mipmap.lianxi_btn_both_sel, size, step, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHandModeClicked();
                    }
                });
        // Marks the hand-mode control as available.
        handModeEnabled = true;
    }

    /** The hand popup under the hand-mode button. */
    protected void buildModePopup() {
        Activity activity = getParentRef();
        // Built only once; with no button yet, or a popup already built, there is nothing to do.
        if (activity == null || handModeIcon == null || handModePopup != null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) handModeIcon.getLayoutParams();
        // The popup is centered under the button, below the bar: leftMargin 300 and width 60 give
        // x 330.
        double centerX = params.leftMargin + params.width / 2.0;
        double anchorY = overlayView != null ? overlayView.getLayoutParams().height : params.height;
        createHandModePopup(activity, centerX, anchorY, params.height, true);
        updateHandModeUi();
    }

    protected void addPlayCountButton(RelativeLayout bar, double size, double step) {
        playCountButton = placeToolbarButton(bar, playCountButton, speedIconConfig, R.mipmap.sdk_icon_bs_nor_teacher,
                R.mipmap.sdk_icon_bs_nor_sel_teacher, size, step, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPlayCountDialog(v);
                    }
                });
    }

    /** Asks the host app for its feedback popup (popup 1), not while playing. */
    protected void addFeedbackButtonInLayout(RelativeLayout bar, double size, double step) {
        feedbackButton = placeToolbarButton(bar, feedbackButton, feedbackIconConfig, R.mipmap.sdk_icon_fk_teacher,
                R.mipmap.sdk_icon_fk_sel_teacher, size, step, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocked with a toast while the service is listening.
                        if (XSRMService.isListening()) {
                            showToast("请先退出演奏模式");
                            return;
                        }
                        flashIcon(v);
                        if (resultDelegate != null) {
                            resultDelegate.showPopup(1);
                        }
                    }
                });
    }

    /** The guide button: the page's help (showHelpPopup). */
    protected void addHelpButton(RelativeLayout bar, double size, double step) {
        helpButton = placeToolbarButton(bar, helpButton, guideIconConfig, R.mipmap.sdk_icon_xsyd_nor_teacher,
                R.mipmap.sdk_icon_xsyd_nor_sel_teacher, size, step, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelpPopup(v);
                    }
                });
    }

    /** The ranking list (practice action 2), only while not playing. */
    protected void addRankButton(RelativeLayout bar, double size, double step) {
        rankButton = placeToolbarButton(bar, rankButton, null, R.mipmap.chuangguan_btn_ranking, R.mipmap.chuangguan_btn_ranking_sel,
                size, step, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XSRMService.isListening()) {
                            showToast("停止练习后才能查看排行榜");
                            return;
                        }
                        flashIcon(v);
                        if (resultDelegate != null) {
                            resultDelegate.onPracticeAction(2);
                        }
                    }
                });
    }

    /** The recognition button starts the practice as the start button does. */
    protected void onRecognizeClick(View view) {
        flashIcon(view);
        // Same action as the play button after the icon flash.
        stopAndHide(view);
    }

    /** The passes to play; the progress shows completedCount of it. */
    protected void setTotalPlayCount(int count) {
        totalPlayCount = count;
        // The label and bar are redrawn as soon as the count is stored.
        updateProgress();
    }

    /** The play-count dialog: -/+ keep the count within 1..100, OK applies it. */
    protected void showPlayCountDialog(View view) {
        Activity parent = getParentRef();
        if (parent == null) {
            return;
        }
        flashIcon(view);
        final AlertDialog dialog = new AlertDialog.Builder(parent).create();
        // A touch outside closes the dialog without applying the count.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(R.layout.xs_dialog_set_play_count_teacher);
        ImageView minus = window.findViewById(R.id.btnReduce);
        ImageView plus = window.findViewById(R.id.btnPlus);
        if (popupStyle != null && popupStyle.primaryIcons != null) {
            setIconWithStatesClamped(minus, popupStyle.primaryIcons);
        } else {
            setIconWithStates(minus, R.mipmap.sdk_icon_subtract_nor, R.mipmap.moshi_btn_subtract_sel, 0);
        }
        if (popupStyle != null && popupStyle.secondaryIcons != null) {
            setIconWithStatesClamped(plus, popupStyle.secondaryIcons);
        } else {
            setIconWithStates(plus, R.mipmap.sdk_icon_plus_nor, R.mipmap.moshi_btn_plus_sel, 0);
        }
        final TextView count = window.findViewById(R.id.xs_tvCount);
        if (popupStyle != null) {
            count.setBackgroundResource(popupStyle.countBgResId);
        }
        // The field starts at totalPlayCount, which may be 0 until a count is set; tapping - then
        // gives 1.
        count.setText(String.valueOf(totalPlayCount));
        Button okButton = window.findViewById(R.id.xs_btnOk);
        okButton.setBackground(parent.getDrawable(okButtonRes));
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashIcon(v);
                // The count is parsed from the field on each tap: - stops at 1 and + stops at 100.
                count.setText(String.valueOf(Math.max(1, Integer.parseInt(count.getText().toString()) - 1)));
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashIcon(v);
                count.setText(String.valueOf(Math.min(100, Integer.parseInt(count.getText().toString()) + 1)));
            }
        });
        window.findViewById(R.id.xs_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // OK parses the field and applies it; cancel keeps the old count.
                setTotalPlayCount(Integer.parseInt(count.getText().toString()));
            }
        });
    }

    /** The open button (with logging on): picks a saved test case of this phrase and replays it. */
    protected void onOpenClick(View view) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        final String stem = getTestCaseStem();
        // File.list returns null when the cache path is not a readable directory, which is handled
        // the same as no matches.
        final String[] names = new java.io.File(com.zennolia.xsrmservice.detect.CacheCleaner.getCachePath()).list(new java.io.FilenameFilter() {
            @Override
            public boolean accept(java.io.File dir, String name) {
                // A match starts with XSRM_, contains the current stem, and is the .xml half of a
                // saved pair.
                return name.startsWith("XSRM_") && name.contains(stem) && name.endsWith(".xml");
            }
        });
        if (names == null || names.length == 0) {
            showToast("没有找到对应曲目及选择范围的测试用例");
            return;
        }
        // Sorting by name orders the cases by their seconds prefix while it keeps the same digit
        // count, oldest first.
        java.util.Arrays.sort(names);
        new AlertDialog.Builder(activity).setTitle("选择用例").setItems(names, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // loadTestCase receives the chosen file name.
                loadTestCase(names[which]);
            }
        }).setNegativeButton("取消", null).show();
    }
}
