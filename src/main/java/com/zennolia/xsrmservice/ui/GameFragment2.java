/*
 * Hosts a libGDX RhythmRenderer scene inside a fragment and passes data from the host into it.
 * onCreateView builds an InterceptableViewGroup container, and onViewCreated then calls
 * createScene, which attaches the GL view hidden until showGameView. The public setters feed
 * sprites, measures, timing and button state into the renderer, and those that change shared lists
 * lock on the scene. Handler, density, layout mode and scene size are also kept in fragment
 * fields, so a scene rebuilt on configuration change picks them up again. Lifecycle callbacks
 * pause, resume and toggle input on the renderer.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.BufferPair;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.anim.Group;
import com.zennolia.xsrmservice.anim.Track;
import com.zennolia.xsrmservice.anim.Weighted;
import com.zennolia.xsrmservice.view.InterceptableViewGroup;

import java.util.List;

public class GameFragment2  extends AndroidFragmentApplication implements InputProcessor {

	View gameView = null;
	 ViewGroup.LayoutParams layoutParams ;

	 Handler handler;
	/**
	 * Appends under the scene lock, so it cannot interleave with setRecords clearing and refilling
	 * the same list.
	 */
	public void addRecord(Group r) {
		synchronized (scene) {
			scene.measures.add(r);
		}
	}

	private boolean initialized = false;

	/**
	 * Gives button images 0, 1, 4, 6, 7 and 8 one shared pulse listener and pairs alternate
	 * regions for 4, 6, 7 and 9, then derives scrollDistance. Example: screen height 1000, f0 top
	 * 900 and height 100 give remain 100, topY 800, offset 750 and scrollDistance 250.
	 */
	public void setupElements() {
		RhythmRenderer s = this.scene;
		PulseAnimationListener listener = new PulseAnimationListener(scene);
		FrameImage f0 = s.buttonImages[0];
		f0.setListener(listener);
		s.buttonImages[1].setListener(listener);
		FrameImage f4 = s.buttonImages[4];
		f4.setListener(listener);
		f4.setFrames(s.buttonRegions[4], s.buttonRegions[5]);
		FrameImage f6 = s.buttonImages[6];
		f6.setListener(listener);
		f6.setFrames(s.buttonRegions[6], s.buttonRegions[12]);
		FrameImage f7 = s.buttonImages[7];
		f7.setListener(listener);
		f7.setFrames(s.buttonRegions[7], s.buttonRegions[13]);
		s.buttonImages[8].setListener(listener);
		s.buttonImages[9].setFrames(s.buttonRegions[10], s.buttonRegions[9]);

		int screenHeight = Gdx.graphics.getHeight();
		float curY = f0.getTop();
		float remain = screenHeight-curY;
		float topY = f0.getTop() - f0.getHeight();
		float offset = topY - remain*0.5f;

		s.scrollDistance = Gdx.graphics.getHeight() - offset;
	}

	public void updateIntro() {
		RhythmRenderer s = this.scene;
		// Starts the upward scroll only while scrollState is 0 and button 0 is still above the
		// screen height, so repeated calls in other states do nothing.
		if (s.scrollState == 0 && s.buttonImages[0].getTop() > Gdx.graphics.getHeight()) {
			s.scrollButtonsUp(0.3f);
		}
	}

	public void hideElement(int key) {
		FrameImage f = this.scene.buttonImages[key];
		// An empty slot is skipped, but a key outside the array still throws.
		if (f != null) {
			f.setActive(false);
		}
	}

	/**
	 * Zeroes every key state and clears missed lanes, pressed and released keys, plus the
	 * service-wide state.
	 */
	public void resetState() {
		RhythmRenderer s = this.scene;
		int count = s.keyStates.length;
		for (int i = 0; i < count; i++) {
			s.keyStates[i] = 0;
		}
		s.missedLanes.clear();
		XSRMService.resetState();
		s.pressedKeys.clear();
		s.releasedKeys.clear();
	}

	/**
	 * Requires createScene to have run first, since gameView is only assigned there.
	 */
	public void showGameView() {
		gameView.setVisibility(View.VISIBLE);
		scene.ready = true;
	}

	@Override
	public void onDestroy() {
		// initialized is set only at the end of createScene, so the scene is not touched when it
		// was never built.
		if (initialized) {
			scene.pauseLoop();
			scene.setInputEnabled(false);
		}
		super.onDestroy();
	}

	public void releaseSlot(int slot) {
		RhythmRenderer s = this.scene;
		// Takes the scene lock and then the missedLanes lock, the same outer-to-inner order used
		// by activateSlot.
		synchronized (scene) {
			s.keyStates[slot] = 0;
			synchronized (s.missedLanes) {
				s.missedLanes.remove(slot);
			}
		}
	}

	private RhythmRenderer scene;

	public void showElement(int key) {
		FrameImage f = this.scene.buttonImages[key];
		if (f != null) {
			f.setActive(true);
		}
	}

	/**
	 * Marks the slot as held and queues a Weighted touch stamped with the current playhead, so the
	 * touch keeps the time at which it happened.
	 */
	public void activateSlot(int slot) {
		RhythmRenderer s = this.scene;
		synchronized (s) {
			s.keyStates[slot] = 1;
			synchronized (s) {
				synchronized (this.scene.pendingTouches) {
					this.scene.pendingTouches.add(new Weighted(slot,this.scene.playhead));
				}
			}
		}
	}

	/**
	 * Keeps the given track as background and builds two single-frame tracks from its first frame,
	 * each with its own copied TextureRegion. overlaySprite must already be set through setFrames,
	 * because the stage height is read from overlaySprite.y.
	 */
	public void applyFrameData(Track spriteStore) {
		RhythmRenderer s = this.scene;
		synchronized (s) {
			s.backgroundSprite = spriteStore;
			Frame orig = spriteStore.frames[0];
			s.judgeSprite = new Track(1);
			Frame frame = s.judgeSprite.frames[0];
			frame.texture = orig.texture;
			frame.region = new TextureRegion(orig.region);
			frame.time = orig.time;
			s.judgeSprite.x = s.backgroundSprite.x;
			s.judgeSprite.y = s.backgroundSprite.y;
			s.judgeSprite.width = s.backgroundSprite.width;
			s.judgeSprite.height = s.backgroundSprite.height;
			s.stageSprites = new Track(1);
			Frame lane0 = s.stageSprites.frames[0];
			lane0.texture = orig.texture;
			lane0.region = new TextureRegion(orig.region);
			lane0.time = orig.time;
			s.stageSprites.x = s.backgroundSprite.x;
			s.stageSprites.y = s.backgroundSprite.y;
			s.stageSprites.width = s.backgroundSprite.width;
			s.stageSprites.height = s.overlaySprite.y;
		}
	}

	/**
	 * key selects the button image and region selects which entry of buttonRegions it shows.
	 */
	public void setElementRegion(int key, int region) {
		RhythmRenderer s = this.scene;
		FrameImage f = s.buttonImages[key];
		if (f != null) {
			f.setRegion(s.buttonRegions[region]);
		}
	}

	public void setDensity(String densityFolder) {
		// Kept in a field so that createScene can apply it to a scene built later.
		this.density = densityFolder;
		if (scene != null) {
			scene.densityFolder = densityFolder;
		}
	}


	public void setHandler(Handler h) {
		this.handler = h;
		if (scene != null) {
			scene.messageHandler = handler;
		}
	}

	/**
	 * Wraps each region in a one-frame track that shares a single timestamp and stores them in
	 * lane sprite slots 1 and 2.
	 */
	public void setCursorRegions(TextureRegion r0, TextureRegion r1) {
		RhythmRenderer s = this.scene;
		long timestamp = System.currentTimeMillis();
		Track holder0 = new Track(1);
		Frame frame0 = holder0.frames[0];
		frame0.texture = r0.getTexture();
		frame0.region = r0;
		frame0.time = timestamp;
		s.laneSprites[1] = holder0;
		Track holder1 = new Track(1);
		Frame frame1 = holder1.frames[0];
		frame1.texture = r1.getTexture();
		frame1.region = r1;
		frame1.time = timestamp;
		s.laneSprites[2] = holder1;
	}

	public void setFrames(List<Track> frameList, Track overlay) {
		RhythmRenderer s = this.scene;
		synchronized (s) {
			s.notes = frameList;
			s.overlaySprite = overlay;
			// frameList must be non-empty, since ballSize is taken from the width of its first
			// track.
			s.ballSize = frameList.get(0).width;
		}
	}

	public void setLabelText(CharSequence text) {
		scene.scoreLabel.setText(text);
	}

	public void configureScene(double totalDuration, double beatsPerMinute) {
		RhythmRenderer s = this.scene;
		// Stores the beats-per-minute value and rewinds playhead to 0, beatIndex to 1 and
		// endReported to false for a fresh run.
		s.scrollY = beatsPerMinute;
		s.playhead = 0.0;
		s.beatIndex = 1;
		s.endReported = false;
	}

	public void setSpriteTable(SparseArray<BufferPair> anims) {
		scene.lanePulses = anims;
	}

	public void setSpeed(double spd) {
		scene.hitHalfWindow = spd;
	}

	double sceneWidth = 149.0;

	/**
	 * Copies records[start, start+count) into the scene and takes baseOffset from the first
	 * group's target start. List.get throws if the range runs past the list.
	 */
	public void setRecords(List<Group> records, int start, int count) {
		RhythmRenderer s = this.scene;
		Group base = records.get(start);
		s.baseOffset = base.target.start;
		int end = start + count;
		synchronized (s) {
			s.measures.clear();
			for (int i = start; i < end; i++) {
				Group r = records.get(i);
				s.measures.add(r);
			}
		}
	}

	public void setElementVisible(int key, boolean visible) {
		FrameImage f = this.scene.buttonImages[key];
		if (f != null) {
			f.setActive(visible);
		}
	}

	public void attachView(View view) {
		scene.initScoreLabel(view);
	}

	public void setRunning(boolean state) {
		scene.setSuspended(state);
	}

	public void attachViewAt(View view, int index) {
		scene.initPlaceholderButton(view, index);
	}

	public FrameImage findElement(View view, int id) {
		FrameImage f = scene.initButton(view, id);
		return f;
	}

	/**
	 * Sizes default to 149 by 90 and are reapplied through setBeatTiming each time createScene
	 * runs.
	 */
	public synchronized void setSceneSize(double width, double height) {
		this.sceneWidth = width;
		this.sceneHeight = height;
		if (this.scene != null) {
			this.scene.setBeatTiming(width, height);
		}
	}

	public void disposeScene() {
		scene.checkScrollAnimation();
	}

	double sceneHeight = 90.0;

	public void activateScene() {
		scene.setAutoPlay(true);
	}

	public void deactivateScene() {
		scene.setAutoPlay(false);
	}

	/**
	 * Also runs on every configuration change, so data given through the other setters is not
	 * carried into the new renderer.
	 */
	public void createScene() {
		scene = new RhythmRenderer();
		scene.messageHandler = handler;
		scene.setBeatTiming(sceneWidth, sceneHeight);
		RhythmRenderer s = this.scene;

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Asks for an 8-bit RGBA surface.
		config.r = 8;
		config.g = 8;
		config.b = 8;
		config.a = 8;
		View attachment = this.initializeForView(s,config);
		if (attachment instanceof SurfaceView) {
			// Gives the GL surface a holder format and places it on top of the window's other
			// surfaces.
			GLSurfaceView glView = (GLSurfaceView) graphics.getView();
			glView.getHolder().setFormat(-3);
			glView.setZOrderMediaOverlay(true);
			glView.setZOrderOnTop(true);
		}
		gameView = attachment;
		// Stays invisible until showGameView.
		attachment.setVisibility(View.INVISIBLE);
		container.addView(gameView);
		container.setIntercept(true);
		// Catches the back key so that BACK reaches keyDown.
		Gdx.input.setCatchBackKey(true);
		initialized = true;
		scene.mode = layoutMode;
		scene.densityFolder = density;
	}

	public boolean keyDown(int keyCode) {
		// BACK sends a broadcast and is consumed; all other keys and pointer events fall through
		// unhandled.
		if(keyCode == Input.Keys.BACK) {
			// 发送一个返回键广播
			Intent intent = new Intent();
			intent.setAction("com.zennolia.broadcast.movingscore.backkey");
			if(getActivity() != null)
				getActivity().sendBroadcast(intent);

			return true;
		}
		return false;
	}

	public boolean keyUp(int keyCode) {
		return false;
	}

	public boolean keyTyped(char character) {
		return false;
	}

	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	private String density = "xhdpi";
	private int layoutMode = 0;

	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
		if (this.scene != null) {
			this.scene.mode = mode;
		}
	}

	@Override
	public void startActivity(Intent intent) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup parent = container;
		// The inflater is not used; the content is a bare intercepting container built from the
		// parent's context.
		this.container = new InterceptableViewGroup(parent.getContext());
		return this.container;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setLayoutParams(layoutParams);

		createScene();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Drops the old GL view before a new scene attaches its own.
		container.removeAllViews();
		createScene();

	}

	@Override
	public void onStart() {
		super.onStart();
		if (scene != null) {
			scene.setInputEnabled(true);
		}

	}

	@Override
	public void onStop() {
		scene.setInputEnabled(false);
		super.onStop();

	}

	@Override
	public void onPause() {
		if (scene != null) {
			scene.pauseLoop();
		}
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (scene != null) {
			scene.resumeLoop();
		}
	}

	/**
	 * Created in onCreateView and used by createScene, which depends on it.
	 */
	private InterceptableViewGroup container;
}
