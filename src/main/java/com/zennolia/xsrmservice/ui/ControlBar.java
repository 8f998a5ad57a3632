/*
 * Drives a note-teaching practice screen: it builds the toolbar, progress bar and score board,
 * starts and stops recognition through XSRMService, and counts finished rounds against
 * totalPlayCount. Range selection is a small state machine held in selectionMode. onViewPressed
 * moves from 0 to 1, a first board tap in onRangeSeek moves to 2, and a second tap moves to 3 and
 * calls finishRangeSelection. Pressing the button again calls setSelectionMode(0), which clears
 * the range and resets startIndex. selectionMode, startIndex, phraseIndex, supportedHandMode and
 * requestedHandMode are shared by these paths, and most of them end in startPieceAt and
 * goToPhrase. isPhraseListReady builds a single whole-piece phrase entry, which selectPhraseRange
 * then matches by kind.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteAllPopup;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteOnePopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectModleTeacherPopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectionBasePopup;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;
import com.zennolia.xsrmservice.common.bean.HandModeItem;
import com.zennolia.xsrmservice.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PracticeHost subclass that sets up the note-teaching icons and flags in its constructor and
 * overrides the practice, selection and completion hooks of its base.
 */
public class ControlBar extends PracticeHost {

    /**
     * Kept in a field so that onResume can reach the completion popup again after the screen
     * returns.
     */
    CompleteAllPopup completeAllPopup;
    /**
     * Stays 0 until setImageTag is called, so showModePopup hides the popup's bottom bar by
     * default.
     */
    protected int imageTag;
    //选择乐段范围后，设置播放范围
    static int selectPhraseRange(ControlBar controlBar, int i) {
        // phraseId counts the trackGroups entries passed, in the map's iteration order, before the
        // entry that holds a Track2 whose kind equals i. For example, if the first group has no
        // match and the second does, phraseId is 1. If no group matches, phraseId ends equal to
        // the number of groups.
        int phraseId = 0;
        boolean isHavePhrase = false;

        for (Map.Entry<String, List<Track2>> entry : controlBar.trackGroups.entrySet()) {
            List<Track2> phrases = entry.getValue();
            for (int j = 0; j < phrases.size(); j++) {
                if (phrases.get(j) != null) {
                    if (i == phrases.get(j).kind) {
                        // 找到匹配的乐句
                        isHavePhrase = true;
                        // This break only leaves the inner loop over one group's phrases; the
                        // outer loop stops at the else branch below, once isHavePhrase is set.
                        break;
                    }
                }
            }

            if (!isHavePhrase) {
                phraseId++;
            } else {
                break;
            }
        }

        // i is used both as a position in trackList and as a Track2.kind value, so it must lie in
        // 0..trackList.size()-1.
        String phraseChoice = controlBar.trackList.get(i).name;
        // 根据手型选择对应的ID
        if (phraseChoice.contains("右手")) {
            // The hand sound is chosen from substrings of the track name. A name that holds none
            // of the three substrings leaves handModeId unchanged from its earlier value.
            controlBar.handModeId = controlBar.modeSoundIds.get("right_mode");
        } else if (phraseChoice.contains("左手")) {
            controlBar.handModeId = controlBar.modeSoundIds.get("left_mode");
        } else if (phraseChoice.contains("双手")) {
            controlBar.handModeId = controlBar.modeSoundIds.get("both_mode");
        }

        // By default the hand sound plays second. A whole-piece name replaces the first sound with
        // next_all_yj and clears the second to -1. Any other name uses the soundIds entry looked
        // up by phraseId as the first sound.
        controlBar.secondSoundId = controlBar.handModeId;
        if (phraseChoice.contains("整曲")) {
            controlBar.firstSoundId = controlBar.namedSoundIds.get("next_all_yj");
            controlBar.secondSoundId = -1;
        } else {
            controlBar.firstSoundId = controlBar.soundIds.get(phraseId);

        }
        controlBar.currentTitle = phraseChoice;
        controlBar.showTipPopup(phraseChoice,2);

        // j is declared outside the loops so that its final value shows whether, and where, a
        // match was found.
        int j = 0;

        // 全部置为 false
        for (j = 0; j < controlBar.practiceItems.size(); j++) {
            controlBar.practiceItems.get(j).rightSelected = false;
            controlBar.practiceItems.get(j).leftSelected = false;
            controlBar.practiceItems.get(j).bothSelected = false;
        }

        // 选中索引设置为 true 并高亮显示
        for (j = 0; j < controlBar.practiceItems.size(); j++) {
            // Each item is checked for right, then left, then both. The first match sets one flag
            // and stops, so across all items at most one flag is true.
            HandModeItem item = controlBar.practiceItems.get(j);
            if (item.rightTrack != null) {
                if (item.rightTrack.kind == i) {
                    controlBar.practiceItems.get(j).rightSelected = true;
                    break;
                }
            }
            if (item.leftTrack != null) {
                if (item.leftTrack.kind == i) {
                    controlBar.practiceItems.get(j).leftSelected = true;
                    break;
                }
            }
            if (item.bothTrack != null) {
                if (item.bothTrack.kind == i) {
                    controlBar.practiceItems.get(j).bothSelected = true;
                    break;
                }
            }
        }
        // 未找到时默认高亮第一项
        if (j >= controlBar.practiceItems.size()) {
            // With no match, j equals the list size. For example, with three items and no matching
            // kind, j is 3 and is reset to 0.
            j = 0;
        }

        // Exactly one item gets selected = true when the list is non-empty, and that item is the
        // matched one or the first.
        for (int k = 0; k < controlBar.practiceItems.size(); k++) {
            HandModeItem item = controlBar.practiceItems.get(k);
            if (j == k) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }

        // The open popup is refreshed only when the holder currently has one.
        SelectionBasePopup popup = controlBar.popupHolder.popup;
        if (popup != null) {
            popup.z();
        }
        // Callers in this class ignore the returned phraseId.
        return phraseId;
    }

    @Override
    protected void refreshHandModeUi() {
        // The piece is restarted and moved to startIndex only when there are tracks. With an empty
        // or null trackList, only the base refresh runs.
        super.refreshHandModeUi();
        if (trackList != null && trackList.size() > 0) {
            startPieceAt(phraseIndex);
            goToPhrase(startIndex);
        }
    }

    /***
     * 完成一遍练习后的处理
     */
    @Override
    protected void showFinishDialog() {
        // Play state 2 is the same value that stopAndHide sets when it stops recognition, and the
        // guide is turned off to match.
        updatePlayState(2);
        completedCount++;
        setViewOff(guideView);
        updateProgress();

        // completedCount is incremented before the comparison. Example: with totalPlayCount 3, rounds 1
        // and 2 restart the phrase and round 3 opens the completion popup.
        if (completedCount >= totalPlayCount) {
            // The parent is fetched twice, once as Context and once as Activity. If it is gone, no
            // popup is shown, but completedCount has already been incremented.
            Context context = getParentRef();
            Activity activity = getParentRef();
            if (context != null && activity != null) {
                StringBuilder builder = new StringBuilder().append("您已完成全部练习");
                updateCompletionState(1, true);
                String shiftInfo = builder.append("").toString();
                completeAllPopup = new CompleteAllPopup(activity, shiftInfo, "退出", new CompleteAllPopupListener(this));
                completeAllPopup.setTipBackground(context.getDrawable(tipBackgroundRes));
                completeAllPopup.setConfirmBackground(context.getDrawable(okButtonRes));
                completeAllPopup.a(false);
                completeAllPopup.f(17);
                completeAllPopup.w();
            }
        } else {
            // For a round that is not the last, the board returns to startIndex. Because
            // stopAndHide toggles recognition, the call 100 ms later starts the next round if
            // recognition is no longer listening by then.
            goToPhrase(startIndex);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAndHide(null);
                }
            }, 100);
        }
    }

    /***
     * 切换演奏范围选择模式
     */
    @Override
    protected void onViewPressed(View v) {
        // The selection range cannot be changed while recognition is running.
        if(XSRMService.isListening()){
            showToast("请先退出演奏模式，再选择演奏范围");
            return;
        }
        PracticeScoreView practiceView = (PracticeScoreView) scoreView;
        // Pressing in mode 0 starts picking the start note. Pressing in mode 1, 2 or 3 returns to
        // mode 0, which drops any partly chosen or finished range.
        if (selectionMode == 0) {
            setSelectionMode(1);
            showTipPopup("请选择开始音", 1000);
        } else {
            setSelectionMode(0);
        }
    }

    /***
     * 开始或停止识别
     */
    @Override
    protected void stopAndHide(View v) {
        // Works as a start/stop toggle. It stops when XSRMService is listening and otherwise tries
        // to start, so the delayed calls elsewhere rely on that toggle.
        if (!canStartPractice()) {
            showToast("资源下载中，请耐心等待");
            return;
        }
        ControlBar controlBar = this;
        // Open popups are dismissed before either the stop path or the start path runs.
        controlBar.dismissPopups();
        if (XSRMService.isListening()) {
            setViewOff(guideView);
            controlBar.updatePlayState(2);
            // If stopRecognize fails, practiceActive keeps its old value and an error popup is
            // shown instead.
            if (XSRMService.stopRecognize(false)) {
                practiceActive = false;
                return;
            } else {
                showDownloadFailedPopup("意外错误", "停止识别失败", ",请退出练习后重新进入吧");
                return;
            }
        } else if (controlBar.selectionMode == 1 || controlBar.selectionMode == 2) {
            showToast("请完成范围选择，再开始练习");
            return;
        } else {
            // The guide view and play state 1 are set before the calibration check, so they are
            // already applied when the failure popup appears.
            setViewOn(guideView);
            controlBar.updatePlayState(1);
            if (!XSRMService.isCalibrated()) {
                showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
                return;
            } else {
                // practiceActive is set only after isCalibrated succeeds.
                practiceActive = true;
                // Practice starts from the current phraseIndex.
                startPieceAt(phraseIndex);
                return;
            }
        }
    }

    /***
     * 构建工具栏和乐谱区域
     */
    @Override
    protected void buildToolBar(boolean state) {
        Activity activity = getParentRef();
        if (activity == null) {
            return;
        }
        //  获取布局信息
        LayoutMetrics context = layoutMetrics;
        // Width and height are truncated to ints. l is the full content width and t the full
        // height that the score area's height is taken from.
        int l = (int) context.width;
        int t = (int) context.height;
        double scaleX = context.scaleX;
        double scaleY = context.scaleY;
        // density is the mean of the two scale factors. It scales the progress bar height and the
        // score border inset below.
        double density = (scaleX + scaleY) / 2.0;
        double itemSize = context.barHeight;
        double offY = context.barTopOffset;
        double startX = context.sideMargin;
        double labelHeight = context.labelHeight / 1.2;
        double labelGap = context.labelGap;
        double labelFontSize = context.textSize / 1.2;
        context.cursorX = context.leftMargin;
        double itemSpacing = context.enlargedBarHeight;
        double sbWidth = context.progressWidth;
        ScoreView2.offsetX = itemSize;
        context.toolbarScale = 1.0;
        double contentW = l;
        double innerWidth = contentW - startX * 2.0;
        double available = innerWidth - sbWidth;
        double extraSpace;
        double padding;
        //  空间不足时按比例缩小按钮
        if (available / itemSpacing < 7.5) {
            double factor = available / 7.5 / itemSpacing;
            padding = itemSize * factor;
            context.toolbarScale = factor;
            extraSpace = (itemSize - padding) / 2.0;
            offY += extraSpace;
            itemSpacing *= factor;
        } else {
            extraSpace = 0.0;
            padding = itemSize;
        }
        // Buttons are drawn at 1/1.2 of the item size and slots at 1/1.1 of the spacing, which
        // leaves a gap between neighbouring buttons.
        double buttonWidth = padding / 1.2;
        double slotWidth = itemSpacing / 1.1;
        // Both view lists are emptied on every build and refilled by the branches below.
        primaryViews.clear();
        secondaryViews.clear();
        /*- toolBar -*/
        if (overlayView == null) {
            //  初始化 toolBar 容器，添加背景色，添加各个 icon
            int toolHeight = (int) (offY + buttonWidth + extraSpace + labelGap + labelGap);
            overlayView = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, toolHeight);
            overlayView.setBackgroundColor(Color.parseColor("#FFFDF7"));
            overlayView.setId(R.id.h_toolBarView);
            RelativeLayout toolbar = overlayView;
            double currentX = layoutMetrics.cursorX;
            //  添加返回按钮
            addBackButton(toolbar, buttonWidth, slotWidth);
            rootLayout.addView(overlayView, params);
            //  添加收藏等功能按钮
            if (showKeepButtons && AppConfig.logEnabled) {
                int iconWidth = (int) (1.5 * padding);
                int iconHeight = (int) padding;
                RelativeLayout.LayoutParams keepLp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
                keepLp.leftMargin = (int) startX;
                keepLp.topMargin = toolHeight;
                if (keepImage == null) {
                    keepImage = new ImageView(activity);
                    setIconWithStates(keepImage, R.mipmap.jiangjie_btn_keep_nor, R.mipmap.jiangjie_btn_keep_sel, 0);
                    keepImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSaveRecordClick(v);
                        }
                    });
                    rootLayout.addView(keepImage, keepLp);
                } else {
                    keepImage.setLayoutParams(keepLp);
                }
                layoutMetrics.cursorX += itemSpacing;

                RelativeLayout.LayoutParams beatsLP = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
                beatsLP.leftMargin = (int) (startX + itemSpacing);
                beatsLP.topMargin = toolHeight;
                if (openImage == null) {
                    openImage = new ImageView(activity);
                    setIconWithStates(openImage, R.mipmap.jiangjie_btn_open_nor, R.mipmap.jiangjie_btn_open_sel, 0);
                    openImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onOpenClick(v);
                        }
                    });
                    rootLayout.addView(openImage, beatsLP);
                } else {
                    //  已初始化，将布局参数重新赋值
                    openImage.setLayoutParams(beatsLP);
                }

                layoutMetrics.cursorX += itemSpacing;
                primaryViews.add(openImage);
            }

            //  添加播放按钮
            if (showPlayButton) {
                addPlayButton(overlayView, buttonWidth, slotWidth);
            }

            //  添加重复按钮
            if (showRepeatButton) {
                addRepeatButton(overlayView, buttonWidth, slotWidth);
            }

            //  老师示范按钮
            if (showTeacherIcon) {
                // The teacher button is scaled in width only, with its height fixed at
                // buttonWidth. It is centred vertically in the toolbar rather than placed with a
                // top margin.
                double buttonHeightMs;
                if (teacherConfig != null) {
                    buttonHeightMs = teacherConfig.scale * buttonWidth;
                } else {
                    buttonHeightMs = buttonWidth;
                }
                RelativeLayout.LayoutParams msParams = new RelativeLayout.LayoutParams((int) buttonHeightMs, (int) buttonWidth);
                msParams.leftMargin = (int) layoutMetrics.cursorX;
                msParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView msImageView = teacherIcon;
                if (msImageView == null) {
                    teacherIcon = new ImageView(toolbar.getContext());
                    if (teacherConfig != null) {
                        setIconWithStates(teacherIcon, teacherConfig);
                    } else {
                        setIconWithStates(teacherIcon, R.mipmap.sdk_icon_ms_teacher,
                                R.mipmap.sdk_icon_ms_teacher,
                                0);
                    }
                    teacherIcon.setOnClickListener(new ButtonClickListener(this));
                    toolbar.addView(teacherIcon, msParams);
                } else {
                    msImageView.setLayoutParams(msParams);
                }

                if (teacherConfig != null) {
                    // The slot gap is kept after a wider button. For example, with buttonWidth 50,
                    // slotWidth 70 and scale 1.5, the button is 75 wide and cursorX advances by
                    // 95.
                    layoutMetrics.cursorX += buttonHeightMs + (slotWidth - buttonWidth);
                } else {
                    layoutMetrics.cursorX += slotWidth;
                }

                primaryViews.add(teacherIcon);
            }

            //  帮助按钮
            if (showHelpIcon) {
                addHelpIcon(overlayView, buttonWidth, slotWidth, true, 0.0);
            }
            //  手型切换
            if (showHandModeButton) {
                addHandModeButton(overlayView, buttonWidth, slotWidth);
                // buildModePopup has to run before handMode is copied; the existing comment below
                // relies on that order.
                buildModePopup();
                // Copies handMode only after buildModePopup has run.
                requestedHandMode = handMode;
            }
            //  演奏反馈按钮
            if (showFeedbackButtonInLayout) {
                addFeedbackButtonInLayout(overlayView, buttonWidth, slotWidth);
            }
            // With range selection enabled, the toolbar gets the button added by addHelpButton.
            if (hasRangeSelection) {
                addHelpButton(overlayView, buttonWidth, slotWidth);
            }

            if (showRankButton) {
                addRankButton(overlayView, buttonWidth, slotWidth);
            }


        }
        if (showProgressBar) {
            //  右侧的进度显示区域
            double pbHeight = padding / getProgressHeightFactor() * density;
            // The bar is right-aligned inside the side margin. pbY subtracts extraSpace, which
            // undoes the downward shift applied to offY when the buttons shrink.
            double pbX = contentW - startX - sbWidth;
            double pbY = offY - extraSpace;

            //  背景
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams((int) sbWidth, (int) pbHeight);
            bgParams.leftMargin = (int) pbX;
            bgParams.topMargin = (int) pbY;
            if (progressBackground == null) {
                progressBackground = new ImageView(activity);
                // The constructor sets progressStyle, so its drawables and colour are used here.
                // The plain resources apply only when it is null.
                progressBackground.setBackgroundResource(progressStyle != null ? progressStyle.first : R.drawable.xs_progress_background);
                overlayView.addView(progressBackground, bgParams);
                primaryViews.add(progressBackground);
            } else {
                progressBackground.setLayoutParams(bgParams);
            }

            //  进度条
            RelativeLayout.LayoutParams fgParams = new RelativeLayout.LayoutParams(0, (int) (pbHeight - 0.0));
            fgParams.leftMargin = (int) (pbX + 0.0);
            fgParams.topMargin = (int) (pbY + 0.0);
            // The foreground starts with zero width. progressMaxWidth records the full track
            // width sbWidth.
            progressMaxWidth = (int) (sbWidth - 0.0);
            if (progressForeground == null) {
                progressForeground = new RoundCornerImageView(activity);
                progressForeground.setRadiusDp(20.0f);
                progressForeground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (progressStyle != null) {
                    progressForeground.setImageResource(progressStyle.second);
                } else {
                    progressForeground.setImageResource(R.drawable.xs_progress_foreground);
                }
                overlayView.addView(progressForeground, fgParams);
                primaryViews.add(progressForeground);
            } else {
                progressForeground.setLayoutParams(fgParams);
            }
            setPopupCleanup(popupCleanup, 0L);

            //  完成情况描述文本
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams((int) sbWidth, (int) labelHeight);
            labelParams.leftMargin = (int) pbX;
            labelParams.topMargin = (int) (pbY + pbHeight + labelGap);
            if (progressLabel == null) {
                progressLabel = new TextView(activity);
                progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelFontSize);
                if (progressStyle != null) {
                    progressLabel.setTextColor(progressStyle.third);
                } else {
                    progressLabel.setTextColor(Color.WHITE);
                }
                progressLabel.setGravity(Gravity.CENTER);
                overlayView.addView(progressLabel, labelParams);
                primaryViews.add(progressLabel);
            } else {
                progressLabel.setLayoutParams(labelParams);
            }
            // This runs after the bar and label exist, so they show the current completedCount at
            // once.
            updateProgress();
        }

        double scoreTop = offY + buttonWidth + extraSpace + labelGap + labelGap;
        // The score area takes whatever height is left below the toolbar.
        double contentH = t - scoreTop;

        layoutScore(activity, l, contentH, padding, scoreTop);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) innerWidth, (int) contentH);
        lp1.leftMargin = (int) startX;
        lp1.topMargin = (int) scoreTop;
        // anchorView is an invisible frame that carries the score border drawable over the score
        // area. It is created once and only resized on later builds.
        if (anchorView == null) {
            View v;
            this.anchorView = v = new View(activity);
            Drawable bg = ContextCompat.getDrawable(activity, getScoreBoarderColorResId());
            if (bg != null) {
                v.setBackground(bg);
            }
            rootLayout.addView(anchorView, lp1);
            v.setVisibility(View.INVISIBLE);
        } else {
            anchorView.setLayoutParams(lp1);
        }

        // The border is padding/15, scaled by density. Width shrinks by the inset on both sides
        // but height only once, at the top. For example, padding 75 and density 2 give an inset of
        // 10, a width of innerWidth - 20 and a height of contentH - 10.
        double border = padding / 15.0;
        double borderInset = border * density;
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (innerWidth - 2.0 * border * density), (int) (contentH - borderInset));
        lp2.leftMargin = (int) (startX + borderInset);
        lp2.topMargin = (int) (scoreTop + borderInset);

        if (scoreContainer == null) {
            scoreContainer = new RelativeLayout(activity);
            rootLayout.addView(scoreContainer, lp2);
            // The container is added hidden (GONE), so nothing in this method makes the score
            // visible.
            scoreContainer.setVisibility(View.GONE);
            scoreContainer.setBackgroundColor(Color.parseColor("#FFFCF7"));
        } else {
            scoreContainer.setLayoutParams(lp2);
        }
        // ScoreView2.density and ScoreView2.offsetX are static, so these values are shared by
        // every ScoreView2 user, not just this bar.
        ScoreView2.density = scaleX;
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-1, -1);
        // The board is created once, with this control bar as its listener. The mark colour uses
        // alpha 153 and the range fill alpha 51 of the same blue, so a selected range looks
        // lighter than its marks.
        if (scoreView == null) {
            scoreView = createBoard(activity, scoreContainer, bookId, pieceId, orientation);
            scoreView.setOpenStarAnimator(false);
            scoreView.setOrientation(orientation);
            scoreView.setIndicatorColorResId(getIndicatorColorResId());
            scoreContainer.addView(scoreView, lp3);
            ScoreView view = scoreView;
            view.listener = this;
            int defaultIndex = ScoreView.DEFAULT_INDEX;
            view.setIndicatorSytle(1);
            scoreView.setMarkColor(Color.argb(153, 0x5b, 0xac, 0xf0));
            scoreView.setRangeColor(Color.argb(51, 0x5b, 0xac, 0xf0));
        } else {
            scoreView.setLayoutParams(lp3);
            scoreView.setOrientation(orientation);
            // On later builds the existing board is re-laid with the new layoutMetrics instead of
            // being recreated.
            scoreView.relayout(scoreContainer, layoutMetrics);
        }
        addNoteHead(rootLayout, (int) padding);
        refreshScore();
        updateProgressIcon((int) padding);
        setProgressRange(l, scaleY);

        layoutProgress(sbWidth, scaleX * 48.0, labelFontSize, labelHeight);
        double cursorX = layoutMetrics.cursorX;
        // The hint about unsupported marks is created once, below the toolbar, and starts
        // invisible.
        if (showUnsupportedHint && hintLabel == null) {
            hintLabel = new TextView(activity);
            hintLabel.setText("＊ 暂不支持反复、跳跃记号");
            hintLabel.setTextColor(Color.parseColor("#6A6A6A"));
            hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            RelativeLayout.LayoutParams par2 = new RelativeLayout.LayoutParams(-2, -2);
            par2.addRule(RelativeLayout.BELOW, overlayView.getId());
            par2.setMargins(50, 10, 0, 0);
            rootLayout.addView(hintLabel, par2);
            hintLabel.setVisibility(View.INVISIBLE);
        }
        // Resource checks run last, after every view they might update has been created.
        checkResourcesOnStart();
    }

    /***
     * 完成演奏范围选择，加载选择的乐谱
     */
    protected void finishRangeSelection(boolean i) {
        if (i) {
            //  完成选择后，携带选择的开始,结束索引跳回重新进行演奏
            PracticeScoreView scoreView = ((PracticeScoreView) this.scoreView);
            // Both indices are inclusive positions in scoreView.allNotes, so start must not exceed
            // end and both must be in range.
            int start = scoreView.getStartBeatIndex();
            int end = scoreView.getEndBeatIndex();

            int handMask = 0;
            int count = 0;
            // The loop is inclusive at both ends. handMask ORs the hand bits found, and count
            // counts notes with any hand. For example, a range with one right-hand note and one
            // two-hand note gives handMask 3 and count 2.
            for (int index = start; index <= end; index++) {
                Criteria piece = scoreView.allNotes.get(index);
                boolean has = false;
                if (piece.hasHand(1)) {
                    has = true;
                    handMask |= 1;
                }
                if (piece.hasHand(2)) {
                    has = true;
                    handMask |= 2;
                }
                if (has) {
                    count++;
                }
            }
            // A range with no hand notes is dropped. After 100 ms, selection returns to mode 0,
            // which restores startIndex 0 and the piece's own hand mode.
            if (count == 0) {
                Runnable rb = new Runnable() {
                    @Override
                    public void run() {
                        setSelectionMode(0);
                    }
                };
                postDelayed(rb, 100);
            } else {
                buildPracticeSegment();
                // The range's hand mask has to be stored before updateHandModeUi runs. startIndex
                // 1 is the value used while a range is active, and setSelectionMode(0) puts it
                // back to 0.
                this.supportedHandMode = handMask;
                updateHandModeUi();
                startIndex = 1;
                startPieceAt(phraseIndex);
                goToPhrase(startIndex);
            }

        }
    }

    /***
     * 重新开始当前乐句
     */
    @Override
    protected void onSelectPractice(View v) {
        if (!canStartPractice()) {
            showToast("资源下载中，请耐心等待");
            return;
        }
        // When a round is running, it is stopped and rewound to startIndex. 100 ms later
        // stopAndHide toggles recognition back on, so the phrase restarts from its beginning.
        if (XSRMService.isListening()) {
            if (XSRMService.stopRecognize(false)) {
                goToPhrase(startIndex);
                Runnable rb = new Runnable() {
                    @Override
                    public void run() {
                        stopAndHide(null);
                    }
                };
                postDelayed(rb, 100);
            } else {
                // If the stop fails, the board is not rewound and only the error popup appears.
                showDownloadFailedPopup("意外错误", "停止识别失败", ",请退出练习后重新进入吧");
            }
        } else {
            goToPhrase(startIndex);
        }
    }

    /**
     * 设置范围选择模式
     */
    @Override
    protected void setSelectionMode(int m){
        // The previous mode is saved so the piece is restarted only when the mode actually
        // changes.
        int mode = selectionMode;
        PracticeScoreView scoreView = ((PracticeScoreView) this.scoreView);
        // Leaving selection clears the range flag and sub mode and puts startIndex back to 0. It
        // takes the hand mode from the whole piece again and always rewinds to startIndex, even
        // when the mode was already 0.
        if (m == 0) {
            setViewOff(fdButton);
            scoreView.setIsSelectRange(false);
            selectionMode = m;
            scoreView.setSelectRangeMode(m);
            setSubMode(0);
            startIndex = 0;
            supportedHandMode = scoreView.getSoloPiece().handMode;
            updateHandModeUi();
            if (mode != selectionMode) {
                startPieceAt(phraseIndex);
            }
            goToPhrase(startIndex);
        } else if(m == 3){
            setIconWithStates(fdButton,R.mipmap.sdk_icon_fd_teacher,R.mipmap.sdk_icon_fdab_teacher,0);
            setViewOff(fdButton);
            setViewOn(fdButton);
            scoreView.setIsSelectRange(false);
            selectionMode = m;
            scoreView.setSelectRangeMode(m);
            if (mode != selectionMode) {
                startPieceAt(phraseIndex);

            }
        } else if (m == 1 || m == 2) {
            if (fdButton != null) {
                setIconWithStates(fdButton,R.mipmap.sdk_icon_fd_teacher,R.mipmap.sdk_icon_fda_teacher,0);
                setViewOn(fdButton);
                scoreView.setIsSelectRange(true);
            }
            selectionMode = m;
            scoreView.setSelectRangeMode(m);
        }
    }

    /***
     * 范围选择的回调方法
     */
    @Override
    public boolean onRangeSeek(double x, double y) {
        // The first tap fixes the start bounds from the tap coordinates and asks for the end note.
        if (selectionMode == 1) {
            ((PracticeScoreView) scoreView).setRangeBounds(x, y);
            setSelectionMode(2);
            showTipPopup("请选择结束音", 1000);
            return true;
        } else if (selectionMode == 2) {
            PracticeScoreView scoreView = (PracticeScoreView) this.scoreView;
            // The end mark is checked before the pending range is stored. The range is then
            // finalised in this order: sub mode 2, mode 3, then finishRangeSelection.
            boolean ok = scoreView.hasEndMark();
            if (ok) {
                scoreView.setPendingRange(x, y);
                setSubMode(2);
                setSelectionMode(3);
                finishRangeSelection(true);
                return true;
            } else {
                // false is returned only when the end tap left no end mark on the board.
                // finishRangeSelection(false) has no effect.
                finishRangeSelection(false);
                return false;
            }
        }
        // Taps in mode 0 or 3 are accepted without changing anything.
        return true;
    }

    public ControlBar(Activity activity) {
        super(activity);
        countUnitLabel = "遍数";
        // There are three mode icons here. The order of the ys, zs and ss icons is the order in
        // which they are stored in modeIconIds.
        modeIconIds = new int[]{
                R.mipmap.lx_icon_ys_teacher,
                R.mipmap.lx_icon_zs_teacher,
                R.mipmap.lx_icon_ss_teacher
        };

        // Each ViewConfig holds two drawable ids in rowIndex and colIndex. For most buttons here,
        // the second id is the _sel variant of the first.
        backIconConfig = new ViewConfig();
        backIconConfig.rowIndex = R.mipmap.lx_icon_back_teacher;
        backIconConfig.colIndex = R.mipmap.lx_icon_back_sel_teacher;

        playPauseConfig = new ViewConfig();
        playPauseConfig.rowIndex = R.mipmap.sdk_icon_ks_teacher;
        playPauseConfig.colIndex = R.mipmap.sdk_icon_zt;
        // 2.0 / 3 is floating-point division, so the scale is about 1.667, not 1.
        playPauseConfig.scale = 1.0 + 2.0 / 3;

        //  循环设置
        resetIconConfig = new ViewConfig();
        resetIconConfig.rowIndex = R.mipmap.sdk_icon_cz_teacher;
        resetIconConfig.colIndex = R.mipmap.sdk_icon_cz_sel_teacher;

        //  老师示范设置
        teacherConfig = new ViewConfig();
        // The chained assignment gives both ids the same drawable, so the teacher button looks the
        // same in both of its states.
        teacherConfig.colIndex =
                teacherConfig.rowIndex = R.mipmap.sdk_icon_ms_teacher;

        //  范围选择设置
        rangeIconConfig = new ViewConfig();
        rangeIconConfig.rowIndex = R.mipmap.sdk_icon_fd_teacher;
        rangeIconConfig.colIndex = R.mipmap.sdk_icon_fd_sel_teacher;

        //  速度设置
        tempoIconConfig = new ViewConfig();
        tempoIconConfig.colIndex =
                tempoIconConfig.rowIndex = R.mipmap.sdk_icon_ss_teacher;

        //  节拍选择器
        speedIconConfig = new ViewConfig();
        speedIconConfig.rowIndex = R.mipmap.sdk_icon_bs_nor_teacher;
        speedIconConfig.colIndex = R.mipmap.sdk_icon_bs_nor_sel_teacher;

        PopupStyle style = new PopupStyle();
        popupStyle = style;
        style.width = R.drawable.xs_change_tempo_21janbg;
        style.height = -1;

        style.backgroundRes = R.mipmap.sdk_img_ts_h;
        style.confirmButtonRes = R.drawable.teacher_dialog_okbtn_bg;
        style.countBgResId = R.drawable.teacher_setpaly_count_text_bg;
        style.itemColor = "#0087FF";

        style.primaryIcons = new ViewConfig();
        style.primaryIcons.rowIndex = R.mipmap.moshi_btn_subtract_nor_teacher;
        style.primaryIcons.colIndex = R.mipmap.moshi_btn_subtract_nor_sel_teacher;

        style.tempoBgRes = R.drawable.xs_tempo_21janbg;
        // Opaque orange, set as the popup's tempo text colour.
        style.tempoTextColor = Color.argb(255, 0xff, 0x84, 0x4d);
        popupStyle.secondaryIcons = new ViewConfig();

        popupStyle.secondaryIcons.rowIndex = R.mipmap.moshi_btn_plus_nor_teacher;
        popupStyle.secondaryIcons.colIndex = R.mipmap.moshi_btn_plus_nor_sel_teacher;

        feedbackIconConfig = new ViewConfig();
        feedbackIconConfig.rowIndex = R.mipmap.sdk_icon_fk_teacher;
        feedbackIconConfig.colIndex = R.mipmap.sdk_icon_fk_sel_teacher;

        guideIconConfig = new ViewConfig();
        guideIconConfig.rowIndex = R.mipmap.sdk_icon_xsyd_nor_teacher;
        guideIconConfig.colIndex = R.mipmap.sdk_icon_xsyd_nor_sel_teacher;

        //  进度条样式
        progressStyle = new IntTriple();
        progressStyle.first = R.drawable.xs_progress_21janbg;
        progressStyle.second = R.drawable.xs_progress_21janfg;
        // Opaque grey, which buildToolBar uses as the progress label's text colour instead of
        // white.
        progressStyle.third = Color.argb(255, 0x9e, 0x9a, 0x94);

        // These flags decide which branches buildToolBar takes. The keep and open icons are
        // disabled, so that block never runs for this class.
        showPlayButton = true;
        showRepeatButton = true;
        repeatEnabled = false;
        showHandModeButton = true;
        showHelpIcon = true;
        showFeedbackButtonInLayout = true;
        hasRangeSelection = true;
        showTeacherIcon = true;
        showRankButton = true;
        showUnsupportedHint = true;
        showProgressBar = true;
        showGuideButton = false;
        practiceFinished = true;
        showTempoButton = false;
        showFeedbackButton = false;
        showKeepButtons = false;
        // Used by showFinishDialog for the completion popup's tip and confirm backgrounds.
        tipBackgroundRes = R.drawable.while_yj_15;
        okButtonRes = R.drawable.teacher_dialog_okbtn_bg;
    }

    /***
     * 展示完成乐句的弹窗
     */
    private void showCompletePopup(String completeText) {
        Activity activity = getParentRef();
        String shiftInfo = completeText;

        BasePopupWindow completePopup = new CompleteOnePopup(activity, shiftInfo, new CompleteOnePopup.CompleteOneListener() {
            @Override
            public void onChoice(int choice) {
                // Choice 0 replays the phrase at startIndex and re-runs selectPhraseRange with
                // startIndex as the track index. Play state 3 is applied 4 seconds later.
                if (choice == 0) {
                    //  循环
                    goToPhrase(startIndex);
                    selectPhraseRange(ControlBar.this, startIndex);
                    //  延迟后更新播放状态
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayState(3);
                        }
                    }, 4000);
                } else {
                    //  跳转下一个乐句
                    goToPhrase(startIndex + 1);
                    selectPhraseRange(ControlBar.this, startIndex);
                }

            }
        });
        completePopup.f(Gravity.CENTER);
        completePopup.a(false);
        completePopup.w();
    }

    @Override
    protected boolean isDownloadSupported() {
        // Always true for this class.
        return true;
    }

    @Override
    protected boolean isRecognizeEnabled() {
        // Always false for this class.
        return false;
    }

    /**
     * 确认退出练习
     */
    @Override
    protected void confirmExit() {
        // Playback is stopped before the dialog opens, so no sound continues while the user
        // decides.
        if (player.isPlaying()) {
            stopPlayback();
        }
        StringBuilder stringBuilder = new StringBuilder().append("是否确认退出练习？");
        // The completion state is set before the dialog shows. Cancel only closes the dialog, and
        // confirm closes it and then exits practice.
        updateCompletionState(-1, false);
        showQueryDialog(stringBuilder.append("").toString(), true, "取消", new View.OnClickListener() {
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

    /***
     * 完成所选乐句的回调方法
     */
    @Override
    protected void showNextPhraseDialog() {
        // Play state 2 matches the stopped state used elsewhere. The phrase title is captured
        // before completion state 1 is applied.
        updatePlayState(2);
        String title = currentTitle;
        updateCompletionState(1, true);
        String shiftInfo = title + "已完成";
        // The completion sound plays only when AppConfig.useCache is set, using SoundPool.play
        // with full left and right volume, priority 0, no loop and normal rate.
        if (AppConfig.useCache) {
            soundPool.play(namedSoundIds.get("one_complete_one"), 1.0f, 1.0f, 0, 0, 1.0f);
        }
        showCompletePopup(shiftInfo);
    }

    protected boolean canStartPractice() {
        // stopAndHide and onSelectPractice both refuse to act until both data and sounds are
        // ready.
        return dataReady && soundsReady;
    }

    protected void showModePopup() {
        // A new popup is built on each call. Its current state comes from clickSoundOn, and its
        // choices go to PracticeModeListener.onIndex.
        PracticeModeListener listener = new PracticeModeListener(this);
        SelectModleTeacherPopup popup = new SelectModleTeacherPopup
                (getContext());
        popup.updateMode(clickSoundOn);
        // The bottom (close) bar is shown only for imageTag 1, which is set via setImageTag.
        if (imageTag == 1) {
            popup.setBottomVisible(true);
        } else {
            popup.setBottomVisible(false);
        }

        popup.f(Gravity.CENTER);
        popup.setListener(listener::onIndex);
        popup.w();
    }

    @Override
    protected boolean isNoiseResult(TrackInfo topCardPiece, TrackInfo topCardPiece2) {
        // Passes both pieces straight to isPieceCorrect and returns its result unchanged.
        return isPieceCorrect(topCardPiece, topCardPiece2);
    }

    @Override
    protected List<Criteria> filterPieces(List<Criteria> list) {
        // Returns a new list with only the pieces for requestedHandMode. The input is unchanged, and
        // an empty input gives an empty list.
        ArrayList<Criteria> filteredList = new ArrayList<>();
        for (int i = 0, size = list.size(); i < size; i++) {
            Criteria piece = list.get(i);
            if (piece.hasHand(requestedHandMode)) {
                filteredList.add(piece);
            }
        }
        return filteredList;
    }

    /***
     * 设置选择器的缩放比例
     */
    @Override
    protected double getPhraseSelectorWidth() {
        // Fixed value of 6.0 for this class.
        return 6.0;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.NOTE_TEACHING;
    }

    @Override
    protected String getPlayModeName() {
        return "NoteTeaching";
    }

    /***
     * 设置进度条的缩放比例
     */
    @Override
    protected double getProgressHeightFactor() {
        // Equals 4.0. buildToolBar divides padding by this, so the progress bar height is a
        // quarter of the item size, times density.
        return 1.0 / 0.25;
    }

    /***
     * 构建整曲乐句列表
     */
    @Override
    protected boolean isPhraseListReady() {
        // Both collections are rebuilt from scratch, with one Track2 of kind 0 for the whole
        // piece. kind 0 is what selectPhraseRange(this, 0) matches.
        trackList.clear();
        trackGroups.clear();
        SoloPiece p2 = scoreView.getSoloPiece();

        Track2 audioClip;
        audioClip = new Track2();
        audioClip.level = p2.handMode;


        ArrayList<Track2> list = new ArrayList<Track2>();

        boolean isHavePhrase = false;
        audioClip.kind = 0;
        audioClip.bounds = null;
        // The three slots of the list stand for right, left and both. Later checks clear and
        // overwrite earlier ones, so handMode 1 gives [clip, null, null], 2 gives [null, clip,
        // null] and 3 gives [null, null, clip].
        if ((p2.handMode & 1) != 0) {
            audioClip.name = "整曲/右手练习";
            list.add(audioClip);
            list.add(null);
            list.add(null);
        }
        if ((p2.handMode & 2) != 0) {
            audioClip.name = "整曲/左手练习";
            list.clear();
            list.add(null);
            list.add(audioClip);
            list.add(null);
        }
        if (p2.handMode == 3) {
            audioClip.name = "整曲/双手练习";
            list.clear();
            list.add(null);
            list.add(null);
            list.add(audioClip);
        }

        trackGroups.put("整曲", list);
        // The clip is added to trackList whatever handMode is. phraseCount is therefore 1 and the
        // method returns true.
        trackList.add(audioClip);


        phraseCount = trackList.size();
        if (phraseCount > 0) {
            isHavePhrase = true;
        }
        return isHavePhrase;
    }

    @Override
    protected void showHelpPopup(View anchorView) {
        if(XSRMService.isListening()){
            showToast("请先退出演奏模式");
            return;
        }
        // Nothing is played while recognition runs, or when no result delegate is set. Otherwise
        // video 0 is requested.
        XSRMPracticeResultDelegate delegate = resultDelegate;
        if (delegate != null) {
            delegate.playVideo(0);
        }
    }

    @Override
    protected void animateHint() {
        super.animateHint();
        if (!reverseAnim) {
            // Both branches slide the hint by tipHeight + 10 over 300. Only the last argument, 0
            // or 1, changes with reverseAnim.
            AnimationUtil.slide(animTarget, 300, tipHeight + 10, 0);
        } else {
            AnimationUtil.slide(animTarget, 300, tipHeight + 10, 1);
        }
    }

    @Override
    protected void loadSound() {
        // Starts the service session with no audio clip. The cast fixes the argument type of the
        // null passed.
        XSRMService.startSession((AudioClip)null);
    }

    /***
     * 返回该页面时调用的回调
     */
    @Override
    public void onResume() {
        super.onResume();
        BasePopupWindow popup = completeAllPopup;
        if (popup != null) {
            // Completion popup is reached here only if one was created in showFinishDialog.
            popup.a();

        }
        // Recognition is shown as stopped on return: the guide view is turned off and play state 2
        // is set.
        if (guideView != null) {
            setViewOff(guideView);
            updatePlayState(2);
        }
    }

    @Override
    protected void onRecognizeClick(View view) {
        // Recognition settings cannot be opened during a running round. Otherwise the base handler
        // runs.
        if(XSRMService.isListening()){
            showToast("请先退出演奏模式");
            return;
        }
        super.onRecognizeClick(view);
    }

    @Override
    protected boolean isStatusVisible() {
        return false;
    }

    /**
     * 设置演奏的手型
     */
    @Override
    protected void applyHandFilter(int handPreference) {
        // The handPreference argument is not used. The static display mode takes
        // requestedHandMode, which buildToolBar copied from handMode, and being static it is
        // shared by every user of DisplayConfig.
        DisplayConfig.displayMode = requestedHandMode;
    }

    @Override
    protected boolean isSpecialTempoEnabled() {
        // Always true for this class.
        return true;
    }

    public void setImageTag(int status){
        this.imageTag=status;
    }

    @Override
    protected void setTotalPlayCount(int totalPlayCount) {
        // totalPlayCount is the round count that showFinishDialog compares completedCount against. The
        // progress display is refreshed to match.
        this.totalPlayCount = totalPlayCount;
        updateProgress();
    }
}
