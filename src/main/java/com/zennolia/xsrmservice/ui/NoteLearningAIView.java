/*
 * Runs the AI slow note-learning practice mode as a PracticeHost subclass. A mode popup switches
 * between standard and strict modes, and isNoiseResult uses that switch to choose the parent's
 * rule or isPieceCorrect. When a phrase or the whole piece is done, a completion popup offers to
 * repeat from startIndex or to move on or exit. Both paths call goToPhrase and then selectPhrase2.
 * selectPhrase2 picks the guide sounds and title from the phrase and marks the matching hand-mode
 * item as selected.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.guide.GuideBuilder;
import com.zennolia.xsrmservice.holy.guide.GuideController;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteAllPopup;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteOnePopup;
import com.zennolia.xsrmservice.holy.popupdialog.NoteAIViewStandOrDiffPopup;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;
import com.zennolia.xsrmservice.common.bean.HandModeItem;

import java.util.List;
import java.util.Map;

/**
 * 慢弹识谱（AI）练习视图。
 * 继承自 {@link PracticeHost}，支持标准/严格两种模式。
 */
public class NoteLearningAIView extends PracticeHost {

    /**
     * Set only in showFinishDialog and kept so onResume can call a() on it again.
     */
    CompleteAllPopup completeAllPopup;

    /** 是否标准模式：true=标准，false=严格 */
    protected boolean standardMode = true;

    /** The phrase loops (NoteLearningTaskView turns it off); no step reads it yet. */
    protected boolean loopEnabled;
    /** The tool bar's mode button: its icon, label and the region the mode popup's guide highlights (built with the tool bar). */
    protected ImageView modeImage;
    protected TextView modeLabel;
    protected View headRegion;

    /**
     * These flags are assigned after super(activity), so any value the parent constructor gave
     * them is overwritten.
     */
    public NoteLearningAIView(Activity activity) {
        super(activity);
        showRepeatButton = false;
        practiceFinished = true;
        showCountdown = true;
        showKeepButtons = true;
        loopEnabled = true;

        tipBackgroundRes = R.drawable.while_yj_15;

    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.NOTE_LEARNING_AI;
    }

    @Override
    protected String getPlayModeName() {
        return "NoteLearningAI";
    }

    @Override
    protected double getPhraseSelectorWidth() {
        return 6;
    }

    @Override
    protected boolean isSpecialTempoEnabled() {
        return true;
    }

    @Override
    protected void showModePopup() {

        // Without a live parent activity, no popup or guide is shown.
        Activity parent = getParentRef();

        if (parent == null)
            return;

        NoteAIViewStandOrDiffPopup statusPopup = new NoteAIViewStandOrDiffPopup(parent, new NoteAIViewStandOrDiffPopup.StandOrDiffListener() {
            @Override
            public void onOptionSelected(int type) {

                // Option type 1 means standard mode and any other value means strict; modeImage
                // and modeLabel must already exist, because they are updated without a null check.
                standardMode = (type == 1);
                String mode;
                if (standardMode) {
                    mode = "标准模式";
                    showToast(mode);
                    modeImage.setImageResource(R.mipmap.lx_icon_biaozhun_sel);
                } else {
                    mode = "严格模式";
                    showToast(mode);
                    modeImage.setImageResource(R.mipmap.lx_icon_yange);
                }
                modeLabel.setText(mode);

            }
        });

        statusPopup.f(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // The guide dims the screen at alpha 150 and highlights headRegion. It is dismissed from
        // the popup's dismiss listener below, so the overlay closes together with the popup.
        final GuideController guideController = new GuideBuilder().setTargetView(headRegion).setAlpha(150).setHighlightCorner(180)
                .setHighlightPadding(20).build();

        if (getParentRef() != null) {
            guideController.show(getParentRef());
        }

        // The popup opens showing the current mode: 1 for standard, 2 for strict.
        statusPopup.updateSelection(standardMode ? 1 : 2);

        statusPopup.b(new BasePopupWindow.e() {
            @Override
            public void onDismiss() {
                guideController.dismiss();
            }
        });

        statusPopup.b(headRegion);
    }

    @Override
    protected boolean isNoiseResult(TrackInfo qualifiedTrack, TrackInfo trackInfo) {

        // Standard mode defers to the parent's rule; strict mode returns isPieceCorrect's result
        // instead.
        if (this.standardMode)
            return super.isNoiseResult(qualifiedTrack, trackInfo);

        return isPieceCorrect(qualifiedTrack, trackInfo);
    }

    @Override
    protected void onFinishPractice() {
        // Finishing plays video 0 through resultDelegate, and does nothing when no delegate is
        // set.
        if (resultDelegate != null) {
            resultDelegate.playVideo(0);
        }
    }

    @Override
    protected void confirmExit() {
        // Playback is toggled off only when it is running, and the completion state is set to -1
        // before the question appears. Cancel only closes the dialog; confirm closes it and exits.
        if(player.isPlaying()){
            toggleAudioPlayback();
        }
        updateCompletionState(-1, false);
        showQueryDialog("是否确认退出练习？" + "", true , "取消" ,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQueryDialog();
            }
        }, "确定" ,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQueryDialog();
                exitPractice();
            }
        });
    }

    @Override
    protected void showFinishDialog() {

        // State 2 is set before the activity check, so it applies even when no popup is shown.
        updatePlayState(2);

        Activity parent = getParentRef();
        //检查页面是否有活动
        Activity context = getParentRef();
        if (parent != null && context != null) {
            updateCompletionState(1, true);
            String hint = "慢弹识谱已完成" + "";
            soundPool.play(namedSoundIds.get("one_complete_all"), 1, 1, 0, 0, 1);
            // Choice 0 jumps back to startIndex, reselects it, and sets play state 3 after 4000
            // ms; any other choice exits the practice.
            completeAllPopup = new CompleteAllPopup(parent, hint,
                    "去分句提升", new CompleteAllPopup.CompleteAllListener() {
                @Override
                public void onChoice(int position) {
                    if (position == 0) {
                        goToPhrase(startIndex);
                        selectPhrase2(startIndex);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayState(3);
                            }
                        }, 4000L);
                    } else {
                        NoteLearningAIView.this.exitPractice();
                    }
                }
            });
            completeAllPopup.f(Gravity.CENTER);
            completeAllPopup.w();
        }
    }

    @Override
    protected void animateHint() {
        super.animateHint();
        if (!reverseAnim) {
            AnimationUtil.slide(animTarget, 300, tipHeight + 10, 0);
        } else {
            AnimationUtil.slide(animTarget, 300, tipHeight + 10, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the whole-piece popup is kept in a field, so it is the only one revisited on
        // resume.
        if(completeAllPopup != null){
            completeAllPopup.a();
        }
    }

    protected void showCompleteOnePopup(String hint) {

        Activity activity = getParentRef();

        // Choice 0 repeats startIndex and sets play state 3 after 4000 ms. Any other choice makes
        // goToPhrase move to startIndex + 1, while selectPhrase2 still receives startIndex.
        CompleteOnePopup completeOnePopup = new CompleteOnePopup(activity, hint, new CompleteOnePopup.CompleteOneListener() {
            @Override
            public void onChoice(int position) {
                if (position == 0) {
                    goToPhrase(startIndex);
                    selectPhrase2(startIndex);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayState(3);
                        }
                    }, 4000L);
                } else {
                    goToPhrase(startIndex + 1);
                    selectPhrase2(startIndex);

                }
            }
        });

        completeOnePopup.f(Gravity.CENTER);
        completeOnePopup.a(false);
        completeOnePopup.w();
    }

    @Override
    protected void showNextPhraseDialog() {
        updatePlayState(2);

        // The hint is the current phrase title followed by 已完成; for example a title "第一句" gives
        // "第一句已完成".
        String hint = currentTitle;

        updateCompletionState(1, true);

        hint += "已完成";

        // Unlike showFinishDialog, the per-phrase sound plays only when AppConfig.useCache is set.
        if(AppConfig.useCache){
            soundPool.play(namedSoundIds.get("one_complete_one"), 1, 1, 0, 0, 1);
        }

        showCompleteOnePopup(hint);
    }

    /**
     * Returns the number of groups visited, in trackGroups iteration order, before the first group
     * that holds a track whose kind equals position. Once a match sets flag, it stays set, so
     * later groups are not counted. Example: groups A with kinds 0 and 1, then B with kinds 2 and
     * 3, and position 2: A adds 1, B matches, and the result is 1. With no match, the result is
     * the group count.
     */
    protected int selectPhrase2(int position) {
        boolean flag = false;
        int playMode = 0;
        // 统计目标乐句所在分组之前的分组数
        for (Map.Entry<String, List<Track2>> entry : trackGroups.entrySet()) {
            List<Track2> courseTracks = entry.getValue();
            for (int j = 0; j < courseTracks.size(); j++) {
                if (courseTracks.get(j) == null) {
                    continue;
                }
                int chartType = courseTracks.get(j).kind;
                if (position == chartType) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                playMode++;
            }
        }

        // The hand-mode sound comes from the title keywords 右手, 左手 and 双手; with none of them,
        // handModeId keeps its previous value.
        String practiceTitle = trackList.get(position).name;
        if (practiceTitle.contains("右手")) {
            handModeId = modeSoundIds.get("right_mode");
        } else if (practiceTitle.contains("左手")) {
            handModeId = modeSoundIds.get("left_mode");
        } else if (practiceTitle.contains("双手")) {
            handModeId = modeSoundIds.get("both_mode");
        }

        // The hand-mode sound plays second, unless the title contains 整曲. In that case the first
        // sound becomes next_all_yj and the second becomes -1. Otherwise the first sound is
        // soundIds at the playMode index.
        secondSoundId = handModeId;

        if (practiceTitle.contains("整曲")) {
            firstSoundId = namedSoundIds.get("next_all_yj");
            secondSoundId = -1;
        } else {
            firstSoundId = soundIds.get(playMode);
        }

        currentTitle = practiceTitle;

        showTipPopup(practiceTitle, 2);

        int selectType = 0;

        // First all three hand flags are cleared on every item.
        for (int i = 0; i < practiceItems.size(); i++) {
            practiceItems.get(i).rightSelected = false;
            practiceItems.get(i).leftSelected = false;
            practiceItems.get(i).bothSelected = false;
        }

        // The first item whose right, left or both track has kind equal to position gets the
        // matching flag; within an item, right is checked before left, and left before both.
        for (int i = 0; i < practiceItems.size(); i++) {
            if (practiceItems.get(i).rightTrack != null && practiceItems.get(i).rightTrack.kind == position) {
                selectType = i;
                practiceItems.get(i).rightSelected = true;
                break;
            } else if (practiceItems.get(i).leftTrack != null && practiceItems.get(i).leftTrack.kind == position) {
                selectType = i;
                practiceItems.get(i).leftSelected = true;
                break;
            } else if (practiceItems.get(i).bothTrack != null && practiceItems.get(i).bothTrack.kind == position) {
                selectType = i;
                practiceItems.get(i).bothSelected = true;
                break;
            }

        }

        // Exactly one item ends up selected; when no track matched, selectType stays 0, so item 0
        // is selected.
        for (int i = 0; i < practiceItems.size(); i++) {
            HandModeItem handModeItem = practiceItems.get(i);
            if (selectType == i) {
                handModeItem.selected = true;
            } else {
                handModeItem.selected = false;
            }
        }

        // The holder's popup may be absent, and then nothing is cleared.
        if (popupHolder.popup != null) {
            popupHolder.popup.onSelectionClear();
        }
        return playMode;
    }

    @Override
    protected void loadSound() {
        // Sound loading is replaced by starting a session with a null AudioClip.
        XSRMService.startSession((AudioClip)null);
    }
}
