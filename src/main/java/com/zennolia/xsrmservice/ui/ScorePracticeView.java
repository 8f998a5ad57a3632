package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import com.zennolia.xsrmservice.PlayerListener;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.AudioChunk;
import android.view.View;
import android.util.Log;
import android.media.SoundPool;
import android.graphics.Color;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.pitch.CalibrationStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the recognised practice pages (PracticeHost, PracticeScreen, PracticeScreen2,
 * PracticeScreen3, ScoreViewerPage and theirs): the task list a homework page is built with and
 * the prompt sounds the pages load into one SoundPool.
 */
public class ScorePracticeView extends PracticeView implements PlayerListener {
    /** The host layout is the page's root; once attachTo has measured it the page is built in it (buildLayout). */
    @Override
    public void attachTo(RelativeLayout layout) {
        super.attachTo(layout);
        buildLayout(layout);
    }
    /** The page in the host's layout: the root (the host layout unless set), then the tool bar and score; ScoreViewerPage builds its own. */
    protected void buildLayout(RelativeLayout layout) {
        if (rootLayout == null) {
            rootLayout = layout;
        }
        buildToolBarDefault();
    }
    /**
     * The page's resource check answered (ResourceDownloadTask's result): a version the
     * lesson's files lack drops them and checks again, any other answer goes on with the files there
     * are (onNetworkUnavailable), as SoloPracticeView and PracticeServiceView do.
     */
    @Override
    public void onComplete(String fileType, String result, String suffix) {
        verifying = false;
        if (fileType.equals("ver") && !verFileContains(String.format("\"v\" : %s", result.trim()), 3)) {
            deleteLessonFiles(supportedExtensions);
            startDownloadCheck();
        } else {
            onNetworkUnavailable();
        }
    }
    /** The resources are checked (or can't be, offline; or the lesson needs none): the result is ready and the board loads the piece, whose data onDataLoaded awaits. */
    @Override
    protected void onNetworkUnavailable() {
        resultReady = true;
        if (scoreView != null) {
            scoreView.reload();
        }
    }
    @Override
    protected void onDelayedStart() {
        onNetworkUnavailable();
    }
    /** The board has its data: the download progress gives way to the score. */
    @Override
    public void onDataLoaded() {
        hideDownloadProgress();
        super.onDataLoaded();
    }
    /** Puts icon (and its label under it) at the tool bar's next place (layoutMetrics.cursorX), clicks to click, and moves the place on. */
    protected void addToolButton(View icon, TextView label, View.OnClickListener click) {
        LayoutMetrics m = layoutMetrics;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) m.barHeight, (int) m.barHeight);
        lp.leftMargin = (int) m.cursorX;
        lp.topMargin = (int) m.barTopOffset;
        overlayView.addView(icon, lp);
        icon.setOnClickListener(click);
        if (label != null) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) m.textSize);
            label.setTextColor(Color.parseColor("#6A6A6A"));
            label.setGravity(Gravity.CENTER);
            lp = new RelativeLayout.LayoutParams((int) (m.barHeight * 1.4), (int) m.labelHeight);
            lp.leftMargin = (int) (m.cursorX - m.barHeight * 0.2);
            lp.topMargin = (int) (m.barTopOffset + m.barHeight);
            overlayView.addView(label, lp);
        }
        m.cursorX += m.barHeight * 1.4;
    }
    /** What a page offers (ScoreViewerPage, a viewer, turns them off): board touches, accompaniment, metronome, recording, audio input. */
    protected boolean isBoardTouchable() { return true; }
    protected boolean hasAccompaniment() { return true; }
    protected boolean hasMetronome() { return true; }
    protected boolean hasRecording() { return true; }
    protected boolean needsAudioInput() { return true; }
    /** Starts the practice by itself once the page is ready; pages that wait for the user leave it empty. */
    protected void autoStartPractice() { }
    /** Stops the practice under way before the page is left or restarted: recognition off. */
    protected void stopPractice() { stopRecognition(); practiceActive = false; }
    /** The test-case button: a page lists its saved cases and replays the chosen one (loadTestCase). */
    protected void onLoadTestCase(View view) { }
    /** After recognition was asked to start: a page warns when it could not (not calibrated). */
    protected void checkRecognitionStarted() { }
    /** Rebuilds the entries of the page's track at index from its notes. */
    protected void refreshTrack(int index) { }
    /** The practice position moved by offset. */
    protected void onPositionChanged(int offset) { }
    /**
     * The score's phrases are known: prompt clips, the phrase list, each phrase's notes (a region's
     * notes, the whole piece's for the rest, those its hands play), the session, the hand-mode
     * selector and the start phrase (startIndex, setStartIndex).
     */
    @Override
    public void onNotesReady(List<Region2> regions, List<Criteria> allNotes) {
        this.regions = regions;
        if (soundPool == null) {
            loadSounds();
        }
        if (!isPhraseListReady()) {
            return;
        }
        for (Track2 track : trackList) {
            if (track.entries.isEmpty()) {
                List<Criteria> notes = track.bounds != null && track.bounds.children != null ? track.bounds.children : allNotes;
                for (Criteria note : notes) {
                    if (note.isActive(track.level)) {
                        track.entries.add(note);
                    }
                }
            }
        }
        loadSound();
        showModeSelector();
        goToPhrase(startIndex);
    }
    // Shared by the recognised pages and the score-play pages:
    /** The page's keyboard look (corners, colours); the base keeps the keyboard's own. */
    protected void setKeyboardProperties(com.zennolia.xsrmservice.holy.hview.NewKeyBoardView keyboard) { }
    /** The help button was tapped: its icon flashes; pages show their help (a video or a popup). */
    protected void showHelpPopup(View view) { flashIcon(view); }
    /** The progress bar is the tool bar icon divided by this. */
    protected double getProgressHeightFactor() { return 4.0; }
    /** Handler the score boards post their drawing events to (pages that listen create it; null for the others). */
    protected WeakMessageHandler drawingHandler;
    /** Shown or hidden, as the mode popup offers it (SelectModleStuPopup.setVisibleState: choice 3 shows, 4 hides). */
    protected boolean visibleState;
    /** A click on a page control that ViewClickForwarder passes on; the pages act on their own controls. */
    protected void onActionClick(View view) {
    }
    /** Practise again: the current phrase from its start (pages reset their own state first). */
    protected void onSelectPractice(View view) { flashIcon(view); goToPhrase(startIndex); }
    /** The keyboard strip across the bottom (PracticeScreen's name of createKeyboard's step); the base has none. */
    protected void layoutBottomArea(int width, double scale) {}
    /** The listen (preview) button (ControlClickListener). */
    protected void onListenClick(View view) {
    }
    /** Builds trackList from regions; false when there is nothing to practise. */
    protected boolean isPhraseListReady() {
        return trackList.size() > 0;
    }
    /** The page's completion state: -1 while an exit or finish question is open, 0 back to practice, 1 all done; shown tells whether the page shows it. */
    protected int completionState;
    protected boolean completionShown;
    protected void updateCompletionState(int state, boolean shown) {
        completionState = state;
        completionShown = shown;
    }
    /** The accompaniment file of the page is "<pieceId><append>.<suffix>", as in ScorePracticeView2. */
    protected String getSoundFileNameAppend() {
        return "";
    }
    protected String getSoundFileSuffix() {
        return "mp3";
    }
    /** Readies the session for the page: no clip until the page loads one. */
    protected void loadSound() {
        com.zennolia.xsrmservice.XSRMService.startSession((com.zennolia.xsrmservice.AudioClip) null);
    }


    /** The homework tasks (setTasks); null or empty outside homework. */
    protected List<XSPracticeTask> tasks;
    /** Prompt sounds; each page loads its own raw clips into it. */
    protected SoundPool soundPool;
    /** Layers the pages create when they first need them: controls over the score, the keyboard. */
    protected RelativeLayout overlayView;
    protected RelativeLayout keyboardContainer;

    public ScorePracticeView(Activity activity) {
        super(activity);
    }

    public void setTasks(List<XSPracticeTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * Index of the first task not yet played its required number of times, or -1 when all are.
     */
    public static int findFirstUnfinished(List<XSPracticeTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isFinished()) {
                return i;
            }
        }
        return -1;
    }

    /** The pieces of the phrase now practised (one chord/note group each). */
    protected List<Criteria> criteriaList = new ArrayList<>();
    /** The phrases of the piece, each with its pieces (entries) and hand level. */
    protected List<Track2> trackList = new ArrayList<>();
    /** Tuning samples of the recognised notes; calibrated and saved as the phrases go by. */
    protected CalibrationStore midiRecorder = new CalibrationStore();

    /** The keyboard strip createKeyboard builds once: its height and the skip button above the keys. */
    protected int keyboardHeight;
    protected boolean showSkipButton;
    protected TextView skipNoteButton;
    /** The score's phrase regions (hand bits in depth) the phrase list is built from. */
    protected List<Region2> regions = new ArrayList<>();

    // Shared with the score-play pages (ScorePracticeView2): round counts, the progress fill's
    // width, the score's layout and the tool-bar hooks.

    /** Rounds played and rounds to play (setTasks, or the play-count dialog). */
    protected int practicedCount;
    protected int totalCount;
    /** Set when the last round ends; a task result scores 100 only then. */
    protected boolean allRoundsDone;
    /** Full width of the progress bar's fill. */
    protected int progressMaxWidth;
    /** The page offers a range (voice/part) selection over the score. */
    protected boolean hasRangeSelection;
    /** The layout the score view sits in. */
    protected RelativeLayout scoreContainer;

    /** A count-in before the practice starts. */
    protected boolean showCountdown = true;

    /** The part or accompaniment chosen after the piece loaded is ready; pages refresh what shows it. */
    public void onPieceLoaded() {
    }

    /**
     * The page's own controls (tool bar, progress, score), built once attachTo has measured the
     * layout; basicOnly builds only the basic ones. The shared page: the tool bar strip at the top
     * (layoutPracticeViews' bar, its offset, a label and its gap) with the back button and the
     * judging status, under it the score's frame and the board in its container, the download
     * progress; the resources are checked once the page's own controls are built too.
     */
    protected void buildToolBar(boolean basicOnly) {
        Activity activity = getParentRef();
        if (activity == null || rootLayout == null) {
            return;
        }
        LayoutMetrics m = layoutMetrics;
        int barTotal = (int) (m.barHeight + m.barTopOffset + m.labelHeight + m.labelGap);
        m.cursorX = m.leftMargin;
        overlayView = new RelativeLayout(activity);
        overlayView.setId(R.id.h_toolBarView);
        overlayView.setBackgroundColor(Color.parseColor("#FFFDF7"));
        rootLayout.addView(overlayView, new RelativeLayout.LayoutParams(-1, barTotal));
        ImageView backButton = new ImageView(activity);
        setIconWithStates(backButton, backIconConfig);
        addToolButton(backButton, null, new ViewClickForwarder(this));
        LinearLayout status = new LinearLayout(activity);
        status.setId(R.id.ll_h_right_btns);
        status.setGravity(Gravity.CENTER_VERTICAL);
        waitingGif = new ImageView(activity);
        status.addView(waitingGif, new LinearLayout.LayoutParams((int) m.barHeight, (int) m.barHeight));
        statusText = new TextView(activity);
        statusText.setTextColor(Color.WHITE);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) m.textSize);
        statusText.setPadding((int) m.labelGap, 0, (int) m.labelGap, 0);
        status.addView(statusText);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = (int) m.sideMargin;
        overlayView.addView(status, lp);

        double border = m.barHeight / 15.0;
        int scoreWidth = (int) (m.width - 2.0 * m.sideMargin);
        int scoreHeight = (int) (m.height - barTotal - m.labelGap);
        lp = new RelativeLayout.LayoutParams(scoreWidth, scoreHeight);
        lp.leftMargin = (int) m.sideMargin;
        lp.topMargin = barTotal;
        anchorView = new View(activity);
        anchorView.setBackgroundResource(getScoreBoarderColorResId());
        rootLayout.addView(anchorView, lp);
        lp = new RelativeLayout.LayoutParams((int) (scoreWidth - 2.0 * border), (int) (scoreHeight - 2.0 * border));
        lp.leftMargin = (int) (m.sideMargin + border);
        lp.topMargin = (int) (barTotal + border);
        scoreContainer = new RelativeLayout(activity);
        scoreContainer.setBackgroundColor(Color.parseColor("#FFFCF7"));
        rootLayout.addView(scoreContainer, lp);
        ScoreView2.density = m.scaleX;
        scoreView = createBoard(activity, scoreContainer, bookId, pieceId, orientation);
        scoreView.setOpenStarAnimator(false);
        scoreView.setOrientation(orientation);
        scoreView.setIndicatorColorResId(getIndicatorColorResId());
        scoreContainer.addView(scoreView, new RelativeLayout.LayoutParams(-1, -1));
        scoreView.listener = this;
        scoreView.setIndicatorSytle(1);
        scoreView.setMarkColor(Color.argb(153, 0x5b, 0xac, 0xf0));
        scoreView.setRangeColor(Color.argb(51, 0x5b, 0xac, 0xf0));
        updateProgressIcon((int) m.barHeight);
        layoutProgress(m.width / 4.0, m.scaleY * 48.0, m.textSize, m.labelHeight);
        // Pages add their controls after this (super first), so the check waits until they are built
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                checkResourcesOnStart();
            }
        });
    }

    protected void buildToolBarDefault() {
        buildToolBar(getBuildBasicOnly());
    }

    /** The score view a page shows for book and piece; pages return their own board. */
    protected ScoreView createBoard(Activity activity, RelativeLayout layout, int bookId, int pieceId, int orientation) {
        return new PracticeScoreView(activity, layout, bookId, pieceId, orientation);
    }

    /** True builds only the basic tool bar. */
    protected boolean getBuildBasicOnly() {
        return false;
    }

    protected int getIndicatorColorResId() {
        return R.drawable.xs_indicator_bar;
    }

    /**
     * Reads fileName from the cache dir, or from XSRMService on external storage. Returns "midi"
     * only when the text between the first <midi> and the first </midi> is exactly "1". Otherwise,
     * including when the file cannot be read, it returns "nn".
     */
    protected String readMidiSetting(String fileName, boolean useExternal) {
        File cacheDir = new File(CacheCleaner.getCachePath());
        File searchDir = useExternal ?
                new File(Environment.getExternalStorageDirectory() + "/XSRMService") : cacheDir;
        File file = new File(searchDir, fileName);
        Date date = ChartUtils.scratchDate;

        StringBuilder content = new StringBuilder();
        String xmlText;
        BufferedReader reader;
        try {
            FileReader fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);

            while(true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                content.append(line + "\n");
                // Every line read is also echoed to standard output.
                System.out.println(line);
            }

            reader.close();
            xmlText = content.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            xmlText = null;
        }

        StringBuilder sb = new StringBuilder();
        String output = "nn";
        if (xmlText == null) {
            return output;
        }

        sb.append("<");
        sb.append("midi");
        sb.append(">");

        String open = sb.toString();
        sb = new StringBuilder();
        sb.append("</");
        sb.append("midi");
        sb.append(">");
        String close = sb.toString();
        int openIndex = xmlText.indexOf(open);
        if (openIndex != -1) {
            int pos = openIndex + open.length();
            int closeIndex = xmlText.indexOf(close);


            String value = null;
            if (closeIndex != -1) {
                value = xmlText.substring(pos, closeIndex);
            }

            if (value != null && value.equals("1")) {
                output = "midi";
            }
        }

        return output;
    }

    // Hooks the recognised pages (PracticeHost, PracticeScreen, PracticeScreen2, PracticeScreen3)
    // override under one name each, and the state they share.

    /** Holds the phrase/hand selection popup the pages build (PracticeHost, PhrasePromoteAIPage). */
    protected ScaleTransitionHelper popupHolder = new ScaleTransitionHelper(false);

    /** Set once the recognition results are logged (with AppConfig.logEnabled). */
    protected boolean recogEnabled;
    /** Audio chunks heard since the phrase began; onSaveRecordClick saves them with the xml. */
    protected List<AudioChunk> recordedFiles = new ArrayList<>();
    /** The help/mode arrow icon the mode selector turns. */
    protected ImageView helpIcon;
    /** Set while the keyboard strip is folded away; touching the score unfolds it. */
    protected boolean keyboardCollapsed;

    /** A test case chosen from the list (its file stem); the pages replay it. */
    protected void loadTestCase(String caseName) {
    }

    /** Stem of the test-case file names for the phrase now practised. */
    protected String getTestCaseStem() {
        return "";
    }

    protected void onSaveRecordClick(View view) {
    }

    protected void onSegmentChanged(int index) {
    }

    protected void goToPhrase(int index) {
    }

    protected void selectPhrase(int index) {
    }

    protected void highlightNoteKeys(Criteria piece) {
    }

    protected void refreshCurrentNote() {
    }

    protected void setupScoreTouch() {
    }

    protected void onScoreTouched() {
    }

    protected void createKeyboard(int boardWidth, double tipWidth) {
    }

    protected void showModeSelector() {
    }

    protected void toggleModeSelector() {
    }

    protected void loadSounds() {
    }

    /**
     * Recognition state: 1 when a result came in, 3 once recognition was stopped (PracticeScreen2
     * keeps 0/1 on the start button's recog_state_key tag itself). No base page shows it; a
     * doubtful guess that it is only a hook.
     */
    protected void setRecogState(int state) {
    }

    /** Recognition log line; goes to the debug log. */
    protected void logMessage(String message) {
        Log.d("XSRM", message);
    }

    // PlayerListener: the session's reports; pages override what they show.

    @Override
    public void onPcmData(short[] pcm, double timbre) {
    }

    @Override
    public void onPcmOutput(short[] pcm, double timbre) {
    }

    @Override
    public void onAudioFile(Frame item, boolean append) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onRecordStart(long time) {
    }

    @Override
    public void onChannel(int type) {
    }

    @Override
    public void onBufferLoaded(boolean record) {
    }

    @Override
    public void onSeek(long time) {
    }

    @Override
    public void onSeekDone(long time) {
    }

    @Override
    public void onEnd(long time) {
    }

    @Override
    public void onAudioChunk(AudioChunk data, double timbre) {
    }

    @Override
    public void onDuration(long duration) {
    }

    @Override
    public void onNoteOff(boolean isMarker, double timbre, long position) {
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
    }

    @Override
    public void onSlotUpdate(int slot, int value) {
    }

    @Override
    public void onSlotStart(int position, long marker) {
    }

    @Override
    public void onSlotStop(int position, long marker) {
    }

    @Override
    public void onMessage(String text) {
    }

    @Override
    public void onOffset(long offset) {
    }

    @Override
    public void onPracticeResult(XSRMPracticeResult result) {
    }

    @Override
    public void onPracticeDone(XSRMPracticeResult result, List<PhraseItem> phrases, List<Frame> frames) {
    }

    @Override
    public void onError3(String message) {
    }

    // Members the recognised pages share and no base declared:
    /** The colours ScoreViewerPage highlights the task's notes with (the yellow PracticeScreen/PracticeHost use) and warns with. */
    protected static final int HIGHLIGHT_STYLE = Color.rgb(245, 208, 24);
    protected static final int WARNING_STYLE = MarkStyles.wrongMark;
    /** The judging-status icon and text the teaching pages switch in updatePlayState; no page of these lines creates them yet. */
    protected ImageView waitingGif;
    protected TextView statusText;
    protected int statusState;

    /** The play state: 1 judging, 2 waiting, 3 waiting after a stop (the teaching pages show it). */
    protected void updatePlayState(int state) {
        statusState = state;
    }

    /**
     * Draws the practice range from first to last on the score: PracticeScoreView's start/end marks at their
     * places among the score's notes (notes is the caller's list the two come from; the marks use the score's).
     */
    protected void drawRange(Criteria first, Criteria last, List<Criteria> notes) {
        ((PracticeScoreView) scoreView).setRangeByBeats(scoreView.indexOfNote(first), scoreView.indexOfNote(last));
    }

    /** After the progress icon is laid out at the given size; the teaching pages reset the status icon here. */
    protected void updateProgressIcon(int size) {
    }

    /** The page stops being the session's result listener (one a later page set stays), as ScoreHelpScreen does. */
    @Override
    public void onDestroy() {
        XSRMService.removeResultListener(this);
        super.onDestroy();
    }
}
