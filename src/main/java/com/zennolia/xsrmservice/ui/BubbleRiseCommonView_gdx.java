/*
 * Runs a free-play piano practice screen whose 88-key keyboard is drawn with LibGDX inside a
 * GameFragment that addScrollView attaches to the activity; most other methods drive that fragment
 * through the controller field, so they depend on addScrollView having run with a
 * FragmentActivity. addScrollView also registers a back-key receiver and adds a hidden overlay,
 * and loadLesson clears leftover score state and posts a BubbleRiseInitTask to the render thread.
 * buildKeyLayout slices a key atlas into sprites and hands them to the controller, and onMidiEvent
 * then switches each key's frame as notes start and end. The start button moves practiceState from
 * 0 (ready) to 1 (practicing) to 2 (stopped) and back to 0. Scoring always yields zeros, and
 * exitPractice unregisters the receiver and disposes the GL textures on the render thread.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.Track;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.midi.NoteOffEvent;
import com.zennolia.xsrmservice.midi.NoteOnEvent;
import com.zennolia.xsrmservice.render.Defaults;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于LibGDX渲染的泡泡上升练习视图
 */
public class BubbleRiseCommonView_gdx extends ImageMapPracticeView {
	/**
	 * Registered in addScrollView and unregistered in exitPractice.
	 */
	SystemReceiveBroadCast receiver;
	// 内容区顶部偏移（绘制原点在屏幕上的位置）
	protected double topInset;

	// 界面元素尺寸及位置
	protected double keyboardHeight;
	/**
	 * Set to the white-key height by buildKeyLayout and passed again to controller.setSpeed on
	 * every reset.
	 */
	protected double startOffset;
	/**
	 * Height given to the game fragment's layout, computed in addScrollView.
	 */
	protected double viewHeight;
	Paint paint = new Paint();

	// LibGDX相关参数
	GameFragment controller;
	protected Texture headerTexture;
	protected Track lineSprite;
	protected List<Track> noteSprites = new ArrayList<Track>();
	/**
	 * Replaced in addScrollView by the dpiBucket result; it picks the "mipmap-<folder>" asset
	 * directory for the key atlas and the flow-head atlas.
	 */
	protected String densityFolder = "xhdpi";
	/**
	 * Five-column key atlas; each column is split into one full-height region and one short
	 * region.
	 */
	protected Texture keyTexture;
	protected Texture lineTexture;
	protected Texture headTexture;
	protected TextureRegion spareRegion;
	/** The scene background (ziyoutanzou_hg), loaded once per view by BubbleRiseInitTask. */
	protected Texture backgroundTexture;
	protected TextureRegion backgroundRegion;
	protected TextureRegion leftBodyRegion;
	protected TextureRegion leftBodyRegionAlt;
	protected TextureRegion rightBodyRegion;
	protected TextureRegion lineRegion;
	protected TextureRegion headRegion;
	protected TextureRegion keyLeftFull;
	protected TextureRegion keyRightFull;
	protected TextureRegion keyFarFull;
	protected TextureRegion keyEdgeFull;
	protected TextureRegion keyLeftShort;
	protected TextureRegion keyRightShort;
	protected TextureRegion keyFarShort;
	protected TextureRegion keyEdgeShort;
	protected TextureRegion keyMidFull;
	protected TextureRegion keyMidShort;

	/**
	 * Default until buildKeyLayout first builds lineTexture, when it becomes 22/94 of the
	 * black-key height.
	 */
	protected double lineHeight = 4.0;
	/**
	 * Click target shown by showScoreViews; clicking it stops a running practice and toggles the
	 * slide.
	 */
	View overlayView;

	/**
	 * Static builder that reads layoutMetrics.width and keyboardHeight, so it needs
	 * layoutBottomArea to have run; it also makes GL textures, so it must run on the LibGDX render
	 * thread. The loop marks indices whose value mod 12 is 1, 4, 6, 9 or 11 as black, which gives
	 * 36 black and 52 white sprites; that is why each white key gets a 52nd of the width. Example:
	 * width 1040 gives keyWidth 20, whiteKeyWidth 18 and blackKeyWidth 15.
	 */
	static void buildKeyLayout(final BubbleRiseCommonView_gdx view) {
		double keyWidth = view.layoutMetrics.width / 52.0;
		double whiteKeyWidth = keyWidth - 2.0;
		double whiteKeyHeight = view.keyboardHeight;
		double blackKeyWidth = 9.0 * keyWidth / 12.0;
		double blackKeyHeight = 2.0 * view.keyboardHeight / 3.0;
		double blackKeyMidScale = blackKeyWidth / 2.0;
		double blackKeyPeripheryScale = 1.5;
		double blackKeyCentralScale = 1.0;
		// With keyWidth 20 and blackKeyWidth 15: innerLimit (60 - 30) / 3 = 10, edgeScale 10 + 7.5
		// = 17.5, and peripheryOffset 17.5 * 1.5 / 1.5... precisely 140 / 12 * 1.5 - 20 = -2.5.
		double blackKeyInnerLimit = (keyWidth * 3.0 - blackKeyWidth * 2.0) / 3.0;
		double blackKeyEdgeScale = blackKeyInnerLimit + blackKeyMidScale;
		double blackKeyPeripheryOffset = 7.0 * keyWidth / 12.0 * blackKeyPeripheryScale - keyWidth * blackKeyCentralScale;
		// 黑键相对于左侧白键的水平偏移修正，按八度内的位置索引
		double[] blackPadding = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Same example: padding[1] = 2.5, padding[4] = 17.5 - 20 + 2 = -0.5, padding[6] = 2.5 and
		// padding[9] = -2.5; padding[11] stays 0.
		blackPadding[1] = -blackKeyPeripheryOffset;
		blackPadding[4] = blackKeyEdgeScale - keyWidth + 2.0;
		blackPadding[9] = blackKeyPeripheryOffset;
		blackPadding[6] = keyWidth - blackKeyEdgeScale;
		if(view.keyTexture == null){
			view.keyTexture = new Texture(Gdx.files.internal("mipmap-" + view.densityFolder + "/wf_all_keys.png"));
			view.keyTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			int originIndex = 0;
			// Example: a 310x160 atlas gives columns 62 wide, full regions 32 wide by 160 high,
			// and short regions 30 wide by 94 high taken from the top of the column's remainder.
			int spriteWidth = (int) (view.keyTexture.getWidth() / 5F);
			int keyWidthFull = (int) (spriteWidth * 32.0F / 62.0F);
			int keyWidthSuppl = spriteWidth - keyWidthFull;
			int keyHeightFull = view.keyTexture.getHeight();
			int keyHeightSuppl = (int) (keyHeightFull * 94.0F / 160.0F);
			int keyLeftFull = spriteWidth * 0;
			int keyMidFull = spriteWidth * 1;
			int keyFarFull = spriteWidth * 2;
			int keyRightFull = spriteWidth * 3;
			int keyEdgeFull = spriteWidth * 4;

			view.keyLeftFull = new TextureRegion(view.keyTexture, keyLeftFull + originIndex, 0, keyWidthFull, keyHeightFull);
			view.keyLeftShort = new TextureRegion(view.keyTexture, keyLeftFull + keyWidthFull, 0, keyWidthSuppl, keyHeightSuppl);
			view.keyMidFull = new TextureRegion(view.keyTexture, keyMidFull + originIndex, 0, keyWidthFull, keyHeightFull);
			view.keyMidShort = new TextureRegion(view.keyTexture, keyMidFull + keyWidthFull, 0, keyWidthSuppl, keyHeightSuppl);
			view.keyFarFull = new TextureRegion(view.keyTexture, keyFarFull + originIndex, 0, keyWidthFull, keyHeightFull);
			view.keyFarShort = new TextureRegion(view.keyTexture, keyFarFull + keyWidthFull, 0, keyWidthSuppl, keyHeightSuppl);
			view.keyRightFull = new TextureRegion(view.keyTexture, keyRightFull + originIndex, 0, keyWidthFull, keyHeightFull);
			view.keyRightShort = new TextureRegion(view.keyTexture, keyRightFull + keyWidthFull, 0, keyWidthSuppl, keyHeightSuppl);
			view.keyEdgeFull = new TextureRegion(view.keyTexture, keyEdgeFull + originIndex, 0, keyWidthFull, keyHeightFull);
			view.keyEdgeShort = new TextureRegion(view.keyTexture, keyEdgeFull + keyWidthFull, 0, keyWidthSuppl, keyHeightSuppl);
		}
		if(view.lineTexture == null){
			// Example: keyboardHeight 129 makes blackKeyHeight 86 and lineHeight about 20.1.
			view.lineHeight = 22.0 * blackKeyHeight / 94.0;
			// The key line is stretched to the whole view width; renderTexture truncates both
			// sizes to int.
			view.lineRegion = view.renderTexture(R.mipmap.wf_kb_line, (int) view.layoutMetrics.width, (int) view.lineHeight);
			view.lineTexture = view.lineRegion.getTexture();
		}

		// Holds only the white sprites, so a black key can find the white key to its left; index 0
		// is white, so whiteKeyIndex - 1 is never negative.
		List<Track> whiteKeyGlideList = new ArrayList<Track>();
		int whiteKeyIndex = 0; int blackKeyIndex;
		for(int i = 0; i < 88; i++){
			Track keySprite;
			blackKeyIndex = i % 12;
			if (blackKeyIndex == 1 || blackKeyIndex == 4 || blackKeyIndex == 6 || blackKeyIndex == 9 || blackKeyIndex == 11) {
				keySprite = new Track(5);
				// Offset from the left white key's x. Example from above: white key 0 sits at x 1,
				// so key 1 sits at 1 + (18 - 7.5) + 2.5 = 14.
				keySprite.x = (float) (whiteKeyGlideList.get(whiteKeyIndex - 1).x + (whiteKeyWidth - blackKeyMidScale) + blackPadding[blackKeyIndex]);
				// Black keys end where the white keys end plus 4. Example: 129 - 86 + 4 = 47.
				keySprite.y = (float) (0.0 + whiteKeyHeight - blackKeyHeight + 4.0);
				keySprite.width = (float) blackKeyWidth;
				keySprite.height = (float) blackKeyHeight;
				long timeStamp = System.currentTimeMillis();
				// Frames 0-4 use the atlas columns in order; onMidiEvent and resetPractice later
				// restamp frame 1 on note-on and frame 0 on note-off or reset.
				keySprite.frames[0].time = timeStamp;
				keySprite.frames[0].texture = view.keyLeftShort.getTexture();
				keySprite.frames[0].region = view.keyLeftShort;
				keySprite.frames[1].texture = view.keyMidShort.getTexture();
				keySprite.frames[1].region = view.keyMidShort;
				keySprite.frames[1].time = timeStamp;
				keySprite.frames[2].texture = view.keyRightShort.getTexture();
				keySprite.frames[2].region = view.keyRightShort;
				keySprite.frames[2].time = timeStamp;
				keySprite.frames[3].texture = view.keyFarShort.getTexture();
				keySprite.frames[3].region = view.keyFarShort;
				keySprite.frames[3].time = timeStamp;
				keySprite.frames[4].texture = view.keyEdgeShort.getTexture();
				keySprite.frames[4].region = view.keyEdgeShort;
				keySprite.frames[4].time = timeStamp;
				// true marks a black key and false a white one, for whatever reads userData.
				keySprite.userData = new Boolean(true);
				view.noteSprites.add(keySprite);
			} else {
				keySprite = new Track(5);
				keySprite.x = (float) (whiteKeyIndex * keyWidth + 1.0);
				keySprite.y = (float) 0.0;
				keySprite.width = (float) whiteKeyWidth;
				keySprite.height = (float) whiteKeyHeight;
				long timeStamp = System.currentTimeMillis();
				keySprite.frames[0].time = timeStamp;
				keySprite.frames[0].texture = view.keyLeftFull.getTexture();
				keySprite.frames[0].region = view.keyLeftFull;
				keySprite.frames[1].texture = view.keyMidFull.getTexture();
				keySprite.frames[1].region = view.keyMidFull;
				keySprite.frames[1].time = timeStamp;
				keySprite.frames[2].texture = view.keyRightFull.getTexture();
				keySprite.frames[2].region = view.keyRightFull;
				keySprite.frames[2].time = timeStamp;
				keySprite.frames[3].texture = view.keyFarFull.getTexture();
				keySprite.frames[3].region = view.keyFarFull;
				keySprite.frames[3].time = timeStamp;
				keySprite.frames[4].texture = view.keyEdgeFull.getTexture();
				keySprite.frames[4].region = view.keyEdgeFull;
				keySprite.frames[4].time = timeStamp;
				keySprite.userData = new Boolean(false);
				view.noteSprites.add(keySprite);
				whiteKeyGlideList.add(keySprite);
				whiteKeyIndex ++;
			}
		}
		// Single-frame sprite for the line, placed at whiteKeyHeight, where the white keys end,
		// and spanning the full width.
		Track juncSprite = new Track(1);
		view.lineSprite = juncSprite;
		juncSprite.x = 0.0F;
		juncSprite.y = (float) (0.0 + whiteKeyHeight);
		juncSprite.width = (float) view.layoutMetrics.width;
		juncSprite.height = (float) view.lineHeight;
		juncSprite.frames[0].time = System.currentTimeMillis();
		juncSprite.frames[0].texture = view.lineTexture;
		juncSprite.frames[0].region = view.lineRegion;
		view.startOffset = whiteKeyHeight;
		// The white-key height is passed as both arguments; resetPractice restores the same values
		// through startOffset.
		view.controller.setSpeed(whiteKeyHeight, whiteKeyHeight);
		view.controller.setLevelsWith(view.noteSprites, view.lineSprite);
	}

	@Override
	protected void addScrollView(double offsetX, double offsetY, double screenWidth, double screenHeight) {
		Activity activity = getParentRef();
		if (activity instanceof FragmentActivity) {
			receiver = new SystemReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			// The priority only orders this receiver among others for ordered broadcasts of the
			// same action.
			filter.setPriority(800);
			filter.addAction("com.zennolia.broadcast.movingscore.backkey");
			activity.registerReceiver(receiver, filter);

			// topInset stays 0 until buildLayout has run. Because the constructor sets transparentControls,
			// the game view takes the whole screen height.
			viewHeight = transparentControls ? layoutMetrics.height : layoutMetrics.height - topInset;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (offsetX + screenWidth), (int) viewHeight
			);
			params.leftMargin = 0;
			params.topMargin = transparentControls ? 0 : (int) topInset;
			overlayView = new View(activity);
			// Unlike the game view, the overlay always starts below topInset and is that much
			// shorter.
			RelativeLayout.LayoutParams params_ovl = new RelativeLayout.LayoutParams((int) (offsetX + screenWidth),
					(int)(layoutMetrics.height - topInset));
			params_ovl.topMargin = (int) topInset;
			rootLayout.addView(overlayView, params_ovl);
			overlayView.setVisibility(View.INVISIBLE);
			overlayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stopping here returns to state 0 (ready), unlike stopPractice's state 2, so
					// the next start needs no reset; the slide toggles whether or not practice was
					// running.
					if (practicing) {
						XSRMService.stopRecognize(false);
						controller.disableTouch();
						practicing = false;
						practiceState = 0; // 0 = ready, 1 = practicing, 2 = stopped
						startButton.setImageResource(R.mipmap.lianxi_btn_start_sel);
						controller.setButtonTexture(1, 1);
						startLabel.setText("开始");
					}
					controller.toggleSlide();
				}
			});
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			// Takes the largest of densityDpi, xdpi and ydpi. Example: 440, 403.4 and 405 give
			// 440.
			double dpi = metrics.densityDpi > metrics.xdpi ? metrics.densityDpi : metrics.xdpi;
			dpi = dpi > metrics.ydpi ? dpi : metrics.ydpi;
			densityFolder = dpiBucket(dpi);

			FragmentActivity fragmentActivity = (FragmentActivity) activity;
			controller = new GameFragment();
			controller.layoutParams = params;
			controller.setHandler(handler);
			controller.setDensity(densityFolder);
			// commit() only schedules the transaction, so the fragment is attached later, not on
			// return.
			fragmentActivity.getSupportFragmentManager().beginTransaction().add(layoutId, controller).commit();
		}
	}

	@Override
	protected String getPlayModeName() { return "BubbleRiseUnknown_gdx"; }
	protected int getReportDialogBackgroundResId() { return 0; }

	@Override
	protected boolean loadLesson() {
		// Clears the queue, score, tiles and events so nothing from an earlier run is judged
		// again.
		noteQueue.reset();
		// Free play has no score: no piece, and no judged tiles left from a run.
		currentScore = null;
		Defaults.selected = 0;
		tileMap.clear();
		uniqueTiles.clear();
		noteEvents.clear();
		XSRMService.runDiagnostics();
		// Runs on the LibGDX render thread, where GL textures may be created.
		Gdx.app.postRunnable(new BubbleRiseInitTask(this));
		return true;
	}

	@Override
	protected void stopPractice() {
		// Leaves the view in state 2, where the start button shows the reset image and the next
		// click runs restartPractice.
		XSRMService.stopRecognize(false);
		controller.disableTouch();
		practicing = false;
		startButton.setImageResource(R.mipmap.lianxi_btn_again_sel);
		controller.setButtonTexture(1, 3);
		startLabel.setText("重置");
		practiceState = 2;
	}

	/**
	 * transparentControls makes addScrollView give the game view the full screen height with no
	 * top margin.
	 */
	public BubbleRiseCommonView_gdx(Activity activity) {
		super(activity);
		paint.setAntiAlias(true);
		showSpeedPanel = true;
		buttonsVisible = false;
		transparentControls = true;
	}

	/**
	 * Scales a drawable resource with filtering into a width x height ARGB_8888 bitmap, then
	 * uploads it into a new LibGDX texture's GL object. It makes GLES20 calls, so it must run on
	 * the render thread, and both sizes must be at least 1 because Bitmap.createBitmap rejects
	 * zero.
	 */
	private TextureRegion renderTexture(int resource, int width, int height) {
		// 获取图片
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), resource);
		Rect rect = new Rect(0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight());

		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		RectF rectF = new RectF(0, 0, newBitmap.getWidth(), newBitmap.getHeight());

		Canvas canvasTemp = new Canvas(newBitmap);
		PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		canvasTemp.setDrawFilter(drawFilter);
		canvasTemp.drawBitmap(bitmapOrg, rect, rectF, paint);

		Texture offsidePlank = new Texture(newBitmap.getWidth(), newBitmap.getHeight(), Pixmap.Format.RGBA8888);
		TextureRegion spareRegion = new TextureRegion(offsidePlank, 0, 0, newBitmap.getWidth(), newBitmap.getHeight());
		// Replaces the empty RGBA8888 storage allocated by the Texture constructor with the
		// bitmap, using linear filtering both ways.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, spareRegion.getTexture().getTextureObjectHandle());
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, newBitmap, 0);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// Both bitmaps can be recycled once GLUtils has copied the pixels into GL.
		newBitmap.recycle();
		bitmapOrg.recycle();

		return spareRegion;
	}

	@Override
	protected void layoutBottomArea(int sizeInPixel, double scale) {
		// Example: scale 1.5 makes the keyboard 193.5 high.
		keyboardHeight = 129.0 * scale;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
	}

	@Override
	public void onMidiEvent(MidiEvent event, double delta) {
		// Keys are found by MIDI note number; any event type other than 144 or 128 is ignored.
		long currentTime = System.currentTimeMillis();
		int type = event.type;
		Track target;
		int frameIndex;
		// 144 = note on, 128 = note off
		if (type == 144) {
			// Note 21 maps to index 0. Notes outside 21–108 fall outside the 88 sprites and are
			// ignored.
			int keyIndex = ((NoteOnEvent) event).note - 21;
			if (keyIndex < 0 || keyIndex >= noteSprites.size()) {
				return;
			}
			controller.setScore(keyIndex);
			target = noteSprites.get(keyIndex);
			currentTime = System.currentTimeMillis();
			frameIndex = 1;
		} else {
			if (type != 128) {
				return;
			}
			int keyIndex = ((NoteOffEvent) event).note - 21;
			if (keyIndex < 0 || keyIndex >= noteSprites.size()) {
				return;
			}
			controller.hideButton(keyIndex);
			target = noteSprites.get(keyIndex);
			currentTime = System.currentTimeMillis();
			frameIndex = 0;
		}
		// Stamps the chosen frame with the current time: frame 1 for note-on, frame 0 for
		// note-off.
		target.setFrameTime(frameIndex, currentTime);
	}

	@Override
	public void onMessage(String message) {
		// Messages are dropped unless practicing is set.
		if (!practicing) { return; }
		super.onMessage(message);
		controller.retractIfOffscreen();
	}

	@Override
	public void onCountChanged(int n) {
	}

	@Override
	protected void buildLayout(RelativeLayout parent) {
		Context ctx = getParentRef();
		if (ctx == null) {
			return;
		}

		// Example: barTop 0, barHeight 120, labelGap 10 and labelHeight 40 give a topInset of 170.
		topInset = layoutMetrics.barTop + layoutMetrics.barHeight + layoutMetrics.labelGap + layoutMetrics.labelHeight;
	}

	@Override
	protected void computeScore(XSRMPracticeResult result) {
		// Every score field is zero; free play reports no result.
		result.pitch_accuracy = 0;
		result.beat_accuracy = 0;
		result.completeness = 0;
		result.continuity = 0;
		result.total_score = 0.0;
	}

	@Override
	protected void onStartClicked(View view) {
		if (downloading) {
			return;
		}
		boolean running = practicing;
		// The delegate may veto a start by returning false from onPracticeAction(0); any other
		// pairing of practicing and practiceState is ignored.
		if (!running && practiceState == 0) {
			XSRMPracticeResultDelegate delegate = resultDelegate;
			if (delegate != null && !delegate.onPracticeAction(0)) {
				return;
			}
			startPractice();
		} else if (running && practiceState == 1) {
			stopPractice();
		} else if (!running && practiceState == 2) {
			restartPractice();
		}
	}

	@Override
	protected void onLayoutReady() {
	}

	@Override
	protected double getMinTempo() {
		// Together with getMaxTempo, this limits tempo to 60-70.
		return 60.0;
	}

	@Override
	protected void onPanelClick(View view) {
		dismissPopups();
		controller.toggleSlide();
	}

	@Override
	protected double getMaxTempo() {
		return 70.0;
	}

	@Override
	protected void onTempoChanged(int t) {
	}

	@Override
	protected void startRecognition() {
		// Note checking is off and the clip is the looping "@empty" path, so the session supplies
		// only timing.
		onPrepare();
		// 准备Session
		XSRMService.setCheckNotes(false);
		tempoParams = new AudioClip();
		tempoParams.timeSignature[0] = 4;
		tempoParams.timeSignature[1] = 4;
		tempoParams.path = "@empty";
		tempoParams.loop = true;
		tempoParams.startDelay = 1000;
		tempoParams.maxDuration = 72000;
		tempoParams.tempo = baseTempo;
		// Thirty four-beat measures: at tempo 60, 60 / 60 * 30 * 4 = 120.
		tempoParams.duration = 60.0 / tempoParams.tempo * 30.0 * 4.0;
		tempoParams.muted = false;
		tempoParams.autoStart = true;
		// The tempo passed here is baseTempo, which setTempo stores anyway.
		setTempo(tempoParams.tempo);
		XSRMService.startSession(tempoParams);
		XSRMService.applyMidiOption(metronomeOn);
	}

	@Override
	public void onMidiInputDeviceDetached() {
		// Updates the controller before the base class handles the detach.
		controller.disableButton(9);
		controller.retractIfOffscreen();
		super.onMidiInputDeviceDetached();
	}

	@Override
	protected void resetPractice() {
		// Every key sprite is stamped to frame 0 and the controller's speed returns to
		// startOffset, so the scene restarts as after buildKeyLayout.
		startButton.setEnabled(true);
		int i, cnt = uniqueTiles.size();
		for (i = 0; i < cnt; i ++) { uniqueTiles.get(i).releaseAll(); }
		if (keyboardView != null) { keyboardView.reset(); }
		long currentTimeStamp = System.currentTimeMillis();
		for(i = 0, cnt = noteSprites.size(); i < cnt; i++){
			noteSprites.get(i).setFrameTime(0, currentTimeStamp);
		}
		controller.resetState();
		controller.setSpeed(startOffset, startOffset);
		scrollCursor = 0;
		lastHighlightIndex = -1;
	}

	@Override
	public void onPressEnded(int state) {
		// Only states 0, 1 and 2 do anything: disable the image-map views, enable them, or exit.
		if (state == 0) {
			for(View subViews : imageMap.keySet()){
				subViews.setEnabled(false);
			}
		} else if (state == 1) {
			for(View subViews : imageMap.keySet()){
				subViews.setEnabled(true);
			}
		} else if (state == 2) {
			exitPractice();
		}
	}

	@Override
	public void exitPractice() {
		// The receiver is unregistered at once, but textures are disposed later on the render
		// thread, after super.exitPractice has already returned.
		Activity act = getParentRef();
		if(act != null){
			act.unregisterReceiver(receiver);
		}
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				if(keyTexture != null){
					keyTexture.dispose();
				}
				if(headerTexture != null){
					headerTexture.dispose();
				}
				if(lineTexture != null){
					lineTexture.dispose();
				}
				// leftBodyRegion is a region of headTexture, which is disposed below, so only the
				// two rendered body textures are disposed here.
				if(leftBodyRegion != null){
					leftBodyRegionAlt.getTexture().dispose();
					rightBodyRegion.getTexture().dispose();
				}
				if(headTexture != null){
					headTexture.dispose();
				}
			}
		});
		super.exitPractice();
	}

	@Override
	protected void showScoreViews() {
		// Each view is null-checked because these may run before addScrollView has created them.
		if (scoreBorder != null) scoreBorder.setVisibility(View.VISIBLE);
		if (overlayView != null) overlayView.setVisibility(View.VISIBLE);
		if (controller != null) controller.showGameView();
	}

	@Override
	protected void startPractice() {
		// Stops any running audio playback before recording starts.
		if (player.isPlaying()) { toggleAudioPlayback(); }
		onPracticeSetup();
		if (keyboardView != null) { keyboardView.reset(); }
		startButton.setImageResource(R.mipmap.lianxi_btn_suspend_sel);
		controller.setButtonTexture(1, 2);
		startLabel.setText("停止");
		// A fresh result per run carries the start time, book, piece and play mode.
		currentResult = new XSRMPracticeResult();
		currentResult.start_time = System.currentTimeMillis();
		currentResult.book_id = bookId;
		currentResult.piece_id = pieceId;
		currentResult.play_mode = getPlayMode().ordinal();
		audioChunks.clear();
		XSRMService.startRecording();
		XSRMService.isCalibrated();
		practiceState = 1;
	}

	/**
	 * Needs the controller, so it must not be called before addScrollView.
	 */
	public void setLabelText(String text) { controller.setLabel(text);	}

	@Override
	protected void startScrollTimer() {
		nextTileIndex = 0;
		// Dividing by 60000 turns a per-minute tempo into a per-millisecond rate. Example: tempo
		// 60 with pixelsPerBeat 90 gives 0.09 per millisecond.
		scrollPerTick = (tempo / 60000.0 * pixelsPerBeat);
		startTimeMillis = System.currentTimeMillis();
		String label = "onTimeOriginReady: " + startTimeMillis;
		// Touch input is on only while the scroll timer runs; cancelScrollTimer turns it off.
		controller.enableTouch();
	}

	@Override
	protected void cancelScrollTimer() {
		controller.disableTouch();
	}

	@Override
	protected void setTempo(double tempo) {
		// The tempo field always becomes baseTempo; only the controller receives the tempo argument.
		this.tempo = baseTempo;
		// Free play scrolls 30 measures: scrolling stops four before the end, less the bounce position.
		measureCount = 30;
		// Example: pixelsPerBeat 90, beatsPerMeasure 4 and bounceUpPos 100 give 90 * 26 * 4 - 100
		// = 9260.
		this.maxScroll = (int) (pixelsPerBeat * 26 * this.beatsPerMeasure - bounceUpPos);
		controller.setDesignSize(pixelsPerBeat, tempo);
	}

	public void onPause() {

	}

	/**
	 * Sizes the flow strips from key sprite 0, a white key, so buildKeyLayout must have filled
	 * noteSprites first; like renderTexture, it must run on the render thread. Textures are built
	 * only on the first call.
	 */
	protected void loadPracticeTextures() {
		Track sprite = noteSprites.get(0);
		int trackWidth = (int) sprite.width;
		if(leftBodyRegion == null){
			leftBodyRegionAlt = renderTexture(R.mipmap.wf_left_body, trackWidth, 1000);
			rightBodyRegion = renderTexture(R.mipmap.wf_right_body, trackWidth, 1000);
			headTexture = new Texture(Gdx.files.internal("mipmap-" + densityFolder + "/wf_flow_head.png"));
			headTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			int originIndex = 0;
			// The flow-head atlas is cut into three equal full-height columns; the first becomes
			// headRegion and the second leftBodyRegion.
			int spriteWidth = (int) (headTexture.getWidth() / 3F);
			int keyHeightFull = headTexture.getHeight();
			int keyHeadStart = spriteWidth * 0;
			int spareOnLeft = spriteWidth * 1;
			int spareOnRight = spriteWidth * 2;
			headRegion = new TextureRegion(headTexture, keyHeadStart, originIndex, spriteWidth, keyHeightFull);
			leftBodyRegion = new TextureRegion(headTexture, spareOnLeft, originIndex, spriteWidth, keyHeightFull);
			new TextureRegion(headTexture, spareOnRight, originIndex, spriteWidth, keyHeightFull);
		}
		// Example: a white key 18 wide gives 90 pixels per beat, and onScaleChanged receives 9.
		pixelsPerBeat = 5 * sprite.width;
		String GLlog = "m_HeightPerBeat: " + pixelsPerBeat;
		controller.setDesignSize(pixelsPerBeat, baseTempo);
		controller.onScaleChanged(sprite.width / 2.0);
	}

	/**
	 * The result dialog's review: free play has no report, so the finished run's scene and views
	 * stay shown to be looked at (the start button, re-enabled, resets).
	 */
	protected void reviewResult() {
		// Shows the border, overlay and game view without any report.
		showScoreViews();
	}

	/**
	 * Returns to state 0 with the start image, so the next click starts a new run.
	 */
	protected void restartPractice() {
		resetPractice();
		practiceState = 0;
		startButton.setImageResource(R.mipmap.lianxi_btn_start_sel);
		controller.setButtonTexture(1, 1);
		startLabel.setText("开始");
	}

	/**
	 * Routes the back-key broadcast registered in addScrollView to onBackPressed.
	 */
	public class SystemReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the back-key action registered in addScrollView triggers onBackPressed.
			if (intent.getAction().equals("com.zennolia.broadcast.movingscore.backkey")) {
				onBackPressed();
			}
		}
	}
}
