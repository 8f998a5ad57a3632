/*
 * Runs the phrase practice page for play mode PHRASE_ADVANCE_AI on top of PracticeScreen: it adds
 * a standard/strict mode switch to the tool bar, tightens how a silent reading is judged in strict
 * mode, and shows the one-phrase and all-phrases completion popups. The switch region is built
 * once in buildToolBar, and its icon and label are reset in checkResourcesOnStart, so buildToolBar
 * has to run first. Tapping the region opens showStyleSelectPopup, whose choice sets standardMode,
 * which isSilentMatch reads on every check. selectPhrase3 maps a track index to its phrase group,
 * picks the prompt sounds and title, and marks the matching hand-mode item.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.Gravity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.audio2.ToleranceConfig;
import com.zennolia.xsrmservice.holy.guide.GuideBuilder;
import com.zennolia.xsrmservice.holy.guide.GuideController;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteAllPopup;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteOnePopup;
import com.zennolia.xsrmservice.holy.popupdialog.NoteAIViewStandOrDiffPopup;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;
import com.zennolia.xsrmservice.common.bean.HandModeItem;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScoreAiPracticeScreen extends PracticeScreen{
    /**
     * Built by showFinishDialog and kept afterwards; onResume calls it again whenever it is
     * non-null.
     */
    CompleteAllPopup completeAllPopup;
    /**
     * True for the standard mode and false for the strict one; set in showStyleSelectPopup and
     * read by isSilentMatch.
     */
    protected boolean standardMode = true;
    // The page's options, set by its constructor; no tool bar of PracticeScreen shows them yet.
    protected boolean autoStartEnabled;
    protected boolean phraseLoopEnabled;
    protected boolean phraseMetronomeEnabled;
    protected boolean pitchMode;
    protected int backgroundRes;
    // The standard/strict switch at the top right (buildToolBar): its region, icon and label.
    protected View headRegion;
    protected ImageView modeImage;
    protected TextView modeLabel;
    // The title of the phrase being practised
    protected String taskTitle;

    /**
     * Ends a finished phrase in a fixed order: play state 2, completion state (1, true), then a
     * message of the phrase title followed by "completed". The chime plays only when
     * AppConfig.useCache is on. The CompleteOnePopup gets a listener that holds this screen.
     */
    @Override
    protected void showNextPhraseDialog()
    {
        updatePlayState(2);

        final String phraseNum = taskTitle;

        updateCompletionState(1, true);
        String msg = phraseNum + "已完成";
        if (AppConfig.useCache) {
            soundPool.play(soundIdByName.get("one_complete_one"), 1, 1, 0, 0, 1);
        }
        Activity activity  = getParentRef();
        CompleteOnePopup completeOnePopup = new CompleteOnePopup(activity, msg, new CompleteOnePopupListener(this));
        completeOnePopup.f(Gravity.CENTER);
        completeOnePopup.a(false);
        completeOnePopup.w();
    }

    /**
     * Standard mode defers to PracticeScreen. Strict mode checks each sustained key of pri to see
     * whether it can be set aside, and the reading counts as silent only when no key is left. A
     * null sec gives false. A pri with no sustained keys, null or empty, gives true.
     */
    @Override
    protected boolean isSilentMatch(TrackInfo pri, TrackInfo sec) {
        if(standardMode) {
            return super.isSilentMatch(pri, sec);
        }else{
            if(sec == null){
                return false;
            }
            if(pri.sustainedKeys == null || pri.sustainedKeys.size() <= 0){
                return true;
            }

            double v = ToleranceConfig.strengthFactor;
            Set<Integer> secMutedKeys = sec.mutedKeys;
            // Working copy: keys are removed from it as they are excused, while the loop walks the
            // original set.
            Set<Integer> remainingMutedKeys = new HashSet<>(pri.sustainedKeys); // 备份原集合

            for (Integer key : pri.sustainedKeys) {
                boolean isRemoved = false;
                double p1 = pri.volumeFor(key);
                // The first test excuses a key whose volume is below the curve's adjustment for
                // that key plus 0.8.
                double p2nc = thresholdCurve.getAdjustment(key) + 0.8;
                if(p1 < p2nc){
                    remainingMutedKeys.remove(key);
                    isRemoved = true;
                }

                long startDiff = 0;
                if(!isRemoved){
                    // The start gap does not depend on the key, so once it is under 100, every key
                    // that passes the volume test is excused here. For example, pri at 1080 and
                    // sec at 1000 give a gap of 80.
                    startDiff = pri.startTime - sec.startTime;
                    if (startDiff < 100) {
                        remainingMutedKeys.remove(key);
                        isRemoved = true;
                    }
                }

                double p1d = 0;
                if(!isRemoved){
                    p1d = pri.durationFor(key);
                    // Too short: the key's duration is below the curve level for that key times
                    // ToleranceConfig.strengthFactor.
                    if(p1d < thresholdCurve.getLevel(key) * v){
                        remainingMutedKeys.remove(key);
                        isRemoved = true;
                    }
                }
                // Only keys that are also muted in sec are compared with it, using p1d from the
                // previous step. For example, p1d 300 against p2d 500 is below 375, so the key is
                // excused.
                if(!isRemoved && secMutedKeys.contains(key)){
                    double p2 = sec.volumeFor(key);
                    double p2d = sec.durationFor(key);
                    if(p1d < p2d * 0.75){
                        remainingMutedKeys.remove(key);
                        isRemoved = true;
                    }
                    // Otherwise the key is still excused when sec is quieter, sec's duration is
                    // shorter than 75% of pri's, and the start gap is at most 320.
                    if(!isRemoved && p2 < p1 && p2d < p1d * 0.75 && startDiff <= 320){
                        remainingMutedKeys.remove(key);
                        isRemoved = true;
                    }
                }
                // Stops early once every key has been excused, since the result can then only be
                // true.
                if(isRemoved && remainingMutedKeys.size() == 0)
                {
                    break;
                }
            }

            return remainingMutedKeys.size() <= 0;
        }
    }

    /**
     * Initial options: auto start off, phrase loop, countdown and phrase metronome on, pitch mode
     * off, and practiceFinished starting as true.
     */
    public ScoreAiPracticeScreen(Activity parentRef) {
        super(parentRef);
        autoStartEnabled = false;
        practiceFinished = true;
        phraseLoopEnabled = true;
        showCountdown = true;
        phraseMetronomeEnabled = true;
        pitchMode = false;
        backgroundRes = R.drawable.while_yj_15;
    }


    /**
     * Opens the mode chooser with a guide mask on headRegion, and returns at once when there is no
     * activity. Option 1 picks standard mode and any other value picks strict. Either choice
     * updates the field, shows a one-second tip and sets the matching icon and label. The popup is
     * given the current selection, 1 or 2, before it is anchored to headRegion.
     */
    protected void showStyleSelectPopup() {
        Activity activity = this.getParentRef();
        if(activity == null)
            return;
        NoteAIViewStandOrDiffPopup popup = new NoteAIViewStandOrDiffPopup(activity, new NoteAIViewStandOrDiffPopup.StandOrDiffListener() {
            @Override
            public void onOptionSelected(int n) {
                standardMode = (n == 1);
                String text;
                if(standardMode) {
                    text = "标准模式";
                    showTipPopup(text, 1000);
                    modeImage.setImageResource(R.mipmap.lx_icon_biaozhun_sel);
                }else{
                    text = "严格模式";
                    showTipPopup(text, 1000);
                    modeImage.setImageResource(R.mipmap.lx_icon_yange);
                }
                modeLabel.setText(text);
            }
        });
        popup.f(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Highlights headRegion (mask alpha 150, corner 180, padding 20). The guide is dismissed together
        // with the popup.
        GuideController guideController = new GuideBuilder()
                .setTargetView(headRegion)
                .setAlpha(150)
                .setHighlightCorner(180)
                .setHighlightPadding(20)
                .build();
       // The activity is checked again here; without one the guide is built but never shown.
       if(this.getParentRef() != null) {
           guideController.show(this.getParentRef());
       }
        popup.updateSelection(standardMode? 1: 2);
        popup.b(new BasePopupWindow.e() {
            @Override
            public void onDismiss() {
                guideController.dismiss();
            }
        });
        popup.b(headRegion);
    }

    /**
     * After PracticeScreen's tool bar, adds the mode switch right-aligned in the bar. It holds a
     * square icon with sides of labelHeight and a black label at the layout text size, placed
     * barTopOffset from the top and sideMargin from the right. Because of the non-null headRegion
     * guard, repeated calls build it only once.
     */
    @Override
    protected void buildToolBar(boolean basicOnly) {
        super.buildToolBar(basicOnly);
        Activity activity = getParentRef();
        if (activity == null || headRegion != null) {
            return;
        }
        LinearLayout region = new LinearLayout(activity);
        region.setGravity(Gravity.CENTER_VERTICAL);
        modeImage = new ImageView(activity);
        int size = (int) layoutMetrics.labelHeight;
        region.addView(modeImage, new LinearLayout.LayoutParams(size, size));
        modeLabel = new TextView(activity);
        modeLabel.setTextColor(Color.BLACK);
        modeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) layoutMetrics.textSize);
        region.addView(modeLabel);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, (int) layoutMetrics.barHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = (int) layoutMetrics.barTopOffset;
        params.rightMargin = (int) layoutMetrics.sideMargin;
        rootLayout.addView(region, params);
        region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStyleSelectPopup();
            }
        });
        headRegion = region;
    }

    /**
     * Resets the icon and label to standard mode. Only buildToolBar sets modeImage and modeLabel,
     * so it must have built them before this runs.
     */
    @Override
    protected void checkResourcesOnStart() {
        super.checkResourcesOnStart();

        modeImage.setImageResource(R.mipmap.lx_icon_biaozhun_sel);
        modeLabel.setText("标准模式");
    }

    /**
     * At the end of practice, the result delegate is asked to play video 4 when a delegate is set.
     */
    @Override
    protected void onFinishPractice() {
        if (resultDelegate != null) {
            resultDelegate.playVideo(4);
        }
    }

    /**
     * Pauses any playing audio before asking and sets completion state (-1, false). Cancel only
     * closes the popups; confirm closes them and then leaves practice.
     */
    @Override
    protected void confirmExit() {
        if(player.isPlaying()) {
            toggleAudioPlayback();
        }
        StringBuilder sb = new StringBuilder("");
        sb.append("是否确认退出练习？");
        updateCompletionState(-1, false);
        showQueryDialog(sb.toString(), true, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopups();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopups();
                exitPractice();
            }
        });
    }

    /**
     * Ends the whole run, returning early without an activity: play state 2, completion state (1,
     * true), the all-complete chime, then a CompleteAllPopup. Choice 0 starts again from
     * startIndex and sets play state 3 after 4000; any other choice finishes the activity.
     */
    @Override
    protected void showFinishDialog() {
        updatePlayState(2);
        final Activity activity  = getParentRef();
        final Activity act = getParentRef();
        if(activity == null || act == null){
            return;
        }
        updateCompletionState(1, true);
        String msg = "提升练习已完成" + "";

        soundPool.play(soundIdByName.get("one_complete_all"), 1, 1, 0, 0, 1);

        completeAllPopup = new CompleteAllPopup(activity, msg, "去全曲评测", new CompleteAllPopup.CompleteAllListener() {
            @Override
            public void onChoice(int n) {
                if(n == 0){
                    goToPhrase(startIndex);
                    selectPhrase3(startIndex);

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayState(3);
                        }
                    }, 4000);
                }else{
                    act.finish();
                }
            }
        });
        completeAllPopup.f(Gravity.CENTER);
        completeAllPopup.w();
    }

    /**
     * Width handed to PracticeScreen for the phrase selector.
     */
    @Override
    protected double getPhraseSelectorWidth(){
        return 6;
    }


    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.PHRASE_ADVANCE_AI;
    }

    @Override
    protected String getPlayModeName() {
        return "PhraseAdvanceAI";
    }

    /**
     * After the base animation, slides the controller by tipHeight + 10 over 300, with direction
     * argument 0 when tempoFlag is off and 1 when it is on.
     */
    @Override
    protected void updateMarkerAnimation(){
        super.updateMarkerAnimation();
        if(tempoFlag == false){
            AnimationUtil.slide(controller, 300, tipHeight + 10, 0);
        }else{
            AnimationUtil.slide(controller, 300, tipHeight + 10, 1);
        }
    }

    /**
     * Starts the service session with no audio clip.
     */
    @Override
    protected void loadSound() {
        XSRMService.startSession((AudioClip) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(completeAllPopup != null){
            completeAllPopup.a();
        }
    }


    @Override
    protected boolean isSpecialTempoEnabled(){
        return true;
    }

    /**
     * Selects a phrase by track kind and returns its group position. position counts the phraseMap
     * entries, in the map's iteration order, that come before the first entry holding a non-null
     * track whose kind equals index. If no entry holds it, position ends as the number of entries.
     * For example, entries with kinds [0, 1] and [2, 3] and index 3 give 1.
     */
    protected int selectPhrase3(int index) {
        int position = 0;
        boolean isFound = false;
        for (Map.Entry<String, List<Track2>> entry : phraseMap.entrySet()) {
            List<Track2> value = entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                if (value.get(i) != null) {
                    if (index == value.get(i).kind) {
                        isFound = true;
                        break;
                    }
                }
            }
            if (isFound) {
                break;
            }else{
                position += 1;
            }
        }

        String text = trackList.get(index).name;

        // If no hand text matches, handSoundId keeps its previous value.
        if (text.contains("右手")) {
            handSoundId = soundIdByName.get("right_mode");
        } else if (text.contains("左手")) {
            handSoundId = soundIdByName.get("left_mode");
        } else if (text.contains("双手")) {
            handSoundId = soundIdByName.get("both_mode");
        }
        // extraSoundId follows the hand sound unless the whole-piece case below replaces it.
        extraSoundId = handSoundId;

        // A whole-piece phrase overrides the sound and sets extraSoundId to -1.
        if (text.contains("整曲")) {
            modeSoundId = soundIdByName.get("next_all_yj");
            extraSoundId = -1;
        } else {
            // For any other phrase, the mode sound is the one stored at the group position.
            modeSoundId = soundIds.get(position);
        }

        taskTitle = text;
        // The title is shown as a mode tip and kept for showNextPhraseDialog's message.
        showModeTip(taskTitle, 2);


        // Clears every hand flag before marking the match, so afterwards at most one flag is set.
        for(int i = 0; i < handModeItems.size(); i++){
            handModeItems.get(i).rightSelected = false;
            handModeItems.get(i).leftSelected = false;
            handModeItems.get(i).bothSelected = false;
        }

        // The first item whose right, left or both track (checked in that order) has kind index
        // gets that flag. result starts at 0, so with no match item 0 still becomes the selected
        // item.
        int result = 0;
        for (int i = 0; i < handModeItems.size(); i++) {
            if (handModeItems.get(i).rightTrack != null && handModeItems.get(i).rightTrack.kind == index) {
                handModeItems.get(i).rightSelected = true;
                result = i;
                break;
            }
            if (handModeItems.get(i).leftTrack != null && handModeItems.get(i).leftTrack.kind == index) {
                handModeItems.get(i).leftSelected = true;
                result = i;
                break;
            }
            if (handModeItems.get(i).bothTrack != null && handModeItems.get(i).bothTrack.kind == index) {
                handModeItems.get(i).bothSelected = true;
                result = i;
                break;
            }
        }
        for(int i = 0; i < handModeItems.size(); i++){
            HandModeItem item = handModeItems.get(i);
            if(result == i){
                item.selected = true;
            }else{
                item.selected = false;
            }
        }

        // Clears any selection in the popup held by popupHolder, when there is one.
        if(popupHolder.popup != null){
            popupHolder.popup.onSelectionClear();
        }
        return position;
    }
}
