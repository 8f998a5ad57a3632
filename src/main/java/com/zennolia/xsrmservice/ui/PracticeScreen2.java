/*
 * Runs a phrase-by-phrase score practice page on top of ScorePracticeView, with the take
 * recognised by XSRMService. Phrases (Track2) are built from the score's regions or notes, and the
 * session runs in one of several subModes: 0 is a phrase, 1 is a practice part, 2 is a chosen
 * range and 3 is the report. When a take ends, onPracticeDone splits the returned markers into
 * pitch, timing and rhythm lists and draws them. handlePracticeResult then groups the marked beats
 * into practice parts and walks through them with loadPart before moving on to the next phrase.
 * phraseIndex, currentPartIndex, criteriaList, the three error lists and practiceParts are shared
 * by nearly every step, so their order of assignment matters. An idle timer prompts after two
 * silent minutes, and test cases replay a saved take with its task, tempo and range settings.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.ChangeTempoSelectorPopup;
import com.zennolia.xsrmservice.holy.popupdialog.ResultAnalysisPopup;
import com.zennolia.xsrmservice.holy.popupdialog.TipDialogPopup;
import com.zennolia.xsrmservice.holy.popupdialog.TipPopup;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.BeatNode;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.Judgement;
import com.zennolia.xsrmservice.model.Measure;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.Slot2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.render.Bounds;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 弹奏页面的控制类
 *
 */
public class PracticeScreen2 extends ScorePracticeView {
	// Page hooks PracticeView2 overrides. The kind of practice the page runs (nothing asks yet):
	protected boolean isWaitMode() { return false; }
	protected boolean isFollowMode() { return false; }
	protected boolean isGuidedMode() { return false; }
	protected boolean isEvaluationMode() { return false; }
	/** The session's settings for the page, set once it is attached (as PhrasePracticeView2 sets its own there). */
	protected void configureService() { XSRMService.setPracticeModes(getPlayMode().ordinal(), getRecogMode().ordinal()); XSRMService.setResultListener(this); }
	/**
	 * super.attachTo runs first so the base's layout exists before the service gets this page's
	 * play and recognition mode ordinals and its result listener.
	 */
	@Override public void attachTo(android.widget.RelativeLayout layout) { super.attachTo(layout); configureService(); }
	/** Data and results are ready (onLessonReady): the page shows its start button and cues and takes the score's touches. */
	protected void onPracticeStart2() {}
	/**
	 * The base handles the lesson first, and then the page hook runs. The hook is empty here and
	 * is filled in by subclasses.
	 */
	@Override public void onLessonReady() { super.onLessonReady(); onPracticeStart2(); }
	/** Back to ready for a new take: no idle timer or misses, the start button in its start state. */
	protected void resetPractice() {
		// The timer is cancelled first so that a pending two-minute prompt cannot fire into the
		// new take.
		cancelIdleTimer();
		missCount = 0;
		resetRecognizeButton();
	}
	/** A tap that should end the preview playback (试听) if it runs. */
	protected void maybeStopPlayback() { if (XSRMService.isRecording()) { XSRMService.endSession(); showListenHint(); } }
	// The tool bar's buttons (buildToolBar builds them); the start button is the page's start/stop step (stopRecognizeOnClick, which PhrasePromoteAIPage makes a toggle):
	protected void onRestartClick(View v) { restartPractice(); }
	/**
	 * This only stops recognition. stopRecognizeOnClick does nothing while the service is not
	 * listening, so a start must come through another path, such as startRecognize.
	 */
	protected void onStartClick() { stopRecognizeOnClick(startButton); }
	protected void onRangeClick(View v) { onViewPressed(v); }
	protected void onSettingsClick() { toggleTempoPopup(); }
	protected void onTabSelected(int tabIndex) {}
	protected void onTaskClick() { if (resultDelegate != null) resultDelegate.showPopup(1); }
	protected void onActionClick2(View v) { onHelpClicked(v); }
	protected void playGuideVideo() {}
	/** The report's buttons, built with the tool bar at the given metrics and title size. */
	protected void initReportViews(LayoutMetrics lm, double titleSize) {}
	protected boolean loopEnabled = false;
	protected double playStartTime;
	protected List<PhraseItem> pitchErrors = new ArrayList<PhraseItem>();//音符的音高错误标记
	protected List<PhraseItem> timingErrors = new ArrayList<PhraseItem>();//节奏不一致错误标记
	protected List<PhraseItem> rhythmErrors = new ArrayList<PhraseItem>();//节拍提示错误标记
	/**
	 * Holds one BeatNode per beat (a note's resultIndex) that carries at least one error marker.
	 * It is rebuilt by each groupMarksByBeat, and markUncoveredBeats reads neighbouring beats from
	 * it.
	 */
	private SparseArray<BeatNode> beatNodes = new SparseArray<BeatNode>();
	/**
	 * Only the presence of a key in the SparseArray sets is tested (indexOfKey), so the stored
	 * value is never read.
	 */
	static final Integer PRESENT_MARK = new Integer(1);
	/**
	 * Holds the beat spans (startIndex..endIndex) chosen for focused re-practice.
	 * markUncoveredBeats fills them, and assignMarksToParts attaches notes, markers and a range
	 * slot to each.
	 */
	protected List<Measure> practiceParts = new ArrayList<Measure>();
	Timer idleTimer; //等待时钟
	/**
	 * Built lazily on the first toggleTempoPopup and reused after that.
	 */
	ChangeTempoSelectorPopup tempoPopup2;
	TextView tempoValueText;
	/**
	 * Index into practiceParts of the part being practised when subMode is 1.
	 */
	private int currentPartIndex = 0;
	/**
	 * Counts consecutive idle-timer firings while listening. When it reaches maxMisses (2), the
	 * stop dialog replaces the prompt sound. A loud enough frame (onAudioFile) or a new start
	 * resets it.
	 */
	int missCount = 0;
	int maxMisses = 2;
	/**
	 * Holds the most recent result popup. The delayed runnables test it for null before using it.
	 */
	ResultAnalysisPopup resultPopup;
	// The start/stop button of a part and its two backgrounds (the teaching pages set their own)
	protected Button startButton;
	/**
	 * resetRecognizeButton applies this background with the tag 0 state, and the start methods
	 * apply stopButtonBackground with tag 1.
	 */
	protected int startButtonBackground = R.drawable.r_ff844d_90;
	protected int stopButtonBackground = R.drawable.r_6086ff_r90;
	// The teaching pages' reset icon, panel background, tab icons and two tool-bar icons (set by them; nothing in
	// this line reads them)
	protected ViewConfig resetIconConfig;
	protected int panelBgRes;
	protected int[] tabIconRes;
	protected ViewConfig keyLeftShort;
	protected ViewConfig noteIcon;
	protected ImageView listenButton;
	protected TextView listenLabel;
	protected ImageView rangeButton;
	/**
	 * Zero means unset, and buildToolBar then fills in a default icon.
	 */
	protected int rangeSelectingIcon;
	/**
	 * The tempo button. toggleTempoPopup shows its popup anchored to this view.
	 */
	protected View popupAnchor;
	protected TextView activeTempoText;
	// The piece's phrase data (ScorePracticeView.trackList is built from it) and the phrase practised
	protected int phraseIndex;
	// DisplayConfig.displayMode as it was before practising
	protected int displayMode;
	/**
	 * The accompaniment clip. Its speed converts score time to clip time by division, and clip
	 * time back to score time by multiplication.
	 */
	protected AudioClip audioClip;
	/**
	 * Maps prompt-sound names to SoundPool ids. A lookup for a name that is not in the map returns
	 * null, and intValue then throws.
	 */
	protected HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	// What was played, for a test case
	protected List<AudioChunk> recordedAudio = new ArrayList<AudioChunk>();
	protected List<MidiEvent> recordedMidi = new ArrayList<MidiEvent>();
	protected boolean tempoAdjustable;
	/**
	 * When set, loadTestCase also applies the range section of a test-case file.
	 */
	protected boolean rangeConfigEnabled;
	/**
	 * Together with AppConfig.logEnabled, and only outside test-case replays, this makes
	 * onPracticeDone offer to save the take.
	 */
	protected boolean saveTestCaseEnabled;
	/**
	 * Set by onNotesReady once phrases exist. onListenClick refuses to preview until it is true.
	 */
	protected boolean scoreReady;
	/**
	 * The preview's start as a fraction of the clip's duration, computed in onListenClick.
	 */
	protected double playStartRatio;
	protected double reportPosition;

	public PracticeScreen2(Activity activity) {
		super(activity);
		// The instrument's tuning, loaded as PracticeScreen3 loads it
		midiRecorder.load(getContext());
		// Default looks for the tempo popup. toggleTempoPopup reads backgroundRes, tempoTextColor,
		// tempoBgRes and both icon configs back from this style.
		PopupStyle style = new PopupStyle();
		popupStyle = style;
		style.width = R.drawable.xs_change_tempo_21janbg;
		style.height = -1;
		style.backgroundRes = R.mipmap.sdk_img_ts_h;
		ViewConfig minusImages = new ViewConfig();
		// primaryIcons holds the minus button images and secondaryIcons the plus button images.
		style.primaryIcons = minusImages;
		// rowIndex and colIndex carry the two state images that setIconWithStatesClamped applies
		// to the tempo popup's buttons.
		minusImages.rowIndex = R.mipmap.sdk_btn_subtract_nor;
		minusImages.colIndex = R.mipmap.sdk_btn_subtract_sel;
		// tempoBgRes holds a drawable id and tempoTextColor a color; toggleTempoPopup reads them back
		// that way.
		style.tempoBgRes = R.drawable.xs_tempo_21janbg;
		style.tempoTextColor = Color.argb(255, 255, 132, 77);
		// current is the same object as style, so these writes complete the one popupStyle.
		PopupStyle current = popupStyle;
		ViewConfig plusImages = new ViewConfig();
		current.secondaryIcons = plusImages;
		plusImages.rowIndex = R.mipmap.sdk_btn_plus_nor;
		plusImages.colIndex = R.mipmap.sdk_btn_plus_sel;
	}

	/**
	 * Draws one phrase's results onto the given notes. A start/end range is drawn, and colours in
	 * that range are optionally reset. Then pitch marks, early/late rhythm marks and duration
	 * judgements are applied from the three error lists. Every marker's note index must be a valid
	 * index into notes, and notes must not be empty.
	 */
	protected void applyMarkers(List<PhraseItem> markers,
			List<Criteria> notes, boolean applyColor) {
		// The range defaults to the whole list. If several type 1 or type 2 markers appear, the
		// last one of each wins. Example: with 10 notes, a type 1 at 3 and a type 2 at 12 give
		// start 3 and end 9, because only the end is clamped.
		int endPos = notes.size() - 1;
		int count = markers.size();
		int startPos = 0;

		//设置开始和结束的位置
		for (int i = 0; i < count; ++i) {
			PhraseItem marker = (PhraseItem) markers.get(i);

			if (marker.type == 1) //开始标记
				startPos = marker.getNoteIndex();

			else if (marker.type == 2) { //结束标记

				endPos = marker.getNoteIndex();
				if (endPos >= notes.size())
					endPos = notes.size() - 1;
			}
		}

		//画选段的范围
		Criteria startCriteria = notes.get(startPos);
		Criteria endCriteria = notes.get(endPos);
		drawRange(startCriteria, endCriteria, notes);

		//对于颜色标记，重置颜色
		if (applyColor) {
			// With applyColor, every note in the range returns to NORMAL without decoration before
			// the error marks below are drawn over it. loadPart passes false so its own cleared
			// marks stay as they are.
			for (int i = startPos; i <= endPos; ++i) {
				Criteria note = (Criteria) notes.get(i);
				note.setMark(true, MarkStyles.NORMAL, displayMode);
				note.setDecoration(null);
			}
		}

		//画音高错误的音符
		count = this.pitchErrors.size();
		for (int i = 0; i < count; i++) {
			PhraseItem marker = (PhraseItem) this.pitchErrors.get(i);

			Criteria note = (Criteria) notes.get(marker.getNoteIndex());

			// Type 5 gets a plain error mark. The other pitch type that splitMarks collects (6) is
			// drawn with its expected and actual values.
			if (marker.type == 5)
				note.setMark(true, MarkStyles.ERROR, displayMode);

			else
				note.setMark(true, MarkStyles.ERROR, marker.expectedValue,
						marker.actualValue);

			note.setDecoration(null);
		}

		count = this.rhythmErrors.size();
		for (int i = 0; i < count; ++i) {
			PhraseItem marker = (PhraseItem) this.rhythmErrors.get(i);
			
			// In rhythmErrors, type 4 markers are drawn as late and type 3 markers as early.
			// splitMarks puts a type 4 marker here only when its deviation is at most 500.
			if (marker.type == 4){
				Criteria note = (Criteria) notes.get(marker.getNoteIndex());
				note.markLate(MarkStyles.NORMAL, true, displayMode);
			}else if (marker.type == 3){
				Criteria note = (Criteria) notes.get(marker.getNoteIndex());
				note.markEarly(MarkStyles.NORMAL, true, displayMode);
			}
			
		}
		//画时长错误的音符
		PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;

		count = this.timingErrors.size();
		for (int i = 0; i < count; ++i) {
			PhraseItem marker = (PhraseItem) this.timingErrors.get(i);

			// Type 4 markers that reach timingErrors (deviation over 500) become Judgement(5)
			// entries, and type 7 markers become Judgement(4) entries. Both are positioned on
			// their note by fillNoteData.
			if (marker.type == 4) {
				int pos = marker.getNoteIndex();

				Judgement judgement = new Judgement(5);
				judgement.anchor = 1;
				judgement.noteIndex = pos;
				judgement.hand = marker.level;

				// The hand for type 4 is clamped to 1..3, so 0, negative values or 7 all become 3.
				// Type 7 below keeps its level unclamped.
				if (judgement.hand > 3 || judgement.hand <= 0)
					judgement.hand = 3;

				fillNoteData(judgement, notes);

				scoreBoard.addJudgement(judgement);
			} else if (marker.type == 7) {
				int pos = marker.getNoteIndex();

				Judgement judgement = new Judgement(4);
				judgement.anchor = 1;
				judgement.noteIndex = pos;
				judgement.hand = marker.level;

				fillNoteData(judgement, notes);

				scoreBoard.addJudgement(judgement);
			}
		}
	}

	/**
	 * For each beat in sourceBeats that is not yet covered, adds one practice part and marks its
	 * beats covered. The part pairs the beat with the previous beat, if that beat is uncovered and
	 * has any BeatNode, or else with the next beat on the same terms, or else the beat stands
	 * alone. Returns the number of parts added. Keys come in ascending order, so earlier beats
	 * claim their neighbours first.
	 */
	private int markUncoveredBeats(SparseArray<Integer> sourceBeats,
			SparseArray<Integer> coveredBeats) {
		int markCount = 0;
		int count = sourceBeats.size();
		for (int i = 0; i < count; ++i) {
			int beat = sourceBeats.keyAt(i);
			if (coveredBeats.indexOfKey(beat) >= 0)
				continue;

			boolean mark = false;
			BeatNode beatNode = null;

			//检查前一拍
			if (beat - 1 >= 0 && coveredBeats.indexOfKey(beat - 1) < 0) {
				beatNode = this.beatNodes.get(beat - 1, null);
				mark = beatNode != null;
			}

			if (mark) { //前拍标记有效
				Measure measure = new Measure();
				measure.startIndex = beatNode.beat;
				measure.endIndex = beat;

				this.practiceParts.add(measure);

				coveredBeats.put(beatNode.beat, PRESENT_MARK);
				coveredBeats.put(beat, PRESENT_MARK);

				++markCount;
				continue;
			}

			mark = false;
			if (coveredBeats.indexOfKey(beat + 1) < 0) { //检查后一拍
				beatNode = this.beatNodes.get(beat + 1, null);
				mark = beatNode != null;
			}

			// Example: pitch marks on beats 4 and 5, with no node on beat 3. Beat 4 pairs forward
			// into part 4..5, and beat 5 is then already covered and skipped, so the count is 1.
			if (mark) {
				Measure measure = new Measure();
				measure.startIndex = beat;
				measure.endIndex = beatNode.beat;
				this.practiceParts.add(measure);

				coveredBeats.put(beat, PRESENT_MARK);
				coveredBeats.put(beatNode.beat, PRESENT_MARK);
			} else { //以当前拍为练习部分
				Measure measure = new Measure();
				measure.startIndex = beat;
				measure.endIndex = beat;
				this.practiceParts.add(measure);

				coveredBeats.put(beat, PRESENT_MARK);
			}

			++markCount;
		}
		return markCount;
	}

	/**
	 * Places a judgement on its note. It always copies the note's row (startIndex). Types 1, 2, 5
	 * and 4 also get the horizontal centre and width of the note's bounds for judgement.hand.
	 * Types 5 and 4 get the top as y, and type 4 is shifted left by Defaults.defaultSize. Any
	 * other type keeps only the row.
	 */
	private void fillNoteData(Judgement judgement, List<Criteria> notes) {
		Criteria note = (Criteria) notes.get(judgement.noteIndex);

		judgement.startIndex = note.startIndex;

		Bounds bounds = new Bounds();
		if (judgement.type == 1) {
			bounds.reset();
			note.applyTo(bounds, judgement.hand);
			judgement.x = bounds.centerX();
			judgement.width = bounds.width();
		}

		if (judgement.type == 2) {
			bounds.reset();
			note.applyTo(bounds, judgement.hand);
			judgement.x = bounds.centerX();
			judgement.width = bounds.width();
		}
		if (judgement.type == 5) {
			bounds.reset();
			note.applyTo(bounds, judgement.hand);
			judgement.x = bounds.centerX();
			judgement.y = bounds.top;
			judgement.width = bounds.width();
		}
		if (judgement.type == 4) {
			bounds.reset();
			note.applyTo(bounds, judgement.hand);
			judgement.x = bounds.centerX() - Defaults.defaultSize;
			judgement.y = bounds.top;
			judgement.width = bounds.width();
		}
	}

	/**
	 * Creates the node on first use, so the pitch, timing and rhythm loops in groupMarksByBeat can
	 * share one node per beat.
	 */
	private BeatNode getOrCreateBeatNode(int beat) {
		BeatNode node = (BeatNode) this.beatNodes.get(beat, null);
		if (node == null) {
			node = new BeatNode();
			node.beat = beat;
			this.beatNodes.put(beat, node);
		}
		return node;
	}

	@Override
	protected void onSegmentChanged(int mode) {
		//停止弹奏
		cancelIdleTimer();
		// Any running take stops before a new phrase or part is chosen. With subMode 3 or an
		// unknown mode, the method returns after only this stop.
		XSRMService.stopRecognize(false);
		updatePlayState(3);

		Track2 section;

		if (subMode == 0) {
			this.phraseIndex = mode;
			section = (Track2) this.trackList.get(mode);
		} else if (subMode == 1) {
			// currentPartIndex is set before onPlayStateChanged, which reads it to seek to the
			// part's first note. The phrase branches set phraseIndex first for the same reason.
			this.currentPartIndex = mode;
			Measure part = (Measure) this.practiceParts.get(mode);

			onPlayStateChanged(true);
			startPartRecording(part);

			return;
		} else if (subMode == 2) {
			this.phraseIndex = mode;
			section = (Track2) this.trackList.get(mode);
		} else {
			return;
		}

		onPlayStateChanged(true);
		startRecordingFor(section);
	}

	@Override
	public void onAudioFile(Frame frame, boolean dispatchEvent) {
		this.scoreView.clearSelection(); //回到开头

		if (!dispatchEvent)
			setRecogState(1);

		boolean startPractice = false;

		int count = frame.keyWeights.size();
		for (int i = 0; i < count; ++i) {
			int pitchIndex = frame.keyWeights.keyAt(i);
			double normPitch = frame.keyWeights.valueAt(i).doubleValue();

			if (normPitch >= 0.7D && frame.getAmplitude(pitchIndex) >= 5000.0D) {
				startPractice = true;
				break;
			}
		}

		if (startPractice) {
			this.missCount = 0;
			cancelIdleTimer();
		}
	}

	@Override
	protected void onActionClick(View view) {
		// In the report (subMode 3), this returns to practice. The preview ends, report markers at
		// 2 are removed, and the session restarts with the current clip. Then either the selected
		// range (when the score has an end mark) or the current phrase is set up again. In any
		// other subMode the click stops everything and leaves the page.
		if (this.subMode == 3) {
			setReportMode(false);
			setPracticeMode(true);

			XSRMService.endSession();
			showListenHint();
			resetRecognizeButton();

			PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;
			scoreBoard.removeMarkersAt(2);

			// Without tasks the practice restarts from the first phrase. With tasks it stays on
			// the phrase last used.
			if (this.tasks == null || this.tasks.size() == 0)
				this.phraseIndex = 0;

			showPhraseProgress(this.phraseIndex);

			XSRMService.startSession(this.audioClip);

			Track2 section;

			if (scoreBoard.hasEndMark()) {
				setSubMode(2);
				setSelectionMode(3);

				// The range branch reads trackList.get(1), so it needs at least two phrases.
				this.phraseIndex = 1;
				section = (Track2) this.trackList.get(1);
			} else {
				setSubMode(0);
				setSelectionMode(0);

				section = (Track2) this.trackList.get(this.phraseIndex);
			}

			// The section's hand level becomes the global display mode and is also kept in
			// displayMode, which applyMarkers passes to every mark.
			DisplayConfig.displayMode = section.level;
			this.displayMode = DisplayConfig.displayMode;//进入弹奏模式前,需要记录
			refreshScore();
			scoreBoard.setShowingReport(false);
			this.reportPosition = 0.0D;
			scoreBoard.setExternalRanges(false, null, 0.0D);
			onPlayStateChanged(true);
		}
		else{
			stopAll();
			onExitClicked(view);
			onBackPressed();
		}
	}

	/**
	 * For each part, collects the notes whose beat lies in the part's start..end beats and records
	 * their first and last position in criteriaList. items is appended to, never cleared.
	 */
	protected void assignMarksToParts(List<PhraseItem> edges) {
		int numParts = practiceParts.size();
		for (int i = 0; i < numParts; i++) {
			Measure measure = practiceParts.get(i);

			int startIndex = measure.startIndex;
			int endIndex = measure.endIndex;

			int count = this.criteriaList.size();
			// startPoint and endPoint start inverted so that the first matching note sets both. If
			// no note's beat lies in the part, they stay at count-1 and 0.
			int startPoint = count - 1;
			int endPoint = 0;

			for (int j = 0; j < count; j++) {
				Criteria note = this.criteriaList.get(j);

				// Example: a part spanning beats 4..5, with notes at positions 7, 8 and 9 on beats
				// 4, 4 and 5, gets items 7–9 and startPoint 7, endPoint 9.
				if (note.resultIndex >= startIndex
						&& note.resultIndex <= endIndex) {
					measure.items.add(note);

					if (j < startPoint)
						startPoint = j;

					if (j > endPoint)
						endPoint = j;
				}
			}

			// The part's range slot marks its first and last note with the same pale colour
			// (251,240,176). loadPart hands it to setPracticeRanges.
			Slot2 selection = new Slot2();

			selection.first.noteIndex = startPoint;
			selection.first.priority = Color.rgb(251, 240, 176);
			selection.first.anchor = 0;
			this.fillNoteData(selection.first, this.criteriaList);

			selection.second.noteIndex = endPoint;
			selection.second.priority = Color.rgb(251, 240, 176);
			selection.second.anchor = 0;
			this.fillNoteData(selection.second, this.criteriaList);

			measure.owner = selection;

			count = edges.size();
			PhraseItem edge;
			for (int j = 0; j < count; ++j) {
				edge = (PhraseItem) edges.get(j);
				// Types 1 and 2 are the range start and end markers (as applyMarkers reads them).
				// Only error markers whose note index falls inside the part are kept.
				if (edge.type == 1 || edge.type == 2)
					continue;

				if (edge.getNoteIndex() >= startPoint && edge.getNoteIndex() <= endPoint)
					measure.edges.add(edge);
			}

			// The snapshot is kept because the markers' note indices refer to this phrase-wide
			// list. Once loadPart replaces criteriaList with part.items, applyMarkers uses
			// extraItems to resolve them.
			measure.extraItems = new ArrayList<Criteria>(this.criteriaList);
		}
	}

	protected void resetRecognizeButton() {
		if (this.startButton != null) {
			// Tag 0 means not recognising and tag 1 means recognising. checkRecognizeState
			// compares this tag with the service's state, so the tag must be set before that check
			// runs.
			this.startButton.setText("开始弹奏");
			this.startButton.setTag(R.id.recog_state_key, new Integer(0));
			this.startButton.setBackgroundResource(startButtonBackground);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebuilds practiceParts from the three error lists. Each marked note's beat gets a BeatNode
	 * and an entry in that kind's presence set. Parts are then taken from pitch beats first, then
	 * from timing beats, and from rhythm beats only while fewer than three parts exist. The method
	 * stops as soon as every beat with a node is covered.
	 */
	protected void groupMarksByBeat() {
		this.practiceParts.clear();

		// 判断不同评论是否位于所属拍之中
		SparseArray<Integer> pitchMarkExists = new SparseArray<Integer>();
		SparseArray<Integer> timingMarkExists = new SparseArray<Integer>();
		SparseArray<Integer> rhythmMarkExists = new SparseArray<Integer>();
		SparseArray<Integer> processed = new SparseArray<Integer>();

		this.beatNodes.clear();
		int count = this.pitchErrors.size();
		for (int i = 0; i < count; ++i) {
			PhraseItem marker = (PhraseItem) this.pitchErrors.get(i);
			int pos = marker.getNoteIndex();
			Criteria note = (Criteria) this.criteriaList.get(pos);
			BeatNode node = this.getOrCreateBeatNode(note.resultIndex);
			node.pitchMarks.add(marker);

			pitchMarkExists.put(note.resultIndex, PRESENT_MARK);
		}

		count = this.timingErrors.size();
		for (int i = 0; i < count; ++i) {
			PhraseItem marker = (PhraseItem) this.timingErrors.get(i);
			int pos = marker.getNoteIndex();
			Criteria note = (Criteria) this.criteriaList.get(pos);
			BeatNode node = this.getOrCreateBeatNode(note.resultIndex);
			node.timingMarks.add(marker);

			timingMarkExists.put(note.resultIndex, PRESENT_MARK);
		}

		count = this.rhythmErrors.size();
		for (int i = 0; i < count; ++i) {
			PhraseItem marker = (PhraseItem) this.rhythmErrors.get(i);
			int pos = marker.getNoteIndex();
			Criteria note = (Criteria) this.criteriaList.get(pos);
			BeatNode node = this.getOrCreateBeatNode(note.resultIndex);
			node.rhythmMarks.add(marker);

			rhythmMarkExists.put(note.resultIndex, PRESENT_MARK);
		}

		// Example: pitch marks on beats 2 and 9 and a timing mark on beat 10. Beat 2 becomes part
		// 2..2 and beat 9 pairs with 10, so three nodes are covered and the method returns with
		// two parts.
		int lazyCount = markUncoveredBeats(pitchMarkExists, processed);

		// processed only ever receives beats that have nodes, so equal sizes mean every marked
		// beat already belongs to a part.
		if (this.beatNodes.size() - processed.size() == 0)
			return;

		lazyCount += markUncoveredBeats(timingMarkExists, processed);

		if (this.beatNodes.size() - processed.size() == 0)
			return;

		// The rhythm pass is skipped once pitch and timing together produced three or more parts.
		// Its own count is not added.
		if (lazyCount < 3)
			markUncoveredBeats(rhythmMarkExists, processed);
	}

	protected void highlightRange(List<PhraseItem> edges) {
		applyMarkers(edges, this.criteriaList, true);

		// Every system row from the first note's row to the last note's row is redrawn, so
		// criteriaList must not be empty.
		for (int i = ((Criteria) this.criteriaList.get(0)).startIndex; i <= ((Criteria) this.criteriaList
				.get(this.criteriaList.size() - 1)).startIndex; ++i)
			this.scoreView.invalidateSystem(i);// 刷新每一行
	}

	protected void advanceOrFinish() {
		// onPartChanged and onNoNextPart are empty hooks here. In this class, the last phrase ends
		// the practice and any other phrase stops without moving on.
		onPartChanged(0);

		//最后一个乐句时显示结果并结束练习
		if (this.phraseIndex == this.trackList.size() - 1) {
			showResultPopup();

			// The result popup stays up for 3 s, and then the finish dialog replaces it.
			postDelayed(new Runnable() {
				public void run() {
					if (resultPopup != null)
						resultPopup.a();

					showPracticeFinishedDialog();
				}
			}, 3000L);
		} else {
			onNoNextPart();
		}
	}

	protected void startRecordingFor(Track2 section) {
		startButton.setText("结束弹奏");
		startButton.setTag(R.id.recog_state_key, new Integer(1));
		startButton.setBackgroundResource(stopButtonBackground);
		// The audio buffer is cleared so that a test case saved after this take holds only this
		// take.
		this.recordedAudio.clear();
		// A new result for the take (its phrase is phraseIndex, which onNoNextPart names)
		startResult();
		currentResult.phrase_index = this.phraseIndex;
	}

	protected void showListenHint() {
		if (subMode == 3)
			return;

		// listenLabel is created together with listenButton in buildToolBar, so checking the
		// button alone is enough.
		if (listenButton != null) {
			this.setViewOff(listenButton);
			listenLabel.setText("试听");
		}
	}

	/**
	 * Returns whether the service is listening and reports a mismatch between the button and the
	 * service. A null button, tag 1 without listening, or tag 0 while listening shows the error
	 * popup and returns true. The result is false only when the service is not listening and the
	 * button agrees or has another tag.
	 */
	protected boolean checkRecognizeState() {
		boolean isListening = XSRMService.isListening();
		Button button = this.startButton;
		String msg = "停止识别失败";
		if (button != null) {
			Integer tag = ((Integer) button.getTag(R.id.recog_state_key))
					;
			if (tag.intValue() == 1) {
				if (XSRMService.isListening())
					return true;
			} else {
				if (tag.intValue() != 0 || !XSRMService.isListening())
					return isListening;
				msg = "开始识别失败";
			}
		}

		showDownloadFailedPopup("意外错误", msg, ",请退出练习后重新进入吧");
		return true;
	}

	protected void scheduleIdleTimeout() {
		// Only one idle timer exists at a time. cancelIdleTimer clears the field, and that lets
		// the prompt branch schedule the next one.
		if (idleTimer != null)
			return;

		// 两分钟没有弹奏时提示
		idleTimer = new Timer();
		idleTimer.schedule(new TimerTask() {
			public void run() {
				// The task first clears its own timer and then moves to the UI thread, where
				// missCount and the views are handled. With maxMisses 2, the first two silent
				// minutes play a prompt and the next two show the stop dialog.
				cancelIdleTimer();
				final Activity context = getParentRef();
				if (context != null) {
					context.runOnUiThread(new Runnable() {
						public void run() {
							if (XSRMService.isListening()) {
								if (XSRMService.isListening()) {
									if (++missCount == maxMisses) {
										missCount = 0;
										cancelIdleTimer();
										showStopRecognitionDialog();
									} else {
										cancelIdleTimer();
										// After the first prompt the judge threshold is set to
										// 5000, and a new two-minute wait starts.
										XSRMService.setJudgeThreshold(5000);
										PracticeScreen2.this.soundPool.play(
												PracticeScreen2.this.soundIds.get(
														"wite_time_1")
														.intValue(), 1.0F, 1.0F, 0,
												0, 1.0F);
										scheduleIdleTimeout();
									}
								}
							}
						}
					});
				}
			}
		}, 120000L);
	}

	/**
	 * Despite the name, this selects a phrase from trackList. subMode is set to 0 first, so that
	 * onSegmentChanged takes the phrase branch. displayMode and criteriaList are updated before
	 * marks are drawn.
	 */
	protected void selectPartAndStart(int partIndex) {
		this.missCount = 0;

		//基于部分（part）的练习启动
		setSubMode(0);
		PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;
		scoreBoard.clearPracticeMarks();

		Track2 part = (Track2) this.trackList.get(partIndex);//获取练习段
		this.displayMode = part.level;//进入弹奏模式前,需要记录
		this.criteriaList = part.entries;//获取选中练习段的所有音
		// The judge's pitch scale is the inverse of the tuning ratio the calibration measured.
		XSRMService.setScoreScale(1.0F / this.midiRecorder.gainFactor);

		showPhraseProgress(partIndex);
		onSegmentChanged(partIndex);
	}

	protected void startPartRecording(Measure part) {
		startButton.setText("结束弹奏");
		startButton.setTag(R.id.recog_state_key, new Integer(1));
		startButton.setBackgroundResource(stopButtonBackground);
		this.recordedAudio.clear();
		// A new result for the take (its phrase is phraseIndex, which onNoNextPart names)
		startResult();
		// Parts record the phrase they belong to, so results from a part and from its whole phrase
		// share phrase_index.
		currentResult.phrase_index = this.phraseIndex;
	}

	/*
	 * 弹奏/录音的结果
	 */
	@Override
	public void onPracticeResult(final XSRMPracticeResult result) {
		// Only failed results are handled here. "下一条" moves on by part or by phrase depending on
		// subMode. "重弹" restarts the whole current phrase in phrase mode and starts recognising at
		// once.
		if (result.error != 0)
			showMessageDialog("演奏结果", result.message, "下一条", new View.OnClickListener() {
				public void onClick(View v) {
					dismissMessageDialog();
					if (subMode == 1)
						advanceToNextPart();
					else
						advanceOrFinish();
				}
			}, "重弹", new View.OnClickListener() {
				public void onClick(View v) {
					dismissMessageDialog();
					PracticeScreen2.this.selectPartAndStart(phraseIndex);
					startRecognize();
				}
			});
	}

	protected void stopRecognizeOnClick(View view) {
		if (XSRMService.isListening()) {
			cancelIdleTimer();
			XSRMService.stopRecognize(true);
			setRecogState(3);
		}
	}

	protected void onPartChanged(int partIndex) {
		
	}

	@Override
	public void onPracticeDone(XSRMPracticeResult result,
			List<PhraseItem> markers, List<Frame> points) {
		cancelIdleTimer();
		XSRMService.stopRecognize(false);
		setRecogState(3);

		((PracticeScoreView) this.scoreView).clearPracticeMarks();
		// splitMarks must run before highlightRange, because applyMarkers reads the error lists it
		// fills.
		splitMarks(markers);
		highlightRange(markers);

		//评测结果保存为测试用例的选项
		if (!AppConfig.testMode && saveTestCaseEnabled && AppConfig.logEnabled) {
			if (messageDialog != null)
				dismissMessageDialog();

			showMessageDialog("保存测试", "是否把演奏保存为测试用例？", "继续", new View.OnClickListener() {
				public void onClick(View v) {
					dismissMessageDialog();
					handlePracticeResult(result, markers);
				}
			}, "保存", new View.OnClickListener() {
				public void onClick(View v) {
					dismissMessageDialog();
					onSaveRecordClick(null);
					handlePracticeResult(result, markers);
				}
			});
		} else {
			// Clearing testMode here ends a replay after one take, so the next live take can offer
			// saving again.
			AppConfig.testMode = false;
			handlePracticeResult(result, markers);
		}
	}

	protected void showPracticeFinishedDialog() {
		showMessageDialog("提升练习", "你已完成全部分句练习", "重练", new View.OnClickListener() {
			public void onClick(View v) {
				dismissMessageDialog();
				// 重置所有提示
				pitchErrors.clear();
				timingErrors.clear();
				rhythmErrors.clear();
				practiceParts.clear();

				selectPartAndStart(0);
			}
		}, "退出", new View.OnClickListener() {
			public void onClick(View view) {
				dismissMessageDialog();
				exitPractice();
			}
		});
	}

	protected void restartPractice() {
		// Restarts what is being practised: a phrase in subMode 0 or a part in subMode 1. Ranges
		// and the report are left as they are.
		if (subMode == 0) {
			selectPartAndStart(phraseIndex);
		} else if (subMode == 1) {
			loadPart(currentPartIndex);
		}
	}

	/**
	 * Fills the task from its XML. Tags that are missing leave their fields unchanged, and text
	 * that is not a number throws NumberFormatException. Nonzero has_selection means true. The
	 * method returns true whenever parsing finishes.
	 */
	protected boolean parseTaskXml(FileInputStream is, XSPracticeTask task)
			throws IOException, XmlPullParserException {
		boolean success = true;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String nodeName = parser.getName();

				if (nodeName.equals("task_hand_mode")) {
					String handStr = parser.nextText();
					task.hand_mode = Integer.parseInt(handStr);
				}

				if (nodeName.equals("has_selection")) {
					String handStr = parser.nextText();
					int hasSelectionNumber = Integer.parseInt(handStr);

					task.has_selection = hasSelectionNumber == 0 ? false : true;
				}

				if (nodeName.equals("start_index")) {
					String indexStr = parser.nextText();
					task.start_index = Integer.parseInt(indexStr);
				}

				if (nodeName.equals("end_index")) {
					String indexStr = parser.nextText();

					task.end_index = Integer.parseInt(indexStr);
				}

				if (nodeName.equals("practiced_count")) {
					String indexStr = parser.nextText();
					task.practiced_count = Integer.parseInt(indexStr);
				}

				if (nodeName.equals("total_count")) {
					String indexStr = parser.nextText();
					task.total_count = Integer.parseInt(indexStr);
				}

				if (nodeName.equals("task_id")) {
					String str = parser.nextText();
					task.task_id = Long.parseLong(str);
				}

				break;

			default:
				break;
			}

			event = parser.next();
		}

		return success;
	}

	@Override
	protected void setSelectionMode(int mode) {
		int oldMode = selectionMode;
		PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;
		if (mode != 0) {
			if (mode == 1 || mode == 2) {
				// Without a range button, only selectionMode and the score's range mode change
				// here. The score's select-range flag does not change.
				if (rangeButton != null) {
					rangeButton.setImageResource(rangeSelectingIcon);
					scoreBoard.setIsSelectRange(true);
				}
				selectionMode = mode;
				scoreBoard.setSelectRangeMode(mode);
			} else if (mode == 3) {
				setViewOn(rangeButton);
				scoreBoard.setIsSelectRange(false);

				selectionMode = mode;
				scoreBoard.setSelectRangeMode(mode);

				//选择模式发生变化时刷新绘图,否则维持当前的显示状态
				if (oldMode != selectionMode)
					onPlayStateChanged(true);

				// The range end is in score time, and the count-in takes clip time. Example: a
				// range ending at 12 s at speed 1.5 counts in to 8 s.
				XSRMService.setCountIn(true, scoreBoard.getRangeEndTime()
						/ audioClip.speed);
			}
		} else {
			setViewOff(rangeButton);
			scoreBoard.setIsSelectRange(false);
			selectionMode = mode;
			scoreBoard.setSelectRangeMode(mode);

			setSubMode(0);
			this.phraseIndex = 0;

			SoloPiece soloPiece = scoreBoard.getSoloPiece();
			if (soloPiece != null) {
				handMode = soloPiece.handMode;
			}

			refreshScore();

			//选择模式发生变化时刷新绘图,否则维持当前的显示状态
			if (oldMode != selectionMode)
				onPlayStateChanged(true);

			XSRMService.setCountIn(false, 0.0D);
		}
	}

	@Override
	protected String getTestCaseStem() {
		String result = "";
		if (subMode == 0) {
			Track2 section = (Track2) this.trackList.get(phraseIndex);
			if (section.bounds != null) {
				Criteria firstNote = (Criteria) section.entries.get(0);
				int firstPos = scoreView.indexOfNote(firstNote);
				Criteria lastNote = section.entries.get(section.entries.size() - 1);
				int lastPos = scoreView.indexOfNote(lastNote);

				result = String.format("(%d,%d)", firstPos, lastPos);
			}
		} else if (subMode == 1) {
			Measure part = (Measure) practiceParts
					.get(currentPartIndex);
			Criteria firstNote = (Criteria) part.items.get(0);
			int firstPos = scoreView.indexOfNote(firstNote);
			Criteria lastNote = (Criteria) part.items.get(part.items.size() - 1);
			int lastPos = scoreView.indexOfNote(lastNote);

			result = String.format("(%d,%d)", firstPos, lastPos);
		}
		return String.format("M2%s_%d_%d_regr", result, practiceMode, pieceId);
	}

	protected void setStartIndicatorInReport(boolean showIndicator) {
		int count = this.criteriaList.size();
		for (int i = 0; i < count; ++i) {
			Criteria note = (Criteria) this.criteriaList.get(i);
			// seekToNote returns -1 for notes it cannot place, so the loop stops at the first
			// note it can.
			double time = this.scoreView.seekToNote(note.serial,
					note.startIndex, showIndicator);

			//找到开始的音之后，结束循环
			if (time != -1.0D)
				break;
		}

	}

	@Override
	protected void onViewPressed(View view) {
		// Listening blocks any range change, and the report ignores the press. Otherwise a press
		// starts picking a start note from mode 0, or cancels back to mode 0 from any other mode,
		// unless a preview is playing.
		if (!XSRMService.isListening()) {
			if (this.subMode == 3)
				return;

			PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;
			if (this.selectionMode == 0) { //普通模式
				if (!XSRMService.isRecording()) {
					this.setSelectionMode(1);
					showTipPopup("请选择开始音", 1000);
				} else
					showToast("请先结束试听，再选择演奏范围");
			} else if (!XSRMService.isRecording())
				this.setSelectionMode(0);
			else
				showToast("请先结束试听，再取消演奏范围");
		} else
			showToast("请先退出演奏模式，再选择演奏范围");
	}

	protected void advanceToNextPart() {
		// On the last part this finishes the phrase. Otherwise, with AppConfig.useCache, a prompt
		// plays and the next part loads 3 s later. Without it, the next part loads at once.
		if (this.currentPartIndex == this.practiceParts.size() - 1)
			advanceOrFinish();
		else if (AppConfig.useCache) {
			soundPool.play(soundIds
					.get("two_jc_to_next_unfamiliar_part").intValue(), 1.0F,
					1.0F, 0, 0, 1.0F);

			postDelayed(new Runnable() {
				public void run() {
					loadPart(currentPartIndex + 1);
				}
			}, 3000L);
		} else
			loadPart(currentPartIndex + 1);
	}

	protected void onNoNextPart() {
	}

	@Override
	protected void checkResourcesOnStart() {
		super.checkResourcesOnStart();
		initPlayback();
	}

	protected void handlePracticeResult(XSRMPracticeResult result,
			List<PhraseItem> edges) {
		// After a phrase take, the errors become parts. If any exist, the first part loads after 3
		// s of result popup. With no parts the phrase counts as passed. submitResult then runs for
		// every take, including those in subMode 2 and 3, which do nothing else here.
		if (subMode == 0) {
			groupMarksByBeat();//基于节拍，将标记分组
			assignMarksToParts(edges);//为每个部分整理音符和标记

			if (this.practiceParts.size() != 0) {
				showResultPopup();//显示本次弹奏的结果
				if (AppConfig.useCache) {
					soundPool
							.play(soundIds
									.get("two_to_jc")
									.intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
				}
				postDelayed(new Runnable() {
					public void run() {
						if (resultPopup != null)
							resultPopup.a();

						loadPart(0);
					}
				}, 3000L);
			} else
				advanceOrFinish();//完成练习
		} else if (subMode == 1) {
			Measure part = (Measure) this.practiceParts
					.get(this.currentPartIndex);
			// part.count counts takes of this part. Only its first take can trigger a repeat, so
			// each part is played at most twice.
			part.count++;

			// Example: a first take scoring 85 with no pitch errors moves on, while 85 with one
			// pitch error, or 70 with none, repeats the part. Any second take moves on.
			if (part.count == 1
					&& (!(result.total_score > 80.0D) || pitchErrors.size() != 0)){
				if (AppConfig.useCache)
					soundPool
							.play(soundIds
									.get("two_jc_once")
									.intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
				// In subMode 1, criteriaList is part.items (set by loadPart), so this take's
				// markers and the snapshot both index the part's own notes when loadPart redraws
				// them.
				part.edges = new ArrayList<PhraseItem>(edges);
				part.extraItems = new ArrayList<Criteria>(this.criteriaList);

				showResultPopup();

				postDelayed(new Runnable() {
					public void run() {
						if (resultPopup != null)
							resultPopup.a();

						loadPart(currentPartIndex);
					}
				}, 3000L);
			}
			else {
				advanceToNextPart();
			}
		}

		submitResult();
	}

	protected void animateButtons() {
		if (startButton != null) {
			AnimationUtil.slide(startButton, 300L, 300.0F, 0);
			AnimationUtil.slide(this.startButton, 1000L, 300.0F, 1);
		}
	}

	protected boolean parseRangeXml(FileInputStream is) throws IOException,
			XmlPullParserException {
		boolean hasRange = false;
		// Bit 1 of option records start_beat and bit 2 records end_beat. The range is applied only
		// when has_range is nonzero and both beats were read. Example: has_range 1 with only
		// start_beat leaves option 1, and the range is ignored.
		int startBeat = -1;
		int endBeat = -1;

		int option = 0x0;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String nodeName = parser.getName();

				if (nodeName.equals("has_range")) {
					String rangeStr = parser.nextText();
					int rangeInt = Integer.parseInt(rangeStr);

					hasRange = rangeInt == 0 ? false : true;
				}

				if (nodeName.equals("start_beat")) {
					option |= 0x1;
					String rangeStr = parser.nextText();
					startBeat = Integer.parseInt(rangeStr);
				}

				if (nodeName.equals("end_beat")) {
					option |= 0x2;
					String rangeStr = parser.nextText();
					endBeat = Integer.parseInt(rangeStr);
				}

				break;

			default:
				break;
			}

			event = parser.next();
		}

		if (hasRange && option == 0x3) {
			PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;
			scoreBoard.setRangeByBeats(startBeat, endBeat);
			setSubMode(2);
			setSelectionMode(3);

			scoreBoard.scrollToRange();
		}

		return true;
	}

	/**
	 * Applies a chosen range's hands. Notes between the start and end beat indices (inclusive) in
	 * allNotes set bit 1 or bit 2 of the mask when active for hand 1 or 2. The mask becomes
	 * handMode: 1 or 2 for one hand, 3 for both. A range with no active note falls back to
	 * selection mode 0.
	 */
	protected void updateRangeSelection(boolean applyRange) {
		if (applyRange) {
			PracticeScoreView view = (PracticeScoreView) this.scoreView;
			int i = view.getStartBeatIndex();
			int j = view.getEndBeatIndex();

			int success = 0;
			int option = 0;
			while (i <= j) {
				Criteria note = (Criteria) view.allNotes.get(i);

				boolean ok = false;

				if (note.isActive(1)) {
					option |= 1;
					ok = true;
				}

				if (note.isActive(2)) {
					option |= 2;
					ok = true;
				}

				if (ok)
					++success;

				++i;
			}

			//没有选中的音，返回普通模式
			if (success == 0) {
				// The fall-back is posted with a 100 ms delay instead of running inside this call.
				postDelayed(new Runnable() {
					public void run() {
						setSelectionMode(0);
					}
				}, 100L);
				return;
			}
			handMode = option;
			refreshScore();
		}
	}

	protected int reloadSoundFile() {
		// The expected file is the lesson folder, the piece id, the sound-name suffix and an
		// extension computed from getSoundFileSuffix. onDataLoaded builds the same path.
		String filePath = this.getLessonFolder() + "/" + this.pieceId + this.getSoundFileNameAppend()
		+ "." + b.a.a.d.d_2.a(this.getSoundFileSuffix());
		// The result is a bit mask: 1 when the tempo changed and 2 when the path changed. Example:
		// a new tempo for the same file returns 1, and a change to both returns 3. A nonzero
		// result rebuilds the clip and restarts the session, and 0 leaves everything as it is.
		int loop = 0;
		AudioClip audioClip = this.audioClip;
		if (audioClip.tempo != this.tempoValue)
			loop += 1;

		if (!audioClip.path.equals(filePath))
			loop += 2;

		if (loop != 0) {
			this.audioClip = this.scoreView.buildExportParams(filePath, false,
					this.tempoValue);
			this.audioClip.looping = false;
			this.audioClip.countIn = false;
			this.audioClip.prepared = true;
			this.audioClip.bufferMs = 1000;

			// The score's tempo factor follows the new clip's speed, so score-time and clip-time
			// conversions stay consistent.
			this.scoreView.setTempoFactor(this.audioClip.speed);
			XSRMService.startSession(this.audioClip);
		}
		return loop;
	}

	public boolean isSoloMode() {
		return false;
	}

	private void showResultPopup() {
		// A new popup is built for each result. Keeping it in resultPopup lets the delayed
		// runnables reach it.
		resultPopup = new ResultAnalysisPopup(getParentRef());
		resultPopup.f(17);
		resultPopup.a(false);
		resultPopup.w();
	}

	/**
	 * Sorts a take's markers into the three error lists, which are cleared first. Types 5 and 6
	 * are pitch errors, type 3 is rhythm, type 7 is timing, and type 4 depends on its deviation.
	 * Any other type, including the range markers 1 and 2, is dropped.
	 */
	protected void splitMarks(List<PhraseItem> markers) {
		this.pitchErrors.clear();
		this.timingErrors.clear();
		this.rhythmErrors.clear();

		int count = markers.size();
		for (int i = 0; i < count; ++i) {
			PhraseItem marker = (PhraseItem) markers.get(i);
			// 整理每个拍中具体的评论位置
			switch (marker.type) {
			case 6:
			case 5:
				this.pitchErrors.add(marker);
				break;
			case 3:
				this.rhythmErrors.add(marker);
				break;
			case 4:
				// The deviation is the level unless the level is at most 3 or marker.deviation is
				// nonzero. Example: level 800 with deviation 0 gives 800 and goes to timing. Level
				// 2 with deviation 300 gives 300 and goes to rhythm.
				int deviation = marker.level;
				if (deviation <= 3 || marker.deviation != 0)
					deviation = marker.deviation;

				if (deviation <= 500)
					this.rhythmErrors.add(marker);
				else
					this.timingErrors.add(marker);
				break;
			case 7:
				this.timingErrors.add(marker);
				break;
			}
		}
	}

	protected void cancelIdleTimer() {
		// Calling this when no timer exists does nothing. Clearing the field lets
		// scheduleIdleTimeout create a new timer.
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
	}

	protected void showStopRecognitionDialog() {
		// pause
		XSRMService.stopRecognize(false);
		BasePopupWindow dialog = new TipDialogPopup(getParentRef(),
				new TipDialogPopup.OnSureListener() {
					public void onSure(int which) {
						onSelectPractice(null);
					}
				});
		dialog.a(false);
		dialog.f(17);
		dialog.w();
	}

	//锁住弹奏区域
	protected boolean isPlayingLocked() {
		// The play area is locked while a preview plays, or while listening without certification.
		// getTempoChangeHint returns one message for each of these two cases.
		return XSRMService.isRecording()
				|| (XSRMService.isListening() && !XSRMService.isCertified());
	}

	@Override
	protected void onPrepareLayout() {
		super.onPrepareLayout();

		// Shows the current tempo on the tool-bar label whenever layout is prepared and tempo
		// changes are offered.
		if (isTempoEnabled() && tempoLabel != null)
			tempoLabel.setText(String.valueOf(tempoValue));

	}

	@Override
	protected void toggleSound() {
		//如果在练习模式，避免改变节拍器的状态
		if (XSRMService.isListening())
			showToast("结束弹奏后，方可改变节拍器状态");
		else
			super.toggleSound();
	}

	@Override
	public void onSlotUpdate(int slot, int pos) {
		this.scoreView.scrollToSystem(pos, false);
	}

	@Override
	public void onRecordStart(long timestamp) {
		// The idle timer starts only during recognition. A timer that is already pending is left
		// as it is.
		if (XSRMService.isListening()) {
			this.scheduleIdleTimeout();
		}
	}

	@Override
	protected String getTempoChangeHint() {
		if (XSRMService.isListening() && !XSRMService.isCertified())
			return "退出练习后才能改变速度";
		else {
			return "停止播放后才能改变速度";
		}
	}

	/**
	 * Sets playStartTime to where the current phrase or part begins, seeking the score to its
	 * first note. In subMode 2 it uses the range's start, and in subMode 3 it places the report's
	 * indicator. An index out of range returns without change, and the list used must not be
	 * empty.
	 */
	protected void onPlayStateChanged(boolean layout) {
		int subMode = this.subMode;
		List<Criteria> nodes;
		if (subMode == 0) {
			if (this.trackList == null
					|| this.phraseIndex >= this.trackList.size())
				return;

			nodes = ((Track2) trackList
					.get(this.phraseIndex)).entries;
		} else if (subMode == 1) {
			if (this.practiceParts == null
					|| this.currentPartIndex >= this.practiceParts.size())
				return;

			nodes = ((Measure) practiceParts
					.get(this.currentPartIndex)).items;
		} else if (subMode == 2) {
			PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;
			this.playStartTime = scoreBoard
					.getRangeStartTime();
			if (playStartTime >= 0) {
				scoreBoard.currentRangeIndex = 0;
				// The range start is in score time, and seekByTime takes clip time, hence the
				// division by speed.
				scoreBoard.seekByTime(playStartTime / audioClip.speed, 0L);
			}
			return;
		} else if (subMode == 3) {
			//报告模式下设置进度条开始位置
			setStartIndicatorInReport(layout);
			return;
		} else {
			return;
		}

		Criteria firstNote = (Criteria) nodes.get(0);

		//设置播放位置
		this.playStartTime = this.scoreView.seekToNote(firstNote.serial,
				firstNote.startIndex, layout);
	}

	protected void showEncouragePopup() {
		BasePopupWindow popup = new TipPopup(getParentRef(),
				getResources().getDrawable(R.drawable.r_000000_r10_60),
				"再来一遍吧，小艺给你加油哦！");
		popup.f(17);
		popup.c(0);
		popup.w();
	}

	@Override
	protected void toggleTempoPopup() {
		BasePopupWindow popup = this.tempoPopup2;
		if (popup == null) {
			Context context = this.getParentRef();
			if (context != null) {
				tempoPopup2 = new ChangeTempoSelectorPopup(context);

				int backResId = com.zennolia.xsrmservice.R.mipmap.sdk_img_ts_h;
				int iconLeftResId = com.zennolia.xsrmservice.R.drawable.xs_tempo_21janbg;
				int iconTopResId = Color.parseColor("#FF844D");
				//自定义配置
				PopupStyle style = popupStyle;
				if (style != null) {
					backResId = style.backgroundRes;
					iconTopResId = style.tempoTextColor;
					iconLeftResId = style.tempoBgRes;
				}

				tempoPopup2.setTipImage(backResId);
				tempoPopup2.setTempoBackground(context
						.getDrawable(iconLeftResId), iconTopResId);
				tempoPopup2.setDecreaseListeners(
						new PlaybackClickListener(this),
						new HostLongPressListener(this),
						new TouchReleaseListener(this));
				tempoPopup2.setIncreaseListeners(new ResetClickListener(this),
						new LongPressListener(this),
						new ActionUpTouchListener(this));

				tempoValueText = tempoPopup2.getTempoText();
				tempoPopup2.c(0);
				tempoValueText.setText(String.valueOf(tempoValue));
				tempoPopup2.f(81);

				//将速度文本作为当前引用
				activeTempoText = tempoValueText;

				increaseButton = tempoPopup2.getIncreaseButton();
				decreaseButton = tempoPopup2.getDecreaseButton();

				setIconWithStatesClamped(increaseButton, popupStyle.secondaryIcons);
				setIconWithStatesClamped(decreaseButton, popupStyle.primaryIcons);

				tempoPopup2.tempoCallback = new TempoSelectorCallbacks(this);
				tempoPopup2.b(new PopupViewCleanupListener(this));
			}
			popup = this.tempoPopup2;
		}

		if (popup != null)
			popup.b(this.popupAnchor);
	}

	/**
	 * Like selectPartAndStart, but missCount, displayMode and the judge's score scale are left as
	 * they were.
	 */
	protected void restartCurrentPhrase() {
		setSubMode(0);
		((PracticeScoreView) this.scoreView).clearPracticeMarks();
		this.criteriaList = this.trackList.get(this.phraseIndex).entries;
		int index = this.phraseIndex;
		showPhraseProgress(index);
		onSegmentChanged(index);
	}

	@Override
	protected void loadTestCase(String fileName) {
		// A take in progress is stopped before the test case is installed, so the replay does not
		// mix with live input.
		if (XSRMService.isListening()) {
			cancelIdleTimer();
			XSRMService.stopRecognize(false);
			setRecogState(3);
		}
		XSRMService.setTestCaseFile(readMidiSetting(fileName, false));
		// The same cached file is opened once per section, because each pull parser consumes its
		// stream. A section that fails to parse is printed and skipped, so the other sections
		// still apply.
		if (this.tasks != null && this.tasks.size() > 0) {
			XSPracticeTask task = this.tasks.get(0);
			try {
				File folder = new File(CacheCleaner.getCachePath());
				File file = new File(folder, fileName);
				try (FileInputStream is = new FileInputStream(file)) {
					parseTaskXml(is, task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The task's hands, counts and optional selection are applied, and the phrases are
			// rebuilt before the replay starts.
			applyPracticeTask(this.regions, this.noteList);
		}
		if (isTempoEnabled()) {
			try {
				File folder = new File(CacheCleaner.getCachePath());
				File file = new File(folder, fileName);
				try (FileInputStream is = new FileInputStream(file)) {
					parseTempoXml(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (rangeConfigEnabled) {
			try {
				File folder = new File(CacheCleaner.getCachePath());
				File file = new File(folder, fileName);
				try (FileInputStream is = new FileInputStream(file)) {
					parseRangeXml(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// testMode makes onPracticeDone skip the save prompt for this replay, and it clears the
		// flag afterwards.
		AppConfig.testMode = true;
		restartCurrentPhrase();
		XSRMService.setTestCaseName(fileName);
	}

	/**
	 * Builds trackList. It creates one phrase per region outside solo mode, one whole-piece phrase
	 * without bounds in solo mode, or a single phrase spanning all notes when there are no regions
	 * but there are notes. The failure popup shows when nothing results, and the return value
	 * tells whether at least one phrase exists.
	 */
	protected boolean buildPhrases() {
		this.trackList.clear();
		boolean solo = isSoloMode();
		int index;
		if (!solo) {
			int count = this.regions.size();
			index = 0;
			for (int i = 0; i < count; i++) {
				Region2 data = this.regions.get(i);
				Track2 phrase = new Track2();
				// The phrase title takes its numeral from SentenceSelectionPage.MEASURE_NAMES, so that table
				// needs an entry for every phrase index.
				phrase.name = "第" + SentenceSelectionPage.MEASURE_NAMES[i] + "乐句 ";
				phrase.kind = index;
				phrase.bounds = data;
				phrase.level = data.depth;
				this.trackList.add(phrase);
				index++;
			}
		} else {
			index = 0;
		}

		SoloPiece soloPiece;
		Track2 phrase;
		if (isSoloMode()) {
			soloPiece = this.scoreView.getSoloPiece();
			phrase = new Track2();
			phrase.name = "整曲";
			phrase.kind = index;
			phrase.bounds = null;
			phrase.level = soloPiece.handMode;
			this.trackList.add(phrase);
		} else if (this.trackList.size() == 0 && this.noteList.size() > 0) {
			soloPiece = this.scoreView.getSoloPiece();
			Criteria firstNote = this.noteList.get(0);
			Criteria lastNote = this.noteList.get(this.noteList.size() - 1);
			Region2 data = new Region2();
			// The fallback region spans from the first note's beat to the last note's beat, starts
			// on the first note's row and uses the solo piece's hands.
			data.left = firstNote.resultIndex;
			data.right = lastNote.resultIndex;
			data.depth = soloPiece.handMode;
			data.children = new ArrayList<Criteria>(this.noteList);
			data.index = firstNote.startIndex;
			phrase = new Track2();
			phrase.name = "第一乐句 ";
			phrase.kind = index;
			phrase.bounds = data;
			phrase.level = soloPiece.handMode;
			this.trackList.add(phrase);
		}

		int count = this.trackList.size();
		if (count == 0) {
			showDownloadFailedPopup("数据错误", "没有可用的分手练习数据",
					",请退出练习后重新进入吧");
		}
		return count > 0;
	}

	/**
	 * While a preview plays, a tap stops it. Otherwise a preview starts only with data and score
	 * ready, no recognition running and no range being picked. The tempo's sound file is reloaded
	 * if needed, the clip is seeked to the phrase start, and a count-in is added when a range is
	 * chosen.
	 */
	protected void onListenClick(View view) {
		if (!XSRMService.isRecording()) {
			onPlayStateChanged(true);
			this.scoreView.resetPlayback();
			String msg;
			if (dataReady && scoreReady) {
				if (XSRMService.isListening()) {
					msg = "请先退出演奏模式，再播放试听";
				} else {
					int mode = selectionMode;
					if (mode != 1 && mode != 2) {
						if (isTempoEnabled())
							reloadSoundFile();

						playStartRatio = 0.0D;
						double startTime = playStartTime;
						if (startTime > 0.0D) {
							AudioClip clip = this.audioClip;
							double time = startTime / clip.speed;
							// Start ratio = (playStartTime / speed) / duration. Example: 20
							// / 2 = 10 s, and 10 / 100 s gives 0.1.
							playStartRatio = time / clip.duration;
							XSRMService.seekTo(time, true);
						}
						if (selectionMode == 3)
							XSRMService.setCountIn(true, ((PracticeScoreView) this.scoreView).getRangeEndTime()
									/ this.audioClip.speed);

						// Playback runs as a preview with no recording, which is what
						// isPlayingLocked and onListenClick later detect through isRecording.
						XSRMService.setRecordWhilePlaying(false);
						XSRMService.setPreviewMode(true);
						XSRMService.startPlayback();
						setViewOn(listenButton);
						listenLabel.setText("停止");
						return;
					}
					msg = "请先选择完成演奏范围，再播放试听";
				}
			} else {
				msg = "数据尚未处理完毕";
			}
			showToast(msg);
			return;
		}
		XSRMService.endSession();
		showListenHint();
	}

	@Override
	protected void onSelectPractice(View view) {
		cancelIdleTimer();
		XSRMService.stopRecognize(false);
		// setSelectionMode(0) also returns to phrase 0 in subMode 0 before the base shows the
		// selection.
		setSelectionMode(0);
		setRecogState(3);
		super.onSelectPractice(view);
	}

	@Override
	protected void onSaveRecordClick(View view) {
		// The stem is "XSRM_", the current time in whole seconds, "_", and getTestCaseStem. Its
		// .xml file goes with a .mid recording when a MIDI keyboard is used, and with a .wav
		// recording otherwise.
		String stem = "XSRM_" + String.valueOf(System.currentTimeMillis() / 1000L) + "_" + getTestCaseStem();
		String xmlFile = stem + ".xml";
		String dataFile;
		boolean saved;
		if (XSRMService.getUseMidiKeyboard()) {
			dataFile = stem + ".mid";
			saved = XSRMService.saveMidiTestCase(xmlFile, dataFile, recordedMidi);
		} else {
			dataFile = stem + ".wav";
			saved = XSRMService.saveWavTestCase(xmlFile, dataFile, recordedAudio);
		}

		Activity parentRef = getParentRef();
		if (parentRef == null)
			return;

		String text = saved ? dataFile + " 已保存" : "无法保存 " + dataFile;
		// Toast length 0 is Toast.LENGTH_SHORT.
		Toast.makeText(parentRef, text, 0).show();
	}

	protected void preparePractice() {}

	@Override
	public boolean onRangeSeek(double start, double end) {
		// Selection times come in clip time and are multiplied by the clip's speed into score time.
		// Example: factor 2 and start 1.5 gives 3.0. Elsewhere the code divides by the factor to
		// go back.
		double factor = this.audioClip.speed;
		double startTime = start * factor;
		double endTime = end * factor;
		int mode = selectionMode;
		// In mode 1 the tapped span becomes the range start, and picking moves on to the end note.
		// In mode 2 the range completes only if the score reports an end mark, and false means it
		// did not. Other modes accept the tap without change.
		if (mode == 1) {
			((PracticeScoreView) this.scoreView).setRangeBounds(startTime, endTime);
			setSelectionMode(2);
			showTipPopup("请选择结束音", 1000);
			return true;
		}
		if (mode == 2) {
			PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;
			if (scoreBoard.hasEndMark()) {
				scoreBoard.setPendingRange(startTime, endTime);
				setSubMode(2);
				setSelectionMode(3);
				updateRangeSelection(true);
				return true;
			}
			updateRangeSelection(false);
			return false;
		}
		return true;
	}

	protected boolean parseTempoXml(FileInputStream is) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		boolean metronomeEnabled = false;
		boolean hasMetronome = false;
		int metronome = 0;
		boolean hasTempo = false;
		int newTempo = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String nodeName = parser.getName();

				if (nodeName.equals("metronome")) {
					metronome = Integer.parseInt(parser.nextText());
					hasMetronome = true;
				}

				if (nodeName.equals("tempo")) {
					newTempo = Integer.parseInt(parser.nextText());
					hasTempo = true;
				}

				break;

			default:
				break;
			}

			event = parser.next();
		}

		// A metronome value of 1 turns it on, and any other value turns it off. The icon is
		// refreshed from metronomeOn either way.
		if (hasMetronome) {
			if (metronome == 1) {
				XSRMService.setMetronomeEnabled(true);
				metronomeEnabled = true;
			} else {
				XSRMService.setMetronomeEnabled(false);
			}
			metronomeOn = metronomeEnabled;
			refreshMetronomeIcon();
		}

		if (hasTempo) {
			// tempoLabel must already exist, since buildToolBar creates it. reloadSoundFile then
			// switches to the file for the new tempo.
			tempoValue = newTempo;
			tempoLabel.setText(String.valueOf(newTempo));
			reloadSoundFile();
		}
		return true;
	}

	/**
	 * Shows one practice part alone. subMode becomes 1 first, all note marks are cleared, and only
	 * the part's rows are shown. criteriaList becomes the part's notes, and its saved markers are
	 * redrawn against its snapshot. onSegmentChanged then sets currentPartIndex and starts the
	 * take. part.items must not be empty.
	 */
	protected void loadPart(int partIndex) {
		setSubMode(1);
		PracticeScoreView scoreBoard = (PracticeScoreView) this.scoreView;
		scoreBoard.clearPracticeMarks();
		Measure part = this.practiceParts.get(partIndex);

		//清除全部音符的标记
		int count = this.noteList.size();
		for (int i = 0; i < count; i++) {
			Criteria note = this.noteList.get(i);
			note.setMark(false, 0, 3);
			note.setDecoration(null);
		}
		this.scoreView.refreshDoodles();
		this.scoreView.setShowAll(false);

		this.criteriaList = part.items;
		Criteria firstNote = this.criteriaList.get(0);
		Criteria lastNote = this.criteriaList.get(this.criteriaList.size() - 1);
		int firstLine = firstNote.startIndex;
		int lastLine = lastNote.startIndex;
		if (firstLine > 0)
			this.scoreView.setFirstVisibleLine(firstLine, false);

		this.scoreView.setLastVisibleLine(lastLine + 1, false);
		drawRange(firstNote, lastNote, this.criteriaList);
		// The error lists are refilled from this part's markers, because applyMarkers reads those
		// lists instead of the markers it is given.
		splitMarks(part.edges);
		applyMarkers(part.edges, part.extraItems, false);

		ArrayList<Slot2> ranges = new ArrayList<Slot2>();
		ranges.add(part.owner);
		scoreBoard.setPracticeRanges(ranges);
		refreshScore();
		this.scoreView.scrollToSystem(firstLine, true);
		onSegmentChanged(partIndex);
	}

	// Steps and state this line calls and no base held.

	/** The page's options as its pages set them (RangePracticeView, PhrasePromoteAIPage); nothing in this line reads them yet. */
	protected boolean isFrozen, showPopupOnExit, isTouchEnabled, isPlayable, showGuide, useScrollLock, autoStart,
			isLooping, isNoteClickable, isMuted, isDirty, isLoaded, isExiting, bianshuEnabled;
	/** Recognition runs with the model when the session logs (PhrasePromoteAIPage.loadSound). */
	protected boolean singEnabled;
	/** A start also begins the run over (resetPractice) when set. */
	protected boolean restartOnStart;
	/** The name of the phrase practised, when the page shows one. */
	protected TextView phraseNameView;
	/** A view drawn as a line over the score (RangePracticeView hides it); built by the page's tool bar. */
	protected View lineSprite;

	/** Tempo changes (the tempo popup, a tempo-dependent sound file) are offered; RangePracticeView turns them off. */
	protected boolean isTempoEnabled() {
		return tempoAdjustable;
	}

	/** The tempo may change only while nothing plays or listens (isPlayingLocked); getTempoChangeHint tells why not. */
	@Override
	protected boolean isPlaybackMode() {
		return !isPlayingLocked();
	}

	/** Shows the name of the phrase now practised. */
	protected void showPhraseProgress(int index) {
		// An index outside trackList, or a page without a name view, leaves the text unchanged.
		if (phraseNameView != null && index >= 0 && index < this.trackList.size())
			phraseNameView.setText(this.trackList.get(index).name);
	}

	/** Leaves (or enters) the report: the score stops (or starts) drawing the report's marks. */
	protected void setReportMode(boolean on) {
		this.scoreView.setShowingReport(on);
	}

	/** Shows the practice controls again after the report (the start button), or hides them. */
	protected void setPracticeMode(boolean on) {
		if (this.startButton != null)
			this.startButton.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/** The start button again in its not-recognising state, shown. */
	protected void showStartRecognize() {
		resetRecognizeButton();
		if (this.startButton != null)
			this.startButton.setVisibility(View.VISIBLE);
	}

	/** Before leaving: the idle timer, recognition, the preview and the piece's playback stop. */
	protected void stopAll() {
		// The idle timer is cancelled before recognition stops, so no prompt fires while the page
		// is leaving.
		cancelIdleTimer();
		cancelTimer();
		XSRMService.stopRecognize(false);
		XSRMService.endSession();
		stopPlayback();
	}

	/** Stops the page's refresh timer, as onDestroy does. */
	protected void cancelTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/** Starts recognising the phrase startRecordingFor/startPartRecording set up. */
	protected void startRecognize() {
		// missCount is reset so a take that starts fresh needs two full idle periods before the
		// stop dialog.
		this.missCount = 0;
		XSRMService.startRecognize();
	}

	/**
	 * Once the piece is loaded: its accompaniment clip at the page's tempo (reloadSoundFile swaps it when the tempo or
	 * file changes), then the phrases.
	 */
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		// The clip is built from the same path formula as reloadSoundFile, so that method only
		// rebuilds after the tempo or the file changes.
		this.audioClip = this.scoreView.buildExportParams(this.getLessonFolder() + "/" + this.pieceId
				+ this.getSoundFileNameAppend() + "." + b.a.a.d.d_2.a(this.getSoundFileSuffix()), false, this.tempoValue);
		this.scoreView.setTempoFactor(this.audioClip.speed);
		XSRMService.startSession(this.audioClip);
		// PracticeScoreView reports no phrase regions (onNotesReady): the phrases come from its notes
		onNotesReady(this.regions, this.scoreView.allNotes);
	}

	/** Once the lesson's resources are checked: the prompt sounds and the page's session. */
	protected void initPlayback() {
		loadSounds();
		loadSound();
	}

	/** A page's own practice setup after the resources were checked; the base has none. */
	protected void onPracticeSetup() {
	}

	/**
	 * After the base's bar: restart, listen (试听, with its label), range (the base's fd button) and tempo
	 * (its popup's anchor, labelled with the tempo) buttons, a line under the bar, the start button under
	 * the score (shown once the lesson is ready); then the report's views.
	 */
	@Override
	protected void buildToolBar(boolean basicOnly) {
		super.buildToolBar(basicOnly);
		Activity activity = getParentRef();
		// Without an activity or an overlay, only the base's bar exists, and none of the fields
		// below are set.
		if (activity == null || overlayView == null)
			return;
		LayoutMetrics m = layoutMetrics;
		ImageView restartButton = new ImageView(activity);
		if (resetIconConfig != null)
			setIconWithStates(restartButton, resetIconConfig);
		else
			setIconWithStates(restartButton, R.mipmap.sdk_icon_cz_nor, R.mipmap.sdk_icon_cz_sel, 0);
		addToolButton(restartButton, null, v -> onRestartClick(v));
		listenButton = new ImageView(activity);
		setIconWithStates(listenButton, R.mipmap.sdk_icon_st, R.mipmap.sdk_icon_tz, R.mipmap.sdk_icon_st_dis);
		listenLabel = new TextView(activity);
		listenLabel.setText("试听");
		addToolButton(listenButton, listenLabel, v -> onListenClick(v));
		// The range button comes from the base's help-icon helper, with the bar's height as one
		// size and 1.4 times the bar height as the other, at the bar's top offset.
		rangeButton = (ImageView) addHelpIcon(overlayView, m.barHeight, m.barHeight * 1.4, false, m.barTopOffset);
		rangeButton.setOnClickListener(v -> onRangeClick(v));
		if (rangeSelectingIcon == 0)
			rangeSelectingIcon = R.mipmap.sdk_icon_fdab;
		ImageView tempoButton = new ImageView(activity);
		setIconWithStates(tempoButton, R.mipmap.sdk_icon_bs_nor, R.mipmap.sdk_icon_bs_sel, 0);
		tempoLabel = new TextView(activity);
		tempoLabel.setText(String.valueOf(tempoValue));
		addToolButton(tempoButton, tempoLabel, v -> onSettingsClick());
		popupAnchor = tempoButton;
		lineSprite = new View(activity);
		lineSprite.setBackgroundColor(Color.parseColor("#E5E5E5"));
		// A 2-pixel line at full width (-1 is MATCH_PARENT) along the overlay's bottom.
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(-1, 2);
		lp.addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
		overlayView.addView(lineSprite, lp);
		startButton = new Button(activity);
		startButton.setTextColor(Color.WHITE);
		startButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) m.textSize);
		startButton.setPadding((int) m.barHeight, 0, (int) m.barHeight, 0);
		startButton.setOnClickListener(v -> onStartClick());
		lp = new android.widget.RelativeLayout.LayoutParams(-2, (int) m.barHeight);
		lp.addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(android.widget.RelativeLayout.CENTER_HORIZONTAL);
		lp.bottomMargin = (int) m.barTopOffset;
		// The start button goes into the root layout, not the overlay, centred above the bottom by
		// the bar's top offset.
		rootLayout.addView(startButton, lp);
		// The button gets its start state and tag here, which checkRecognizeState requires. It
		// stays hidden until setPracticeMode or showStartRecognize shows it.
		resetRecognizeButton();
		startButton.setVisibility(View.GONE);
		m.titleFontSize = m.textSize;
		initReportViews(layoutMetrics, layoutMetrics.titleFontSize);
	}

	/**
	 * The score's phrase regions are ready: the phrases are built (buildPhrases) and take their
	 * notes, then the phrase selector shows.
	 */
	@Override
	public void onNotesReady(List<Region2> regions, List<Criteria> allNotes) {
		// The regions are stored before buildPhrases reads them. If no phrase can be built,
		// scoreReady stays false and the selector does not show.
		this.regions = regions;
		if (!buildPhrases())
			return;
		for (int i = 0; i < this.trackList.size(); i++)
			prepareTrack(i);
		this.scoreReady = true;
		showModeSelector();
	}

	/** Takes a phrase's notes (its region's, or all the piece's for the whole piece) that its hands (level) play. */
	protected void prepareTrack(int index) {
		Track2 track = this.trackList.get(index);
		// level is a hand mask: bit 1 keeps notes active for hand 1 and bit 2 keeps those for hand
		// 2. Example: level 3 keeps notes active in either hand, and level 2 keeps only hand 2's
		// notes. entries is rebuilt on each call.
		List<Criteria> source = track.bounds != null && track.bounds.children != null ? track.bounds.children : this.noteList;
		track.entries = new ArrayList<Criteria>();
		if (source == null)
			return;
		for (Criteria note : source) {
			if (((track.level & 1) != 0 && note.isActive(1)) || ((track.level & 2) != 0 && note.isActive(2)))
				track.entries.add(note);
		}
		// Its first row, as NoteLearningRangePractice and PracticeScreen3 set it
		if (track.entries.size() > 0)
			track.order = track.entries.get(0).startIndex;
	}

	/**
	 * Applies the first task (read from a test case) to the phrases: its hands, its counts and, with a
	 * selection, the notes from its start to its end index as the one phrase region.
	 */
	protected void applyPracticeTask(List<Region2> regions, List<Criteria> notes) {
		// Uses the first task only. start_index and end_index are inclusive positions in notes, so
		// start 5 and end 12 give an eight-note region. That region replaces all regions, and its
		// top and bottom keep those positions. phraseIndex returns to 0 after the phrases are
		// rebuilt.
		XSPracticeTask task = this.tasks.get(0);
		this.handMode = task.hand_mode;
		this.practicedCount = task.practiced_count;
		this.totalCount = task.total_count;
		if (task.has_selection) {
			Criteria first = notes.get(task.start_index);
			Criteria last = notes.get(task.end_index);
			Region2 region = new Region2();
			region.left = first.resultIndex;
			region.right = last.resultIndex;
			region.top = task.start_index;
			region.bottom = task.end_index;
			region.index = first.startIndex;
			region.depth = task.hand_mode;
			region.children = new ArrayList<Criteria>(notes.subList(task.start_index, task.end_index + 1));
			regions.clear();
			regions.add(region);
		}
		if (buildPhrases()) {
			for (int i = 0; i < this.trackList.size(); i++)
				prepareTrack(i);
		}
		this.phraseIndex = 0;
	}
}
