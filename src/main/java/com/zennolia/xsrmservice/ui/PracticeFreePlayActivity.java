package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.ChangeTempoSelectorPopup;
import com.zennolia.xsrmservice.holy.popupdialog.FreeCompleteAllPopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectModleStuPopup;
import com.zennolia.xsrmservice.v0.listeners.IndexListener;

public class PracticeFreePlayActivity extends ScorePracticeView2 {

    ChangeTempoSelectorPopup tempoPopup3;
    TextView tempoText2;
    /** The background-music button of the 21-Jan tool bar (bgmButtonConfig's states). */
    protected ImageView bgmButton;
    /** The mode choice a finished free run goes back to (3 shown, 4 hidden; applyMode). */
    protected int defaultMode = 4;
    /** Tool-bar parts of the 21-Jan pages (the real and unison pages set them): switches and backgrounds. */
    protected boolean showTimer = true;
    protected boolean showReset = true;
    protected boolean showProgress = true;
    protected boolean showSwitch = true;
    protected boolean showButtons = true;
    protected boolean hideHeader;
    protected boolean useDoodle = true;
    protected boolean wrapLayout = true;
    protected boolean fullScreen = true;
    protected boolean nightMode;
    protected int progressBgResId = R.drawable.xs_progress_21janbg;
    protected int popupBgResId = R.drawable.tip_pupop_bg;
    /** Prompt sounds of the page; the unison student plays none. */
    protected boolean soundEnabled = true;
    /** The tool bar's views the real page lists with its primary views, and its hint icon and tip. */
    protected ImageView singButton;
    protected ImageView voiceButton;
    protected ImageView midiModeButton;
    protected ImageView overlayButton;
    protected ImageView hintIcon;
    protected TextView tipLabel;
    /** Play controls in a panel (panelIcon) instead of the play/stop icons. */
    protected boolean usePanel;
    protected ImageView panelIcon;
    protected ImageView stopIcon;
    /** A new lesson's start state: its accompaniment unmuted, the score locked to the teacher. */
    protected boolean muted;
    protected boolean locked;
    /** The score is being dragged (touch down until up). */
    protected volatile boolean dragging;



    @Override
    protected double getHeaderHeightFactor() {
        return 9.333;
    }

    @Override
    protected double getFooterHeightFactor() {
        return 7.0;
    }

    @Override
    protected boolean isFreePlayMode() {
        return true;
    }

    @Override
    protected double getProgressMarginFactor() {
        return 0.0;
    }

    public PracticeFreePlayActivity(Activity activity) {
        super(activity);
        // The board's drawing reports (createBoard hands it to the board) come to the page.
        drawingHandler = new WeakMessageHandler(this);
        backButtonConfig = new ViewConfig();
        backButtonConfig.rowIndex = R.mipmap.lx_icon_back_nor;
        backButtonConfig.colIndex = R.mipmap.lx_icon_back_sel;

        modeButtonConfig = new ViewConfig();
        modeButtonConfig.rowIndex = R.mipmap.sdk_icon_ms;
        modeButtonConfig.colIndex = R.mipmap.sdk_icon_ms;

        playButtonConfig = new ViewConfig();
        playButtonConfig.rowIndex = R.mipmap.sdk_icon_ks;
        playButtonConfig.colIndex = R.mipmap.sdk_icon_zt;
        playButtonConfig.scale = 300.0/180.0;

        resetButtonConfig = new ViewConfig();
        resetButtonConfig.rowIndex = R.mipmap.sdk_icon_cz_nor;
        resetButtonConfig.colIndex = R.mipmap.sdk_icon_cz_sel;

        bgmButtonConfig = new ViewConfig();
        bgmButtonConfig.rowIndex = R.mipmap.sdk_icon_bgm_nor;
        bgmButtonConfig.colIndex = R.mipmap.sdk_icon_bgm_sel;
        bgmButtonConfig.groupIndex = R.mipmap.sdk_icon_bgm_dis;

        metronomeButtonConfig = new ViewConfig();
        metronomeButtonConfig.rowIndex = R.mipmap.sdk_icon_jpq_nor;
        metronomeButtonConfig.colIndex = R.mipmap.sdk_icon_jpq_sel;

        speedButtonConfig = new ViewConfig();
        speedButtonConfig.rowIndex = R.mipmap.sdk_icon_bs_nor;
        speedButtonConfig.colIndex = R.mipmap.sdk_icon_bs_sel;

        this.popupStyle = new PopupStyle();
        this.popupStyle.width = R.drawable.xs_change_tempo_21janbg;
        this.popupStyle.height = -1;

        this.popupStyle.backgroundRes = R.mipmap.sdk_img_ts_h;

        this.popupStyle.primaryIcons = new ViewConfig();
        this.popupStyle.primaryIcons.rowIndex = R.mipmap.sdk_btn_subtract_nor;
        this.popupStyle.primaryIcons.colIndex = R.mipmap.sdk_btn_subtract_sel;

        this.popupStyle.tempoBgRes = R.drawable.xs_tempo_21janbg;
        this.popupStyle.tempoTextColor = Color.argb(0xff, 0xff, 0x84, 0x4d);

        this.popupStyle.secondaryIcons = new ViewConfig();
        this.popupStyle.secondaryIcons.rowIndex = R.mipmap.sdk_btn_plus_nor;
        this.popupStyle.secondaryIcons.colIndex = R.mipmap.sdk_btn_plus_sel;

        progressStyle = new IntTriple();
        progressStyle.first = R.drawable.xs_progress_21janbg;
        progressStyle.second = R.drawable.xs_progress_21janfg;
        progressStyle.third = Color.argb(0xff, 0x9e, 0x9a, 0x94);

        showTitle = false;
        showScoreName = false;
        showCountdown = false;
        showModeButton = true;
        showMetronomeButton = true;
        showSpeedButton = true;
        showBgmButton = true;
    }


    @Override
    public void setupScore() {
        super.setupScore();
        showSoloPiece(scoreView.getSoloPiece());
        loadAccompaniment();
    }


    @Override
    protected void computeScale() {
        super.computeScale();
        layoutMetrics.scale *= 0.8;
    }

    @Override
    protected int getBackgroundColorResId() {
        return R.drawable.xs_ai_bg;
    }

    @Override
    protected int getIndicatorColorResId() {
        return R.drawable.xs_indicator_bar_21jan;
    }

    @Override
    protected int getScoreBoarderColorResId() {
        return R.drawable.xs_ai_bg;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_21JAN;
    }

    @Override
    protected int getMtvDownloadingTextColor() {
        return Color.BLACK;
    }

    @Override
    protected ScoreView createBoard(Activity activity, RelativeLayout layout, int width, int height, int margin) {
        ScoreView2.fixedScoreLeft = (int) (layoutMetrics.width / 40.0);
        PracticeNoteView.indicatorWidthRatio = 1.0;
        PracticeScoreView scoreBoardView = new PracticeScoreView(activity, layout, width, height, margin);
        scoreBoardView.setBoardClickable(isBoardClickable());
        scoreBoardView.setDrawingHandler(drawingHandler);
        return scoreBoardView;
    }


    @Override
    protected void updateButtons() {
        super.updateButtons();
        updateBgmButton();
    }

    @Override
    protected void toggleTempoPopup() {
        if (this.isPlaying()) {
            showToast("停止播放后方可调整遍数");
        } else {
            ChangeTempoSelectorPopup tempoPopup = this.tempoPopup3;
            Context context;
            if (tempoPopup == null && (context = this.getParentRef()) != null) {
                this.tempoPopup3 = new ChangeTempoSelectorPopup(context);
                int tipImageResId = R.mipmap.sdk_img_ts_h;
                int tempoBgResId = R.drawable.xs_tempo_21janbg;
                int accentColor = Color.parseColor("#FF844D");
                if (this.popupStyle != null) {
                    tipImageResId = this.popupStyle.backgroundRes;
                    accentColor = this.popupStyle.tempoTextColor;
                    tempoBgResId = this.popupStyle.tempoBgRes;
                }

                this.tempoPopup3.setTipImage(tipImageResId);
                this.tempoPopup3.setTempoBackground(context.getDrawable(tempoBgResId), accentColor);
                ChangeTempoSelectorPopup popup = this.tempoPopup3;
                popup.setDecreaseListeners(new PlaybackClickListener(this), new HostLongPressListener(this), new TouchReleaseListener(this));
                popup.setIncreaseListeners(new ResetClickListener(this), new LongPressListener(this), new ActionUpTouchListener(this));
                this.tempoText2 = this.tempoPopup3.getTempoText();
                this.tempoPopup3.setBackgroundColor(0);
                this.tempoText2.setText(String.valueOf(this.tempoValue));
                this.tempoPopup3.setPopupGravity(81);
                this.tempoText = this.tempoText2;
                this.increaseButton = this.tempoPopup3.getIncreaseButton();
                this.decreaseButton = this.tempoPopup3.getDecreaseButton();
                this.setIconWithStatesClamped(this.increaseButton, this.popupStyle.secondaryIcons);
                this.setIconWithStatesClamped(this.decreaseButton, this.popupStyle.primaryIcons);
                this.tempoPopup3.tempoCallback = new TempoSelectorCallback(this);
                this.tempoPopup3.setOnDismissListener(new PopupDismissListener(this));
            }
            tempoPopup = this.tempoPopup3;
            if (tempoPopup != null) {
                tempoPopup.showPopupWindow(this.anchorView);
            }

        }
    }


    @Override
    protected double getMinTempoFactor() {
        return 0.5;
    }

    @Override
    protected void onVideoClick(View view) {
        if (XSRMService.isRecording()) {
            this.showToast("请先停止播放");
        } else {
            this.resultDelegate.playVideo(3);
        }

    }

    @Override
    protected String getPlayModeName() {
        return "ScorePlaySvg21Jan";
    }

    @Override
    protected void showModeSelector() {
        IndexListener indexListener = new IndexListener() {
            @Override
            public void onIndex(int index) {
                if (3 == index || 4 == index) {
                    PracticeFreePlayActivity.this.applyMode(index);
                } else if (6 == index) {
                    XSRMPracticeResultDelegate delegate = PracticeFreePlayActivity.this.resultDelegate;
                    if (delegate != null) {
                        delegate.showPopup(10);
                    }
                }

            }
        };
        SelectModleStuPopup popup = new SelectModleStuPopup(this.getContext());
        popup.setVisibleState(visibleState);
        if (imageTag == 1) {
            popup.setBottomVisible(true);
        } else {
            popup.setBottomVisible(false);
        }

        popup.setPopupGravity(17);
        popup.setListener(indexListener);
        popup.show();
    }

    @Override
    protected void onPlayStateChanged(boolean playing) {
        this.updatePlayButton(playing);
    }

    @Override
    protected void confirmExit() {
        if (player.isPlaying()) {
            this.stopPlayback();
        }

        StringBuilder message = new StringBuilder();
        message.append("是否确认退出练习？");
        this.updateCompletionState(-1, false);
        message.append("");
        this.showQueryDialog(message.toString(), true, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissQueryDialog();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissQueryDialog();
                PracticeFreePlayActivity.this.exitPractice();
            }
        });
    }

    @Override
    protected void showFreeCompleteDialog() {
        this.practiceFinished = false;
        final Context context = this.getParentRef();
        if (context == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        message.append("自由练习已完成");
        this.updateCompletionState(-1, false);
        String extra = "";
        message.append(extra);

        FreeCompleteAllPopup popup = new FreeCompleteAllPopup(context, message.toString(), context.getDrawable(this.tipBgResId), context.getDrawable(this.tipAccentResId), new FreeCompleteAllPopup.OnCompleteListener() {
            @Override
            public void onComplete(int amend) {
                if (!practiceFinished) {
                    PracticeFreePlayActivity.this.practicedCount = 0;
                    updateCountLabel();
                    applyMode(defaultMode);
                    practiceFinished = true;

                }
            }
        });
        popup.setOnDismissListener(new BasePopupWindow.DismissListener() {
            @Override
            public void onDismiss() {
                if (!practiceFinished) {
                    PracticeFreePlayActivity.this.practicedCount = 0;
                    updateCountLabel();
                    applyMode(defaultMode);
                    practiceFinished = true;
                }
            }
        });
        popup.setPopupGravity(17);
        popup.setCancelable(false);
        popup.show();
    }

    @Override
    protected void toggleBgMusic() {
        if (XSRMService.isRecording()) {
            showToast("停止播放后方可改变背景音乐设置");
        } else {
            bgmEnabled = !bgmEnabled;
            this.updateBgmButton();
        }
    }

    @Override
    protected boolean isExamMode() {
        return false;
    }

    /** The start button shows its playing state (playButtonConfig's second image) while playing. */
    protected void updatePlayButton(boolean playing) {
        if (startButton == null) {
            return;
        }
        if (playing) {
            setViewOn(startButton);
        } else {
            setViewOff(startButton);
        }
    }

    /** The background-music button shows bgmEnabled. */
    protected void updateBgmButton() {
        if (bgmButton == null) {
            return;
        }
        if (bgmEnabled) {
            setViewOn(bgmButton);
        } else {
            setViewOff(bgmButton);
        }
    }

    /** A mode choice (3 shown, 4 hidden) of the mode selector: the page takes it and switches. */
    protected void applyMode(int choice) {
        visibleState = choice == 3;
        switchPracticeMode();
    }

    /** The page's tool bar, then the buttons a page lays out over it (layoutButtons). */
    @Override
    protected void buildToolBar(boolean basicOnly) {
        super.buildToolBar(basicOnly);
        bgmButton = addBarIcon(getParentRef(), bgmButtonConfig, showBgmButton, v -> toggleBgMusic());
        updateBgmButton();
        layoutButtons(layoutMetrics, 0);
    }

    /** Buttons a page lays out over the tool bar (the real page's save/share buttons). */
    protected void layoutButtons(LayoutMetrics metrics, double time) {
    }

    /** Data loaded: the page collects the notes it practises (collectPieces). */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        collectPieces();
    }

    /** The board has laid its notes out (its second drawing phase; at onDataLoaded it has no ranges yet): the page collects them. */
    @Override
    public void onCountChanged(int count) {
        super.onCountChanged(count);
        if (count == 2) {
            collectPieces();
        }
    }

    /** The notes a recognised page practises, taken from the loaded score; free play takes none. */
    public void collectPieces() {
    }

    /** Each position tick: the page follows the playback position (seconds). */
    @Override
    public void onPositionTick(long position) {
        if (player != null) {
            updateProgress(position);
        }
    }

    protected void updateProgress(double position) {
    }

    /** The recognised practice of a page (the real page): started, stopped, a new note current, finished. */
    protected void startPractice() {
    }

    protected void stopPractice(boolean force) {
        stopPractice();
    }

    protected void onPracticeStart() {
    }

    protected void showFinishDialog() {
        showFreeCompleteDialog();
    }

    /** Back to the start of the page's practice. */
    protected void resetPractice() {
        resetPlayState();
    }

    /** Session end (the page with its score is left): pages keep what must outlive it. */
    protected void onSessionEnd() {
    }

    @Override
    public void onDestroy() {
        if (scoreView != null) {
            onSessionEnd();
        }
        super.onDestroy();
    }

    /** The score moved (its visible span from startXs to endXs); pages keep what goes with it. */
    protected void onScoreChanged(int startXs, int endXs) {
    }

    @Override
    public void onScoreScrollChanged(View view, int l, int t, int oldl, int oldt) {
        super.onScoreScrollChanged(view, l, t, oldl, oldt);
        if (l != oldl) {
            onScoreChanged(oldl, l);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        dragging = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return super.onTouch(v, event);
    }

    /** The page opens book/piece (XSRMService builds the unison page with it): the lesson it shows. */
    public void rememberDoodlePosition(int book, int piece) {
        initPractice(book, piece, 1);
    }

    /** Before a new lesson starts (a unison student following the teacher): playback stops, from the start. */
    protected void prepareStart(int book, int piece) {
        stopPlayback();
        resetPlayState();
    }

    /** Starts playing book/piece: the lesson opens and its board is shown anew. */
    protected void startPlayback(int book, int piece) {
        prepareStart(book, piece);
        initPractice(book, piece, 1);
        Activity activity = getParentRef();
        if (activity != null) {
            showPopupAt(activity, createLayoutParams());
        }
    }

    /** The playback position the teacher's command gives (seconds): the page and its score go there. */
    protected void settlePositions(double time) {
        lastTime = time;
        if (time >= 0) {
            scoreView.seekByTime(time, 0L);
        }
    }

    /** A round ended on a student page: the tip that the next start comes from the teacher. */
    protected void showStartMessage() {
        showTipPopup("\u672c\u904d\u5df2\u5b8c\u6210\uff0c\u8bf7\u7b49\u5f85\u8001\u5e08\u5f00\u59cb", 2500);
    }

    /** Restarts playback on the UI thread (a sync-play came while stopped). */
    protected void restartOnUiThread() {
        onPlayClicked(startButton);
    }

    /** Text and audio events of the session (markers in the played clip); pages that follow them override. */
    protected void onTextEvent(String text, double value) {
    }

    protected void onAudioEvent(String ev, int offsetSamples) {
    }

    /** The page takes MIDI keyboard input. */
    protected boolean isMidiSupported() {
        return false;
    }
}
