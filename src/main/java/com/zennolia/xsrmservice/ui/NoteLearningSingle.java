/*
 * Note-reading quiz page in which each region of the loaded score becomes one numbered question.
 * isPhraseListReady builds the question list, selectPhrase takes the hand and display mode from
 * the region's depth and turns the SVG board to that question, and onPieceStart highlights each
 * piece's expected keys. advancePiece walks criteriaList and, after the last piece, stops
 * recognition and plays the correct animation, while onNotesHit shows the wrong indicator with a
 * shake. The answered flag, set by both and cleared in onPieceStart, keeps one outcome per
 * question. The indicators and animations come from onMetricsUpdated, which has to run before
 * pieces start.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.hview.NewKeyBoardView;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.render.DisplayConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NoteLearningSingle extends PracticeHost implements SpeedListener {

	/**
	 * Created only in display mode 3 by onPieceLoaded and null otherwise, which is why
	 * showHintViews checks them.
	 */
	protected TextView hintTextView, jianpuTextView;
	/**
	 * Width in px of the last indicator built by createIndicator. onMetricsUpdated derives the
	 * shake distance from it, so it must be read only after the indicators are created.
	 */
	protected int indicatorWidth;
	/**
	 * Becomes true once a question's outcome is shown, either after its last piece or after wrong
	 * notes. While it is true, onNotesHit gives no feedback. onPieceStart clears it.
	 */
	protected boolean answered = false;
	/**
	 * Both indicators are rebuilt on every metrics update and stay invisible until a piece starts
	 * or a wrong note arrives.
	 */
	protected RelativeLayout correctIndicator, wrongIndicator;
	/**
	 * correctAnimation is a grow-and-shrink pulse and wrongAnimation is a sideways shake. Each
	 * gets a listener that holds this page.
	 */
	AnimationSet correctAnimation, wrongAnimation;
	/** Tool bar switches this page sets (single-round mode, score, sing-a-line, metronome, notes, phrase label, voice selector); no step of this line reads them yet. */
	protected boolean singleRound, showScore, useSing, useMetronome, useDoodle, showPhraseLabel, showVoiceSelector;
	/** Background (active and normal) and text colour of the page's message label. */
	protected static class MessageStyle {
		int activeResId;
		int normalResId;
		int contentColor;
	}
	/**
	 * Set up once in the constructor, with the same background for the active and normal states.
	 */
	protected MessageStyle messageStyle;

	/**
	 * Fixes the page's configuration before any layout happens: it turns the feature switches off,
	 * enables the progress label, frames the keyboard and sets the message style. It also enables
	 * auto play in the service and creates the drawing handler that createBoard later gives to the
	 * board.
	 */
	public NoteLearningSingle(Activity activity) {
		super(activity);

		// 不使用单轮模式
		singleRound = false;
		showScore = false;
		allRoundsDone = false;
		practiceFinished = false;
		showHints = false;
		// 不允许使用唱一句功能
		useSing = false;

		// 不使用节拍器功能
		useMetronome = false;
		useDoodle = false;

		tipBackgroundRes = R.drawable.while_yj_15;

		// 索引显示
		showProgressBar = true;
		// The label exists before any layout, so updateProgress can set its text at any time.
		// onMetricsUpdated only positions it.
		progressLabel = new TextView(activity);
		// 入口标识
		showPhraseLabel = true;
		showVoiceSelector = true;
		// The keyboard sits centred in a frame drawn with the margin image.
		keyboardLayout.centered = true;
		keyboardLayout.frameBackground = R.drawable.xs_keyboard_margin;
		backIconConfig.rowIndex = backIconConfig.colIndex = R.mipmap.nls_icon_back;
		MessageStyle style = new MessageStyle();
		messageStyle = style;
		// Active and normal share one background, so the message label looks the same in both
		// states.
		style.activeResId = style.normalResId = R.drawable.r_28000000_90;
		style.contentColor = Color.WHITE;

		XSRMService.setAutoPlay(true);
		// The handler is kept for createBoard, which passes it to the SVG board.
		drawingHandler = new WeakMessageHandler(this);
	}

	/** The board's drawing phases (its drawing handler's reports): the board takes each, as PracticeScreen3 does; its second builds the questions. */
	@Override
	public void onCountChanged(int count) {
		scoreView.toggleMode(count);
	}

	@Override
	protected boolean isDownloadSupported() {
		return false;
	}

	/**
	 * Rebuilds trackList and trackGroups from regions and returns true only when at least one
	 * question exists. Both are cleared first, so repeated calls don't pile up entries.
	 */
	@Override
	protected boolean isPhraseListReady() {

		trackList.clear();
		trackGroups.clear();

		int rgSize = regions.size();
		boolean rtnValue = false;
		for (int i = 0; i < rgSize; i++) {
			ArrayList<Track2> grp = new ArrayList<Track2>();
			Region2 region = regions.get(i);
			Track2 info = new Track2();
			// The label uses a 1-based number, while kind keeps the 0-based index that
			// selectPhrase passes to showPage. level takes the region depth, which selectPhrase
			// turns into the hand mode.
			info.name = "第" + (i + 1) + "题";
			info.kind = i;
			info.bounds = region;
			info.level = region.depth;
			trackList.add(info);

			// The question sits in the column of its level
			switch (region.depth) {
				// The group always has three slots, and the question fills the slot for its depth.
				// For example, depth 2 gives [null, question, null].
				case 1:
					grp.add(info);
					grp.add(null);
					grp.add(null);
					break;
				case 2:
					grp.add(null);
					grp.add(info);
					grp.add(null);
					break;
				case 3:
					grp.add(null);
					grp.add(null);
					grp.add(info);
					break;

				// With any other depth the group stays empty. It is still stored, and the question
				// still counts in trackList.
				default:
					break;
			}
			// The key equals the question's name and carries its own index, so no entry overwrites
			// another.
			String category = "第" + (i + 1) + "题";
			trackGroups.put(category, grp);
		}
		// trackCount also serves as the total in the progress text.
		trackCount = trackList.size();
		if (trackCount > 0) {
			rtnValue = true;
		}
		return rtnValue;
	}

	@Override
	protected void loadSound() {
		// The cast on null picks the AudioClip overload of startSession.
		XSRMService.startSession((AudioClip) null);
	}

	@Override
	protected void onMetricsUpdated(LayoutMetrics metrics, double aspectRatio) {
		// Remove indicators from a previous layout
		if (correctIndicator != null) {
			rootLayout.removeView(correctIndicator);
			correctIndicator = null;
		}
		if (wrongIndicator != null) {
			rootLayout.removeView(wrongIndicator);
			wrongIndicator = null;
		}
		// createIndicator adds each view to rootLayout and sets indicatorWidth, which the shake
		// distance below depends on. That is why both calls come before the animations are built.
		correctIndicator = createIndicator(R.mipmap.nls_right, "正确", R.drawable.xs_nls_right, Color.parseColor("#3CDCA2"));
		wrongIndicator = createIndicator(R.mipmap.nls_wrong, "错误", R.drawable.xs_nls_wrong, Color.parseColor("#F15C5A"));
		// Both start hidden. onPieceStart reveals the correct one and onNotesHit the wrong one.
		correctIndicator.setVisibility(View.INVISIBLE);
		wrongIndicator.setVisibility(View.INVISIBLE);
		// The question count (updateProgress; made with the page, as onResume shows it) at the bar's right, as the teaching pages' progress label
		rootLayout.removeView(progressLabel);
		// Before this the label was removed from rootLayout, because a View that already has a
		// parent cannot be added again when the layout repeats.
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) metrics.barHeight);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		labelParams.rightMargin = (int) metrics.sideMargin;
		labelParams.topMargin = (int) metrics.barTopOffset;
		progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) metrics.textSize);
		// Uses the third colour of progressStyle when there is one, and white otherwise.
		progressLabel.setTextColor(progressStyle != null ? progressStyle.third : Color.WHITE);
		progressLabel.setGravity(Gravity.CENTER);
		rootLayout.addView(progressLabel, labelParams);

		// Grows to 1.1× about the centre over the first 500 ms. The second step starts at 500 ms
		// and scales by 1/1.1, and since the set composes the two, the view ends at 1.1 × (1/1.1)
		// = 1.0 after 1000 ms.
		ScaleAnimation animation1 = new ScaleAnimation(1, 1.1f,
				1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
		animation1.setDuration(500);

		ScaleAnimation animation2 = new ScaleAnimation(1, 1f / 1.1f,
				1, 1f / 1.1f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
		animation2.setDuration(500);
		animation2.setStartOffset(500);

		correctAnimation = new AnimationSet(true);
		correctAnimation.addAnimation(animation1);
		correctAnimation.addAnimation(animation2);
		correctAnimation.setAnimationListener(new AnimationEndListener(this));

		// Shake distance is a twentieth of the indicator width
		double unit = indicatorWidth / 20.0;

		// The shake's offsets are −1, then ±2 pairs, then +2 and −1 units. They add up to zero, so
		// the indicator ends where it started, after 925 ms in all.
		wrongAnimation = new AnimationSet(true);
		TranslateAnimation translateAnimation2 = new TranslateAnimation(0, (float) -unit,
				0, 0);
		translateAnimation2.setDuration(25);
		wrongAnimation.addAnimation(translateAnimation2);

		// Start offset for the next step. It is 225 ms after the fast loop and 625 ms after the
		// slow one.
		long elapsed = 25;

		int i = 0;
		// i carries over into the loop below. Steps 0–1 swing every 50 ms and steps 2–3 every 100
		// ms, so the shake slows down.
		for (; i < 2; i++) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, (float) (unit * 2),
					0, 0);
			translateAnimation.setStartOffset(elapsed);
			translateAnimation.setDuration(50);
			wrongAnimation.addAnimation(translateAnimation);
			elapsed += 50;

			TranslateAnimation translateAnimation3 = new TranslateAnimation(0, (float) (unit * (-2)),
					0, 0);
			translateAnimation3.setStartOffset(elapsed);
			translateAnimation3.setDuration(50);
			wrongAnimation.addAnimation(translateAnimation3);
			elapsed += 50;
		}

		for (; i < 4; i++) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, (float) (unit * 2),
					0, 0);
			translateAnimation.setStartOffset(elapsed);
			translateAnimation.setDuration(100);
			wrongAnimation.addAnimation(translateAnimation);
			elapsed += 100;

			TranslateAnimation translateAnimation3 = new TranslateAnimation(0, (float) (unit * (-2)),
					0, 0);
			translateAnimation3.setStartOffset(elapsed);
			translateAnimation3.setDuration(100);
			wrongAnimation.addAnimation(translateAnimation3);
			elapsed += 100;
		}

		// This final wide swing starts at 625 ms and lasts 200 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, (float) (unit * 2),
				0, 0);
		translateAnimation.setStartOffset(elapsed);
		translateAnimation.setDuration(200);
		wrongAnimation.addAnimation(translateAnimation);

		TranslateAnimation translateAnimation3 = new TranslateAnimation(0, (float) (-unit),
				0, 0);
		// The return of one unit starts at 825 ms, once the 200 ms swing is over, so the set ends
		// at 925 ms.
		translateAnimation3.setStartOffset(elapsed + 200);
		translateAnimation3.setDuration(100);
		wrongAnimation.addAnimation(translateAnimation3);

		wrongAnimation.setAnimationListener(new HideAnimationListener(this));
	}

	/**
	 * In display mode 3, adds the key label and the notation label.
	 */
	@Override
	public void onPieceLoaded(SoloPiece h) {
		super.onPieceLoaded(h);
		if (DisplayConfig.displayMode == 3) {
			Activity activity = getParentRef();
			if (activity != null) {
				LayoutParams params = (LayoutParams) anchorView.getLayoutParams();
				// The labels sit at fixed fractions of anchorView's box. For a 1400 × 740 anchor,
				// the key label is 118 right and 86 down, the notation label 1083 right and 490
				// down, and the text is 100 px.
				double hLeft = params.leftMargin + 0.0844062947067239 * params.width;
				double hTop = params.topMargin + 0.11621621621621622 * params.height;
				RelativeLayout.LayoutParams params2h = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2h.leftMargin = (int) hLeft;
				params2h.topMargin = (int) hTop;

				double t2Size = 0.13513513513513514 * params.height;
				hintTextView = new TextView(activity);
				hintTextView.setText("1 = C");
				hintTextView.setTextColor(Color.parseColor("#575757"));
				hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) t2Size);
				// Hidden until showHintViews reveals it.
				hintTextView.setVisibility(View.INVISIBLE);
				rootLayout.addView(hintTextView, params2h);

				double jLeft = params.leftMargin + 0.7739628040057225 * params.width;
				double jTop = params.topMargin + 0.6621621621621622 * params.height;
				RelativeLayout.LayoutParams paramsJp = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsJp.leftMargin = (int) jLeft;
				paramsJp.topMargin = (int) jTop;
				jianpuTextView = new TextView(activity);
				jianpuTextView.setText("简谱");
				jianpuTextView.setTextColor(Color.parseColor("#B2B2B2"));
				jianpuTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) t2Size);
				jianpuTextView.setVisibility(View.INVISIBLE);
				rootLayout.addView(jianpuTextView, paramsJp);
			}

		}
	}

	@Override
	protected void showHintViews() {
		// The null checks cover display modes other than 3, where these labels are never created.
		super.showHintViews();
		if (hintTextView != null) {
			hintTextView.setVisibility(View.VISIBLE);
		}
		if (jianpuTextView != null) {
			jianpuTextView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected boolean showToolBarBackground() {
		return false;
	}

	@Override
	protected void onPreparePractice() {
	}

	@Override
	protected boolean hasExtraPanel() {
		return false;
	}

	@Override
	protected ScoreView createBoard(Activity activity, RelativeLayout rootLayout, int w, int h, int messageWidth) {

		// Resets the static board offset before the new board is built.
		ScoreView2.offsetX = 0;
		SvgScorePage answerView = new SvgScorePage(activity, rootLayout, w, h, messageWidth);
		// The board draws no labels of its own and ignores taps. Its drawing handler is the one
		// created in the constructor.
		answerView.setNeedsCreateLabel(false);
		answerView.setBoardClickable(false);
		answerView.setDrawingHandler(drawingHandler);
		return answerView;
	}

	/** A new question comes in: its view grows from 0.9 to full size over 300 ms. */
	protected void animateView(View view) {
		ScaleAnimation animation = new ScaleAnimation(0.9f, 1, 0.9f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		view.startAnimation(animation);
	}

	/**
	 * Builds a banner centred over anchorView near its top, with an icon on the left and the text
	 * beside it, adds it to rootLayout and returns it; without an activity it returns null. For an
	 * anchor of 1400 × 740 it is 246 wide and 83 high at 70 down, with a 62 px icon at 41, text at
	 * 121 and 37 px text. It also records the width in indicatorWidth.
	 */
	protected RelativeLayout createIndicator(int icon, String text, int resid, int textColor) {
		Activity activity = getParentRef();
		if (activity == null) {
			return null;
		}

		LayoutParams params = (LayoutParams) anchorView.getLayoutParams();
		double buttonSize = 0.17638266068759342 * params.width;
		double innerSize = 0.3389830508474576 * buttonSize;
		double top = 0.0945945945945946 * params.height;
		int llwidth = (int) buttonSize;
		indicatorWidth = llwidth;
		// 整体布局
		RelativeLayout indicatorLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(llwidth, (int) innerSize);
		// Centres the banner. With the 1400 example, (1400 − 246.9) / 2 puts it 576 px right of
		// the anchor's left edge.
		indicatorParams.leftMargin = (int) (params.leftMargin + (params.width - buttonSize) / 2.0);
		indicatorParams.topMargin = (int) (params.topMargin + top);
		rootLayout.addView(indicatorLayout, indicatorParams);

		indicatorLayout.setBackgroundResource(resid);
		// 图标
		ImageView iconImage = new ImageView(activity);
		int iconSize = (int) (0.75 * innerSize);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconParams.leftMargin = (int) (0.1694915254237288 * buttonSize);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);

		iconImage.setImageResource(icon);
		indicatorLayout.addView(iconImage, iconParams);
		TextView label = new TextView(activity);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.leftMargin = (int) (buttonSize * 0.4915254237288136);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		label.setText(text);

		int tSize = (int) (innerSize * 0.45);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize);
		label.setTextColor(textColor);

		indicatorLayout.addView(label, labelParams);

		return indicatorLayout;
	}

	@Override
	protected void showTipPopup(String tip, int width) {
		// Ignores the tip text and width. It restarts the current piece and sets play state 3.
		startPieceAt(phraseIndex);
		updatePlayState(3);
	}

	@Override
	protected void selectPhrase(int phraseId) {
		// Does nothing when no questions were built. Otherwise phraseId has to lie between 0 and
		// trackList.size() − 1.
		if (trackList != null && trackList.size() != 0) {
			// phraseId is used directly as an index into trackList.
			Track2 stub = trackList.get(phraseId);
			// handMode and DisplayConfig.displayMode are kept equal; key collection in
			// onPieceStart reads handMode.
			handMode = DisplayConfig.displayMode = stub.level;
			((SvgScorePage) scoreView).showPage(stub.kind);
		}
	}

	@Override
	protected void updateProgress() {
		if (showProgressBar) {
			// For example, startIndex 2 with 5 questions shows "2/5".
			String text = startIndex + "/" + trackCount;
			progressLabel.setText(text);
		}
	}

	@Override
	protected void sizeKeyCard(View keyCard, double messageWidth) {
		// The incoming messageWidth is replaced by 0.2148 × h, the same keyboard-area factor that
		// setKeyboardBgHeight uses. For 1920 × 1080 the card is 740 high (1080 − 108 − 232), 1389
		// wide by the 1389:740 ratio, 265 from the left and 108 from the top.
		LayoutMetrics metrics2 = layoutMetrics;
		double h = metrics2.height;
		double w = metrics2.width;
		double topMargin = h / 10;
		double height = h - topMargin;
		messageWidth = 0.21481481481481482 * h;
		height -= messageWidth;

		LayoutParams params = (LayoutParams) keyCard.getLayoutParams();
		double kWidth = height * 1389 / 740;
		params.width = (int) kWidth;
		params.height = (int) height;
		params.leftMargin = (int) ((w - kWidth) / 2);
		params.topMargin = (int) topMargin;
		keyCard.setLayoutParams(params);
		keyCard.setBackgroundResource(R.mipmap.nls_dati_hg);
	}

	@Override
	protected void animateKeyCard(View answerBar, final View keyCard) {
		// Hide the key card and resize the answer bar
		keyCard.setVisibility(View.INVISIBLE);

		// The answer bar's new size comes from controlLayout: 1.6 × its width and 0.64 × its
		// height.
		RelativeLayout.LayoutParams cp = (LayoutParams) controlLayout.getLayoutParams();
		double nWidth = cp.width * 1.6;

		double nHeight = cp.height * 0.64;

		LayoutParams params = (LayoutParams) answerBar.getLayoutParams();
		// Center vertically
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The left margin moves by the old width minus the new one, so the bar's right edge stays
		// in place. For example, a bar growing from 200 to 320 wide moves 120 px to the left.
		params.leftMargin += (params.width - (int) nWidth);

		params.width = (int) nWidth;
		params.height = (int) nHeight;
		answerBar.setLayoutParams(params);

	}

	@Override
	protected void layoutInnerCard(RelativeLayout row, double messageWidth, RelativeLayout.LayoutParams params) {
		LayoutParams params2 = (LayoutParams) row.getLayoutParams();
		// Insets the row inside the card given in params. For a 1389 × 740 card, that is 338 on
		// each side, 66 at the top and 110 at the bottom, which leaves 713 × 564.
		double leftMargin = 0.24320457796852646 * params.width;
		double topMargin = 0.0891891891891892 * params.height;
		double bottomMargin = 0.14864864864864866 * params.height;
		params2.width = (int) (params.width - leftMargin * 2);
		params2.height = (int) (params.height - topMargin - bottomMargin);
		params2.leftMargin = (int) (params.leftMargin + leftMargin);
		params2.topMargin = (int) (params.topMargin + topMargin);
		row.setLayoutParams(params2);
	}

	@Override
	protected void sizeTextView(TextView t, double messageWidth) {
		// t gets referenceView's own LayoutParams instance, so both views share one params object.
		// The text size is 1.3 × messageWidth.
		LayoutParams p1 = (LayoutParams) referenceView.getLayoutParams();

		double tSize = 1.3 * messageWidth;
		t.setLayoutParams(p1);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) tSize);
		t.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	}

	@Override
	protected boolean isNoiseResult(TrackInfo trackInfo, TrackInfo preTrackInfo) {
		// A result counts as noise exactly when isPieceCorrect accepts it.
		return isPieceCorrect(trackInfo, preTrackInfo);
	}

	@Override
	protected boolean advancePiece(Criteria expectedPiece, int matchedCount) {
		cancelTipTimer();
		expectedPiece.matchFlagMask(false, handMode);

		// While pieces of criteriaList remain, the next one starts and true is returned. After the last one,
		// recognition stops and answered blocks any further wrong feedback.
		++phraseIndex;
		if (phraseIndex < criteriaList.size()) {
			startPieceAt(phraseIndex);
			updateExpectedKeys(phraseIndex);
			return true;
		} else {
			// Stop recognition and show the finished status
			XSRMService.stopRecognize(false);
			updatePlayState(3);
			answered = true;

			correctIndicator.startAnimation(correctAnimation);
			return false;
		}
	}

	@Override
	protected void onNotesHit(Criteria miniPlay, Set<Integer> foundSet_t) {
		// Once the question is answered, further wrong notes give no feedback until onPieceStart
		// clears the flag.
		if (answered) {
			return;
		}
		wrongIndicator.setVisibility(View.VISIBLE);
		// Sound
		if (AppConfig.useCache) {
			// Plays only when AppConfig.useCache is set, using the id that loadSounds stored. The
			// arguments are full left and right volume, priority 0, no loop and normal rate.
			soundPool.play(namedSoundIds.get("nls_wrong"), 1, 1, 0, 0, 1);
		}

		// Highlight wrong keys
		if (foundSet_t != null) {
			// The played keys go in the second argument with null in the first, the slot that
			// onPieceStart fills with the expected keys.
			ArrayList<Integer> wrongList = new ArrayList<Integer>();
			wrongList.addAll(foundSet_t);
			keyboardView.setHighlightedKeys(null, wrongList);
		}

		answered = true;
		wrongIndicator.startAnimation(wrongAnimation);
	}

	@Override
	protected void switchPiece(Criteria expectedPiece) {
		// Only records the piece. Indicators and highlights change in onPieceStart.
		currentPiece = expectedPiece;
	}

	@Override
	protected void onPieceStart(Criteria expectedPiece) {

		// Resets the per-piece feedback: the wrong indicator is hidden, answered is cleared, and
		// the correct indicator and sound are shown and played.
		wrongIndicator.setVisibility(View.INVISIBLE);
		answered = false;
		correctIndicator.setVisibility(View.VISIBLE);
		// Play sound

		if (AppConfig.useCache) {
			soundPool.play(namedSoundIds.get("nls_correct"), 1, 1, 0, 0, 1);
		}

		// The list is created on first use and then reused, being cleared for each piece.
		if (activeKeys == null) {
			activeKeys = new ArrayList<Integer>();
		}
		activeKeys.clear();

		// Highlight expected keys
		HashSet<Integer> keys = new HashSet<Integer>();
		expectedPiece.collectIds(handMode, keys);
		activeKeys.addAll(keys);
		keyboardView.setHighlightedKeys(activeKeys, null);
	}

	@Override
	protected boolean isSpecialTempoEnabled() {
		return true;
	}

	@Override
	protected double getPhraseSelectorWidth() {
		return 6;
	}

	@Override
	protected XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.NOTE_LEARNING_SINGLE;
	}

	@Override
	protected String getPlayModeName() {
		return "NoteLearningSingle";
	}

	@Override
	protected int getKeyboardBackgroundResId() {
		return R.mipmap.nls_diban;
	}

	/**
	 * Uses the same 0.2148 × h factor as sizeKeyCard. For h = 1080 that gives a keyboard area 232
	 * high, a key inset (padding) of about 10 and a keyboard frame about 140 high.
	 */
	@Override
	protected void setKeyboardBgHeight(double h) {
		double rtnValue = 0.21481481481481482 * h;
		keyboardAreaHeight = (int) rtnValue;

		keyboardLayout.padding = 0.04310344827586207 * rtnValue;
		keyboardHeight = (int) (rtnValue * 0.603448275862069);

		// The keyboard's margin equals the side margin that the progress label also uses.
		keyboardLayout.margin = layoutMetrics.sideMargin;
	}

	@Override
	protected boolean isStatusVisible() {
		return false;
	}

	@Override
	protected void setKeyboardProperties(NewKeyBoardView keyboard) {
		super.setKeyboardProperties(keyboard);

		if (keyboard != null) {
			keyboard.setCornerStyle(1);
			keyboard.setDrawingStyle(1);
			int backColor = getResources().getColor(R.color.keyboard_margin_color, null);
			keyboard.setBgColors(backColor, backColor);
			keyboard.setTextColor(Color.parseColor("#FF8A09"));
			keyboard.setWhiteKeySepRatio(0.09196811771919068);
		}
	}

	@Override
	protected int getQueryDialogResId() {
		return R.layout.xs_dialog_query_nls;
	}

	@Override
	protected int getBackgroundColorResId() {
		return R.mipmap.nls_dhg;
	}

	@Override
	protected int getMtvDownloadingTextColor() {
		return Color.WHITE;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after super, so the label shows the current count when the page comes back.
		updateProgress();
	}

	@Override
	protected void confirmExit() {
		String showText = "您还没有完成练习\n确定要退出识谱练习吗？";

		updateCompletionState(-1, false);
		// "退出" closes the dialog and leaves the practice, while "继续练习" only closes the dialog and
		// practice goes on.
		showQueryDialog(showText, true, "退出", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissQueryDialog();
				exitPractice();
			}

		}, "继续练习", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissQueryDialog();
			}

		});
	}

	@Override
	protected void showFinishDialog() {
		updatePlayState(2);
		String showText = "您已全部完成练习\n可以退出或者再来一遍哦";
		updateCompletionState(-1, false);
		showQueryDialog(showText, false, "退出", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissQueryDialog();
				exitPractice();
			}

		}, "再来一遍", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissQueryDialog();
				// Starting again resets both indices to 0. The cast on null picks the TextView
				// overload of onSelectPractice, and updateProgress then shows 0 out of the
				// question count.
				startIndex = 0;
				phraseIndex = 0;
				onSelectPractice((TextView) null);
				updateProgress();
			}

		});
	}

	@Override
	protected void loadSounds(Activity activity) {
		// super loads the shared sounds first. The two quiz sounds are then stored by name for
		// onPieceStart and onNotesHit.
		super.loadSounds(activity);
		namedSoundIds.put("nls_wrong", soundPool.load(activity, R.raw.nls_wrong, 0));
		namedSoundIds.put("nls_correct", soundPool.load(activity, R.raw.nls_correct, 0));
	}

	@Override
	protected void onFinishPractice() {
	}
}
