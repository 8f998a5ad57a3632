package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.d.d_2;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.PlayerListener;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.audio.PlaybackControl;
import com.zennolia.xsrmservice.doodle.DoodleLayout;
import com.zennolia.xsrmservice.doodle.Glyph;
import com.zennolia.xsrmservice.doodle.Listener;
import com.zennolia.xsrmservice.json.BCSetParamCmd;
import com.zennolia.xsrmservice.json.BCDoodleActionCmd;
import com.zennolia.xsrmservice.json.BCPausePlayCmd;
import com.zennolia.xsrmservice.json.BCResetPlayCmd;
import com.zennolia.xsrmservice.json.BCResumePlayCmd;
import com.zennolia.xsrmservice.json.BCStartPlayCmd;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.json.BCScrollScoreCmd;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.NoteLayout;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the score-play pages (a ScorePracticeView, whose tool-bar hooks and round counts the
 * recognised pages share): the score with its accompaniment, play count, tempo and doodle
 * layer, and the unison commands a teacher page sends. ScorePlayView2 (the teaching page), the
 * free-play, 21-Jan, repeat, real, unison and annotate pages override its hooks; the session
 * reports to it as a PlayerListener, the doodle layer as Listener/DoodleListener.
 */
public class ScorePracticeView2 extends ScorePracticeView
        implements PlayerListener, SpeedListener, Listener, DoodleLayout.DoodleListener {
    /** (play) The accompaniment <pieceId>.mp3 is downloaded like the json/svg, then goes to the session at the piece's tempo (nothing loaded it). */
    protected void loadAccompaniment() {
        downloadTask = new ResourceDownloadTask();
        downloadTask.courseId = bookId;
        downloadTask.itemId = pieceId;
        downloadTask.fileType = "mp3";
        downloadTask.count = 1;
        downloadTask.silent = true;
        downloadTask.setListener(new ResourceDownloadTask.DownloadListener() {
            public void setDescription(String d) {
            }

            public void setProgress(int p) {
            }

            public void onError2(String m, String t, String s) {
            }

            public void onComplete(String t, String r, String s) {
                XSRMService.startSession(scoreView.buildExportParams(getLessonFolder() + "/" + pieceId + ".mp3", false, 0));
                player = XSRMService.getRecorder();
            }
        });
        downloadTask.execute();
    }
    // Steps and hooks the score-play pages override or call: the score area the base
    // builds for pages without their own tool bar, the teacher's play commands, tempo limits.
    /** The host layout is the root the tool bars and the score area are added to (nothing set rootLayout). */
    @Override
    public void attachTo(RelativeLayout layout) {
        rootLayout = layout;
        super.attachTo(layout);
    }
    /** Header and footer bars' heights are the layout height over these; 0 (the base) leaves no bar. */
    protected double getHeaderHeightFactor() { return 0; }
    protected double getFooterHeightFactor() { return 0; }
    /** Free play: the piece is only played along, nothing is judged (the free-play pages). */
    protected boolean isFreePlayMode() { return false; }
    /** An exam: a judged run that is scored; the free-play pages answer false. */
    protected boolean isExamMode() { return true; }
    /** Tempo limits at a loaded piece (applyTempoRange): its tempo over getPlaybackSpeedMin up to times getPlaybackSpeedMax. */
    protected double getPlaybackSpeedMin() { return 2.0; }
    protected double getPlaybackSpeedMax() { return 2.0; }
    protected double getMinTempoFactor() { return 1.0 / getPlaybackSpeedMin(); }
    /** Staff size (in bar heights) a page's score rows take; 0 keeps the board's own. */
    protected double getStaffWidth() { return 0; }
    protected double getStaffHeight() { return 0; }
    /** Set once setupScore has shown the score. */
    protected boolean scoreVisible;
    /** The video button: the delegate plays the page's guide video (1 on these pages). */
    protected void onVideoClick(View view) { flashIcon(view); if (resultDelegate != null) resultDelegate.playVideo(1); }
    /** The background-music button: bgm on or off, refreshed on the tool bar. */
    protected void toggleBgMusic() { bgmEnabled = !bgmEnabled; updateButtons(); }
    /** The status views beside the tool bar (a page's own labels) follow the play state. */
    protected void updateStatusViews() { }
    /** A doodle stroke begins on the score (the teaching page's note mode). */
    public void onActionBegin(Glyph item) { }
    /** Play mode (0 scroll, 1 playing, 2 stopped) changed on a teacher page; pages resend what depends on it. */
    protected void onModeChanged(int mode) { }
    /** Layout params of a board in scoreContainer: it fills the container. */
    protected RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
    /** Playback is on: the page's play state (isPlaying). */
    protected boolean isPlaybackActive() { return isPlaying(); }
    /**
     * Puts a new board for bookId/pieceId in scoreContainer at params, in place of the old one (a
     * unison student switching to the teacher's piece), and wires it to the page.
     */
    protected void showPopupAt(Activity activity, RelativeLayout.LayoutParams params) {
        if (scoreContainer == null) {
            return;
        }
        scoreContainer.removeAllViews();
        scoreView = createBoard(activity, scoreContainer, bookId, pieceId, orientation);
        scoreView.setIndicatorColorResId(getIndicatorColorResId());
        scoreContainer.addView(scoreView, params);
        scoreView.listener = this;
        setupDoodleView(scoreView);
    }
    /**
     * The score area of a page with no tool bar of its own: between the header and footer bars
     * (getHeaderHeightFactor/getFooterHeightFactor), hidden until setupScore shows it.
     */
    @Override
    protected void buildToolBar(boolean basicOnly) {
        Activity activity = getParentRef();
        if (activity == null || rootLayout == null) {
            return;
        }
        double header = getHeaderHeightFactor() > 0 ? layoutMetrics.height / getHeaderHeightFactor() : 0;
        double footer = getFooterHeightFactor() > 0 ? layoutMetrics.height / getFooterHeightFactor() : 0;
        scoreContainer = new RelativeLayout(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) layoutMetrics.width,
                (int) (layoutMetrics.height - header - footer));
        lp.topMargin = (int) header;
        rootLayout.addView(scoreContainer, lp);
        scoreContainer.setVisibility(View.INVISIBLE);
        // A rebuilt tool bar (new layout) replaces the board it had; the first build makes one.
        showPopupAt(activity, scoreView != null ? createLayoutParams() : new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The footer bar (a button high without one) for the push button of the teacher pages.
        LayoutMetrics bar = new LayoutMetrics();
        bar.width = layoutMetrics.width;
        bar.height = footer > 0 ? footer : layoutMetrics.scale * 80.0;
        layoutPushButton(bar, layoutMetrics.scale);
        // The 21-Jan tool bar along the bottom (the page's ViewConfig icons; the show* flags hide
        // parts): back, mode, start, again, metronome, speed from the left (cursorX goes on for a
        // page's own icons), the rounds' progress and count on the right.
        layoutMetrics.buttonSize = bar.height * 0.7;
        layoutMetrics.buttonTop = layoutMetrics.height - (bar.height + layoutMetrics.buttonSize) / 2.0;
        layoutMetrics.cursorX = bar.height * 0.3;
        addBarIcon(activity, orDefault(backButtonConfig, R.mipmap.lx_icon_back_nor, R.mipmap.lx_icon_back_sel), true, this::onBackButtonClicked);
        addBarIcon(activity, orDefault(modeButtonConfig, R.mipmap.sdk_icon_ms, R.mipmap.sdk_icon_ms), showModeButton, v -> showModeSelector());
        startButton = addBarIcon(activity, orDefault(playButtonConfig, R.mipmap.sdk_icon_ks, R.mipmap.sdk_icon_zt), showStartButton, this::onPlayClicked);
        againButton = addBarIcon(activity, orDefault(resetButtonConfig, R.mipmap.sdk_icon_cz_nor, R.mipmap.sdk_icon_cz_sel), true, this::onAgainClicked);
        metronomeIcon = clickSoundIcon = addBarIcon(activity, orDefault(metronomeButtonConfig, R.mipmap.sdk_icon_jpq_nor, R.mipmap.sdk_icon_jpq_sel), showMetronomeButton, v -> toggleMetronome());
        addBarIcon(activity, orDefault(speedButtonConfig, R.mipmap.sdk_icon_bs_nor, R.mipmap.sdk_icon_bs_sel), showSpeedButton, v -> toggleTempoPopup());
        int h = (int) (layoutMetrics.buttonSize / 4.0);
        progressMaxWidth = (int) (layoutMetrics.width / 4.0);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(progressMaxWidth, h);
        lp2.leftMargin = (int) (layoutMetrics.width - progressMaxWidth - bar.height * 0.3);
        lp2.topMargin = (int) (layoutMetrics.buttonTop + layoutMetrics.buttonSize * 0.6);
        progressBg = new ImageView(activity);
        progressView = new RoundCornerImageView(activity);
        if (progressStyle != null) {
            progressBg.setBackgroundResource(progressStyle.first);
            progressView.setBackgroundResource(progressStyle.second);
        }
        rootLayout.addView(progressBg, lp2);
        lp2 = new RelativeLayout.LayoutParams(0, h);
        lp2.leftMargin = (int) (layoutMetrics.width - progressMaxWidth - bar.height * 0.3);
        lp2.topMargin = (int) (layoutMetrics.buttonTop + layoutMetrics.buttonSize * 0.6);
        rootLayout.addView(progressView, lp2);
        playCountText = new TextView(activity);
        playCountText.setTextColor(progressStyle != null ? progressStyle.third : 0xff9e9a94);
        lp2 = new RelativeLayout.LayoutParams(progressMaxWidth, (int) (layoutMetrics.buttonSize * 0.5));
        lp2.leftMargin = (int) (layoutMetrics.width - progressMaxWidth - bar.height * 0.3);
        lp2.topMargin = (int) layoutMetrics.buttonTop;
        rootLayout.addView(playCountText, lp2);
        toolbarViews.add(progressBg);
        toolbarViews.add(progressView);
        toolbarViews.add(playCountText);
        // The download progress (the board reports to it), then the resource check, as the base page does.
        layoutProgress(layoutMetrics.width / 4.0, h, layoutMetrics.buttonSize * 0.4, layoutMetrics.buttonSize * 0.6);
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                checkResourcesOnStart();
            }
        });
    }
    /** A page's icon config, or the default icon (normal, pressed) when the page sets none. */
    protected ViewConfig orDefault(ViewConfig config, int normalRes, int pressedRes) {
        if (config != null) {
            return config;
        }
        ViewConfig icon = new ViewConfig();
        icon.rowIndex = normalRes;
        icon.colIndex = pressedRes;
        return icon;
    }
    /** A tool-bar icon with config's states at layoutMetrics.cursorX (then moved on), clicking to click; null when not shown. */
    protected ImageView addBarIcon(Activity activity, ViewConfig config, boolean shown, View.OnClickListener click) {
        if (!shown || config == null) {
            return null;
        }
        ImageView icon = new ImageView(activity);
        setIconWithStatesClamped(icon, config);
        icon.setOnClickListener(click);
        int w = (int) (layoutMetrics.buttonSize * config.scale);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, (int) layoutMetrics.buttonSize);
        lp.leftMargin = (int) layoutMetrics.cursorX;
        lp.topMargin = (int) layoutMetrics.buttonTop;
        rootLayout.addView(icon, lp);
        toolbarViews.add(icon);
        layoutMetrics.cursorX += w + layoutMetrics.buttonSize * 0.4;
        return icon;
    }
    /** The teacher pages' push button in the footer bar (metrics: the bar's size). */
    protected void layoutPushButton(LayoutMetrics metrics, double scale) { }
    /** The lesson is ready: the score is set up and shown. */
    @Override
    public void onLessonReady() {
        super.onLessonReady();
        setupScore();
    }
    /** Shows the score frame and the score once the lesson is ready (the tool bars build them hidden). */
    public void setupScore() {
        if (scoreBorder != null) {
            scoreBorder.setVisibility(View.VISIBLE);
        }
        if (scoreContainer != null) {
            scoreContainer.setVisibility(View.VISIBLE);
        }
        scoreVisible = true;
    }
    /** The tempo range a loaded piece allows (onPieceLoaded): its tempo times getMinTempoFactor to times getPlaybackSpeedMax. */
    protected void applyTempoRange(SoloPiece piece) {
        minTempo = (int) (piece.tempo * getMinTempoFactor());
        maxTempo = (int) (piece.tempo * getPlaybackSpeedMax());
    }
    /** Shows the piece from its start: the board at its first note. */
    protected void showSoloPiece(SoloPiece piece) {
        if (piece == null) {
            return;
        }
        scoreView.resetPlayback();
        scoreView.selectFirstNote();
    }
    /** The teacher's play commands (unison students); the plain page takes none. */
    protected void onStartPlay(BCStartPlayCmd cmd) { }
    protected void onPausePlay(BCPausePlayCmd cmd) { }
    protected void onResumePlay(BCResumePlayCmd cmd) { }
    protected void onResetPlay(BCResetPlayCmd cmd) { }
    /**
     * A teacher's command for this lesson (dispatchCmdFlag): play commands go to their hooks,
     * parameters and scrolls are applied, a note action drawn; then the queue moves on.
     */
    @Override
    protected void dispatchCmd(BroadcastCmd cmd) {
        if (dispatchCmdFlag(cmd)) {
            if (cmd instanceof BCStartPlayCmd) {
                onStartPlay((BCStartPlayCmd) cmd);
            } else if (cmd instanceof BCPausePlayCmd) {
                onPausePlay((BCPausePlayCmd) cmd);
            } else if (cmd instanceof BCResumePlayCmd) {
                onResumePlay((BCResumePlayCmd) cmd);
            } else if (cmd instanceof BCResetPlayCmd) {
                onResetPlay((BCResetPlayCmd) cmd);
            } else if (cmd instanceof BCSetParamCmd) {
                applyParam((BCSetParamCmd) cmd, true);
            } else if (cmd instanceof BCScrollScoreCmd) {
                applyScroll((BCScrollScoreCmd) cmd);
            } else if (cmd instanceof BCDoodleActionCmd) {
                scoreView.onDoodleActionCmd((BCDoodleActionCmd) cmd);
            }
        }
        drainCommandQueue(cmd);
    }
    /** The guide shown with the hand-mode popup; PopupDismissListener2 hides it (turning helpIcon back) when the popup goes. */
    protected com.zennolia.xsrmservice.holy.guide.Guide guideHelper;
    /** The other voices of the piece the voice popup lists (PieceInfoJson.usn: b the book, p the piece of each). */
    protected List<com.zennolia.xsrmservice.json.USN> voices = new ArrayList<>();
    /** Switches to another voice of the piece (VoiceSelectListener): its book and piece become the lesson's and it is loaded again. */
    protected void selectNote(int book, int piece) {
        currentIndex = -1;
        initPractice(book, piece, phraseCount);
        startDownloadCheck();
    }

    protected XSPracticeTask practiceTask;
    protected int imageTag;
    protected boolean pendingStart;
    protected boolean showingDialog;
    /** Seconds to report as total_devi; 0 reports the time since the result started. */
    protected int fixedDevi;
    /** Last beat slot reported by the session (onSlotStart). */
    protected int lastBeat;
    /** The "遍数：n/m" label under the progress bar, and the bar's fill (0 to progressMaxWidth). */
    protected TextView playCountText;
    protected RoundCornerImageView progressView;
    protected ImageView startButton;
    protected ImageView againButton;

    /** Teacher pages set it: local play actions also go out to the students. */
    protected boolean syncEnabled;
    protected boolean voiceSelectionEnabled;
    protected volatile boolean playing;
    /** Set once playback has started, until it is reset; voices cannot change meanwhile. */
    protected volatile boolean started;
    /** Notes changed since the note file was last opened. */
    protected boolean pendingSave;
    protected boolean inProgress;
    /** Playback position (seconds) sent with start/pause/resume commands. */
    protected double lastTime = -1;
    protected int scrollOffset;
    protected BCSetParamCmd pendingParam;
    protected BCScrollScoreCmd pendingScroll;
    /** The session's playback (accompaniment and recording transport). */
    protected PlaybackControl player;
    protected TextView onlineCountView;
    protected int maxOnline;

    /** The accompaniment in use: an index into barInfos, -1 for none. */
    protected int currentIndex = -1;

    // The tool bar the pages build (buildToolBar): its views, hidden together while notes are edited.
    protected List<View> toolbarViews = new ArrayList<>();
    protected ImageView playCountButton;
    protected ImageView progressBg;
    protected TextView titleView;
    /** The frame around the score (the score view sits in scoreContainer). */
    protected View scoreBorder;
    /**
     * The tool-bar icons a page sets (normal/pressed/disabled resources in ViewConfig's slots; the
     * 21-Jan pages called them backIcon/backConfig, startIcon/startConfig, resetButtonIcon/undoConfig,
     * modeIcon/modeConfig, and singWidthFactor/metronomeWidthFactor/bianshuWidthFactor for the
     * bgm/metronome/speed icons); null keeps the default icons.
     */
    protected ViewConfig backButtonConfig;
    protected ViewConfig playButtonConfig;
    protected ViewConfig resetButtonConfig;
    protected ViewConfig modeButtonConfig;
    protected ViewConfig bgmButtonConfig;
    protected ViewConfig metronomeButtonConfig;
    protected ViewConfig speedButtonConfig;
    protected ViewConfig xsydWidthFactor;
    /** Backgrounds: page, completion tip (its card and accent), back panel. */
    protected int rootBgRes;
    protected int tipBgResId = R.drawable.tip_pupop_bg;
    protected int tipAccentResId = R.drawable.r_ff844d_90;
    protected int backBgResId;
    /** Which parts of the tool bar a page shows. */
    protected boolean showTitle = true;
    protected boolean showScoreName = true;
    protected boolean showModeButton = true;
    protected boolean showMetronomeButton = true;
    protected boolean showSpeedButton = true;
    protected boolean showBgmButton = true;
    protected boolean showStartButton = true;
    protected boolean footerHidden;
    /** Background music with the accompaniment. */
    protected boolean bgmEnabled = true;
    /** Page options: start playing once ready, and play the piece over again. */
    protected boolean autoPlayEnabled;
    protected boolean loopEnabled;

    /** Accompaniment rows: the download under way, false while it runs, and the rows' select buttons. */
    protected ResourceDownloadTask downloadTask;
    protected boolean downloadIdle = true;
    protected List<Button> banzouButtons = new ArrayList<>();

    /** Takes the board's drawing messages (the pages set it on their PracticeScoreView). */
    protected WeakMessageHandler drawingHandler;

    /** Note mode (doodles on the score) opens once a piece is loaded. */
    protected boolean noteModeAllowed;
    /** Views of the open play-count dialog. */
    protected List<View> dialogViews = new ArrayList<>();
    /** The pen dialog's width and colour buttons, in the order of the pages' id arrays. */
    protected List<ImageView> penViews = new ArrayList<>();
    protected List<ImageView> colorViews = new ArrayList<>();
    public ScorePracticeView2(Activity activity) {
        super(activity);
        // The session reports to the page from its creation until onDestroy.
        XSRMService.setResultListener(this);
        player = XSRMService.getRecorder();
    }

    /** Stops what the page runs before it is left. */
    protected void stopPractice() {
        stopPlayback();
    }

    protected void stopPlayback() {
        if (player != null && player.isReady()) {
            player.release();
        }
        onStopPlayback();
    }

    /** After playback has stopped. */
    protected void onStopPlayback() {
    }

    /** Follows the session's play state (onStateChanged). */
    protected boolean isPlaying() {
        return playing;
    }

    @Override
    public void onStateChanged(boolean playing) {
        this.playing = playing;
        onPlayStateChanged(playing);
    }

    public void setImageTag(int imageTag) {
        this.imageTag = imageTag;
    }

    public void setTasks(XSPracticeTask practiceTask) {
        int total_count = practiceTask.total_count;
        this.practicedCount = practiceTask.practiced_count;
        this.totalCount = total_count;
        this.practiceTask = practiceTask;
        this.setTotalPlayCount(total_count);
        // The progress bar at the first slot: the counts just set (onSlotStart draws it).
        this.onSlotStart(0, 0L);
    }

    /**
     * Pages that show the count override this to refresh it after calling super.
     */
    protected void setTotalPlayCount(int count) {
        totalCount = count;
    }

    /**
     * The accompaniment file of the selected sound option is "<pieceId><append>.<suffix>"; without
     * an option it is the plain mp3.
     */
    protected String getSoundFileNameAppend() {
        return "";
    }

    protected String getSoundFileSuffix() {
        return "mp3";
    }

    /** True when the selected accompaniment carries a tempo-change track (BZ.t_ch). */
    protected boolean hasNonUniformTempo() {
        return false;
    }


    /** Mode 2 is the explanation mode, shown over the score. */
    protected boolean isOverlayMode(int mode) {
        return mode == 2;
    }

    /** Clip settings a page adds before its accompaniment starts. */
    protected void configureRenderOptions(AudioClip clip) {
    }

    // Hooks for the pages' own views: each refreshes what it shows.

    protected void updateButtons() {
    }

    protected void updateCountLabel() {
    }

    protected void onPlayStateChanged(boolean playing) {
    }

    protected void showStoppedState() {
    }

    protected void showFreeCompleteDialog() {
    }

    protected void showModeSelector() {
    }

    @Override
    public void onDestroy() {
        XSRMService.removeResultListener(this);
        super.onDestroy();
    }

    // Unison commands: a teacher page sends them while unison is active; the plain page sends none.

    protected void sendStartPlay() {
    }

    protected void sendPausePlay() {
    }

    protected void sendResumePlay() {
    }

    protected void sendResetPlay() {
    }

    protected void sendVoiceChange(int delta, int pitch) {
    }

    protected void onSettingChanged(int value) {
    }

    protected void onScrollLeft(View v) {
        flashIcon(v);
    }

    protected void onScrollRight(View v) {
        flashIcon(v);
    }

    /** The board's drawing phases (its drawing handler's reports): the board takes each, as ScorePlayView2 and SelectionPracticeView do. */
    @Override
    public void onCountChanged(int count) {
        if (scoreView.toggleMode(count)) {
            if (count == 2) {
                enterNoteMode();
            }
        } else if (count == 2) {
            updateButtons();
        }
    }

    /**
     * Once a second on the teacher unison pages' timer: the online count is taken as of now
     * (onlineBaseTime, once unison has set it) and the label showing it refreshed, as a first
     * student mark does. (TeacherUnisonPlayer called it onTimerTick; doubtful guess at its body.)
     */
    protected void refreshProgress() {
        if (onlineBaseTime != 0L) {
            onlineBaseTime = System.currentTimeMillis();
            onFirstOnlineTick();
        }
    }

    /** Entered when the board switched into its note (doodle) mode. */
    protected void enterNoteMode() {
    }

    /**
     * One pass to the end of the piece is one round. Reaching the task's count marks all rounds
     * done and shows the completion dialog.
     */
    @Override
    public void onMessage(String text) {
        practicedCount++;
        updateCountLabel();
        if (totalCount > 0 && practicedCount >= totalCount) {
            allRoundsDone = true;
            showFreeCompleteDialog();
        }
    }

    // Doodle layer: a finished stroke (onResult) and an action on the layer (onAction).

    @Override
    public void onResult(Glyph result) {
    }

    @Override
    public void onAction(Glyph action) {
    }

    /** The accompaniment chosen when the user has none saved: the piece's first, -1 without any. */
    protected int getDefaultBgIndex() {
        return barInfos == null || barInfos.isEmpty() ? -1 : 0;
    }

    /** A practice mode chosen in the mode selector (choices 3 and 4): playback stops. */
    protected void switchPracticeMode() {
        stopPlayback();
    }

    /** The accompaniment's file in the lesson folder, named as ResourceDownloadTask saves it. */
    protected String getBanzouPath(BZ bz) {
        String append = bz.a.isEmpty() ? "" : "_" + bz.a;
        return getLessonFolder() + "/" + pieceId + append + "." + d_2.a(bz.s);
    }

    /** Note mode: the tool bar gives way to the note controls. */
    protected void hideOverlays() {
        for (View v : toolbarViews) {
            v.setVisibility(View.GONE);
        }
    }

    /** Back from note mode: the tool bar again. */
    protected void showOverlays() {
        for (View v : toolbarViews) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /** Writes the doodles to the note file at path and tells how it went (OverwriteNoteClickListener). */
    protected void saveDoodleResult(String path) {
    }

    /** Taps on the board select notes (PracticeScoreView.setBoardClickable); pages turn it off. */
    protected boolean isBoardClickable() {
        return true;
    }

    /** The sung accompaniment (the row named "sc"), -1 when the piece has none. */
    protected int getSingBgIndex() {
        if (barInfos != null) {
            for (int i = 0; i < barInfos.size(); i++) {
                if ("sc".equals(barInfos.get(i).a)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Plays the piece's own recording (PracticeView.toggleAudioPlayback). */
    protected void playScoreAudio() {
        toggleAudioPlayback();
    }

    /** A new piece starts unplayed, from its beginning. */
    protected void resetPlayState() {
        started = false;
        lastTime = 0;
    }

    /**
     * A set-param command from the teacher (held back until the count-in ends): every field it
     * carries (not -1; cc from 0, tc above 0, as it is written) is taken over; refresh then redraws
     * the tool bar.
     */
    protected void applyParam(BCSetParamCmd cmd, boolean refresh) {
        if (cmd.bg != -1) {
            currentIndex = cmd.bg;
        }
        if (cmd.mt != -1) {
            clickSoundOn = cmd.mt != 0;
        }
        if (cmd.cc >= 0) {
            chordCount = cmd.cc;
        }
        if (cmd.tc > 0) {
            trackCount = cmd.tc;
        }
        if (cmd.tp != -1) {
            tempoValue = cmd.tp;
        }
        if (cmd.lt != -1) {
            lastTime = cmd.lt;
        }
        if (cmd.hm != -1) {
            handMode = cmd.hm;
        }
        if (refresh) {
            updateButtons();
        }
    }

    /** A scroll command from the teacher: the score scrolls as the teacher's did. */
    protected void applyScroll(BCScrollScoreCmd cmd) {
        scoreView.onScrollScoreCmd(cmd);
    }

    /** The play-count button: pages that count rounds let the user set how many. */
    protected void showPlayCountDialog(View anchor) {
    }

    /** The pages wire their note (doodle) controls to the score view they created. */
    protected void setupDoodleView(ScoreView view) {
    }

    /** The score's resources are ready again (after a reload); pages refresh their score. */
    protected void onReady() {
    }

    /** The page went out of sight. */
    protected void onPageHidden() {
    }

    /**
     * On the left side, finds a playback start time in seconds, passes it to the service and
     * returns (true, time). Otherwise it returns (false, 0.0). When isLeft is false, it also
     * clears the service's play start. (The unison pages called it computeSnap/buildPlayParams.)
     */
    protected Pair<Boolean, Double> computeSnapPosition(boolean isLeft, double startTime) {
        Pair<Boolean, Double> result = Pair.create(false, 0.0);

        if (!isLeft) {
            XSRMService.setPlayStart(false, 0.0);
            return result;
        }
        if (this.scoreView.getSoloPiece() == null) {
            return result;
        }

        List<NoteLayout> noteLayouts = getMainRanges();
        if (noteLayouts == null) {
            return result;
        }

        // At tempo 120 one beat is 0.5 s.
        double beatDuration = 60.0 / tempoValue;

        // A 1 ms nudge, so a start time at a layout's start, or just below it by rounding, lands
        // in that layout.
        double currentTime = startTime + 0.001;
        int startIndex = -1;
        int totalLayouts = noteLayouts.size();

        for (int i = 0; i < totalLayouts; i++) {
            NoteLayout layout = noteLayouts.get(i);
            double layoutStart = layout.startTime;
            double layoutEnd = layout.endTime;
            if (currentTime >= layoutStart && currentTime < layoutEnd) {
                startIndex = i;
                break;
            }
        }

        if (startIndex == -1) {
            return result;
        }

        // Number of row changes to step back. It is 2 normally, and 1 when the rest of the current
        // row is shorter than half a beat.
        int direction = 2;
        NoteLayout startLayout = noteLayouts.get(startIndex);
        double endTime = startLayout.endTime;
        int y = startLayout.row;

        // endTime becomes the end of the last consecutive layout in the starting row.
        for (int i = startIndex; i < totalLayouts; i++) {
            NoteLayout nextLayout = noteLayouts.get(i);
            if (nextLayout.row != y) {
                break;
            }
            endTime = nextLayout.endTime;
        }

        if (endTime - startTime < beatDuration / 2.0) {
            direction = 1;
        }

        // Step back over one or two row changes to find where playback starts
        double finalTime = 0.0;
        for (int i = startIndex; i >= 0; i--) {
            NoteLayout layout = noteLayouts.get(i);
            NoteLayout prevLayout = null;
            if (i - 1 >= 0) {
                prevLayout = noteLayouts.get(i - 1);
            }
            // Reaching index 0 counts as a row change.
            if (prevLayout == null) {
                direction--;
                y = -1;
            } else if (prevLayout.row != y) {
                direction--;
                y = prevLayout.row;
            }
            if (direction == 0) {
                finalTime = layout.startTime;
                break;
            }
        }

        // With too few rows before the start, playback begins in the lead-in (the piece's leadIn
        // seconds). For 4 lead-in beats at 0.5 s each, that is -2.0 s.
        if (direction != 0) {
            finalTime = -this.scoreView.getSoloPiece().leadIn;
        }

        XSRMService.setPlayStart(true, finalTime);
        return Pair.create(true, finalTime);
    }

    /** The page's play state, passed on to the session (XSRMService.setPlayingState). */
    protected void setPlayingState(boolean playing) {
        this.playing = playing;
        XSRMService.setPlayingState(playing);
    }

    /** The pen dialog's buttons (PenClickListener): the page marks the chosen width or colour. */
    protected void selectPenWidth(View v) {
    }

    protected void selectPenColor(View v) {
    }

    /**
     * The play button: pauses while playing, resumes a started piece, else starts it; each step
     * also goes out to the students on a teacher page.
     */
    protected void onPlayClicked(View v) {
        flashIcon(v);
        if (player == null) {
            return;
        }
        if (isPlaying()) {
            player.release();
            sendPausePlay();
        } else if (started) {
            XSRMService.startPlayback();
            sendResumePlay();
        } else {
            started = true;
            XSRMService.startPlayback();
            sendStartPlay();
        }
    }

    /** The again button: back to the start of the piece, stopped. */
    protected void onAgainClicked(View v) {
        flashIcon(v);
        stopPlayback();
        started = false;
        lastTime = 0;
        if (player != null) {
            player.start3();
        }
        sendResetPlay();
    }

    /** The score has loaded the piece: its title, and the accompaniment the page chose (currentIndex). */
    @Override
    public void onPieceLoaded(SoloPiece piece) {
        barInfos = piece.bars;
        noteModeAllowed = true;
        applyTempoRange(piece);
        if (currentIndex >= barInfos.size()) {
            currentIndex = getDefaultBgIndex();
        }
        onPieceLoaded();
    }

    /** The accompaniment in use is ready (after the piece loads, or a row's download): the title names it. */
    @Override
    public void onPieceLoaded() {
        if (titleView != null && currentIndex >= 0 && currentIndex < barInfos.size()) {
            titleView.setText(titleText + " \u2014 " + barInfos.get(currentIndex).n);
        }
        updateButtons();
    }

    /** A tapped range of the score: playback is sent from its start (seconds). */
    @Override
    public boolean onRangeSeek(double start, double end) {
        if (isPlaybackActive()) {
            return false;
        }
        lastTime = start;
        return true;
    }
}
