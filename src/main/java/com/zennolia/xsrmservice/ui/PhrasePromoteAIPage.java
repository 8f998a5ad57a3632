/*
 * Runs phrase-by-phrase practice with live recognition. The phrase selector, the Next/Again bar
 * and the completion popups all move `phraseIndex` and `savedPhraseIndex`, pick a voice cue into
 * `currentSoundId`, and call `showPhrase`, which plays that cue and relabels the next button. The
 * start button (`stopRecognizeOnClick`) starts or stops recognition. A result reaches
 * `handlePracticeResult`, which shows the analysis popup and, 2000 ms later, switches the page
 * from the start button to the again/next bar through `onPartChanged(1)`. `loadSounds` must fill
 * `soundIds` and `phraseSoundIds` before any cue plays. `initReportViews` must build `bottomBar`
 * and `nextButton` before `onPartChanged` or `showPhrase` run.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.guide.GuideBuilder;
import com.zennolia.xsrmservice.holy.guide.GuideController;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteOnePopup;
import com.zennolia.xsrmservice.holy.popupdialog.ResultAnalysisPopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectHandModeTipPopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectPhrasePopup;
import com.zennolia.xsrmservice.holy.popupdialog.TwoCompleteAllPopup;
import com.zennolia.xsrmservice.model.Measure;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;
import base.android.widget.util.MarginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * `showModeSelector` passes this page as the listener to `SelectPhrasePopup`. The page also
 * overrides many `PracticeScreen2` hooks to drive one phrase of `trackList` at a time.
 */
public class PhrasePromoteAIPage extends PracticeScreen2 implements SelectPhrasePopup.OnPhraseSelectListener {
    /**
     * After the bar: the phrase title in its middle (guideTarget: the phrase's name and the
     * selector's arrow helpIcon; a tap toggles the selector) and, under the bar, the hint shown with the
     * selector until the first start (unsupportedHint, the repeat/jump note hintLabel).
     */
    @Override
    protected void buildToolBar(boolean basicOnly) {
        // The base bar is built first, so `overlayView` can hold the extra title row added below.
        super.buildToolBar(basicOnly);
        Activity activity = getParentRef();
        // Without an activity or overlay, none of `phraseNameView`, `helpIcon`, `guideTarget` or
        // `unsupportedHint` is assigned here, and they keep whatever value they had.
        if (activity == null || overlayView == null) {
            return;
        }
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER);
        phraseNameView = new TextView(activity);
        phraseNameView.setTextColor(Color.BLACK);
        phraseNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) layoutMetrics.textSize);
        bar.addView(phraseNameView);
        helpIcon = new android.widget.ImageView(activity);
        // A `downIconRes` of 0 means no page set its own icon, so the default down arrow is used.
        helpIcon.setImageResource(downIconRes != 0 ? downIconRes : R.mipmap.lx_icon_down_x);
        // The arrow is a square whose side is `labelHeight`, so it lines up with the label row.
        bar.addView(helpIcon, new LinearLayout.LayoutParams((int) layoutMetrics.labelHeight, (int) layoutMetrics.labelHeight));
        // A width of -2 is `WRAP_CONTENT`, so the row is only as wide as the name plus the icon,
        // and it is centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, (int) layoutMetrics.barHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = (int) layoutMetrics.barTopOffset;
        overlayView.addView(bar, params);
        // Tapping anywhere on the title row, not only on the arrow, opens or closes the selector
        // through `toggleModeSelector`.
        bar.setOnClickListener(v -> toggleModeSelector());
        guideTarget = bar;
        hintLabel = new TextView(activity);
        hintLabel.setText("＊ 暂不支持反复、跳跃记号");
        hintLabel.setTextColor(Color.parseColor("#6A6A6A"));
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        params = new RelativeLayout.LayoutParams(-2, -2);
        // The hint is anchored below `overlayView` by id, so it sits under the tool bar rather
        // than inside it.
        params.addRule(RelativeLayout.BELOW, overlayView.getId());
        // These margins are raw pixels, not dp, so the hint's offset changes with screen density.
        params.setMargins(50, 10, 0, 0);
        rootLayout.addView(hintLabel, params);
        // `INVISIBLE` keeps the hint's space in the layout. `showModeSelector` shows it, and the
        // first start in `stopRecognizeOnClick` sets it to `GONE`.
        hintLabel.setVisibility(View.INVISIBLE);
        unsupportedHint = hintLabel;
    }

    /**
     * The `SoundPool` sample id that `showPhrase` plays. Phrase changes set it before calling
     * `showPhrase`.
     */
    int currentSoundId;
    /**
     * The name passed to the last `showPhrase` call. The again and resume paths show it again with
     * the current `currentSoundId`.
     */
    String currentPhrase;
    /**
     * Position i holds the cue for phrase index i, so the load order in `loadSounds` defines this
     * mapping.
     */
    List<Integer> phraseSoundIds = new ArrayList<>();
    LinearLayout bottomBar;
    Button againButton;
    Button nextButton;
    TextView skipButton; //跳过按钮
    private boolean isLastPhrase = false; //是否是最后一句
    /**
     * Cleared on the first start of recognition, which is the moment the unsupported-notation hint
     * is removed for good.
     */
    private boolean isFirstRun = true;
    /**
     * Rebuilt on every `toggleModeSelector` call after the previous one is dismissed, and
     * dismissed again when the selector popup closes.
     */
    GuideController guideController;
    /**
     * Created once, on the first result, then reused for every later result on this page.
     */
    ResultAnalysisPopup resultPopup2;

    // 弹窗背景和图标资源
    protected int tipIconRes = R.drawable.r_ff844d_r90_90;
    protected int againBgRes = R.drawable.r_6086ff_r90;
    protected int nextBgRes = R.drawable.r_ff844d_90;
    protected int popupBgRes = R.drawable.tip_pupop_bg;
    // The teacher pages' accent colour and phrase-change/down icons (set by them; nothing in this line reads them)
    protected String accentColor;
    protected int changePhraseBgRes;
    protected int changePhraseIconRes;
    protected int downIconRes;

    /**
     * Tap detection on the score's scroll view. A gesture stays a tap candidate until a move
     * strays more than 3 px vertically.
     */
    boolean isTapCandidate = true;
    float touchDownX = 0;
    float touchDownY = 0;
    /**
     * The phrase that `onSelectPractice` restores on resume or after a wait timeout. Each path
     * that changes the phrase updates it along with `phraseIndex`.
     */
    int savedPhraseIndex = 0;
    /**
     * Stays 0 until the first wait timeout, then stays 1, so only the first timeout plays
     * `wite_time_1` and every later one plays `wite_time_2`.
     */
    int waitTimeoutCount = 0; // 等待开始弹窗
    // The state onPartChanged last showed: 0 practising (start button), 1 a result shown (again/next bar)
    int resultState;
    // The view the guide highlights and the hint shown while the phrase selector is up (the page's tool bar builds them)
    protected View guideTarget;
    protected View unsupportedHint;
    /**
     * The flags set here are read by `PracticeScreen2`. `singEnabled` is also one of the two
     * conditions for the first flag passed in `loadSound`.
     */
    public PhrasePromoteAIPage(Activity parent) {
        super(parent);
        this.singEnabled = true;
        this.bianshuEnabled = true;
        this.practiceFinished = true;
        this.autoStart = true;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.PHRASE_PROMOTE_AI;
    }

    @Override
    protected String getPlayModeName() {
        return "PhrasePromoteAI";
    }

    @Override
    public XSServiceEnums.PracticeMode getRecogMode() {
        return XSServiceEnums.PracticeMode.PHRASE_PROMOTE_AI;
    }

    @Override
    protected boolean isSpecialTempoEnabled() {
        return false;
    }

    @Override
    protected void onPartChanged(int resultState) {
        this.resultState = resultState;

        if (resultState == 0) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setText("开始弹奏");
            // Tag 0 marks the button as being in the "start" state. `stopRecognizeOnClick`
            // switches the tag to 1 along with the text and background when recognition begins.
            startButton.setTag(R.id.recog_state_key, new Integer(0));
            startButton.setBackgroundResource(startButtonBackground);
            bottomBar.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initReportViews(LayoutMetrics m, double siblingWidth) {
        Context context = this.getParentRef();
        Activity activity = this.getParentRef();

        // Both references come from `getParentRef`. If it returns null, neither the skip button
        // nor the again/next bar is created, and later calls that use them would find null.
        if (context != null && activity != null) {

            // skip button
            skipButton = new TextView(context);
            skipButton.setText("跳过");
            skipButton.setTextColor(Color.WHITE);
            // The text size is in pixels, and the padding and margins below are pixels too, so the
            // button's size is fixed per screen density.
            skipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
            skipButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.r_ff844d_90));
            skipButton.setPadding(30, 20, 30, 20);
            RelativeLayout.LayoutParams lpRemindScore = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            lpRemindScore.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(skipButton, lpRemindScore);
            // 40 px from the left and 40 px from the bottom, below the score.
            MarginUtils.setMargins(skipButton, 40, 0, 0, 40);
            // The skip button starts hidden, and nothing in this class sets it visible.
            skipButton.setVisibility(View.GONE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping hands control to the base class's move to the next part.
                    advanceToNextPart();
                }
            });

            // again next bar
            bottomBar = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.bottom_again_next, null);
            RelativeLayout.LayoutParams lpBar = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            lpBar.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(bottomBar, lpBar);
            MarginUtils.setMargins(bottomBar, 40, 0, 0, 40);

            againButton = bottomBar.findViewById(R.id.again);
            nextButton = bottomBar.findViewById(R.id.next);
            againButton.setBackground(context.getDrawable(againBgRes));
            nextButton.setBackground(context.getDrawable(nextBgRes));

            againButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Again" re-selects the same phrase and returns the page to the start-button
                    // state after replaying its cue.
                    selectPartAndStart(phraseIndex);
                    onPlayStateChanged(true);
                    // If the last cue was the intro, phrase 0's numbered cue replaces it, so
                    // repeating the first phrase does not replay the intro. For example, after
                    // `showModeSelector` set `two_come_in`, the repeat plays
                    // `phraseSoundIds.get(0)` instead.
                    if (currentSoundId == soundIds.get("two_come_in")) {
                        currentSoundId = phraseSoundIds.get(0);
                    }
                    showPhrase(currentPhrase, 1);
                    onPartChanged(0);
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // `showPhrase` has already relabelled this button as exit on the last phrase,
                    // so here the button opens the exit confirmation instead of advancing.
                    if (isLastPhrase) {
                        if (activity != null) {
                            confirmExit();
                        }
                    } else {
                        // next
                        PhrasePromoteAIPage.this.phraseIndex += 1;
                        savedPhraseIndex = PhrasePromoteAIPage.this.phraseIndex;
                        selectPartAndStart(PhrasePromoteAIPage.this.phraseIndex);
                        onPlayStateChanged(true);
                        currentPhrase = trackList.get(phraseIndex).name;
                        // The whole-piece entry has no numbered cue and uses next_all_yj. Every
                        // other phrase uses phraseSoundIds at its own index.
                        if (currentPhrase.equals("整曲")) {
                            currentSoundId = soundIds.get("next_all_yj");
                        } else {
                            currentSoundId = phraseSoundIds.get(phraseIndex);
                        }
                        showPhrase(currentPhrase, 1);
                        // The title row is updated here, because `showPhrase` only stores the name
                        // and shows the popup.
                        phraseNameView.setText(currentPhrase);
                        onPartChanged(0);
                    }
                }
            });

            // The bar stays hidden until a result arrives and `onPartChanged(1)` shows it.
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void toggleModeSelector() {
        if (helpIcon != null) {
            AnimationUtil.rotate(helpIcon, 1000, 0, 180);
        }
        if (guideController != null) {
            guideController.dismiss();
        }
        GuideBuilder builder = new GuideBuilder();
        // The guide dims the screen with alpha 150 and cuts a highlight with corner radius 90 and
        // no padding around the title row set in `buildToolBar`.
        builder.setTargetView(guideTarget)
                .setAlpha(150)
                .setHighlightCorner(90)
                .setHighlightPadding(0);
        guideController = builder.build();
        guideController.show(getParentRef());

        // With loopEnabled, which showModeSelector sets, the guide also toggles the selector
        // popup that showModeSelector stored in popupHolder.
        if (loopEnabled) {
            // When `d()` returns true the popup's `a()` is called, otherwise it is opened against
            // `overlayView` with `b`.
            if (popupHolder.popup.d()) {
                popupHolder.popup.a();
            } else {
                popupHolder.popup.b(overlayView);
            }
        }
    }

    @Override
    protected void onPracticeStart2() {
        scoreView.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 垂直移动超过阈值时不再视为点击
                        isTapCandidate = !isMovedVertically(new PointF(touchDownX, touchDownY), event);
                        break;

                    case MotionEvent.ACTION_UP:
                        // The down point is cleared only on `ACTION_UP`. A cancelled gesture keeps
                        // the last down point and candidate flag until the next down event
                        // overwrites them.
                        touchDownX = 0;
                        touchDownY = 0;
                        if (isTapCandidate) {
                            resetPractice();
                        }
                        // Reset after every up event, so one rejected drag does not block the next
                        // tap.
                        isTapCandidate = true;
                        break;
                }
                // The event is still passed to the view's own handler, so the scroll view keeps
                // scrolling and flinging.
                return v.onTouchEvent(event);
            }
        });
    }

    /**
     * 判断是否竖向移动超过最小距离
     * @return true 表示竖向移动超过阈值
     */
    private boolean isMovedVertically(PointF downPoint, MotionEvent event) {
        // Only vertical distance counts, and horizontal movement is ignored. For example, a down
        // at y=100 and a move to y=104 gives dy 4, which is more than 3, so the gesture stops
        // being a tap.
        float dy = Math.abs(event.getY() - downPoint.y);
        return dy > 3;
    }

    @Override
    protected void onSegmentChanged(int perfectCount) {
    }

    @Override
    protected void onFinishPractice() {
        // The finish video is played only when a result delegate was attached.
        if (resultDelegate != null) {
            resultDelegate.playVideo(1);
        }
    }

    @Override
    protected void resetPractice() {
        super.resetPractice();
    }

    /**
     * Recognition can start only when both data and result resources have loaded.
     * `stopRecognizeOnClick` shows a toast and returns otherwise.
     */
    protected boolean isReady() {
        return dataReady && resultReady;
    }

    @Override
    protected void showStopRecognitionDialog() {
        super.showStopRecognitionDialog();

        // The counter is read before it is set, so the first timeout hears `wite_time_1`. From
        // then on the counter is 1 and every timeout hears `wite_time_2`.
        if (waitTimeoutCount == 0) {
            soundPool.play(soundIds.get("wite_time_1"), 1, 1, 0, 0, 1);
        } else {
            soundPool.play(soundIds.get("wite_time_2"), 1, 1, 0, 0, 1);
        }
        waitTimeoutCount = 1;

        Context context = this.getParentRef();
        // Without a context the timeout clip still plays, but no popup appears and the saved
        // phrase is not reloaded.
        if (context == null) return;
        SelectHandModeTipPopup selectHandModeTipPopup = new SelectHandModeTipPopup(
                context, "等待超时请重新开始练习", context.getResources().getDrawable(tipIconRes)
        );
        selectHandModeTipPopup.f(Gravity.CENTER)
                .a(false)
                .c(0)
                .w();

        selectHandModeTipPopup.b(new BasePopupWindow.e() {
            @Override
            public void onDismiss() {
                // Closing the timeout popup runs the same reload as a resume, going back to
                // `savedPhraseIndex` with the start button showing.
                PhrasePromoteAIPage.this.onSelectPractice(null);
            }
        });
    }

    @Override
    protected void confirmExit() {
        // Playback is stopped before the dialog opens, so audio does not continue behind it.
        if (player.isPlaying()) {
            stopPlayback();
        }
        updateCompletionState(-1, false);
        // Cancel only closes the dialog, leaving the practice where it was. Confirm closes it and
        // then calls `exitPractice`.
        showQueryDialog("是否确认退出练习？", true, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQueryDialog();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQueryDialog();
                exitPractice();
            }
        });
    }

    @Override
    protected void showPracticeFinishedDialog() {
        Activity activity = this.getParentRef();
        Context context = this.getParentRef();
        if (context == null || activity == null) return;

        // The all-done clip plays first, then the completion state is updated and the popup is
        // shown centred.
        soundPool.play(soundIds.get("two_complete_all"), 1, 1, 0, 0, 1);
        updateCompletionState(-1, false);
        TwoCompleteAllPopup twoCompleteAllPopup = new TwoCompleteAllPopup(
                activity, "分句提升已全部完成", "确认", new TwoCompleteAllPopup.OnUpListener() {
            @Override
            public void onUp(int direction) {
            }
        });
        twoCompleteAllPopup.setContentBackground(context.getDrawable(popupBgRes));
        twoCompleteAllPopup.setToUpBackground(context.getDrawable(nextBgRes));
        twoCompleteAllPopup.a(false);
        twoCompleteAllPopup.f(Gravity.CENTER).w();
    }

    @Override
    protected void onNoNextPart() {
        // On the last index the all-done dialog replaces the per-phrase completion popup.
        // Otherwise the popup offers again (choice 0) or next (any other choice).
        if (phraseIndex == trackList.size() - 1) {
            showPracticeFinishedDialog();
        } else {
            Activity activity = this.getParentRef();
            // The popup text names the phrase recorded in `currentResult.phrase_index`, which can
            // differ from `phraseIndex` if the phrase changed after the result started.
            String text = trackList.get(currentResult.phrase_index).name + "已完成";
            soundPool.play(soundIds.get("two_complete_one"), 1, 1, 0, 0, 1);
            CompleteOnePopup completeOnePopup = new CompleteOnePopup(activity, text, new CompleteOnePopup.CompleteOneListener() {
                @Override
                public void onChoice(int index) {
                    if (index == 0) { // again
                        selectPartAndStart(phraseIndex);
                        showPhrase(currentPhrase, 1);
                    } else { // next
                        // This is the same advance as the next button, except it does not call
                        // `onPartChanged(0)`, so the bar and start button stay as they were.
                        PhrasePromoteAIPage.this.phraseIndex += 1;
                        savedPhraseIndex = PhrasePromoteAIPage.this.phraseIndex;
                        selectPartAndStart(PhrasePromoteAIPage.this.phraseIndex);
                        onPlayStateChanged(true);
                        currentPhrase = trackList.get(phraseIndex).name;
                        if (currentPhrase.equals("整曲")) {
                            currentSoundId = soundIds.get("next_all_yj");
                        } else {
                            currentSoundId = phraseSoundIds.get(phraseIndex);
                        }
                        showPhrase(currentPhrase, 1);
                        phraseNameView.setText(currentPhrase);
                    }
                }
            });
            completeOnePopup.f(Gravity.CENTER);
            completeOnePopup.w();
            // The result is submitted as soon as the popup is shown, before the user chooses again
            // or next.
            submitResult();
        }
    }

    @Override
    protected void loadSound() {
        // The recogniser's model (startWithOptions' first flag) is used only when singEnabled and
        // AppConfig.logEnabled are both set. The session starts with no clip.
        XSRMService.startWithOptions(singEnabled && AppConfig.logEnabled, false);
        XSRMService.startSession((AudioClip) null);
    }

    @Override
    protected double getPhraseSelectorWidth() {
        return 4.0;
    }

    @Override
    protected void showModeSelector() {
        // The unsupported-notation hint appears with the selector and stays until the first start
        // of recognition.
        unsupportedHint.setVisibility(View.VISIBLE);
        // This page is the selector's listener, so a pick comes back through `selectPhrase`.
        SelectPhrasePopup selectPartPopup = new SelectPhrasePopup(this.getParentRef(), trackList, this);
        selectPartPopup.f(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        selectPartPopup.c(0);
        // Stored so toggleModeSelector can reach this popup later.
        popupHolder.popup = selectPartPopup;
        selectPartPopup.b(new BasePopupWindow.e() {
            @Override
            public void onDismiss() {
                // The arrow is rotated back only when a guide exists, which means the selector was
                // opened through `toggleModeSelector`.
                if (guideController != null) {
                    if (helpIcon != null) {
                        AnimationUtil.rotate(helpIcon, 1000, 180, 0);
                    }
                    guideController.dismiss();
                }
            }
        });

        // Setting `loopEnabled` here is what lets later `toggleModeSelector` calls open or close
        // this stored popup.
        loopEnabled = true;
        if (trackList.size() > 0) {
            String firstName = trackList.get(0).name;
            // Picks the opening cue. A lone whole-piece entry gets the intro, a whole-piece entry
            // followed by others gets next_all_yj, and any other first entry gets the intro. If
            // the chosen clip is not in soundIds, currentSoundId keeps its previous value.
            if (firstName.contains("整曲")) {
                if (trackList.size() == 1) {
                    if (soundIds.get("two_come_in") != null) {
                        currentSoundId = soundIds.get("two_come_in");
                    }
                } else {
                    if (soundIds.get("next_all_yj") != null) {
                        currentSoundId = soundIds.get("next_all_yj");
                    }
                }
            } else {
                if (soundIds.get("two_come_in") != null) {
                    currentSoundId = soundIds.get("two_come_in");
                }
            }
            // After 500 ms the first entry's name is shown and the chosen cue plays. `phraseIndex`
            // is not changed here, so the last-phrase label still follows whatever index is
            // current.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPhrase(firstName, 1);
                }
            }, 500);
        }
    }

    @Override
    protected void onSelectPractice(View view) {
        // The base class runs first, then the saved phrase is selected again. `phraseIndex` is set
        // only after `selectPartAndStart` has used `savedPhraseIndex`.
        super.onSelectPractice(view);
        selectPartAndStart(savedPhraseIndex);
        this.phraseIndex = savedPhraseIndex;
        // The current cue replays with the stored name, then the page returns to the start-button
        // state.
        showPhrase(currentPhrase, 1);
        showStartRecognize();
        onPlayStateChanged(true);
        onPartChanged(0);
    }

    @Override
    protected void stopRecognizeOnClick(View view) {
        // A start or stop tapped before resources are ready only shows a toast.
        if (false == isReady()) {
            showToast("资源加载中请耐心等待");
            return;
        }

        XSRMService.dumpDebugInfo();

        // If recognition is running, the tap stops it with `true` and cancels the idle timer.
        // Otherwise the tap starts practice on `phraseIndex`.
        if (checkRecognizeState()) {
            cancelIdleTimer();
            XSRMService.stopRecognize(true);
            updatePlayState(2);
        } else {

            // The button becomes the stop button, with tag 1 matching the reset to tag 0 in
            // `onPartChanged`.
            startButton.setText("结束弹奏");
            startButton.setTag(R.id.recog_state_key, new Integer(1));
            startButton.setBackgroundResource(stopButtonBackground);

            onPlayStateChanged(true);
            Track2 phrase = trackList.get(phraseIndex);
            int track = 0;
            // A phrase without bounds is shown from row 0. Only phrases with bounds scroll to their
            // first row (order).
            if (phrase.bounds != null) {
                // For example, a phrase with bounds and order 3 scrolls to system 3, while a
                // phrase without bounds stays at system 0.
                track = phrase.order;
            }
            scoreView.scrollToSystem(track, true);
            // The base class's handler is called directly, because this class's override does
            // nothing.
            super.onSegmentChanged(phraseIndex);
            if (currentResult != null) {
                // The start time is stamped only when a result object exists.
                currentResult.start_time = System.currentTimeMillis();
            }
            if (this.restartOnStart) {
                super.resetPractice();
            }
            animateButtons();
            if (isFirstRun) {
                unsupportedHint.setVisibility(View.GONE);
                isFirstRun = false;
            }
            // Listening is checked after all start steps have run. A failed start leaves the stop
            // label on the button and shows the error popup.
            if (!XSRMService.isListening()) {
                String errorTitle = "意外错误";
                String errorMsg = "启动识别失败";
                String extMsg = ",请退出练习后重新进入吧";
                showDownloadFailedPopup(errorTitle, errorMsg, extMsg);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // againButton is only non-null once initReportViews has built the bar, so this stops
        // onSelectPractice and onPartChanged from running before the views they touch exist.
        if (againButton != null) {
            onSelectPractice(null);
            onPartChanged(0);
        }
    }

    private void showPhrase(String currentPhrase, int active) {

        this.currentPhrase = currentPhrase;
        if (active != 0 && AppConfig.useCache) {
            // Played at priority 1, above the priority-0 clips, with no loop and rate 1.
            soundPool.play(currentSoundId, 1, 1, 1, 0, 1);
        }

        // 根据是否是最后一句切换按钮文字
        if (phraseIndex == trackList.size() - 1) {
            this.isLastPhrase = true;
            this.nextButton.setText("退出");
        } else {
            this.isLastPhrase = false;
            this.nextButton.setText("下一练习");
        }

        Context context = this.getParentRef();
        // With `useCache` off, the label still updates but neither the cue nor the name popup
        // appears.
        if (context == null || AppConfig.useCache == false) {
            return;
        }

        SelectHandModeTipPopup selectHandModeTipPopup = new SelectHandModeTipPopup(
                context, currentPhrase, context.getResources().getDrawable(tipIconRes)
        );
        selectHandModeTipPopup.f(Gravity.CENTER)
                .a(false)
                .c(0)
                .w();
    }

    @Override
    protected void startPartRecording(Measure m) {
        // The base class prepares first. Then the skip-first-bar, bar display and counting
        // switches are all turned off before practice starts.
        super.startPartRecording(m);
        XSRMService.setSkipFirstBar(false);
        XSRMService.setBarVisible(false);
        XSRMService.setCountingEnabled(false);
        // Unlike startRecordingFor, this passes the phrase's hands as practised (displayMode) and 0
        // instead of the phrase's level and kind.
        XSRMService.startPiecePractice(((PracticeScoreView) scoreView).getSoloPiece(), criteriaList, displayMode, 0);
        // An uncalibrated service after the start call is reported with the same error popup as a
        // failed start.
        if (!XSRMService.isCalibrated()) {
            String errorTitle = "意外错误";
            String errorMsg = "启动识别失败，可能是无法开启录音";
            String extMsg = ",请退出练习后重新进入吧";
            showDownloadFailedPopup(errorTitle, errorMsg, extMsg);
        }
    }

    @Override
    protected void startRecordingFor(Track2 phrase) {
        // The sequence is the same as in `startPartRecording`, but the phrase's own level and kind
        // are passed.
        super.startRecordingFor(phrase);
        XSRMService.setSkipFirstBar(false);
        XSRMService.setBarVisible(false);
        XSRMService.setCountingEnabled(false);
        XSRMService.startPiecePractice(((PracticeScoreView) scoreView).getSoloPiece(), criteriaList, phrase.level, phrase.kind);
        if (!XSRMService.isCalibrated()) {
            String errorTitle = "意外错误";
            String errorMsg = "启动识别失败，可能是无法开启录音";
            String extMsg = ",请退出练习后重新进入吧";
            showDownloadFailedPopup(errorTitle, errorMsg, extMsg);
        }
    }

    @Override
    protected void handlePracticeResult(XSRMPracticeResult result, List<PhraseItem> phraseItems) {
        // Results are handled only while practising (`resultState` 0). A result that arrives after
        // the bar is shown is dropped.
        if (resultState == 0) {

            groupMarksByBeat();
            assignMarksToParts(phraseItems);

            ResultAnalysisPopup popup = resultPopup2;
            // The popup is built and configured once, then only shown again on later results.
            if (popup == null) {
                popup = new ResultAnalysisPopup(getParentRef());
                resultPopup2 = popup;
                popup.f(Gravity.CENTER).a(false);
            }
            popup.w();
            // `updatePlayState(2)` is set before the delayed step, so the page leaves the playing
            // state while the popup is up.
            updatePlayState(2);
            // 弹窗显示延迟时间
            int delay = 2000;
            // After 2000 ms the analysis popup closes. Then either the finish dialog shows on the
            // last phrase, or a cue plays: all-right when splitMarks found no pitch, timing or
            // rhythm error, otherwise two_to_jc. The runnable reads resultPopup2 when it runs, not when
            // it is posted.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ResultAnalysisPopup localPopup = resultPopup2;
                    if (localPopup != null) {
                        localPopup.a();
                        updateCompletionState(0, true);
                        // The last-phrase check uses `phraseIndex` at run time, 2000 ms later, not
                        // at posting time.
                        if (phraseIndex == trackList.size() - 1) {
                            // 最后一个part了
                            showPracticeFinishedDialog();
                        } else {
                            if (AppConfig.useCache) {
                                // The error lists are read at run time too, so they must still
                                // describe this result when the delay ends.
                                if (pitchErrors.size() == 0 && timingErrors.size() == 0 && rhythmErrors.size() == 0) {
                                    soundPool.play(soundIds.get("two_complete_one_all_right"), 1, 1, 0, 0, 1);
                                } else {
                                    soundPool.play(soundIds.get("two_to_jc"), 1, 1, 0, 0, 1);
                                }
                            }
                        }
                        // The bar appears only if `resultPopup2` is still set when the runnable
                        // runs.
                        onPartChanged(1);
                    }
                }
            }, delay);
            if (currentResult != null) {
                // The end time is stamped and the result submitted right away, before the 2000 ms
                // delay ends.
                currentResult.end_time = System.currentTimeMillis();
            }
            submitResult();
        }
    }

    @Override
    public void onPracticeResult(XSRMPracticeResult practiceResult) {
        // Timers are cancelled and recognition is stopped with `false` for every result. Only
        // results with a non-zero error get the handling below.
        cancelIdleTimer();

        XSRMService.stopRecognize(false);
        this.cancelTimer();
        if (practiceResult.error != 0) {
            currentResult.end_time = System.currentTimeMillis();
            int dialogState = 0;
            // A failed attempt is recorded with completion state 0 and submitted before the retry
            // cue plays.
            updateCompletionState(dialogState, true);
            submitResult();
            soundPool.play(soundIds.get("three_no_note_again"), 1, 1, 0, 0, 1);
            updatePlayState(2);
            showEncouragePopup();
            // The same phrase is selected again so the user can retry it straight away.
            selectPartAndStart(phraseIndex);
        }
    }

    @Override
    protected void loadSounds() {
        Activity activity = this.getParentRef();

        // Builder with music-stream attributes on API 21 and later, and the legacy constructor on
        // older releases, both with one stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);

            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // The order of these loads matters: phraseSoundIds.get(i) is the cue for phrase i, so two_6_1b
        // must go in first and the rest follow in number order. That gives 30 phrase cues, so a
        // non-whole-piece phrase index above 29 has no cue.
        int index = 0;
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_1b, index));

        // The named clips go into `soundIds` between the first and second phrase cues, which
        // leaves the positions in `phraseSoundIds` unchanged.
        soundIds.put("two_come_in", soundPool.load(activity, R.raw.three_5b, index));

        soundIds.put("next_all_yj", soundPool.load(activity, R.raw.two_8_1a, index));

        soundIds.put("two_to_jc", soundPool.load(activity, R.raw.two_8a, index));
        soundIds.put("two_complete_all", soundPool.load(activity, R.raw.two_12a, index));
        soundIds.put("two_complete_one_all_right", soundPool.load(activity, R.raw.two_8_2, index));
        soundIds.put("three_no_note_again", soundPool.load(activity, R.raw.three_no_note_again, index));
        soundIds.put("wite_time_1", soundPool.load(activity, R.raw.five_1, index));
        soundIds.put("wite_time_2", soundPool.load(activity, R.raw.five_2, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_2b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_3b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_4b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_5b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_6b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_7b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_8b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_9b, index));

        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_10b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_11b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_12b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_13b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_14b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_15b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_16b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_17b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_18b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_19b, index));

        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_20b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_21b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_22b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_23b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_24b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_25b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_26b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_27b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_28b, index));
        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_29b, index));

        phraseSoundIds.add(soundPool.load(activity, R.raw.two_6_30b, index));

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {

                }
            }
        });
    }

    /** The phrase picked in SelectPhrasePopup (its index and name). */
    public void selectPhrase(int index, String phrase) {
        // Both indices are set first so a later resume or timeout reload returns to the picked
        // phrase.
        this.phraseIndex = index;
        savedPhraseIndex = index;
        // Running recognition is stopped with `false` before the new phrase is selected.
        if (XSRMService.isListening()) {
            XSRMService.stopRecognize(false);
        }
        selectPartAndStart(phraseIndex);
        // Exact match here, while showModeSelector uses contains for its first entry.
        if ("整曲".equals(phrase)) {
            currentSoundId = soundIds.get("next_all_yj");
        } else {
            currentSoundId = phraseSoundIds.get(phraseIndex);
        }
        showPhrase(phrase, 1);
        // The page returns to the start-button state and `updatePlayState(2)` is set after the cue
        // starts.
        onPartChanged(0);
        onPlayStateChanged(true);
        showStartRecognize();
        updatePlayState(2);
    }
}
