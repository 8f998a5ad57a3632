/*
 * Runs a homework practice session over a list of XSPracticeTask entries, each turned into one
 * Track2 and, when it has a selection, one Region2 over a slice of criteriaList. onNotesReady
 * stores the note data, calls buildPhrases, prepares every track and selects the first unfinished
 * task; selectPhrase copies that task's practiced and total counts into the view. startPractice
 * starts recognition for the selected task, and each result goes through showResultDelayed to
 * showResultPopup, which counts a passing take, stamps the result with task details and moves on
 * to the next task or the all-done state. Popup callbacks then open the report, repeat the take,
 * select the next task or exit.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.Helppopup;
import com.zennolia.xsrmservice.holy.popupdialog.homework.HomeworkCompletePopup;
import com.zennolia.xsrmservice.holy.popupdialog.homework.HomeworkNotCompletePopup;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.render.DisplayConfig;

import java.util.List;

/**
 * Homework practice screen: each task in tasks is one track, and a take counts toward the
 * task's total_count only when it reaches the task's passingScore.
 */
public class HomeworkPracticeView extends PracticeView2 {
    /**
     * Set by showResultPopup once no unfinished task is left; startPractice then refuses to start,
     * and back or the action button over the report call exitPractice.
     */
    private boolean allTasksDone;
    /**
     * Shows the current task's hand and total count; setupLabelPhrase creates it and showReport
     * hides it.
     */
    protected TextView phraseLabel;
    // The pass count "作业遍数：practiced/total" (countText; the tool bar that builds it is not written yet)
    protected String countLabel;
    protected TextView countText;
    // The help popup's text
    protected String helpTitle = "作业说明";
    protected String helpBody = "按当前作业要求的手和遍数弹奏，得分达到及格分的弹奏才计入遍数。";
    // Tool-bar switches the page sets (as the teaching pages set theirs); nothing in this line reads them
    protected boolean keepScreenOn, pendingRestore, mirrorEnabled, autoScroll, zoomEnabled, hapticEnabled,
            smoothScroll, sliderVisible, snapEnabled, wrapEnabled, showLabels, soundEnabled, animateEnabled,
            countInEnabled, visible;

    /** Shows the task's pass count (practicedCount of totalCount). */
    protected void refreshCounts() {
        // With countText null the counts stay only in the fields; otherwise 2 of 5 is shown as the
        // label, the separator, then 2/5.
        if (this.countText != null) {
            this.countText.setText(this.countLabel + "：" + this.practicedCount + "/" + this.totalCount);
        }
    }

    /**
     * which == 0 opens the report. Any other choice shows and selects the task at startIndex,
     * which showResultPopup has already moved to the next unfinished task.
     */
    private void onTrackCompleteAction(int which) {
        if (0 == which) {
            showReport();
            return;
        }

        // The label is rewritten before selectPhrase so it names the newly chosen task's hand and
        // count.
        setLeabText(startIndex);
        selectPhrase(startIndex);
    }

    @Override
    protected boolean isPhraseAutoSwitch() {
        // Switching is refused outside an active practice, and while the service is still
        // listening (with a 2.5 s tip), so a running take stays tied to its task.
        if (!practiceActive) {
            return false;
        }

        if (XSRMService.isListening()) {
            showTipPopup("请结束当前作业后再进行作业切换", 2500);
            return false;
        }

        return true;
    }

    /**
     * Scores one take against the task at startIndex. Below passingScore only the encourage popup
     * shows and nothing is counted. Otherwise the task and view counters rise by one, the result
     * is stamped with the task's selection, hand and counts, and either a repeat popup shows or,
     * once practicedCount reaches totalCount, the next unfinished task is chosen and a completion
     * popup shows.
     */
    protected void showResultPopup(XSRMPracticeResult result) {
        XSPracticeTask task = this.tasks.get(this.startIndex);
        // Example: passingScore 60 and total_score 58 return here with every count unchanged.
        if (result.total_score < task.passingScore) {
            this.showEncouragePopup();
            return;
        }

        Log.e("XSRMService", "taskID-->" + task.task_id);

        final int one = 1;
        // practiced_count lives on the task itself, so a later selectPhrase on this task reloads
        // the raised value into practicedCount.
        ++task.practiced_count;
        ++practicedCount;

        this.refreshCounts();

        this.setLeabText(this.startIndex);
        result.has_selection = task.has_selection;
        result.start_index = task.start_index;
        result.end_index = task.end_index;
        result.hand_mode = task.hand_mode;
        result.practiced_count = task.practiced_count;
        result.total_count = task.total_count;

        // Star rating shown in the completion popup
        double score = result.total_score;
        // Example: 85 gives 3 stars, 70 gives 2, 59.5 gives 2, 57 gives 1, and 50 gives none.
        int num = 0;
        if (score > 79.0D) {
            num = 3;
        } else if (score > 59.0D) {
            num = 2;
        } else if (score >= 55.0D) {
            num = one;
        }

        // Task finished: scan forward from startIndex + 1 for a task whose isFinished is false,
        // then fall back to findFirstUnfinished over the whole list; only when that also gives -1
        // is the homework done. Example: with 4 tasks, startIndex 1 and tasks 2 and 3 finished,
        // the scan runs off the end and the fallback can return task 0.
        if (this.practicedCount >= this.totalCount) {
            this.allTasksDone = false;

            int nextIndex = this.startIndex + one;
            this.startIndex = nextIndex;

            List<XSPracticeTask> taskList = this.tasks;
            int size = taskList.size();

            while (nextIndex < size) {
                if (!(taskList.get(nextIndex)).isFinished()) {
                    break;
                }

                ++nextIndex;
            }
            if (nextIndex >= size) {
                nextIndex = -1;
            }

            if (nextIndex == -1) {
                nextIndex = ScorePracticeView.findFirstUnfinished(this.tasks);
            }

            if (nextIndex == -1) {
                this.allTasksDone = true;
            }
            if (nextIndex != -1) {
                this.startIndex = nextIndex;
            }

            if (this.startIndex >= this.tasks.size()) {
                this.allTasksDone = true;
            }
            BasePopupWindow dialog;
            if (this.allTasksDone) {
                result.all_finished = true;
                // startIndex is reset to 0 so later tasks.get(startIndex) calls, such as the one
                // in submitResult, stay in range; the message describes the first task's hand and
                // total_count.
                this.startIndex = 0;
                XSPracticeTask firstTask = this.tasks.get(this.startIndex);
                int handMode = firstTask.hand_mode;
                StringBuilder finishText = new StringBuilder().append("太棒了\n")
                        .append((handMode == 3 ? "双手练习"
                                : handMode == 2 ? "左手练习" : handMode == 1 ? "右手练习" : "")
                                + firstTask.total_count + "遍")
                        .append(",全部完成!");
                this.formatDuration(one, false);
                String message = finishText.append("").toString();
                // soundIds.get must find the key, because the Integer unboxing fails on null.
                // buildPhrases has to have loaded the sounds with a non-null parent first.
                this.soundPool.play((Integer) this.soundIds.get("one_task_complete_all"), 1.0F, 1.0F, 0, 0, 1.0F);
                // onAllCompleteConfirm opens the report for choice 0 and exits practice for any
                // other choice.
                dialog = new HomeworkCompletePopup(this.getParentRef(), num, message, "确认", (which) -> {
                    HomeworkPracticeView.this.onAllCompleteConfirm(which);
                });

                dialog.a(false);
                dialog.f(17);
                dialog.w();
            } else {
                if (this.startIndex >= this.tasks.size()) {
                    return;
                }
                this.soundPool.play((Integer) this.soundIds.get("one_task_complete_all"), 1.0F, 1.0F, 0, 0, 1.0F);
                // onTrackCompleteAction either opens the report or selects the task now at
                // startIndex.
                dialog = new HomeworkCompletePopup(this.getParentRef(), num, "太棒了\n这首曲目的作业已全部完成!\n \n", "确认", (which) -> {
                    HomeworkPracticeView.this.onTrackCompleteAction(which);
                });

                dialog.a(false);
                dialog.f(17);
                dialog.w();
            }
        } else {
            // In the repeat branch the completion sound plays only when AppConfig.useCache is set.
            if (AppConfig.useCache) {
                this.soundPool.play((Integer) this.soundIds.get("one_task_complete"), 1.0F, 1.0F, 0, 0, 1.0F);
            }


            StringBuilder encourageText =
                    new StringBuilder()
                            .append("您已完成一遍弹奏,继续加油吧!");
            this.formatDuration(one, false);
            String message = encourageText.append("").toString();
            // onRepeatConfirm opens the report for choice 0, otherwise stops playback and restarts
            // practice on the same task.
            BasePopupWindow popup = new HomeworkCompletePopup(this.getParentRef(), num, message, "继续练习", (which) -> {
                HomeworkPracticeView.this.onRepeatConfirm(which);
            });

            popup.a(false);
            popup.f(17);
            popup.w();
        }

    }

    /**
     * Rebuilds trackList with one Track2 per task, in task order, so track i belongs to task i;
     * startPractice relies on this when it reads trackList.get(startIndex).level. A task with a
     * selection also gets a Region2 whose top and bottom are its start_index and end_index, with
     * left and right set to -1. Returns false when there are no tasks, which stops onNotesReady.
     */
    @Override
    protected boolean buildPhrases() {
        // regions ends up holding only the selection regions built below.
        this.regions.clear();
        this.trackList.clear();
        int taskCount = this.tasks.size();

        Track2 track2;
        for(int i = 0; i < taskCount; ++i) {
            XSPracticeTask t = tasks.get(i);

            Region2 numRange = null;
            if (t.has_selection) {
                numRange = new Region2();
                numRange.left = -1;
                numRange.top = t.start_index;

                numRange.right = -1;
                numRange.bottom = t.end_index;

                // subList's end is exclusive, hence end_index + 1: start 2 and end 5 take criteria
                // 2 to 5; indexes outside criteriaList make subList throw.
                numRange.children = criteriaList.subList(numRange.top, numRange.bottom + 1);
                numRange.depth = t.hand_mode;
                this.regions.add(numRange);

                track2 = new Track2();
                int trackSize = this.trackList.size();
                // kind is the track's position in trackList, which equals i because exactly one
                // track is added per task.
                track2.kind = trackSize;
            } else {
                track2 = new Track2();
                int trackSize = this.trackList.size();
                track2.kind = trackSize;
            }

            track2.bounds = numRange;
            track2.level = t.hand_mode;
            this.trackList.add(track2);
        }


        Activity parent = getParentRef();
        if (parent != null) {
            // From API 21 the pool is built with AudioAttributes, before that with the older
            // constructor; both allow one stream, and legacy stream type 3 is
            // AudioManager.STREAM_MUSIC.
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(1);
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(3);
                builder.setAudioAttributes(attrBuilder.build());
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(1, 3, 0);
            }

            // Each key maps to the sample id that load returns; the play calls in this class look
            // the ids up by these keys.
            soundIds.put("homework_come_in", soundPool.load(parent, R.raw.homework_come_in, 0));
            soundIds.put("homework_invalid", soundPool.load(parent, R.raw.homework_invalid, 0));
            soundIds.put("one_task_complete_all", soundPool.load(parent, R.raw.oen_task_complete_all, 0));
            soundIds.put("one_task_complete", soundPool.load(parent, R.raw.one_task_complete, 0));
            soundIds.put("wite_time_1", soundPool.load(parent, R.raw.five_1, 0));
            soundIds.put("wite_time_2", soundPool.load(parent, R.raw.five_2, 0));
            soundPool.setOnLoadCompleteListener(new SoundLoadCompleteListener(this));
        }

        return (this.trackList.size() > 0);
    }

    /**
     * Prepares a fresh take: ends the service session, resets the listen control, stops the idle
     * timer and reselects startIndex so the counters reload before the reset and the base
     * handling.
     */
    @Override
    protected void onSelectPractice(View view) {
        XSRMService.endSession();
        this.showListenHint();
        this.cancelIdleTimer();
        this.selectPhrase(this.startIndex);
        this.onPlayStateChanged(true);
        this.resetPractice();
        super.onSelectPractice(view);
    }

    /**
     * When checkRecognizeState reports true, the same button stops the session and recognition,
     * and no new take starts.
     */
    @Override
    protected void startPractice(View view) {
        if (this.allTasksDone) {
            this.showTipPopup("您已完成作业请退出练习吧", 2500);
            return;
        }
        if (this.checkRecognizeState()) {
            this.cancelIdleTimer();
            XSRMService.endSession();
            XSRMService.stopRecognize(true);
            return;
        }

        // trackList is indexed like tasks, so this is the selected task's hand_mode.
        this.handMode = this.trackList.get(this.startIndex).level;
        this.selectPartAndStart(this.startIndex);
        if (this.reloadPending) {
            this.maybeStopPlayback();
        }

        // The loading view is hidden only on the first start.
        if (this.firstRun) {
            this.loadingView.setVisibility(View.GONE);
            this.firstRun = false;
        }

        this.startRecognize();
        // If the service is not listening after startRecognize, starting failed and the user is
        // told to re-enter.
        if (!XSRMService.isListening()) {
            this.showDownloadFailedPopup("意外错误", "启动识别失败", ",请退出练习后重新进入吧");
        }
    }

    /**
     * Sets the page's switches and progress style; loopEnabled and finishOnExit are inherited
     * fields that are also set here.
     */
    public HomeworkPracticeView(Activity activity) {
        super(activity);

        this.countLabel = "作业遍数";
        this.keepScreenOn = true;
        this.pendingRestore = false;
        this.mirrorEnabled = false;
        this.loopEnabled = false;
        this.autoScroll = true;
        this.zoomEnabled = false;
        this.hapticEnabled = true;
        this.smoothScroll = true;
        this.sliderVisible = false;
        this.snapEnabled = false;
        this.wrapEnabled = true;
        this.showLabels = true;
        this.soundEnabled = true;
        this.animateEnabled = false;
        this.finishOnExit = true;
        this.countInEnabled = true;
        this.visible = true;

        // The progress style holds a background and a foreground drawable plus an opaque grey
        // (alpha 255).
        IntTriple defaultStyle = new IntTriple();
        this.progressStyle = defaultStyle;
        defaultStyle.first = R.drawable.xs_progress_21janbg;
        defaultStyle.second = R.drawable.xs_progress_21janfg;
        defaultStyle.third = Color.argb(255, 158, 154, 148);
    }

    /**
     * Writes the task's hand (3 both, 2 left, 1 right, any other value no name) and total_count
     * into phraseLabel, so setupLabelPhrase must have created the label first.
     */
    private void setLeabText(int task) {
        XSPracticeTask t = this.tasks.get(task);

        int handMode = t.hand_mode;
        String handName = "";
        if (handMode == 3) {
            handName = "双手";
        } else if (handMode == 2) {
            handName = "左手";
        } else if (handMode == 1) {
            handName = "右手";
        }
        String textName = "当前作业: " + handName;

        int count = t.total_count;
        String timesName = count + "遍";
        String total = textName + timesName;

        phraseLabel.setText(total);
    }

    /**
     * Callback of the repeat popup; the task index and its counts stay as they are.
     */
    private void onRepeatConfirm(int which) {
        if (0 == which) {
            showReport();
            return;
        }

        this.stopPlayback();
        restartPractice();
    }

    private void onAllCompleteConfirm(int which) {
        if (0 != which) {
            this.exitPractice();
        } else {
            this.showReport();
        }
    }

    /**
     * With AppConfig.useCache the entry sound plays after 0.5 s and the start button appears after
     * 3 s; otherwise the button shows at once with no sound. It also installs the tap-or-scroll
     * touch listener on the score.
     */
    @Override
    protected void onPracticeStart2() {
        if (AppConfig.useCache) {

            Runnable soundTask = new Runnable() {
                @Override
                public void run() {
                    HomeworkPracticeView.this.soundPool.play((Integer) HomeworkPracticeView.this.soundIds.get("homework_come_in"), 1.0F, 1.0F, 0, 0, 1.0F);
                }
            };
            this.postDelayed(soundTask, 500L);

            Runnable buttonTask = new Runnable() {
                @Override
                public void run() {
                    startButton.setVisibility(View.VISIBLE);
                }
            };

            this.postDelayed(buttonTask, 3000L);

        } else {
            startButton.setVisibility(View.VISIBLE);
        }

        // A gesture counts as a tap until a move is judged a scroll by isScrollGesture from the
        // down point; on release a tap calls maybeStopPlayback, the flag is reset for the next
        // gesture, and scheduleScrollCheck runs 10 ms later.
        scoreView.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        touchIsTap = !isScrollGesture(new PointF(touchDownX, touchDownY), motionEvent);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchDownX = .0f;
                        touchDownY = .0f;
                        if (touchIsTap) {
                            maybeStopPlayback();
                        }
                        touchIsTap = true;
                        scoreContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scheduleScrollCheck();
                            }
                        }, 10);
                        break;
                    }
                }
                // The event is still handed to the scroll view's own handler, so scrolling keeps
                // working.
                return view.onTouchEvent(motionEvent);
            }
        });

    }

    @Override
    protected void onFinishPractice() {
        if (this.resultDelegate != null) {
            this.resultDelegate.playVideo(1);
            return;
        }
    }

    /**
     * Without a resultDelegate nothing is sent. Otherwise lastResult is filled now, and on the
     * next UI-thread pass it gets the task_id at startIndex as read at that time and goes to the
     * delegate.
     */
    @Override
    protected void submitResult() {
        if (this.resultDelegate == null) {

            return;
        }
        this.fillSubsection(this.lastResult);

        this.post(new Runnable() {
            @Override
            public void run() {
                if (HomeworkPracticeView.this.tasks != null) {
                    HomeworkPracticeView.this.lastResult.taskId = HomeworkPracticeView.this.tasks.get(HomeworkPracticeView.this.startIndex).task_id;
                }
                HomeworkPracticeView.this.resultDelegate.onPracticeResult(HomeworkPracticeView.this.lastResult);
            }
        });
    }

    /**
     * Failed-take feedback; showResultPopup returns right after calling this, so no count changes.
     */
    @Override
    protected void showEncouragePopup() {
        soundPool.play((Integer) soundIds.get("homework_invalid"), 1.0F, 1.0F, 0, 0, 1.0F);
        BasePopupWindow popup = new HomeworkNotCompletePopup(this.getParentRef(),
                "您的弹奏未到及格 \n 此次弹奏不计入遍数，继续加油吧!");
        popup.a(false);
        popup.f(17);
        popup.w();
    }

    /**
     * When the report is showing, the help button, hint icon and label come back and play state 2
     * is set before the base handling; when all tasks are also done, exitPractice is called first.
     */
    @Override
    protected void onActionClick(View view) {
        if (this.allTasksDone && this.reportShowing) {
            this.exitPractice();
        }

        if (this.reportShowing) {
            this.helpButton.setVisibility(View.VISIBLE);
            this.hintIcon.setVisibility(View.VISIBLE);
            if (this.phraseLabel != null) {
                this.phraseLabel.setVisibility(View.VISIBLE);
            }
            this.updatePlayState(2);
        }

        super.onActionClick(view);
    }

    /**
     * With a container a new label is created and added; without one, the label from an earlier
     * call gets the new layout params, so that call must have happened.
     */
    @Override
    protected void setupLabelPhrase(RelativeLayout container, double pad2, double pad4, double spacing, double labelHeight) {
        Activity parent = this.getParentRef();
        if (parent == null) {

            return;
        }

        // Width wrap_content (-2), height pad4, and rule 13 is RelativeLayout.CENTER_IN_PARENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, (int) pad4);
        params.leftMargin = 20;
        params.addRule(13);

        if (container != null) {
            this.phraseLabel = new TextView(parent);
            this.phraseLabel.setId(R.id.id_m_labelPhrase);
            this.phraseLabel.setBackgroundResource(R.drawable.m_label_phrase_bg);
            container.addView(this.phraseLabel, params);
        } else {
            this.phraseLabel.setLayoutParams(params);
        }

        this.phraseLabel.setPadding(60, 0, 60, 0);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, and gravity 17 is Gravity.CENTER.
        this.phraseLabel.setTextSize(2, 15.0F);
        this.phraseLabel.setTextColor(Color.parseColor("#3A3A3A"));
        this.phraseLabel.setGravity(17);
    }

    /**
     * After delay ms the analysis popup closes, finalScore takes the score truncated to an int
     * (87.9 becomes 87), and the result popup shows.
     */
    @Override
    protected void showResultDelayed(final XSRMPracticeResult practiceResult, long delay) {
        Runnable showTask = new Runnable() {
            @Override
            public void run() {
                HomeworkPracticeView.this.dismissAnalysisPopup();

                HomeworkPracticeView.this.finalScore = (int) practiceResult.total_score;

                HomeworkPracticeView.this.showResultPopup(practiceResult);

            }
        };

        this.postDelayed(showTask, delay);
    }

    /**
     * Keeps the replay, analysis and fd buttons out of clickableViews, and also hides fd and
     * analysis.
     */
    @Override
    protected void initReportViews(LayoutMetrics metrics, double scale) {
        super.initReportViews(metrics, scale);

        this.clickableViews.remove(this.replayButton);
        this.clickableViews.remove(this.analysisButton);
        this.clickableViews.remove(this.fdButton);
        if (this.fdButton != null) {
            this.fdButton.setVisibility(View.GONE);
        }

        if (this.analysisButton != null) {
            this.analysisButton.setVisibility(View.GONE);
        }


    }

    /**
     * Runs once the notes are parsed: stores regions and criteria, builds tracks and sounds,
     * prepares every track, marks practice active and selects a task.
     */
    @Override
    public void onNotesReady(List<Region2> regions, List<Criteria> criteria) {
        // buildPhrases clears regions, so the regions list passed in is emptied and refilled.
        this.regions = regions;
        this.criteriaList = criteria;
        // Without a parent activity nothing else happens and practiceActive keeps its value.
        Activity parent = getParentRef();
        if (parent == null) {
            return;
        }

        if (!buildPhrases()) {
            return;
        }

        int count = trackList.size();

        for (int i = 0; i < count; ++i) {
            this.prepareTrack(i);
        }

        this.practiceActive = true;
        int taskIndex = ScorePracticeView.findFirstUnfinished(tasks);
        // -1 means no task is unfinished, so a finished homework opens on task 0.
        taskIndex = taskIndex == -1 ? 0 : taskIndex;
        if (taskIndex >= 0) {
            this.setLeabText(taskIndex);
        }

        // The phrase of the chosen task is selected here.
        if (taskIndex >= 0) {
            this.selectPhrase(taskIndex);
            return;
        }

    }

    /**
     * Identifies this screen to the service as a music-perform task; getPlayModeName gives the
     * matching name.
     */
    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.MUSIC_PERFORM_TASK;
    }

    @Override
    protected String getPlayModeName() {
        return "MusicPerformTask";
    }

    @Override
    protected double getProgressHeightFactor() {
        return 3.75;
    }

    /**
     * Example: a first task with selection 3 to 8, bookId 12 and pieceId 4 gives
     * (3,8)M4_12_4_regr; with no selection or no tasks the result is M4_12_4_regr.
     */
    @Override
    protected String getTestCaseStem() {
        String prefix;
        if (this.tasks.size() > 0) {
            XSPracticeTask t = this.tasks.get(0);
            prefix = t.has_selection
                    ? String.format("(%d,%d)", t.start_index, t.end_index)
                    : "";
        } else {
            prefix = "";
        }

        return String.format("%sM4_%d_%d_regr", prefix,
                this.bookId, this.pieceId);
    }

    @Override
    protected String getTestCaseStemForLoad() {

        // The load stem never has the selection prefix, so it matches getTestCaseStem only when
        // the first task has no selection.
        return String.format("M4_%d_%d_regr",
                this.bookId, this.pieceId);
    }

    /**
     * Hides the hint, hint icon, help button and task label over the report; onActionClick shows
     * the help button, hint icon and label again.
     */
    @Override
    protected void showReport() {
        super.showReport();

        if (this.hintLabel != null) {
            this.hintLabel.setVisibility(View.GONE);
        }
        if (this.hintIcon != null) {
            this.hintIcon.setVisibility(View.GONE);
        }
        if (this.helpButton != null) {
            this.helpButton.setVisibility(View.GONE);
        }
        if (this.phraseLabel != null) {
            this.phraseLabel.setVisibility(View.GONE);
        }
    }

    /**
     * onHelpClicked runs even when there is no parent activity; the popup takes its text from
     * helpTitle and helpBody.
     */
    @Override
    protected void showHelpPopup(View view) {
        this.onHelpClicked(view);
        Activity context = getParentRef();
        if (context == null) {
            return;
        }

        BasePopupWindow popup = new Helppopup(context, this.helpTitle, this.helpBody);
        if (this.reportShowing) {
            popup.f(5);
            popup.w();
        } else {
            popup.b(this.helpButton);
        }
    }

    @Override
    public void onBackPressed() {
        // When all tasks are done exitPractice is called, then the base back handling runs as
        // well.
        if (this.allTasksDone) {
            this.exitPractice();
        }

        super.onBackPressed();
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    protected void setSelectionMode(int mode) {

    }

    @Override
    protected void showListenHint() {
        // In the report (sub-mode 3) the listen control is left as it is.
        if (this.subMode == 3) {
            return;
        }

        // listenLabel must be non-null whenever listenButton is.
        if (this.listenButton != null) {
            this.setViewOff(listenButton);
            this.listenLabel.setText("试听");
        }
    }

    /**
     * task must be a valid index into tasks. The view counters are taken from that task, and
     * showResultPopup compares against them.
     */
    @Override
    protected void selectPhrase(int task) {
        super.selectPhrase(task);

        // startIndex changes only after super.selectPhrase, so the base call still sees the
        // previous index.
        this.startIndex = task;
        XSPracticeTask t = this.tasks.get(task);

        this.practicedCount = t.practiced_count;
        this.totalCount = t.total_count;
        this.refreshCounts();
    }

    @Override
    protected void onTabSelected(int mode) {
        // startPractice later overwrites handMode from the selected track.
        DisplayConfig.displayMode = mode;
        this.handMode = mode;
    }
}
