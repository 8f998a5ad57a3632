/*
 * Extends the AI note-learning view with two modes: sentence mode, which keeps the base phrase
 * practice, and free range mode, where the user marks a start and end note on the score and
 * practises only that span. A range pick runs from onViewPressed (selection mode 1) through two
 * onRangeSeek calls (modes 2 and 3) into finishRangeSelection and buildPracticeSegment, which
 * overwrites the whole-piece track that buildSoloPiece puts in the last trackList slot.
 * freeRangeMode, selectionMode, lastFlags and rangeSelected are shared by these methods and by the
 * overridden finish, hint, filter and hand-mode hooks, which branch on freeRangeMode. lastFlags
 * must be set before goToPhrase runs, because filterPieces reads it to drop beats.
 * layoutRangeControls must create the tab and start views before selectFreeRange,
 * selectSentenceMode or updateSegmentTabs touch them.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.holy.popupdialog.SelectHandModeTipPopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectModlePopup;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.v0.listeners.IndexListener;

import java.util.ArrayList;
import java.util.List;

public class NoteLearningRangePractice extends NoteLearningAIView {

    // ========== 范围选择相关字段 ==========
    protected boolean freeRangeMode = false; // 默认分句模式
    /**
     * Set true only by buildPracticeSegment and cleared by each mode switch and by a return to
     * selection mode 0; showFinishDialog uses it to pick its sound and message.
     */
    private boolean rangeSelected = false;   // 是否已选择范围
    /**
     * Cleared when free range mode is entered, when recognition stops and when a free-range pass
     * ends; while it is false in free range mode, showHint returns without a hint.
     */
    protected boolean startEnabled = true;
    /** Hand flags of the chosen range (or the whole piece) that free range mode filters beats by. */
    protected int lastFlags;
    /**
     * rowIndex and colIndex hold the start and pause icons, and scale is the width-to-height ratio
     * used for the start button and for each segment tab.
     */
    protected ViewConfig rangeStyle;
    protected RelativeLayout startContainer;
    protected ImageView startImage;
    protected TextView startText;
    protected LinearLayout segmentLayout2;
    protected TextView sentenceSegmentText; // 分句
    protected TextView freeSegmentText; // 自选
    protected boolean showSegmentButtons = true;
    protected boolean showStartButton = true;
    protected String baseTextColor = "#FFFFFF";
    protected String highlightTextColor = "#FF844D";
    /**
     * Only the value 1 makes showModePopup show the popup's bottom row.
     */
    protected int imageTag;

    public NoteLearningRangePractice(Activity activity) {
        super(activity);
        teacherConfig = new ViewConfig();
        teacherConfig.rowIndex = teacherConfig.colIndex = R.mipmap.sdk_icon_ms;
        showRepeatButton = false;
        practiceFinished = true;
        showHelpIcon = true;
        showHandModeButton = true;
        showKeepButtons = true;
        allRoundsDone = true;
        showPlayButton = true;
        showProgressBar = true;
        tipBackgroundRes = R.drawable.while_yj_15;
        rangeStyle = new ViewConfig();
        rangeStyle.rowIndex = R.mipmap.sdk_icon_note_range_ks;
        rangeStyle.colIndex = R.mipmap.sdk_icon_note_range_zt;
        // 200/120 ≈ 1.67, so a start button 60 px tall is 100 px wide.
        rangeStyle.scale = 200d / 120d;
    }

    // ========== 手型切换 ==========
    @Override
    protected void refreshHandModeUi() {
        super.refreshHandModeUi();
        // startPieceAt and goToPhrase read from trackList, so the current part is reloaded only once trackList
        // has entries.
        if (trackList != null && trackList.size() > 0) {
            startPieceAt(phraseIndex);
            goToPhrase(startIndex);
        }
    }

    public void setImageTag(int imageTag) {
        this.imageTag = imageTag;
    }

    protected void selectFreeRange() {
        if (!dataReady) {
            showToast("正在加载资源，请耐心等待");
            return;
        }
        freeRangeMode = true;
        rangeSelected = false;
        startEnabled = false;
        soundPool.play(namedSoundIds.get("note_learning_range_to_free"), 1f, 1f, 1, 0, 1f);
        showTipPopup("自由选段", 5000);
        // Free mode practises the last trackList slot, which holds the whole-piece track or a
        // chosen range.
        startIndex = trackList.size() - 1;
        // Stops recognition, clears any board selection and reloads startIndex with the piece's
        // full hand mode before the tabs are recoloured.
        resetPractice();
        updateSegmentTabs();
    }

    protected void selectSentenceMode() {
        if (!dataReady) {
            showToast("正在加载资源，请耐心等待");
            return;
        }
        freeRangeMode = false;
        rangeSelected = false;
        startEnabled = true;
        // Sentence mode goes back to the first phrase, and buildSoloPiece restores the whole-piece
        // track in the last slot, replacing any range chosen in free mode.
        startIndex = 0;
        buildSoloPiece();
        resetPractice();
        updateSegmentTabs();
        refreshScore();
    }

    // ========== 布局控件（分句/自由选段按钮 + 开始按钮） ==========
    @Override
    protected void layoutRangeControls(LayoutMetrics metrics, double baseHeight) {
        if (getParentRef() == null) return;
        // Sizes come from the view's own layoutMetrics field; the metrics and baseHeight arguments
        // are not read.
        LayoutMetrics m = this.layoutMetrics;
        // Text is sized from the bar's text size and the button from the full height; text size 36
        // and height 72 give 30 and 60.
        double smallHeight = m.textSize / 1.2;
        double startHeight = m.height / 1.2;
        // The start button keeps the bar's side margin from the right buttons; its label sits
        // the bar's label gap under the icon.
        int endMargin = (int) m.sideMargin;
        int topMargin = (int) m.labelGap;

        // 分句和自由选段按钮
        if (showSegmentButtons) {
            layoutSegmentTabs(overlayView, startHeight, smallHeight);
        }
        if (showStartButton) {
            // 开始按钮
            RelativeLayout root = overlayView;
            // With no rangeStyle the button is square; otherwise it is height × scale wide.
            double startButtonWidth = rangeStyle != null ? startHeight * rangeStyle.scale : startHeight;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int) ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(endMargin);
            lp.rightMargin = endMargin;
            // The start button sits just left of the right-side button group, centred vertically
            // in the overlay.
            lp.addRule(RelativeLayout.LEFT_OF, R.id.ll_h_right_btns);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);

            // The views are built only on the first pass. Later passes replace only the
            // container's layout params, so the image and label keep the sizes from that first
            // pass.
            if (startContainer == null) {
                startContainer = new RelativeLayout(root.getContext());
                RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(
                        (int) startButtonWidth,
                        (int) startHeight);
                imgLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                startImage = new ImageView(startContainer.getContext());
                startImage.setId(R.id.m_right_side_img_start);
                startContainer.addView(startImage, imgLp);
                // Sets the start and pause icons for the off and on states; setViewOn and
                // setViewOff switch between them in stopAndHide and resetPractice.
                setIconWithStates(startImage, R.mipmap.sdk_icon_note_range_ks, R.mipmap.sdk_icon_note_range_zt, 0);

                root.addView(startContainer, lp);

                startText = new TextView(startContainer.getContext());
                RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(
                        (int) ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) ViewGroup.LayoutParams.WRAP_CONTENT);
                txtLp.addRule(RelativeLayout.BELOW, R.id.m_right_side_img_start);
                txtLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                txtLp.setMargins(0, topMargin, 0, 0);
                startText.setText("开始");
                startText.setTextColor(Color.parseColor("#9E9A94"));
                startText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) smallHeight);
                startContainer.addView(startText, txtLp);

                startContainer.setOnClickListener(new StartClickListener(this));
            } else {
                startContainer.setLayoutParams(lp);
            }
            primaryViews.add(startContainer);
        }

        // Applies the current mode's visibility and tab colours as soon as the views exist.
        updateSegmentTabs();
    }

    protected void updateSegmentTabs() {

        Activity root = getParentRef();
        // Without the activity no drawables can be loaded, so the tabs are left as they are.
        if (root == null) return;
        // Free range mode shows the start button, the range (fd) button and the hand-mode button
        // and hides the phrase selection button; sentence mode does the reverse.
        if (freeRangeMode) {
            startContainer.setVisibility(View.VISIBLE);
            fdButton.setVisibility(View.VISIBLE);
            handModeIcon.setVisibility(View.VISIBLE);
            selectPracticeBtn.setVisibility(View.GONE);
            // 分句
            sentenceSegmentText.setTextColor(Color.parseColor(highlightTextColor));
            sentenceSegmentText.setBackground(root.getDrawable(R.drawable.note_learning_range_ai_view_segment_nor_bg));
            // 自选选中
            freeSegmentText.setTextColor(Color.parseColor(baseTextColor));
            freeSegmentText.setBackground(root.getDrawable(R.drawable.note_learning_range_ai_view_segment_sel_bg));
        } else {
            startContainer.setVisibility(View.GONE);
            fdButton.setVisibility(View.GONE);
            handModeIcon.setVisibility(View.GONE);
            selectPracticeBtn.setVisibility(View.VISIBLE);
            // 分句选中
            sentenceSegmentText.setTextColor(Color.parseColor(baseTextColor));
            sentenceSegmentText.setBackground(root.getDrawable(R.drawable.note_learning_range_ai_view_segment_sel_bg));
            // 自选
            freeSegmentText.setTextColor(Color.parseColor(highlightTextColor));
            freeSegmentText.setBackground(root.getDrawable(R.drawable.note_learning_range_ai_view_segment_nor_bg));
        }
    }

    // ========== 开始/暂停/停止识别 ==========
    @Override
    protected void stopAndHide(View clickedView) {
        if (!dataReady) {
            showToast("资源下载中，请耐心等待");
            return;
        }
        stopPlayback();
        // One button toggles recognition: it stops recognition while listening and starts it
        // otherwise.
        if (XSRMService.isListening()) {
            startEnabled = false;
            // If stopping fails, a popup is shown and the icon and label stay as they were.
            if (!XSRMService.stopRecognize(false)) {
                showDownloadFailedPopup("意外错误", "停止识别失败", ",请退出练习后重新进入吧");
                return;
            }
            setViewOff(startImage);
            updatePlayState(2);
            startText.setText("开始");
        } else {
            // Modes 1 and 2 mean a start or end note is still being picked (see onRangeSeek), so
            // recognition cannot begin mid-selection.
            if (selectionMode == 1 || selectionMode == 2) {
                showToast("请完成范围选择，再开始练习");
                return;
            }
            if (!XSRMService.startRecognize()) {
                startEnabled = false;
                showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
                return;
            }
            updatePlayState(1);
            setViewOn(startImage);
            startText.setText("暂停");
            // The session start time is stamped only after recognition has started.
            currentResult.start_time = System.currentTimeMillis();
            startEnabled = true;
        }
    }

    // ========== 范围选择确认 ==========
    protected void finishRangeSelection(boolean save) {

        // A false save changes nothing; onRangeSeek passes false when the board has no end mark.
        if (!save) return;
        PracticeScoreView board = (PracticeScoreView) scoreView;
        // Both ends are inclusive indices into board.allNotes.
        int left = board.getStartBeatIndex();
        int right = board.getEndBeatIndex();

        // 1 = 右手, 2 = 左手
        int mask = 0;
        int count = 0;
        // For example, a span with one right-hand-only beat and one two-hand beat ends with mask 3
        // and count 2; a beat active for neither hand adds nothing.
        for (int i = left; i <= right; i++) {
            Criteria beat = board.allNotes.get(i);
            boolean active = false;
            if (beat.isActive(1)) {
                mask |= 1;
                active = true;
            }
            if (beat.isActive(2)) {
                mask |= 2;
                active = true;
            }
            if (active) {
                ++count;
            }
        }

        // A span with no playable beat is discarded: after 100 ms selection returns to mode 0,
        // which rebuilds the whole-piece track.
        if (count == 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectionMode(0);
                }
            }, 100);

            return;
        }

        // The segment is built first with the current lastFlags, and only then does
        // supportedHandMode narrow to the hands found, for example mask 1 for a right-hand-only
        // span.
        buildPracticeSegment();
        supportedHandMode = mask;
        updateHandModeUi();
        startPieceAt(phraseIndex);
        goToPhrase(startIndex);
    }

    // ========== 构建自由选段内容 ==========
    @Override
    protected void buildPracticeSegment() {
        PracticeScoreView board = (PracticeScoreView) scoreView;
        // Board beat indices are mapped to criteriaList indices, and the span includes both ends.
        int left = board.mapSystemIndex(board.getStartBeatIndex());
        int right = board.mapSystemIndex(board.getEndBeatIndex());
        Region2 node = new Region2();
        node.children = new ArrayList<>();
        // The region records the piece's hand mode, whatever hands the span itself contains.
        node.depth = board.getSoloPiece().handMode;
        for (int i = left; i <= right; i++) {
            Criteria beat = criteriaList.get(i);
            node.children.add(beat);
        }
        if (node.children.size() > 0) {
            Criteria first = node.children.get(0);
            Criteria last = node.children.get(node.children.size() - 1);
            node.index = first.startIndex;
            int k = last.startIndex;
        }
        Track2 track = new Track2();
        track.bounds = node;
        track.kind = 1;
        // Entries keep only beats for which isActive(lastFlags) holds.
        track.level = lastFlags;
        track.entries.clear();
        int count = node.children.size();
        for (int i = 0; i < count; i++) {
            Criteria beat = node.children.get(i);
            if (beat.isActive(track.level)) {
                track.entries.add(beat);
            }
        }
        // order and weight are the start indices of the first and last kept beats; if no beat is
        // kept they keep Track2's defaults.
        if (track.entries.size() > 0) {
            track.order = track.entries.get(0).startIndex;
            track.weight = track.entries.get(track.entries.size() - 1).startIndex;
        }
        // Overwrites the slot at trackCount - 1, the slot where buildSoloPiece puts the
        // whole-piece track.
        trackList.set(trackCount - 1, track);
        rangeSelected = true;
    }

    // ========== 重置练习 ==========
    private void resetPractice() {
        // The result is ignored, so a reset goes ahead even when stopping recognition fails.
        XSRMService.stopRecognize(false);
        updatePlayState(2);
        setViewOff(startImage);
        startText.setText("开始");
        PracticeScoreView board = (PracticeScoreView) scoreView;
        // Clears the board's range mode and selection and resets the range (fd) button and the sub
        // mode, so a half-finished pick does not carry over.
        board.setSelectRangeMode(0);
        board.clearSelection();
        setViewOff(fdButton);
        setSubMode(0);
        SoloPiece piece = board.getSoloPiece();
        int mode = piece.handMode;
        supportedHandMode = mode;
        // filterPieces filters by lastFlags, so lastFlags is set before goToPhrase.
        lastFlags = mode;
        applyHandFilter(lastFlags);
        DisplayConfig.displayMode = supportedHandMode;
        // Reloads the current start track with the new filter.
        goToPhrase(startIndex);
        updateHandModeUi();
    }

    @Override
    protected boolean isDownloadSupported() {
        return true;
    }

    private void buildSoloPiece() {
        SoloPiece piece = scoreView.getSoloPiece();
        Track2 track = new Track2();
        track.level = piece.handMode;
        ArrayList<Track2> group = new ArrayList<>();
        // kind is set to the last track position.
        track.kind = trackCount - 1;
        track.bounds = null;
        // The group has three slots, one each for right hand, left hand and both hands: handMode 1
        // gives [track, null, null], 2 gives [null, track, null] and 3 gives [null, null, track].
        if ((piece.handMode & 1) != 0) {
            track.name = "整曲/右手练习";
            group.add(track);
            group.add(null);
            group.add(null);
        }
        // Later checks clear the group, so handMode 3 leaves the track in slot 2 only. With neither
        // bit set, the group stays empty.
        if ((piece.handMode & 2) != 0) {
            track.name = "整曲/左手练习";
            group.clear();
            group.add(null);
            group.add(track);
            group.add(null);
        }
        if (piece.handMode == 3) {
            track.name = "整曲/双手练习";
            group.clear();
            group.add(null);
            group.add(null);
            group.add(track);
        }
        // Registered under the whole-piece key so the phrase selector can offer it.
        trackGroups.put("整曲", group);
        // Unlike buildPracticeSegment, this track keeps every beat of criteriaList with no hand
        // filter, so criteriaList must be non-empty for get(0).
        track.entries.addAll(criteriaList);
        // order and weight span the first to the last beat of the whole piece.
        track.order = track.entries.get(0).startIndex;
        track.weight = track.entries.get(criteriaList.size() - 1).startIndex;
        trackList.set(trackList.size() - 1, track);
    }

    @Override
    protected void showModePopup() {
        IndexListener listener = new IndexListener() {
            @Override
            public void onIndex(int mode) {
                // Modes 1 and 2 flip standard mode, 3 and 4 toggle the metronome, and 6 asks the
                // result delegate for popup 10; any other value is ignored.
                if (1 == mode || 2 == mode) {
                    standardMode = !standardMode;
                } else if (3 == mode || 4 == mode) {
                    toggleMetronome();
                } else if (6 == mode) {
                    XSRMPracticeResultDelegate delegate = resultDelegate;
                    if (null != delegate) {
                        delegate.showPopup(10);
                    }
                }
            }
        };
        SelectModlePopup popup = new SelectModlePopup(this.getContext());
        // The popup opens showing the current standard-mode and metronome states.
        popup.setModeState(standardMode);
        popup.setVisibleState(metronomeOn);
        if (imageTag == 1) {
            popup.setBottomVisible(true);
        } else {
            popup.setBottomVisible(false);
        }
        popup.setGravity(Gravity.CENTER);
        popup.setListener(listener);
        popup.show();
    }

    // ========== 练习结束 ==========
    @Override
    protected void showFinishDialog() {
        if (freeRangeMode) {
            String msg;
            int duration;
            // A chosen range and a whole-piece run play different sounds and show their messages
            // for 3000 ms and 2000 ms respectively.
            if (rangeSelected) {
                soundPool.play(namedSoundIds.get("note_learning_select_range"), 1f, 1f, 1, 0, 1f);
                msg = "太棒了，选段音符已弹完";
                duration = 3000;
            } else {
                soundPool.play(namedSoundIds.get("note_learning_range_complete_all"), 1f, 1f, 1, 0, 1f);
                msg = "太棒啦！都弹完了。";
                duration = 2000;
            }
            showTipPopup(msg, duration);
            // Resets the start button to its stopped state, then after 200 ms reloads startIndex
            // so the same range or piece can be played again.
            startEnabled = false;
            startText.setText("开始");
            setViewOff(startImage);
            updatePlayState(2);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToPhrase(startIndex);
                }
            }, 200);
        } else {
            super.showFinishDialog();
        }
    }

    @Override
    protected void showNextPhraseDialog() {
        // Free range mode has no next phrase: it stops, resets the start button and reloads the
        // same track after 200 ms.
        if (freeRangeMode) {
            startEnabled = false;
            startText.setText("开始");
            setViewOff(startImage);
            updatePlayState(2);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToPhrase(startIndex);
                }
            }, 200);
        } else {
            super.showNextPhraseDialog();
        }
    }

    @Override
    protected void confirmExit() {
        // Audio is paused before the dialog so it does not keep playing while the user decides.
        if (player.isPlaying()) {
            toggleAudioPlayback();
        }
        String msg = "是否确认退出练习？";
        updateCompletionState(-1, false);
        showQueryDialog(msg, true, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissQueryDialog();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before exitPractice runs.
                dismissQueryDialog();
                exitPractice();
            }
        });
    }

    @Override
    protected void showTipPopup(String text, int duration) {
        if (freeRangeMode) {
            // With no activity, no tip is shown in free range mode.
            if (getParentRef() == null) return;
            new SelectHandModeTipPopup(getParentRef(), duration, text, 1).setGravity(Gravity.CENTER)
                    .setOutSideDismiss(false)
                    .setAnimation(0)
                    .show();
        } else {
            super.showTipPopup(text, duration);
        }
    }

    @Override
    protected boolean isRecognizeEnabled() {
        return !freeRangeMode; // 分句模式下启用，选段模式下禁用
    }

    @Override
    protected double getPhraseSelectorWidth() {
        return 6;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.NOTE_LEARNING_RANGE_AI;
    }

    @Override
    protected String getPlayModeName() {
        return "NoteLearningRangeAI";
    }

    // ========== 分句/自选切换按钮 ==========
    protected void layoutSegmentTabs(RelativeLayout layout, double height, double textHeight) {
        // The tabs start 40 px to the right of the content's left edge.
        double marginStart = layoutMetrics.contentLeft + 40.0;
        // Each tab is height × scale wide and the container is twice that; for example, a height
        // of 60 gives 100 px tabs in a 200 px container.
        double tabWidth = rangeStyle != null ? rangeStyle.scale * height : height;
        int width = (int) tabWidth;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width * 2, (int) height);
        lp.setMarginStart((int) marginStart);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Built only on the first call; later calls leave the existing tabs untouched.
        if (segmentLayout2 == null) {
            segmentLayout2 = new LinearLayout(layout.getContext());
            segmentLayout2.setOrientation(LinearLayout.HORIZONTAL);
            segmentLayout2.setBackground(layout.getContext().getDrawable(R.drawable.note_learning_range_ai_view_segment_bg));

            // 分句
            LinearLayout.LayoutParams sentenceLp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            sentenceSegmentText = new TextView(segmentLayout2.getContext());
            // The first colours match the sentence-mode look, which is also the default mode.
            sentenceSegmentText.setTextColor(Color.parseColor(baseTextColor));
            sentenceSegmentText.setGravity(Gravity.CENTER);
            sentenceSegmentText.setText("分句");
            sentenceSegmentText.setBackground(layout.getContext().getDrawable(R.drawable.note_learning_range_ai_view_segment_sel_bg));
            sentenceSegmentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            sentenceSegmentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSentenceMode();
                }
            });
            segmentLayout2.addView(sentenceSegmentText, sentenceLp);

            // 自选
            LinearLayout.LayoutParams freeLp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            freeSegmentText = new TextView(segmentLayout2.getContext());
            freeSegmentText.setTextColor(Color.parseColor(highlightTextColor));
            freeSegmentText.setGravity(Gravity.CENTER);
            freeSegmentText.setText("自选");
            freeSegmentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            freeSegmentText.setBackground(layout.getContext().getDrawable(R.drawable.note_learning_range_ai_view_segment_nor_bg));
            freeSegmentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectFreeRange();
                }
            });
            segmentLayout2.addView(freeSegmentText, freeLp);

            layout.addView(segmentLayout2, lp);
        }
    }

    @Override
    protected List<Criteria> filterPieces(List<Criteria> beats) {
        // Free range mode keeps only beats for which isActive(lastFlags) holds, in their original
        // order; sentence mode returns the same list without filtering.
        if (freeRangeMode) {
            ArrayList<Criteria> filtered = new ArrayList<>();
            int count = beats.size();
            for (int i = 0; i < count; i++) {

                Criteria beat = beats.get(i);
                if (beat.isActive(lastFlags)) {
                    filtered.add(beat);
                }
            }
            return filtered;
        } else {
            return beats;
        }
    }

    @Override
    protected void onViewPressed(View view) {

        // A range cannot be picked while recognition is running.
        if (XSRMService.isListening()) {
            showToast("请先退出演奏模式，再选择演奏范围");
            return;
        }
        PracticeScoreView board = (PracticeScoreView) scoreView;
        // From mode 0 a press starts a new pick on the whole-piece track and waits for the start
        // note; from any other mode it cancels back to mode 0.
        if (selectionMode == 0) {
            buildSoloPiece();
            goToPhrase(startIndex);
            setSelectionMode(1);
            showTipPopup("请选择开始音", 1000);
        } else {
            setSelectionMode(0);
        }
    }

    @Override
    protected void setSelectionMode(int mode) {
        // The old mode is kept so that mode 3 reloads the phrase only when it is newly entered.
        int old = selectionMode;
        PracticeScoreView board = (PracticeScoreView) scoreView;
        switch (mode) {
            case 1:
            case 2:
                // The range button is switched on only if it exists, but the board's range mode is
                // set in every case.
                if (fdButton != null) {
                    setIconWithStates(fdButton, R.mipmap.sdk_icon_fd, R.mipmap.sdk_icon_fda, 0);
                    setViewOn(fdButton);
                    board.setIsSelectRange(true);
                }
                selectionMode = mode;
                board.setSelectRangeMode(mode);
                break;
            case 3:
                // Mode 3 means both ends are chosen: the button takes the finished icon and is
                // turned off and then on again, and the board stops accepting range taps.
                setIconWithStates(fdButton, R.mipmap.sdk_icon_fd, R.mipmap.sdk_icon_fdab, 0);
                setViewOff(fdButton);
                setViewOn(fdButton);
                board.setIsSelectRange(false);
                selectionMode = mode;
                board.setSelectRangeMode(mode);
                if (old != selectionMode) {
                    startPieceAt(phraseIndex);
                }
                break;
            // Mode 0 drops any selection and rebuilds and reloads the whole-piece track.
            case 0:
                setViewOff(fdButton);
                board.setIsSelectRange(false);
                selectionMode = mode;
                board.setSelectRangeMode(mode);
                setSubMode(0);
                rangeSelected = false;
                if (freeRangeMode) {
                    // In free range mode the hand mode returns to the piece's own value before
                    // buildSoloPiece and goToPhrase, so filterPieces uses it.
                    supportedHandMode = board.getSoloPiece().handMode;
                    lastFlags = supportedHandMode;
                }
                buildSoloPiece();
                goToPhrase(startIndex);
                if (freeRangeMode) {
                    updateHandModeUi();
                    applyHandFilter(lastFlags);
                }
                break;
        }
    }

    @Override
    protected void loadSound() {
        // Starts the recognition session with no audio clip.
        XSRMService.startSession((AudioClip) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the start button's visuals are reset in free range mode; recognition is not touched
        // here.
        if (freeRangeMode) {
            setViewOff(startImage);
            startText.setText("开始");
        }
    }

    @Override
    protected void loadSounds() {
        super.loadSounds();
        Activity root = this.getParentRef();
        if (root == null) return;
        // These ids are the keys that selectFreeRange and showFinishDialog play; a missing
        // activity leaves them unregistered.
        namedSoundIds.put("note_learning_range_to_free", soundPool.load(root, R.raw.note_learning_range_to_free, 0));
        namedSoundIds.put("note_learning_range_complete_all", soundPool.load(root, R.raw.note_learning_range_complete_all, 0));
        namedSoundIds.put("note_learning_select_range", soundPool.load(root, R.raw.note_learning_select_range, 0));
    }

    @Override
    protected void showHint(View view) {
        // Hints are suppressed while start is disabled in free range mode.
        if (freeRangeMode && !startEnabled) return;
        super.showHint(view);
    }

    @Override
    protected void onSelectPractice(View view) {

        // In free range mode this works like the mode-0 reset in setSelectionMode, but it also
        // disables start and sets selectionMode directly.
        if (freeRangeMode) {
            startEnabled = false;
            PracticeScoreView board = (PracticeScoreView) scoreView;
            setViewOff(fdButton);
            selectionMode = 0;
            board.setSelectRangeMode(selectionMode);
            setSubMode(0);
            buildSoloPiece();
            SoloPiece piece = board.getSoloPiece();
            supportedHandMode = piece.handMode;
            lastFlags = supportedHandMode;
            goToPhrase(startIndex);
            rangeSelected = false;
            updateHandModeUi();
            applyHandFilter(lastFlags);
        } else {
            // Sentence mode re-enables start before the base phrase selection runs.
            startEnabled = true;
            super.onSelectPractice(view);
        }
    }

    @Override
    protected boolean isSpecialTempoEnabled() {
        return true;
    }

    @Override
    public boolean onRangeSeek(double minValue, double maxValue) {
        // The first tap (mode 1) fixes the start bounds and waits for the end note.
        if (selectionMode == 1) {
            ((PracticeScoreView) scoreView).setRangeBounds(minValue, maxValue);
            setSelectionMode(2);
            showTipPopup("请选择结束音", 1000);
            return true;
        }
        if (selectionMode == 2) {
            PracticeScoreView board = (PracticeScoreView) scoreView;
            // The second tap completes the range only if the board has an end mark; otherwise it
            // returns false and finishRangeSelection(false) does nothing.
            if (board.hasEndMark()) {
                board.setPendingRange(minValue, maxValue);
                setSubMode(2);
                setSelectionMode(3);
                finishRangeSelection(true);
                return true;
            }
            finishRangeSelection(false);
            return false;
        }
        // Taps in other modes are accepted without any effect.
        return true;
    }

    @Override
    protected void applyHandFilter(int index) {
        // In free range mode the index argument is ignored and the display follows lastFlags; in
        // sentence mode the index also becomes lastFlags.
        if (freeRangeMode) {
            DisplayConfig.displayMode = lastFlags;
        } else {
            DisplayConfig.displayMode = index;
            lastFlags = index;
        }
    }
}
