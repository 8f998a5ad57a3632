/*
 * Runs a score practice page on top of ScorePracticeView. When a piece loads, it picks an
 * accompaniment entry from the piece's bars, held in currentIndex. That entry then supplies the
 * sound file suffix and name append and decides whether the board uses non-uniform tempo. The
 * board it builds is a PracticeScoreView wired to this page's drawing handler, and the start and
 * end beats chosen on it become the selection track in slot 1 of tracks. Practice results are
 * remapped from notes2 positions to ranks, recognition stops on pause and restarts on resume while
 * practice is active, and test cases are picked from XML files in the cache directory.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.holy.hview.NewKeyBoardView;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.SelectHandModeTipPopup;
import com.zennolia.xsrmservice.holy.popupdialog.TipDialogClosePopup;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.json.RM;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.pitch.CalibrationStore;
import com.zennolia.xsrmservice.v0.listeners.IndexCallback;
import b.a.a.d.d_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PracticeScreen3 extends ScorePracticeView implements SpeedListener {
	protected int tipWidth;
	protected int tipHeight;
	protected TextView tipView;
	/**
	 * Calibration store, loaded from the context when the page is built.
	 */
	protected CalibrationStore midiRecorder;

	/**
	 * Notes indexed by the b1 positions of practice results; onPracticeResult reads each one's
	 * rank.
	 */
	protected List<Criteria> notes2;
	// The piece's track (slot 0) and the selection track (slot 1), and the accompaniment in use
	// (an index into barInfos, -1 for none)
	protected List<Track2> tracks = new ArrayList<Track2>();
	protected int currentIndex = -1;
	/**
	 * Handler created in the constructor with this page and handed to each board that createBoard
	 * builds.
	 */
	protected WeakMessageHandler drawingHandler;


	/**
	 * Builds the selection track from notes, covering the note index of the start beat through
	 * that of the end beat, inclusive. Both must be valid indices into noteList.
	 */
	protected void buildSelectionTrack() {
		// The board must be a PracticeScoreView, and its beat indices become note indices before
		// any copying: if the start beat maps to note 3 and the end beat to note 5, notes 3, 4 and
		// 5 are copied.
		ScoreView v = scoreView;
		PracticeScoreView ps = (PracticeScoreView)v;
		int start = ps.getStartBeatIndex();
		int beatStart = ps.toNoteIndex(start);
		int beatEnd = ps.toNoteIndex(ps.getEndBeatIndex());
		Region2 region = new Region2();
		region.children = new ArrayList<Criteria>();
		// The region takes the piece's hand mode, while the track below filters by this page's
		// handMode.
		region.depth = ps.getSoloPiece().handMode;
		int notesCount = noteList.size();

		int levelMax = 0;
		for (int i = beatStart; i<= beatEnd; i++)
		{
			Criteria c = noteList.get(i);
			region.children.add(c);
		}

		if (region.children.size() > 0) {
			Criteria leftBound = region.children.get(0);
			int listSize = region.children.size();
			Criteria rightBound = region.children.get(listSize - 1);
			region.index = leftBound.startIndex;
			int rightIndex = rightBound.startIndex;
		}

		Track2 track = new Track2();
		track.bounds = region;
		track.kind = 1;
		track.level = handMode;
		track.entries.clear();
		levelMax = region.children.size();

		int i = 0;
		while(i < levelMax) {
			Criteria criteria = region.children.get(i);
			// Only notes active for the track's level become entries, so the track can hold fewer
			// notes than its region.
			if (criteria.isActive(track.level))
			{
				track.entries.add(criteria);
			}

			++i;
		}

		// order and weight are the start indices of the first and last entry; with no entries both
		// are left unset.
		if (track.entries.size() > 0) {
			track.order = track.entries.get(0).startIndex;
			int listSize = track.entries.size();
			Criteria rightBound3 = track.entries.get(listSize - 1);
			int rightIndex2 = rightBound3.startIndex;
			track.weight = rightIndex2;
		}

		// Appended while the list holds fewer than two tracks, otherwise it replaces slot 1, so
		// repeated builds don't grow the list.
		if (tracks.size() < 2) {
			tracks.add(track);
		} else {
			tracks.set(1, track);
		}
	}

	protected void onLevelApplied() {

	}

	protected boolean hasTimedChords() {
		// True only when the chosen accompaniment entry exists and carries t_ch; chooseSoundOption
		// passes this to the board's tempo setting.
		BZ info = barInfos.get(currentIndex);
		if (info == null) {
			return false;
		}

		if (info.t_ch == null) {
			return false;
		}

		return true;
	}

	protected void showHandModeTip(String text, int mode, int index) {
		if (getParentRef() == null) {
			return;
		}

		new SelectHandModeTipPopup(getParentRef(), mode, text, index).setGravity(17).setOutsideDismiss(false).setBackgroundColor(0).showPopup();
	}

	@Override
	protected void onLoadTestCase(View view) {
		Activity activity = getParentRef();
		if (activity == null) {
			return;
		}



		// The cache directory is created if missing so the listing below has a directory to read.
		File path = new File(CacheCleaner.getCachePath());
		if (!path.exists()) {
			path.mkdir();
		}

		String stemForFile = getTestCaseStemForLoad();


		// A name qualifies only if it starts with XSRM_, contains the stem, ends with .xml and is
		// not a directory; for a stem song1, XSRM_song1_a.xml passes and XSRM_song1_a.json does
		// not.
		String[] nameList = path.list(new FilenameFilter() {
			File candidateFile;

			@Override
			public boolean accept(File dir, String filename) {
				StringBuilder sb = new StringBuilder();
				sb.append(dir.getAbsolutePath());
				sb.append("/");
				sb.append(filename);
				String filepath = sb.toString();
				candidateFile = new File(filepath);
				return !filename.startsWith("XSRM_") ? false : (!filename.contains(stemForFile) ? false : (!filename.endsWith(".xml") ? false : !candidateFile.isDirectory()));
			}
		});
		String[] names = nameList;

		// File.list returns null when the directory cannot be read, so a null and an empty result
		// both end in the tip.
		if (nameList == null || nameList.length == 0) {
			showTip("\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u66f2\u76ee\u53ca\u9009\u62e9\u8303\u56f4\u7684\u6d4b\u8bd5\u7528\u4f8b");
		} else {
			// Names are sorted so the dialog lists cases in a fixed order; a tap passes the bare
			// file name, not a path, to loadTestCase.
			Arrays.sort(names);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("\u9009\u62e9\u7528\u4f8b").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int index = which;
					String selectedName = names[index];
					loadTestCase(selectedName);
				}
			}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	protected void checkRecognitionStarted() {
		boolean rc = XSRMService.isCalibrated();
		if (!rc) {
			showDownloadFailedPopup("\u610f\u5916\u9519\u8bef", "\u542f\u52a8\u8bc6\u522b\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u65e0\u6cd5\u5f00\u542f\u5f55\u97f3", ",\u8bf7\u9000\u51fa\u7ec3\u4e60\u540e\u91cd\u65b0\u8fdb\u5165\u5427");
		}
	}

	protected void loadTestCase(String testDataFileName) {
	}

	@Override
	protected void stopRecognition() {
		XSRMService.stopRecognize(false);
	}

	@Override
	protected void refreshTrack(int level) {
		// level is the track's slot in tracks, so it must be a valid index into that list.
		Track2 track = tracks.get(level);
		List<Criteria> children = noteList;
		Region2 bounds = track.bounds;
		// A track with bounds filters only its region's notes; one without bounds filters every
		// note of the piece.
		if (bounds != null) {
			children = track.bounds.children;
		}

		track.entries.clear();
		int count = children.size();

		for (int i = 0; i < count; ++i) {
			Criteria criteria = children.get(i);
			if (criteria.isActive(track.level)) {
				track.entries.add(criteria);
			}
		}

		// With no active notes the method returns early, and order and weight keep their values
		// from the previous refresh.
		if (track.entries.size() == 0) {
			return;
		}

		if (track.entries != null && track.entries.size() > 0) {
			track.order = track.entries.get(0).startIndex;
			int listSize = track.entries.size();
			Criteria rightBound = track.entries.get(listSize - 1);
			int rightIndex = rightBound.startIndex;
			track.weight = rightIndex;
		}
	}



	@Override
	protected void onSelectPractice(View view) {
		super.onSelectPractice(view);
	}

	@Override
	protected void onPositionChanged(int offset) {

	}

	// The drawing phase the last system view posts (WeakMessageHandler message 18). Only phase 2
	// acts: on the board's first layout the session restarts (as ScoreViewerPage does on the same
	// phase) and onLevelApplied runs; on a later one the score is redrawn.
	@Override
	public void onCountChanged(int level) {
		boolean showScore = scoreView.toggleMode(level);
		if (showScore) {
			if (level == 2) {
				loadSound();
				onLevelApplied();
			}
		} else {
			if (level == 2) {
				refreshScore();
			}
		}
	}

	@Override
	public void onPracticeResult(XSRMPracticeResult result) {
		super.onPracticeResult(result);
		ScoreView scoreView = getScoreView();
		if (scoreView == null) {
			return;
		}

		if (result == null) {
			return;
		}

		// Results are remapped only when the board has an end mark: each rm.b1 is read as an index
		// into notes2 and replaced by that note's rank, so b1 3 with a rank of 7 at notes2 index 3
		// becomes 7.
		if (((PracticeScoreView)scoreView).hasEndMark() && result.rm != null) {
			int count = result.rm.size();

			for (int i = 0; i < count; ++i) {
				RM rm = result.rm.get(i);
				int e = rm.b1;
				int f = notes2.get(e).rank;
				rm.b1 = f;
			}
		}

	}

	@Override
	protected ScoreView createBoard(Activity activity, RelativeLayout canvas, int musicID, int pageIndex, int width) {
		// Sets a static left offset of one fortieth of the width, truncated, shared by every
		// ScoreView2; a width of 1000 gives 25.
		ScoreView2.fixedScoreLeft = (int)(layoutMetrics.width / 40.0);
		PracticeScoreView result = new PracticeScoreView(activity, canvas, musicID, pageIndex, width);
		result.setNeedsCreateLabel(needsCreateLabel());
		result.setBoardClickable(isBoardClickable());
		result.setDrawingHandler(drawingHandler);
		return result;
	}

	// override
	@Override
	public void onPieceLoaded(SoloPiece piece) {
		// The accompaniment is picked before the base class handles the piece, so currentIndex and
		// barInfos are already set by then.
		chooseSoundOption(piece);
		super.onPieceLoaded(piece);
	}

	protected void chooseSoundOption(SoloPiece data) {
		barInfos = data.bars;
		int count = barInfos.size();

		// Takes the first entry whose append a is empty and whose suffix is mp3: for entries (x,
		// mp3), (empty, ogg), (empty, mp3) it picks index 2. If none matches, currentIndex keeps
		// its previous value.
		for (int i = 0; i < count; ++i) {
			BZ info = data.bars.get(i);
			if (!info.a.equals("")) {
				continue;
			}
			if (!info.s.equals("mp3")) {
				continue;
			}

			currentIndex = i;
			break;
		}

		// The option is applied only when an entry was chosen and has t_ch, so hasTimedChords is
		// true inside this branch.
		if (currentIndex != -1 && barInfos.get(currentIndex).t_ch != null) {
			data.applySoundOption(currentIndex);
			scoreView.setUseNonUniformTempo(hasTimedChords());
		}
	}

	// override
	@Override
	protected int getIndicatorColorResId() {
		return R.drawable.xs_indicator_bar_for_ai;
	}

	// override
	@Override
	protected int getScoreBoarderColorResId() {
		return R.drawable.xs_ai_bg;
	}

	// override
	@Override
	protected int getBackgroundColorResId() {
		return R.drawable.xs_ai_bg;
	}

	// override
	@Override
	protected int getMtvDownloadingTextColor() {
		return Color.BLACK;
	}

	@Override
	public void onResume() {
		// Both hooks act only while practice is active: resume re-selects the practice before
		// recognition starts again, and pause stops recognition before ending the session.
		if (practiceActive) {
			onSelectPractice(null);
			restartRecognition();
		}
	}

	@Override
	public void onPause() {
		if (practiceActive) {
			XSRMService.stopRecognize(false);
			XSRMService.endSession();
		}
	}

	// The board's note taps and its labels (PracticeScoreView's setBoardClickable/setNeedsCreateLabel).
	protected boolean isBoardClickable() {
		return true;
	}

	protected boolean needsCreateLabel() {
		return true;
	}

	// Session and recognition again after a pause (onPause ended both).
	protected void restartRecognition() {
		loadSound();
		XSRMService.startRecognize();
	}

	// The MIDI device button and whether the page shows one; no tool bar of this page builds it yet.
	protected boolean hasMidiButton;
	protected ImageView midiButton;

	@Override
	public void onMidiInputDeviceDetached() {
		// The MIDI button is turned off only when the page shows one.
		if (hasMidiButton) {
			setViewOff(midiButton);
		}

		IndexCallback callback = new IndexCallback() {
			@Override
			public void onIndex(int index) {
				exitPractice();
			}
		};

		// Without a context no popup appears, so nothing here exits the practice.
		if (getContext() != null) {
			BasePopupWindow popupWindow = new TipDialogClosePopup(getContext(), "您的MIDI设备已断开连接 \n请重新连接", callback);
			popupWindow.setOutsideDismiss(false);
			popupWindow.setGravity(17);
			popupWindow.showPopup();
		}
	}

	protected void setKeyboardProperties(NewKeyBoardView keyboard) {
	}

	// override
	@Override
	public void onDestroy() {
		ScoreView scoreView = this.scoreView;
		if (scoreView != null) {
			scoreView.recycleBitmaps();
		}

		super.onDestroy();
	}

	/**
	 * Hook for the stem that test case file names must contain; getTestCaseStemForLoad passes it
	 * on unchanged.
	 */
	protected String getTestCaseStem() {
		return "";
	}

	protected String getTestCaseStemForLoad() {
		String stem = getTestCaseStem();
		return stem;
	}

	// override
	@Override
	protected String getSoundFileSuffix() {
		// The mp3 fallback applies only when the stored entry is null; currentIndex must already
		// index barInfos.
		BZ info = barInfos.get(currentIndex);
		if (info != null) {
			return info.s;
		}

		return "mp3";
	}

	// override
	@Override
	protected String getSoundFileNameAppend() {
		BZ info = barInfos.get(currentIndex);
		if (info != null) {
			return info.a;
		}

		return "";
	}

	// override
	@Override
	protected boolean getBuildBasicOnly() {
		return false;
	}

	public PracticeScreen3(Activity activity) {
		super(activity);
		tipWidth = 140;
		tipHeight = 140;
		XSRMService.setMetronome(true);
		midiRecorder = new CalibrationStore();
		midiRecorder.load(getContext());

		// The supported extensions are replaced by json plus two names passed through d_2.a.
		supportedExtensions.clear();
		supportedExtensions.add("json");
		supportedExtensions.add(d_2.a("mp3"));
		supportedExtensions.add(d_2.a("svg"));

		drawingHandler = new WeakMessageHandler(this);
	}
}
