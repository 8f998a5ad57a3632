/*
 * Runs the note-teaching practice screen: it sets the look and the feature flags, builds the
 * toolbar, progress bar and score board, and drives play passes through XSRMService. The
 * constructor only fills fields; buildToolBar creates the views on its first call and later calls
 * resize them. Range selection is a small state machine on selectionMode (0 none, 1 choosing
 * start, 2 choosing end, 3 range set) moved by onViewPressed and onRangeSeek, with
 * validateRangeSelection choosing the playable phrase. Passes are started and stopped by
 * stopAndHide, and showFinishDialog counts finished passes against totalPlayCount. Most methods
 * share selectionMode, startIndex, phraseIndex and the hand-mode fields.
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

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.engine.RecognizeConfig;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteAllPopup;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteOnePopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectModleTeacherPopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectionBasePopup;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.view.RoundCornerImageView;
import com.zennolia.xsrmservice.common.bean.HandModeItem;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteTeachingPracticeView extends PracticeHost {
    /**
     * Set only through setImageTag and read by showModelTeacherPopup.
     */
    protected int imageTag = 0;

    @Override
    protected double getProgressHeightFactor() {
        // Divisor for the progress bar height in buildToolBar, where height = scaledIconSize / 4 *
        // actualH. For example, a 60 px icon with actualH 1.0 gives a 15 px bar.
        return 4d;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.NOTE_TEACHING;
    }

    @Override
    protected boolean isDownloadSupported() {
        return true;
    }

    @Override
    protected boolean isRecognizeEnabled() {
        return false;
    }
    @Override
    protected boolean isSpecialTempoEnabled() {
        return true;
    }
    @Override
    protected String getPlayModeName() {
        return "NoteTeaching";
    }

    /**
     * Runs at the end of each pass. It sets waiting state 2, counts the pass, turns the guide off
     * and refreshes the progress label. If the count has reached totalPlayCount it shows the
     * all-done popup; otherwise the next pass starts after 100 ms. Example: totalPlayCount 3 and
     * completedCount 1 before the call gives 2, so another pass starts.
     */
    @Override
    protected void showFinishDialog() {
        updatePlayState(2);
        completedCount++;
        setViewOff(guideView);
        updateProgress();
        if (completedCount >= totalPlayCount) {
            // Both variables read the same parent reference. If it is gone the method returns with
            // no popup, but completedCount has already been raised.
            Context context = getParentRef();
            final Activity act = getParentRef();
            if (context == null || act == null) return;
            String message = "您已完成全部练习";
            updateCompletionState(1, true);
            String positive = "退出";
            // The popup shows a fixed completion message and a single exit label, and reports the
            // user's choice through onChoice.
            completeAllPopup = new CompleteAllPopup(act, message, positive, new CompleteAllPopup.CompleteAllListener() {
                @Override
                public void onChoice(int choice) {
                    // "Again" plays all the passes once more from the start; the other button exits.
                    if (choice == 0) {
                        // The counter is reset and the label repainted before seeking back to
                        // startIndex, so the next round counts from 1 again.
                        completedCount = 0;
                        updateProgress();
                        goToPhrase(startIndex);
                        // stopAndHide decides at run time, from XSRMService.isListening(), whether
                        // to stop or to start a pass. The 100 ms delay puts that call after
                        // goToPhrase.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopAndHide(null);
                            }
                        }, 100L);
                    } else {
                        exitPractice();
                    }
                }
            });
            // The backgrounds come from tipBackgroundRes and okButtonRes, which the constructor
            // sets.
            completeAllPopup.setTipBackground(context.getDrawable(tipBackgroundRes));
            completeAllPopup.setConfirmBackground(context.getDrawable(okButtonRes));
            completeAllPopup.a(false);
            completeAllPopup.f(Gravity.CENTER);
            completeAllPopup.w();
        } else {
            // Passes remain, so the same delayed stopAndHide call moves on to the next pass.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAndHide(null);
                }
            }, 100L);
        }
    }

    /**
     * The count is stored and the label refreshed straight away, so the progress text shows the
     * new target.
     */
    @Override
    protected void setTotalPlayCount(int count) {
        this.totalPlayCount = count;
        updateProgress();
    }

    /**
     * Stays null until every pass has been completed once. onResume reaches it again through this
     * field.
     */
    CompleteAllPopup completeAllPopup = null;

    /**
     * Fills in the icons, colours and show flags; it creates no views. buildToolBar reads the show
     * flags later to decide which buttons to make.
     */
    public NoteTeachingPracticeView(Activity act) {
        super(act);
        countUnitLabel = "遍数";
        modeIconIds = new int[]{R.mipmap.lx_icon_ys_zj, R.mipmap.lx_icon_zs_zj, R.mipmap.lx_icon_ss_zj};
        // Each ViewConfig carries two icon resources for one button, in rowIndex and colIndex.
        backIconConfig = new ViewConfig();
        backIconConfig.rowIndex = R.mipmap.lx_icon_back_zj;
        backIconConfig.colIndex = R.mipmap.lx_icon_back_sel_zj;
        playPauseConfig = new ViewConfig();
        playPauseConfig.rowIndex = R.mipmap.sdk_icon_ks_zj;
        playPauseConfig.colIndex = R.mipmap.sdk_icon_zt_zj;
        // This scale is 5/3. For the teacher icon, buildToolBar multiplies barSize by a config's
        // scale to get the icon width.
        playPauseConfig.scale = 1.6666666666666667;
        resetIconConfig = new ViewConfig();
        resetIconConfig.rowIndex = R.mipmap.sdk_icon_cz_zj;
        resetIconConfig.colIndex = R.mipmap.sdk_icon_cz_sel_zj;
        rangeIconConfig = new ViewConfig();
        rangeIconConfig.rowIndex = R.mipmap.sdk_icon_fd_zj;
        rangeIconConfig.colIndex = R.mipmap.sdk_icon_fd_sel_zj;
        tempoIconConfig = new ViewConfig();
        // The tempo button uses one resource for both of its icons.
        tempoIconConfig.colIndex = tempoIconConfig.rowIndex = R.mipmap.lx_icon_ss_zj;
        speedIconConfig = new ViewConfig();
        speedIconConfig.rowIndex = R.mipmap.sdk_icon_bs_nor_zj;
        speedIconConfig.colIndex = R.mipmap.sdk_icon_bs_nor_sel_zj;
        // popupStyle is assigned before its fields are filled, so style and popupStyle are the
        // same object. primaryIcons holds the minus icons and secondaryIcons the plus icons.
        PopupStyle style = new PopupStyle();
        popupStyle = style;
        style.width = R.drawable.xs_change_tempo_21janbg;
        style.height = -1;
        style.backgroundRes = R.mipmap.sdk_img_ts_h;
        style.confirmButtonRes = R.drawable.teacher_dialog_okbtn_bg;
        style.countBgResId = R.drawable.teacher_setpaly_count_text_bg;
        style.itemColor = "#0087FF";
        ViewConfig minus = new ViewConfig();
        style.primaryIcons = minus;
        minus.rowIndex = R.mipmap.moshi_btn_subtract_nor_zj;
        minus.colIndex = R.mipmap.moshi_btn_subtract_nor_sel_zj;
        style.tempoBgRes = R.drawable.xs_tempo_21janbg;
        // An opaque ARGB colour, while itemColor above is kept as a hex string.
        style.tempoTextColor = Color.argb(255, 255, 132, 77);
        ViewConfig plus = new ViewConfig();
        popupStyle.secondaryIcons = plus;
        plus.rowIndex = R.mipmap.moshi_btn_plus_nor_zj;
        plus.colIndex = R.mipmap.moshi_btn_plus_nor_sel_zj;
        feedbackIconConfig = new ViewConfig();
        feedbackIconConfig.rowIndex = R.mipmap.sdk_icon_fk_zj;
        feedbackIconConfig.colIndex = R.mipmap.sdk_icon_fk_sel_zj;
        guideIconConfig = new ViewConfig();
        guideIconConfig.rowIndex = R.mipmap.sdk_icon_xsyd_nor_zj;
        guideIconConfig.colIndex = R.mipmap.sdk_icon_xsyd_nor_sel_zj;
        // As read back in buildToolBar, first is the progress background drawable, second the
        // foreground image and third the label text colour.
        progressStyle = new IntTriple();
        progressStyle.first = R.drawable.xs_progress_21janbg;
        progressStyle.second = R.drawable.xs_progress_21janfg;
        progressStyle.third = Color.argb(255, 158, 154, 148);
        // buildToolBar reads the play, repeat, teacher, help icon, hand mode, play count,
        // in-layout feedback, help button, progress bar and unsupported-hint flags.
        showPlayButton = true;
        showRepeatButton = true;
        showSpeedButton = false;
        showHandModeButton = true;
        showTeacherIcon = false;
        showHelpIcon = true;
        showPlayCountButton = true;
        showFeedbackButtonInLayout = false;
        showHelpButton = true;
        showUnsupportedHint = true;
        showProgressBar = true;
        showResetButton = false;
        showGuideButton = false;
        showTempoButton = false;
        showFeedbackButton = false;
        showKeepButtons = false;
        tipBackgroundRes = R.drawable.while_yj_15;
        okButtonRes = R.drawable.teacher_dialog_okbtn_bg;
    }

    /**
     * The handMode argument is not used. The filter comes from the requestedHandMode field.
     */
    @Override
    protected void applyHandFilter(int handMode) {
        RecognizeConfig.handFilter = requestedHandMode;
    }
    @Override
    protected void refreshHandModeUi() {
        // After the base refresh, the current piece is restarted and play seeks back to
        // startIndex. This is skipped while trackList is null or empty.
        super.refreshHandModeUi();
        if (trackList != null && trackList.size() > 0) {
            startPieceAt(phraseIndex);
            goToPhrase(startIndex);
        }
    }

    @Override
    protected List<Criteria> filterPieces(List<Criteria> pieces) {
        // Keeps, in their original order, only the pieces active for requestedHandMode, and leaves
        // the input list unchanged. An empty input gives an empty result.
        List<Criteria> result = new ArrayList<>();
        for (int i = 0, total = pieces.size(); i < total; i++) {
            Criteria p = pieces.get(i);
            if (p.isActive(requestedHandMode)) {
                result.add(p);
            }
        }
        return result;
    }

    @Override
    protected boolean isNoiseResult(TrackInfo cri, TrackInfo hit) {
        return isPieceCorrect(cri, hit);
    }

    @Override
    protected boolean isPhraseListReady() {
        // Both collections are cleared first, so repeated calls do not pile up phrases.
        trackList.clear();
        trackGroups.clear();
        SoloPiece soloPiece = scoreView.getSoloPiece();
        Track2 phrase = new Track2();
        // level keeps the piece's hand bits. kind 0 is the phrase's index in trackList, which
        // applyPieceSelection compares kinds against.
        phrase.level = soloPiece.handMode;
        List<Track2> group = new ArrayList<>();
        boolean ret = false;
        phrase.kind = 0;
        phrase.bounds = null;
        // The group's slots are right, left and both at indexes 0, 1 and 2. Example: handMode 1
        // gives [phrase, null, null] and handMode 2 gives [null, phrase, null].
        if ((soloPiece.handMode & 1) != 0) {
            phrase.name = "整曲/右手练习";
            group.add(phrase);
            group.add(null);
            group.add(null);
        }
        if ((soloPiece.handMode & 2) != 0) {
            phrase.name = "整曲/左手练习";
            group.clear();
            group.add(null);
            group.add(phrase);
            group.add(null);
        }
        // handMode 3 passes both bit tests first, then this branch replaces the group with [null,
        // null, phrase] and the both-hands name. The last branch that runs sets the name.
        if (soloPiece.handMode == 3) {
            phrase.name = "整曲/双手练习";
            group.clear();
            group.add(null);
            group.add(null);
            group.add(phrase);
        }
        trackGroups.put("整曲", group);
        // The phrase is added even when handFlags is 0. In that case no branch ran, the group is
        // empty and the phrase has no name. phraseCount is therefore always 1 and the method always
        // returns true.
        trackList.add(phrase);
        phraseCount = trackList.size();
        return phraseCount > 0 ? true : ret;
    }
    /**
     * Lays out the top bar, the progress bar and its label, the board, the score container and the
     * score view. Buttons are made only while overlayView is null, which means on the first call.
     * Later calls resize the progress parts, board, container and score view, and update the note
     * head and progress icon.
     */
    @Override
    protected void buildToolBar(boolean overlayChange) {
        Activity parentRef = getParentRef();
        if (parentRef == null) return;
        int viewWidth = (int) layoutMetrics.width;
        int viewHeight = (int) layoutMetrics.height;
        double scaleX = layoutMetrics.scaleX;
        double scaleY = layoutMetrics.scaleY;
        // actualH is the mean of the two scale factors; for example, scaleX 1.2 and scaleY 0.8
        // give 1.0. It scales the progress height and the board inset.
        double actualH = (scaleX + scaleY) / 2;
        double iconSize = layoutMetrics.barHeight;
        double currYPos = layoutMetrics.barTopOffset;

        double marginIn = layoutMetrics.sideMargin, bSize = layoutMetrics.labelHeight / 1.2, nMonkeyH = layoutMetrics.labelGap;
        double cSize = layoutMetrics.textSize / 1.2;
        // cursorX restarts at the left margin on each call and marks the next free x position for
        // a button.
        layoutMetrics.cursorX = layoutMetrics.leftMargin;
        double doubleW = layoutMetrics.enlargedBarHeight, progressWidth = layoutMetrics.progressWidth;
        ScoreView2.offsetX = iconSize;
        layoutMetrics.toolbarScale = 1.0;
        double totalWidth = viewWidth;
        // boardWidth is the view width minus both side margins. availableWidth also subtracts the
        // progress bar, leaving the room for buttons.
        double boardWidth = totalWidth - marginIn * 2d;
        double availableWidth = boardWidth - progressWidth;
        double yOffset;
        double scaledIconSize;
        // 工具栏放不下 7.5 个按钮宽度时按比例缩小
        if (availableWidth / doubleW < 7.5) {
            // Example: availableWidth 600 and doubleW 100 give 6 < 7.5, so scale = 600 / 7.5 / 100
            // = 0.8. Icons shrink to 80 %, and yOffset, half of the lost height, centres them
            // vertically.
            double scale = availableWidth / 7.5 / doubleW;
            scaledIconSize = iconSize * scale;
            layoutMetrics.toolbarScale = scale;
            yOffset = (iconSize - scaledIconSize) / 2;
            currYPos += yOffset;
            doubleW *= scale;
        } else {
            yOffset = 0.0;
            scaledIconSize = iconSize;
        }
        // barSize is the button height and itemStep the horizontal step; both come from the
        // possibly scaled sizes. Example: doubleW 80 gives an itemStep of about 72.7.
        double barSize = scaledIconSize / 1.2;
        double itemStep = doubleW / 1.1;

        // Both lists are cleared on every call. Views are appended below only when they are first
        // created.
        primaryViews.clear();
        secondaryViews.clear();
        if ((overlayView == null)) {
            // Bar top, bar height, yOffset again and two label gaps. boardTop below uses the same
            // sum, so the board starts right where the toolbar ends.
            int toolBarHeight = (int) (currYPos + barSize + yOffset + nMonkeyH + nMonkeyH);
            overlayView = new RelativeLayout(parentRef);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolBarHeight);
            overlayView.setBackgroundColor(Color.parseColor("#FFFDF7"));
            // The id lets hintLabel sit below the toolbar through RelativeLayout.BELOW.
            overlayView.setId(R.id.h_toolBarView);
            addBackButton(overlayView, barSize, itemStep);
            rootLayout.addView(overlayView, rllp);
            // showKeepButtons is false after construction, so this block runs only when that field
            // is set to true elsewhere. The keep and open buttons sit side by side just below the
            // toolbar. Each one advances cursorX by one item width.
            if (showKeepButtons && AppConfig.logEnabled) {
                int buttonWidth = (int) (1.5 * scaledIconSize);
                int buttonHeight = (int) scaledIconSize;
                RelativeLayout.LayoutParams keepParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                keepParams.leftMargin = (int) marginIn;
                keepParams.topMargin = toolBarHeight;
                if (keepImage == null) {
                    keepImage = new ImageView(parentRef);
                    setIconWithStates(keepImage, R.mipmap.jiangjie_btn_keep_nor, R.mipmap.jiangjie_btn_keep_sel, 0);
                    keepImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSaveRecordClick(v);
                        }
                    });
                    rootLayout.addView(keepImage, keepParams);
                } else {
                    keepImage.setLayoutParams(keepParams);
                }
                layoutMetrics.cursorX += doubleW;
                RelativeLayout.LayoutParams openParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                openParams.leftMargin = (int) (marginIn + doubleW);
                openParams.topMargin = toolBarHeight;
                if (openImage == null) {
                    openImage = new ImageView(parentRef);
                    setIconWithStates(openImage, R.mipmap.jiangjie_btn_open_nor, R.mipmap.jiangjie_btn_open_sel, 0);
                    openImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOpenClick(v);
                        }
                    });
                    rootLayout.addView(openImage, openParams);
                } else {
                    openImage.setLayoutParams(openParams);
                }
                layoutMetrics.cursorX += doubleW;
                primaryViews.add(openImage);
            }
            if (showPlayButton) {
                addPlayButton(overlayView, barSize, itemStep);
            }

            if (showRepeatButton) {
                addRepeatButton(overlayView, barSize, itemStep);
            }

            if (showTeacherIcon) {
                // With teacherConfig, its scale widens the icon and cursorX moves by that width
                // plus the usual gap itemStep - barSize. Without it, the icon is square and
                // cursorX moves one itemStep. Example: barSize 50, itemStep 70 and scale 1.5 give
                // width 75 and cursorX += 95.
                double iconWidth;
                if (teacherConfig != null) {
                    iconWidth = teacherConfig.scale * barSize;
                } else {
                    iconWidth = barSize;
                }
                RelativeLayout.LayoutParams teacherParams = new RelativeLayout.LayoutParams((int) iconWidth, (int) barSize);
                teacherParams.leftMargin = (int) (layoutMetrics.cursorX);
                teacherParams.addRule(RelativeLayout.CENTER_VERTICAL);
                if (teacherIcon == null) {
                    teacherIcon = new ImageView(overlayView.getContext());
                    if (teacherConfig != null)
                        setIconWithStates(teacherIcon, teacherConfig);
                    else
                        setIconWithStates(teacherIcon, R.mipmap.sdk_icon_ms_teacher, R.mipmap.sdk_icon_ms_teacher, 0);
                    teacherIcon.setOnClickListener(new ScoreTeacherClickListener(NoteTeachingPracticeView.this));
                    overlayView.addView(teacherIcon, teacherParams);
                } else {
                    teacherIcon.setLayoutParams(teacherParams);
                }
                if (teacherConfig != null)
                    layoutMetrics.cursorX += iconWidth + (itemStep - barSize);
                else
                    layoutMetrics.cursorX += itemStep;
                primaryViews.add(teacherIcon);
            }
            if (showHelpIcon) {
                addHelpIcon(overlayView, barSize, itemStep, true, 0.0);
            }
            if (showHandModeButton) {
                // 手形按钮
                addHandModeButton(overlayView, barSize, itemStep);
                buildModePopup();
                // Copies handMode into requestedHandMode after the popup is built, so filterPieces
                // and applyHandFilter start from the current mode.
                requestedHandMode = handMode;
            }
            if (showPlayCountButton) {
                addPlayCountButton(overlayView, barSize, itemStep);
            }
            if (showFeedbackButtonInLayout) {
                addFeedbackButtonInLayout(overlayView, barSize, itemStep);
            }
            if (showHelpButton) {
                addHelpButton(overlayView, barSize, itemStep);
            }
        }
        if (showProgressBar) {
            double progressHeight = scaledIconSize / getProgressHeightFactor() * actualH;
            // The bar is right-aligned inside the side margin. Its top is the unshifted bar top,
            // currYPos - yOffset.
            double progressLeft = totalWidth - marginIn - progressWidth;
            double progressTop = currYPos - yOffset;
            int progressBarWidth = (int) progressWidth;
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(progressBarWidth, (int) progressHeight);
            int progressX = bgParams.leftMargin = (int) progressLeft;
            bgParams.topMargin = (int) progressTop;
            if (progressBackground == null) {
                progressBackground = new ImageView(parentRef);
                progressBackground.setBackgroundResource(progressStyle != null ? progressStyle.first : R.drawable.xs_progress_background);
                overlayView.addView(progressBackground, bgParams);
                primaryViews.add(progressBackground);
            } else {
                progressBackground.setLayoutParams(bgParams);
            }
            // The foreground starts 0 px wide at the bar's position. progressMaxWidth records the
            // full width it can reach.
            RelativeLayout.LayoutParams fgParams = new RelativeLayout.LayoutParams(0, (int) (progressHeight - 0.0));
            fgParams.leftMargin = (int) (progressLeft + 0.0);
            fgParams.topMargin = (int) (progressTop + 0.0);
            progressMaxWidth = (int) (progressWidth - 0.0);
            if (progressForeground == null) {
                progressForeground = new RoundCornerImageView(parentRef);
                progressForeground.setRadiusDp(20.0F);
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
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(progressBarWidth, (int) bSize);
            labelParams.leftMargin = progressX;
            // The label is as wide as the bar and sits one label gap below it, with its text size
            // cSize given in pixels.
            labelParams.topMargin = (int) (progressTop + progressHeight + nMonkeyH);
            if (progressLabel == null) {
                progressLabel = new TextView(parentRef);
                progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) cSize);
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
            updateProgress();
        }
        // The board runs from just under the toolbar to the bottom of the view.
        double boardTop = currYPos + barSize + yOffset + nMonkeyH + nMonkeyH;
        double boardHeight = viewHeight - boardTop;
        layoutScore(parentRef, viewWidth, boardHeight, scaledIconSize, boardTop);
        RelativeLayout.LayoutParams boardParams = new RelativeLayout.LayoutParams((int) boardWidth, (int) boardHeight);
        boardParams.leftMargin = (int) marginIn;
        boardParams.topMargin = (int) boardTop;
        // Made once and kept invisible; later calls only move and resize it.
        if (anchorView == null) {
            anchorView = new View(parentRef);
            Drawable boardBg = ContextCompat.getDrawable(parentRef, getScoreBoarderColorResId());
            if(boardBg != null)
            anchorView.setBackground(boardBg);
            rootLayout.addView(anchorView, boardParams);
            anchorView.setVisibility(View.INVISIBLE);
        } else {
            anchorView.setLayoutParams(boardParams);
        }
        // The container is inset by skip = scaledIconSize / 15 * actualH at left and top. It is
        // 2·skip narrower but only skip shorter. Example: icon 60 and actualH 1 give skip 4, so a
        // 600 x 400 board yields a 592 x 396 container.
        double borderUnit = scaledIconSize / 15.0;
        double skip = borderUnit * actualH;
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams((int) (boardWidth - 2.0 * borderUnit * actualH), (int) (boardHeight - skip));
        containerParams.leftMargin = (int) (marginIn + skip);
        containerParams.topMargin = (int) (boardTop + skip);

        if (scoreContainer == null) {
            scoreContainer = new RelativeLayout(parentRef);
            rootLayout.addView(scoreContainer, containerParams);
            // The container starts hidden, with its own background colour.
            scoreContainer.setVisibility(View.GONE);
            scoreContainer.setBackgroundColor(Color.parseColor("#FFFCF7"));
        } else {
            scoreContainer.setLayoutParams(containerParams);
        }

        // This is a static field, so it applies to every ScoreView2. It is set before the score
        // view is made or relaid out.
        ScoreView2.density = scaleX;

        RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The score view is made once inside the container, with this view as its listener and
        // fixed mark and range colours. Later calls only reapply the orientation and relayout with
        // the current layoutMetrics.
        if (scoreView == null) {
            scoreView = createBoard(parentRef, scoreContainer, bookId, pieceId, orientation);
            scoreView.setOpenStarAnimator(false);
            scoreView.setOrientation(orientation);
            scoreView.setIndicatorColorResId(getIndicatorColorResId());
            scoreContainer.addView(scoreView, scoreParams);
            scoreView.listener = NoteTeachingPracticeView.this;
            scoreView.setIndicatorSytle(1);
            scoreView.setMarkColor(Color.argb(153, 91, 172, 240));
            scoreView.setRangeColor(Color.argb(51, 91, 172, 240));
        } else {
            scoreView.setLayoutParams(scoreParams);
            scoreView.setOrientation(orientation);
            scoreView.relayout(scoreContainer, layoutMetrics);
        }
        int headSize = (int) scaledIconSize;
        addNoteHead(rootLayout, headSize);
        refreshScore();
        updateProgressIcon(headSize);
        setProgressRange(viewWidth, scaleY);
        layoutProgress(progressWidth, scaleX * 42.0, cSize, bSize);
        // The hint is made once and starts invisible, with fixed pixel margins of 50 left and 10
        // top.
        if (showUnsupportedHint && hintLabel == null) {
            hintLabel = new TextView(parentRef);
            hintLabel.setText("＊ 暂不支持反复、跳跃记号");
            hintLabel.setTextColor(Color.parseColor("#6A6A6A"));
            hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hintParams.addRule(RelativeLayout.BELOW, overlayView.getId());
            hintParams.setMargins(50, 10, 0, 0);
            rootLayout.addView(hintLabel, hintParams);
            hintLabel.setVisibility(View.INVISIBLE);
        }
        checkResourcesOnStart();
    }

    @Override
    public boolean onRangeSeek(double start, double end) {
        // Taps on the score move the range selection forward. In mode 1 the tap sets the bounds
        // and moves to mode 2. In mode 2, if an end mark exists, the range is stored, the mode
        // goes to 3 and the range is checked. Any other mode returns true with no change.
        switch (selectionMode) {
            case 1: {
                PracticeScoreView scoreView = (PracticeScoreView) this.scoreView;
                scoreView.setRangeBounds(start, end);
                setSelectionMode(2);
                showTipPopup("请选择结束音", 1000);
                return true;
            }
            case 2: {
                PracticeScoreView scoreView = (PracticeScoreView) this.scoreView;
                if (scoreView.hasEndMark()) {
                    scoreView.setPendingRange(start, end);
                    setSubMode(2);
                    setSelectionMode(3);
                    validateRangeSelection(true);
                    return true;
                } else {
                    // validateRangeSelection acts only on true, so this leaves mode 2 in place and
                    // returns false.
                    validateRangeSelection(false);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onViewPressed(View v) {
        // Range choice is refused while recognition is listening.
        if (XSRMService.isListening()) {
            showToast("请先退出演奏模式，再选择演奏范围");
            return;
        }
        PracticeScoreView scoreView = (PracticeScoreView) this.scoreView;
        // The range button toggles: from mode 0 it starts choosing (mode 1), and from 1, 2 or 3 it
        // cancels back to 0.
        if (selectionMode == 0) {
            setSelectionMode(1);
            showTipPopup("请选择开始音", 1000);
        } else {
            setSelectionMode(0);
        }
    }

    @Override
    protected void setSelectionMode(int mode) {
        // oldMode is captured before selectionMode changes. Modes 0 and 3 then restart the piece
        // only when the mode really changes, and each case mirrors the mode to the score view.
        final int oldMode = selectionMode;
        final PracticeScoreView scoreView = (PracticeScoreView) this.scoreView;
        switch (mode) {
            case 0:
                setViewOff(fdButton);
                scoreView.setIsSelectRange(false);
                selectionMode = mode;
                scoreView.setSelectRangeMode(mode);
                setSubMode(0);
                // Mode 0 goes back to whole-piece practice: startIndex 0 and the piece's own hand
                // modes. Play then seeks to index 0 whether or not the mode changed.
                startIndex = 0;
                supportedHandMode = scoreView.getSoloPiece().handMode;
                updateHandModeUi();
                if (oldMode != selectionMode) {
                    startPieceAt(phraseIndex);
                }
                goToPhrase(startIndex);
                break;
            case 1:
            case 2:
                // Without fdButton the score view still gets the mode, but setIsSelectRange(true)
                // is called only when the button exists.
                if (fdButton != null) {
                    setIconWithStates(fdButton, R.mipmap.sdk_icon_fd_zj, R.mipmap.sdk_icon_fda_zj, 0);
                    setViewOn(fdButton);
                    scoreView.setIsSelectRange(true);
                }
                selectionMode = mode;
                scoreView.setSelectRangeMode(mode);
                break;
            case 3:
                setIconWithStates(fdButton, R.mipmap.sdk_icon_fd_zj, R.mipmap.sdk_icon_fdab_zj, 0);
                setViewOff(fdButton);
                setViewOn(fdButton);
                scoreView.setIsSelectRange(false);
                selectionMode = mode;
                scoreView.setSelectRangeMode(mode);
                if (oldMode != selectionMode) {
                    startPieceAt(phraseIndex);
                }
                break;
        }
    }

    protected void validateRangeSelection (boolean rangeValid) {
        // Counts the notes from the start beat to the end beat, inclusive, that are active for
        // hand bit 1 or 2, and ORs the bits seen into marks. Example: three notes active for 1, 1
        // and 2 give right = 3 and marks = 3. A start above end checks no notes, and both indexes
        // must be valid in allNotes.
        if (rangeValid) {
            PracticeScoreView scoreView = (PracticeScoreView) this.scoreView;
            int marks = 0, right = 0;
            int start = scoreView.getStartBeatIndex();
            int end = scoreView.getEndBeatIndex();
            for (int i = start; i <= end; i++) {
                Criteria p = scoreView.allNotes.get(i);
                boolean d = false;
                if (p.isActive(1)) {
                    marks |= 1;
                    d = true;
                }
                if (p.isActive(2)) {
                    marks |= 2;
                    d = true;
                }
                if (d) {
                    right++;
                }
            }
            if (right == 0) {
                // With no playable note the range is dropped. The 100 ms delay makes the reset to
                // mode 0 run after onRangeSeek has finished setting mode 3.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSelectionMode(0);
                    }
                }, 100L);
            } else {
                buildPracticeSegment();
                // The hand choices are narrowed to the hands present in the range. Play then seeks
                // to startIndex 1, the entry after the whole-piece phrase at index 0.
                supportedHandMode = marks;
                updateHandModeUi();
                startIndex = 1;
                startPieceAt(phraseIndex);
                goToPhrase(startIndex);
            }
        }
    }

    @Override
    protected double getPhraseSelectorWidth() {
        return 6d;
    }

    @Override
    protected void stopAndHide(View anchor) {
        // Toggles a pass once isReady holds. If listening, it stops recognition, sets state 2 and
        // turns the guide off. Otherwise it starts a pass with state 1 and the guide on, if the
        // service is calibrated. Any failure shows an error popup instead of changing state.
        if (!this.isReady()) {
            showToast("资源下载中，请耐心等待");
            return ;
        }
        dismissPopups();
        if (XSRMService.isListening()) {
            if (XSRMService.stopRecognize(false)) {
                setViewOff(guideView);
                updatePlayState(2);
            } else {
                showDownloadFailedPopup("意外错误", "停止识别失败",",请退出练习后重新进入吧");
            }
        } else {
            // Starting is refused while a range is half chosen; mode 3, a finished range, may
            // start.
            if (selectionMode == 1 || selectionMode == 2) {
                showToast("请完成范围选择，再开始练习");
                return;
            }
            if (XSRMService.isCalibrated()) {
                updatePlayState(1);
                setViewOn(guideView);
                startPieceAt(phraseIndex);
            } else {
                showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
            }
        }
    }

    @Override
    protected void onSelectPractice(View v) {
        if (!this.isReady()) {
            showToast("资源下载中，请耐心等待");
            return ;
        }
        // When listening, recognition is stopped first and a new pass starts after 100 ms through
        // stopAndHide. If stopping fails, no seek happens.
        if (XSRMService.isListening()) {
            if (XSRMService.stopRecognize(false)) {
                goToPhrase(startIndex);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAndHide(null);
                    }
                }, 100L);
            } else {
                showDownloadFailedPopup("意外错误", "停止识别失败",",请退出练习后重新进入吧");
            }
        } else {
            goToPhrase(startIndex);
        }
    }

    private void showCompletePopup(String s) {
        Activity act = getParentRef();
        // Shown after one phrase. Choice 0 replays the phrase at startIndex and sets state 3 after
        // 4 s; any other choice seeks to startIndex + 1. Both paths pass startIndex to
        // applyPieceSelection.
        BasePopupWindow popup = new CompleteOnePopup(act, s, new CompleteOnePopup.CompleteOneListener() {
            @Override
            public void onChoice(int action) {
                if (action == 0) {
                    goToPhrase(startIndex);
                    applyPieceSelection(NoteTeachingPracticeView.this, startIndex);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayState(3);
                        }
                    }, 4000L);
                } else {
                    // 进入下一段
                    goToPhrase(startIndex + 1);
                    applyPieceSelection(NoteTeachingPracticeView.this, startIndex);
                }
            }
        });
        popup.f(Gravity.CENTER);
        popup.a(false);
        popup.w();
    }
    /**
     * Returns g, the number of trackGroups entries visited before the first group holding a track
     * whose kind equals index. Because n is never reset, later groups are not counted. Example:
     * groups visited as A (no match), B (match), C gives g = 1. If no group matches, g equals the
     * number of groups. g then picks the entry in soundIds.
     */
    static int applyPieceSelection (NoteTeachingPracticeView mV, int index) {
        boolean n = false;
        int g = 0;
        for (Map.Entry<String, List<Track2>> entry : mV.trackGroups.entrySet()) {
            List<Track2> gg = entry.getValue();
            for (int i = 0; i < gg.size(); i++) {
                if (gg.get(i) != null && index == gg.get(i).kind) {
                    n = true;
                    break;
                }
            }
            if (!n) g++;
        }
        // index must be a valid trackList position with a non-null name, or this throws. The name
        // picks the hand-mode sound by substring, testing right, left and both hands in that
        // order; a name with none keeps the previous handModeId.
        String name = mV.trackList.get(index).name;
        if (name.contains("右手")) {
            mV.handModeId = mV.modeSoundIds.get("right_mode");
        } else if (name.contains("左手")) {
            mV.handModeId = mV.modeSoundIds.get("left_mode");
        } else if (name.contains("双手")) {
            mV.handModeId = mV.modeSoundIds.get("both_mode");
        }
        mV.secondSoundId = mV.handModeId;
        // Whole-piece names use a named sound and set the second sound to -1. Other names take
        // soundIds.get(g), so g must be a valid index there.
        if (name.contains("整曲")) {
            mV.firstSoundId = mV.namedSoundIds.get("next_all_yj");
            mV.secondSoundId = -1;
        } else {
            mV.firstSoundId = mV.soundIds.get(g);
        }
        mV.currentTitle = name;
        mV.showTipPopup(name, 2);
        // Every item's three hand flags are cleared. Then the first item with a track of kind
        // index gets the matching flag, testing right, left and both within each item.
        for (int i = 0; i < mV.practiceItems.size(); i++) {
            mV.practiceItems.get(i).rightSelected = false;
            mV.practiceItems.get(i).leftSelected = false;
            mV.practiceItems.get(i).bothSelected = false;
        }
        int selected = 0;
        for (int i = 0; i < mV.practiceItems.size(); i++) {
            if (mV.practiceItems.get(i).rightTrack != null && mV.practiceItems.get(i).rightTrack.kind == index) {
                mV.practiceItems.get(i).rightSelected = true;
                selected = i;
                break;
            }
            if (mV.practiceItems.get(i).leftTrack != null && mV.practiceItems.get(i).leftTrack.kind == index) {
                mV.practiceItems.get(i).leftSelected = true;
                selected = i;
                break;
            }
            if (mV.practiceItems.get(i).bothTrack != null && mV.practiceItems.get(i).bothTrack.kind == index) {
                mV.practiceItems.get(i).bothSelected = true;
                selected = i;
                break;
            }
        }
        // selected starts at 0, so when no item matches, item 0 is still marked as the selected
        // row.
        for (int i = 0; i < mV.practiceItems.size(); i++) {
            HandModeItem p = mV.practiceItems.get(i);
            if (selected == i) {
                p.selected = true;
            } else {
                p.selected = false;
            }
        }
        // popupHolder must be non-null; only its popup may be null.
        SelectionBasePopup popup = mV.popupHolder.popup;
        if (popup != null) popup.onSelectionClear();
        return g;
    }

    @Override
    protected void confirmExit() {
        // Audio that is playing is paused before asking. Cancel only closes the dialog, while
        // confirm closes it and exits the practice.
        if (player.isPlaying()) {
            toggleAudioPlayback();
        }
        String st = "是否确认退出练习？";
        updateCompletionState(-1, false);
        showQueryDialog(st, true, "取消", new View.OnClickListener() {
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
    protected boolean isStatusVisible() {
        return false;
    }

    @Override
    protected void showNextPhraseDialog() {
        // Sets waiting state 2 and appends the completed suffix to the current title. The sound
        // plays, at full volume, with no loop and at normal rate, only when AppConfig.useCache is
        // set.
        updatePlayState(2);
        String n = currentTitle;
        updateCompletionState(1, true);
        n += "已完成";
        if (AppConfig.useCache) {
            soundPool.play(namedSoundIds.get("one_complete_one"), 1.0F, 1.0F, 0, 0, 1.0F);
        }
        showCompletePopup(n);
    }

    @Override
    protected void updatePlayState(int level) {
        // Level 1 shows the evaluating text and levels 2 and 3 the waiting text. Levels 1 and 2
        // share the first image, and levels 1 and 3 share one badge background. statusState keeps
        // the level; any other value changes nothing.
        switch (level) {
            case 1:
                waitingGif.setImageResource(R.mipmap.xm_smart_sdk1);
                statusText.setText("评测中...");
                statusText.setBackgroundResource(R.drawable.r_ff844d_r90_10);
                statusState = 1;
                break;
            case 2:
                waitingGif.setImageResource(R.mipmap.xm_smart_sdk1);
                statusText.setText("等待中...");
                statusText.setBackgroundResource(R.drawable.r_47d777_r90);
                statusState = 2;
                break;
            case 3:
                waitingGif.setImageResource(R.mipmap.xm_smart_sdk2);
                statusText.setText("等待中...");
                statusText.setBackgroundResource(R.drawable.r_ff844d_r90_10);
                statusState = 3;
                break;
        }
    }

    @Override
    protected void updateProgressIcon(int size) {
        // The base update runs first, then waitingGif gets the second image.
        super.updateProgressIcon(size);
        waitingGif.setImageResource(R.mipmap.xm_smart_sdk2);
    }

    @Override
    protected void showPlayCountDialog(View v) {
        if (XSRMService.isListening()) {
            showToast("请先退出演奏模式");
            return ;
        }
        super.showPlayCountDialog(v);
    }

    @Override
    protected void showHelpPopup(View v) {
        // Refused while listening. Otherwise video 0 plays through the result delegate, or nothing
        // happens when no delegate is set.
        if (XSRMService.isListening()) {
            showToast("请先退出演奏模式");
            return ;
        }
        XSRMPracticeResultDelegate del = resultDelegate;
        if (del != null) {
            del.playVideo(0);
        }
    }

    /**
     * Both data and sounds must be loaded. stopAndHide and onSelectPractice show a waiting toast
     * until then.
     */
    protected boolean isReady() {
        return dataReady && soundsReady;
    }

    @Override
    protected void animateHint() {
        super.animateHint();
        // Slides animTarget by tipHeight + 10 over 300 ms. reverseAnim chooses direction argument
        // 1 instead of 0.
        if (!reverseAnim) {
            AnimationUtil.slide(animTarget, 300L, tipHeight + 10, 0);
        } else {
            AnimationUtil.slide(animTarget, 300L, tipHeight + 10, 1);
        }
    }

    protected void showModelTeacherPopup() {
        IndexLogListener listener = new IndexLogListener(this);
        SelectModleTeacherPopup popup = new SelectModleTeacherPopup(getContext());
        popup.f(Gravity.CENTER);
        popup.setListener(listener);
        // imageTag 1 shows the popup's bottom area; any other value hides it.
        if (imageTag == 1) {
            popup.setBottomVisible(true);
        } else {
            popup.setBottomVisible(false);
        }
        popup.w();
    }

    @Override
    protected void loadSound() {
        // The cast selects the AudioClip overload for the null argument.
        XSRMService.startSession((AudioClip) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only acts on an all-done popup that has already been made. If the guide view exists, it
        // is turned off and waiting state 2 is set.
        if (completeAllPopup != null) completeAllPopup.a();
        if (guideView != null) {
            setViewOff(guideView);
            updatePlayState(2);
        }
    }

    public void setImageTag(int i) {
        this.imageTag = i;
    }
}
