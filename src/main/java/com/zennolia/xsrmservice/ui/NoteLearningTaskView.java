/*
 * Practice page for assigned note-learning tasks: every XSPracticeTask becomes one selectable
 * track, and the task at startIndex sets the pass target. selectPhrase copies a task's practiced
 * and total counts into completedCount and totalPlayCount and relabels the page. onSelectPractice
 * clears marks and pitch history and starts that task's piece. Each finished pass reaches
 * showFinishDialog, which raises both counters and either offers another pass or, at the target,
 * shows the all-done popup and exits. Results get the current task's id before going to the result
 * delegate.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteAllPopup;
import com.zennolia.xsrmservice.holy.popupdialog.CompleteOnePopup;
import com.zennolia.xsrmservice.holy.popupdialog.Helppopup;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.Track2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoteLearningTaskView extends NoteLearningRangePractice {

	/** The current task's hand and pass count ("当前作业: 双手5遍"), built in addPhraseLabel. */
	protected TextView phraseLabel;
	/** Switches this task page sets in its constructor; no step of this line reads them yet. */
	protected boolean autoRoll, hasTimeSelect, playSound, cameraEnabled, calibrationInProgress, initiated, learningPlan,
			launched, autoDismissCompleted, keepLearningPlan, feedbackEnabled, gridVisible, learningEnabled;
	/** A pass can be started by a tap (nothing turns it off yet). */
	protected boolean interactionEnabled = true;
	/** Title and text of the help popup. */
	protected String helpTitle, helpBody;

	public NoteLearningTaskView(Activity parent) {
		super(parent);
		
		this.countUnitLabel = "作业遍数  ";
		autoRoll = true;
		hasTimeSelect = true;
		this.playSound = true;
		showProgressBar = true;
		this.cameraEnabled = false;
		this.calibrationInProgress = false;
		this.startEnabled = false;
		this.loopEnabled = false;
		this.initiated = false;
		this.learningPlan = false;
		this.launched = false;
		this.startEnabled = false;
		autoDismissCompleted = false;
		this.keepLearningPlan = false;
		this.feedbackEnabled = false;
		this.gridVisible = true;
		this.learningEnabled = false;
		// Progress bar look: background and foreground drawables plus an opaque grey text colour
		// (0x9e, 0x9a, 0x94).
		progressStyle = new IntTriple();
		// 播放百分比进度
		progressStyle.first = R.drawable.xs_progress_21janbg;
		progressStyle.second = R.drawable.xs_progress_21janfg;
		progressStyle.third = Color.argb(0xff, 0x9e, 0x9a, 0x94);

	}

	
	
	/**
	 * Builds the label from hand_mode (3 both hands, 2 left, 1 right) and total_count; any other
	 * mode drops the hand word, e.g. mode 1 with total_count 5 gives the right-hand, 5-pass text.
	 */
	private void setLeabText(XSPracticeTask task) {
		String text = "当前作业: ";
		if (task.hand_mode == 3) {
			text += "双手";
		} else if (task.hand_mode == 2) {
			text += "左手";
		} else if (task.hand_mode == 1) {
			text += "右手";
		}
		text += task.total_count + "遍";
		phraseLabel.setText(text);
	}
	
	@Override
	protected void showFinishDialog() {
		// The pass is counted on both the task (practiced_count) and the page (completedCount),
		// and progress and title refresh before any popup, so the counts change even when the
		// activity is gone.
		XSPracticeTask task = this.tasks.get(this.startIndex);
		task.practiced_count++;
		completedCount++;
		this.updateProgress();	
		super.buildTaskTitle(this.tasks.get(this.startIndex));
		
		Activity parent = this.getParentRef();
		if (null == parent) {
			return;
		}
		
		// Before the last pass, offer continue or exit. At totalPlayCount, show the all-done popup
		// instead.
		if (this.completedCount < this.totalPlayCount) {
			// This single-pass sound plays only when AppConfig.useCache is set, while the all-done
			// sound below plays unconditionally.
			if (AppConfig.useCache) {
				soundPool.play(namedSoundIds.get("one_task_complete"), 
						(float) 1.0, (float) 1.0, 0, 0, (float) 1.0);
			}			
			CompleteOnePopup hintPopup = new CompleteOnePopup(
					parent,
					"您已完成一遍弹奏，继续加油吧！",
					new CompleteOnePopup.CompleteOneListener() {

						@Override
						public void onChoice(int choice) {
							// Choice 0 leaves the practice; any other choice starts the next pass
							// of the same task through onSelectPractice, which still checks
							// dataReady and interactionEnabled.
							switch (choice) {
							case 0:
								exitPractice();								
								break;
							default:
								// 继续播放
								onSelectPractice(null);
								break;
							}
						}
					});
			hintPopup.setGravity(Gravity.CENTER);
			hintPopup.setCancelable(false);
			hintPopup.setPositiveText("继续练习");
			hintPopup.setNegativeText("退出");
			hintPopup.show();
			
		} else {			
			// Same hand-mode mapping as setLeabText, used in the completion text, e.g. mode 3 with
			// totalPlayCount 5 names both hands and 5 passes.
			String title = "";
			if (task.hand_mode == 3) {
				title = "双手";
			} else if (task.hand_mode == 2) {
				title = "左手";
			} else if (task.hand_mode == 1) {
				title = "右手";
			}
			
			soundPool.play(namedSoundIds.get("one_task_complete_all"), 
					(float) 1.0, (float) 1.0, 0, 0, (float) 1.0);
			
			String text = "恭喜您\n" + title +"练习" + this.totalPlayCount + "遍,全部完成!" ;
			CompleteAllPopup hintPopup = new CompleteAllPopup(
					parent,
					text,
					"确认",
					new CompleteAllPopup.CompleteAllListener() {
						
						@Override
						public void onChoice(int choice) {
							// Only a nonzero choice exits from here; the dismiss listener set
							// below also calls exitPractice whenever the popup closes.
							if (choice != 0) {
								exitPractice();								
							}
						}
					});

			hintPopup.setGravity(Gravity.CENTER);
			hintPopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					exitPractice();
				}
			});
			hintPopup.setCancelable(false);
			hintPopup.y();
			hintPopup.show();		
		}
	}
	
	@Override
	protected void onSelectPractice(View view) {
		// Ignored until data is ready and taps are allowed; view may be null when the one-pass
		// popup continues the practice.
		if (!dataReady || !interactionEnabled) {
			return;
		}
		
		((PracticeScoreView) scoreView).clearPracticeMarks();
		pitchTracker.clear();

		flashIcon(view);
		
		// startResult opens a new result before the task at startIndex is started, so each pass
		// gets its own result.
		this.startResult();
		this.startPieceAt(this.startIndex);
	}

	/**
	 * Left empty because this page has no phrase tabs to refresh (layoutSegmentTabs draws none).
	 */
	@Override
	protected void updateSegmentTabs() {
		// ignore
	}
	
	@Override
    protected String buildTaskTitle(XSPracticeTask task) {
		return super.buildTaskTitle(task);
	}
	
	/**
	 * textSize, x and y are unused; the label is centred with fixed 15 sp dark text. A null parent
	 * only gives the label made by an earlier call new layout params, so the first call needs a
	 * real parent; without an activity nothing happens.
	 */
	@Override
	protected void addPhraseLabel(RelativeLayout parent, double textSize, 
			double height, double x, double y) {
		Activity activity = getParentRef();
		if (null == activity) {
			return;
		}
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (height));
		layoutParams.leftMargin = 20;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (null != parent) {
			phraseLabel = new TextView(activity);
			phraseLabel.setId(R.id.id_m_labelPhrase);
			phraseLabel.setBackgroundResource(R.drawable.m_label_phrase_bg);
			parent.addView(phraseLabel, layoutParams);
		} else {
			phraseLabel.setLayoutParams(layoutParams);
		}
		phraseLabel.setPadding(60, 0, 60, 0);
		phraseLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 15.0);
		phraseLabel.setTextColor(Color.parseColor("#3A3A3A"));
		phraseLabel.setGravity(Gravity.CENTER);
	}

	@Override
	protected void layoutSegmentTabs(RelativeLayout parent, double x, double y) {
		// 不显示乐句的视图tab
	}

	@Override
	protected XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.NOTE_LEARNING_AI_TASK;
	}

	@Override
	protected boolean isPhraseListReady() {
		// One track per task, in task order, so a track index equals the task index used as
		// startIndex. A task without a selection gets a track with null bounds and adds no piece,
		// so regions can be shorter than trackList.
		regions.clear();
		trackList.clear();
		trackGroups.clear();

		for (int i = 0, size = tasks.size(); i < size; i++) {
			XSPracticeTask task = tasks.get(i);
			Region2 bounds = null;
			Track2 track = null;
			if (task.has_selection) {
				bounds = new Region2();
				// left and right are -1, top and bottom are the task's first and last criteria
				// index inclusive, so start_index 4 and end_index 7 take subList(4, 8), four
				// entries; both must lie inside criteriaList.
				bounds.left = -1;
				bounds.top = task.start_index;
				bounds.right = -1;
				bounds.bottom = task.end_index;
				bounds.children = criteriaList.subList(bounds.top, bounds.bottom + 1);
				bounds.depth = task.hand_mode;
				regions.add(bounds);

				track = new Track2();
				// kind is the track's position in trackList, which equals the task index i.
				track.kind = trackList.size();
			} else {
				track = new Track2();
				track.kind = trackList.size();
			}
			track.bounds = bounds;
			track.level = task.hand_mode;
			trackList.add(track);
			// The hand-mode popup offers each task in its hands' slot (right, left, both).
			List<Track2> group = new ArrayList<>(Arrays.asList((Track2) null, null, null));
			// hand_mode 1 goes to slot 0, 2 to slot 1, and any other value, including 3, to slot
			// 2; the remaining slots stay null, and keys number the tasks from 1.
			group.set(task.hand_mode == 1 ? 0 : task.hand_mode == 2 ? 1 : 2, track);
			trackGroups.put("作业" + (i + 1), group);
		}
		
		// False only when there are no tasks, since each task adds a track even without a
		// selection.
		return trackList.size() > 0;
	}

	@Override
	protected void onFinishPractice() {
		if (null != resultDelegate) {
			resultDelegate.playVideo(2);
		}
	}

	@Override
	protected void submitResult() {
		if (null == resultDelegate) {
			return;
		}
		
		// fillSubsection runs now, but the task id and delivery are deferred to a posted runnable
		// that reads startIndex when it runs; with tasks null the result goes out without a task
		// id.
		fillSubsection(currentResult);
		this.post(new Runnable() {

			@Override
			public void run() {
				if (null != tasks) {
					currentResult.taskId = tasks.get(startIndex).task_id;
				}
				resultDelegate.onPracticeResult(currentResult);
			}
		});
	}

	@Override
	protected double getProgressHeightFactor() {
		return 3.75;
	}
	
	/**
	 * The icon flashes even without an activity; the popup anchors to the tapped view and shows
	 * helpTitle and helpBody.
	 */
	@Override
	protected void showHelpPopup(View view) {
		flashIcon(view);
		Activity activity = getParentRef();
		if (null == activity) {
			return;
		}
		
		Helppopup helpDialog = new Helppopup(activity, 
				helpTitle, helpBody);
		helpDialog.showPopupWindow(view);
		
	}

	@Override
	protected String getPlayModeName() {
		return "NoteLearningTask";
	}

	@Override
	protected void loadSounds() {
		super.loadSounds();
		Activity parent = getParentRef();
		if (null == parent) {
			return;
		}
		
		// showFinishDialog looks these sounds up by the same two keys; without an activity they
		// are never loaded.
		namedSoundIds.put("one_task_complete", soundPool.load(parent, 
				R.raw.one_task_complete, 0));
		namedSoundIds.put("one_task_complete_all", soundPool.load(parent, 
				R.raw.oen_task_complete_all, 0));	
	}

	@Override
	protected void onSegmentChanged(int changeIndex) {
		super.onSegmentChanged(changeIndex);
		// After the parent handles the change, a calibrated service opens a new result and starts
		// recognition in state 1; otherwise an error popup asks the user to leave and re-enter.
		if (XSRMService.isCalibrated()) {
			startResult();
			startRecognition(1);
		} else {
			showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", 
					",请退出练习后重新进入吧");
		}
	}
	
	/** Starts listening for a pass and shows the play state (1 judging). */
	protected void startRecognition(int state) {
		XSRMService.startRecognize();
		updatePlayState(state);
	}

	/**
	 * Makes phraseIndex the current task and restores its progress: practiced_count 2 and
	 * total_count 5 show 2 of 5, and showFinishDialog offers another pass until completedCount
	 * reaches 5; the label updates only once addPhraseLabel has created it.
	 */
	@Override
	protected void selectPhrase(int phraseIndex) {
		super.selectPhrase(phraseIndex);
		this.startIndex = phraseIndex;
		XSPracticeTask task = tasks.get(phraseIndex);
		completedCount = task.practiced_count;
		totalPlayCount = task.total_count;
		updateProgress();
		
		if (null != phraseLabel) {
			setLeabText(task);
		}
	}
	
}
