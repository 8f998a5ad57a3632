/*
 * Hosts a libGDX GameWorld inside an Android fragment. onCreateView makes the
 * InterceptableViewGroup container, and onViewCreated applies layoutParams and calls startGame.
 * startGame builds a fresh world, adds its GL view hidden, and copies in the handler, design size
 * and density held in this fragment's fields. Most public methods pass straight through to that
 * world, so they need startGame to have run first. Lifecycle callbacks pause, resume, enable or
 * disable the world. A configuration change throws the world away and builds a new one.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.anim.TimedEntry;
import com.zennolia.xsrmservice.anim.Track;
import com.zennolia.xsrmservice.view.InterceptableViewGroup;

import java.util.List;

public class GameFragment extends AndroidFragmentApplication implements InputProcessor {
    /**
     * Must be set before the view is created, since onViewCreated applies it and startGame reads
     * its height.
     */
    ViewGroup.LayoutParams layoutParams;
    Handler handler;

    View gameView = null;
    private InterceptableViewGroup container;
    private GameWorld world;
    private boolean started = false;
    /**
     * These feed GameWorld.trackLength and GameWorld.bpm through startGame and setDesignSize.
     */
    double designWidth = 149.0D;
    double designHeight = 90.0D;
    private String density = "xhdpi";


    /**
     * Each call makes a new GameWorld. Anything set only on an earlier world is not carried over;
     * only the handler, design size and density held here are copied in.
     */
    public void startGame() {
        int bgHeight;

        GameWorld gameWorld = new GameWorld();
        this.world = gameWorld;
        gameWorld.handler = this.handler;
        double width = this.designWidth;
        double height = this.designHeight;
        gameWorld.trackLength = width;
        gameWorld.bpm = height;
        // seconds per beat and the distance covered per beat
        gameWorld.scrollSpeed = width / (gameWorld.beatLength = 60.0D / height);
        gameWorld.finalNotified = false;
        bgHeight = layoutParams.height;
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // libGDX bit depths: 8 bits each for alpha, blue, green and red, so the surface has an
        // alpha channel.
        configuration.a = 8;
        configuration.b = 8;
        configuration.g = 8;
        configuration.r = 8;
        View initializeForView = initializeForView(this.world, configuration);
        if (initializeForView instanceof SurfaceView) {
            GLSurfaceView glView = (GLSurfaceView) graphics.getView();
            // -3 is PixelFormat.TRANSLUCENT. Together with drawing on top, it lets views behind
            // the GL surface show through transparent pixels.
            glView.getHolder().setFormat(-3);
            glView.setZOrderMediaOverlay(true);
            glView.setZOrderOnTop(true);
        }
        this.gameView = initializeForView;
        // Stays hidden until showGameView, which also sets world.running.
        initializeForView.setVisibility(View.INVISIBLE);
        this.container.addView(this.gameView);
        this.container.setIntercept(true);
        // Keeps the back key inside libGDX so keyDown can turn it into a broadcast.
        Gdx.input.setCatchBackKey(true);
        // Read by onDestroy, so it pauses and disables only a world that was actually built.
        this.started = true;
        this.world.densityFolder = this.density;
    }

    /**
     * Needs the world's buttons and buttonRegions to be filled. One ImageScaleListener instance is
     * shared by buttons 0, 1, 4, 6 and 7.
     */
    public void layoutActors() {
        GameWorld gameWorld = this.world;
        ImageScaleListener imageScaleListener = new ImageScaleListener(gameWorld);
        FrameImage firstButton = gameWorld.buttons[0];
        firstButton.setListener(imageScaleListener);
        gameWorld.buttons[1].setListener(imageScaleListener);
        gameWorld.buttons[4].setListener(imageScaleListener);
        gameWorld.buttons[4].setFrames(gameWorld.buttonRegions[4], gameWorld.buttonRegions[5]);
        gameWorld.buttons[6].setListener(imageScaleListener);
        gameWorld.buttons[6].setFrames(gameWorld.buttonRegions[6], gameWorld.buttonRegions[12]);
        gameWorld.buttons[7].setListener(imageScaleListener);
        gameWorld.buttons[7].setFrames(gameWorld.buttonRegions[7], gameWorld.buttonRegions[13]);
        gameWorld.buttons[9].setFrames(gameWorld.buttonRegions[10], gameWorld.buttonRegions[9]);
        // slideOffset is the screen height minus a line half the top gap below button 0's bottom.
        // Example: screen 1000, top 900 and height 100 give gapAbove 100, f2 750 and slideOffset
        // 250.
        float gapAbove = Gdx.graphics.getHeight() - firstButton.getTop();
        float f2 = firstButton.getTop() - firstButton.getHeight() - gapAbove / 2.0f;
        gameWorld.slideOffset = Gdx.graphics.getHeight() - f2;
    }

    public void retractIfOffscreen() {
        GameWorld gameWorld = this.world;
        // Acts only in phase 0, and only when button 0's top lies above the screen's top edge.
        if (gameWorld.phase == 0 && gameWorld.buttons[0].getTop() > Gdx.graphics.getHeight()) {
            gameWorld.retractButtons(0.3f);
        }
    }

    public void toggleSlide() {
        GameWorld gameWorld = this.world;
        if (gameWorld.phase == 0) {
            // A top at or above the screen height retracts the buttons; a top still inside the
            // screen extends them.
            if (!(gameWorld.buttons[0].getTop() < Gdx.graphics.getHeight())) {
                gameWorld.retractButtons(0.3f);
            } else {
                gameWorld.extendButtons(0.3f);
            }
        }
    }

    /**
     * Clears per-note state, hold entries, active holds, beat marks and elapsed time, but leaves
     * the level and layout alone.
     */
    public void resetState() {
        GameWorld gameWorld = this.world;
        for (int i = 0; i < gameWorld.noteStates.length; i++) {
            gameWorld.noteStates[i] = 0;
        }
        int i2 = 0;
        while (true) {
            TimedEntry[] timedEntryArr = gameWorld.holdByIndex;
            if (i2 >= timedEntryArr.length) {
                break;
            }
            timedEntryArr[i2] = null;
            i2++;
        }
        // Both lists are cleared under their own monitors, so code that locks on them never sees a
        // half-cleared list.
        synchronized (gameWorld.activeHolds) {
            gameWorld.activeHolds.clear();
        }
        gameWorld.lastFormat = 0;
        synchronized (gameWorld.beatMarks) {
            gameWorld.beatMarks.clear();
        }
        gameWorld.elapsed = 0.0d;
    }

    public void stopGame() {
        GameWorld gameWorld = this.world;
        // world is null until startGame has run, so a call before that does nothing.
        if (gameWorld != null) {
            gameWorld.introActive = false;
            gameWorld.cLabel.setVisible(false);
            gameWorld.offsetY = 0.0f;
            // Extends the buttons and arms a 0.75 s outro whose elapsed time starts at zero.
            gameWorld.extendButtons(0.6f);
            gameWorld.outroDuration = 0.75f;
            gameWorld.outroElapsed = 0.0d;
            gameWorld.outroActive = true;
        }
    }

    public void showGameView() {
        this.gameView.setVisibility(View.VISIBLE);
        this.world.running = true;
    }

    @Override
    public void onDestroy() {
        if (this.started) {
            this.world.pauseGame();
            this.world.setEnabled(false);
        }
        super.onDestroy();
    }

    /**
     * Stores the size for later startGame calls. When a world exists, it also recomputes
     * beatLength and scrollSpeed with the same formula startGame uses.
     */
    public synchronized void setDesignSize(double width, double height) {
        this.designWidth = width;
        this.designHeight = height;
        GameWorld gameWorld = this.world;
        if (gameWorld != null) {
            gameWorld.trackLength = width;
            gameWorld.bpm = height;
            gameWorld.scrollSpeed = width / (gameWorld.beatLength = 60.0D / height);
            gameWorld.finalNotified = false;
        }
    }

    public void disableButton(int buttonId) {
        FrameImage frameImage = this.world.buttons[buttonId];
        if (frameImage != null) {
            frameImage.setActive(false);
        }
    }

    public void enableButton(int buttonId) {
        FrameImage frameImage = this.world.buttons[buttonId];
        if (frameImage != null) {
            frameImage.setActive(true);
        }
    }

    /**
     * bgDrawer must have at least one frame, and footerSprite must already exist. The whole swap
     * holds the world's lock.
     */
    public void setLevel(Track bgDrawer) {
        GameWorld gameWorld = this.world;
        synchronized (gameWorld) {
            gameWorld.background = bgDrawer;
            Frame frame = bgDrawer.frames[0];
            // The progress bar is a one-frame Track with the background's first texture and its
            // own copy of the region, at the background's exact position and size.
            gameWorld.progressBar = new Track(1);
            Frame frame2 = gameWorld.progressBar.frames[0];
            frame2.texture = frame.texture;
            frame2.region = new TextureRegion(frame.region);
            frame2.time = frame.time;
            gameWorld.progressBar.x = gameWorld.background.x;
            gameWorld.progressBar.y = gameWorld.background.y;
            gameWorld.progressBar.width = gameWorld.background.width;
            gameWorld.progressBar.height = gameWorld.background.height;
            // The header uses the same frame and origin as the background. Its height is taken
            // from footerSprite's y rather than from the background.
            gameWorld.headerSprite = new Track(1);
            Frame frame3 = gameWorld.headerSprite.frames[0];
            frame3.texture = frame.texture;
            frame3.region = new TextureRegion(frame.region);
            frame3.time = frame.time;
            gameWorld.headerSprite.x = gameWorld.background.x;
            gameWorld.headerSprite.y = gameWorld.background.y;
            gameWorld.headerSprite.width = gameWorld.background.width;
            gameWorld.headerSprite.height = gameWorld.footerSprite.y;
        }
    }

    /**
     * Both ids index arrays, so they must be in range. An empty button slot is skipped.
     */
    public void setButtonTexture(int buttonId, int textureId) {
        GameWorld gameWorld = this.world;
        FrameImage frameImage = gameWorld.buttons[buttonId];
        if (frameImage != null) {
            frameImage.setRegion(gameWorld.buttonRegions[textureId]);
        }
    }

    /**
     * Kept in a field so the next world built by startGame gets it as well.
     */
    public void setDensity(String density2) {
        this.density = density2;
        GameWorld gameWorld = this.world;
        if (gameWorld != null) {
            gameWorld.densityFolder = density2;
        }
    }

    public void setHandler(Handler handler2) {
        this.handler = handler2;
        GameWorld gameWorld = this.world;
        if (gameWorld != null) {
            gameWorld.handler = handler2;
        }
    }

    public void setLabel(CharSequence sequence) {
        this.world.bpmLabel.setText(sequence);
    }

    /**
     * Restarts playback progress at zero, with the next beat at 1, and allows the final
     * notification to fire again. trackOffset takes the duration.
     */
    public void setSpeed(double speed, double duration) {
        GameWorld gameWorld = this.world;
        gameWorld.trackOffset = duration;
        gameWorld.progress = 0.0d;
        gameWorld.nextBeat = 1;
        gameWorld.finalNotified = false;
    }

    public void onScaleChanged(double scaleFactor) {
    }

    public void setButtonChecked(int buttonId, boolean visible) {
        FrameImage frameImage = this.world.buttons[buttonId];
        if (frameImage != null) {
            frameImage.setActive(visible);
        }
    }

    public void setScore(int score) {
        this.world.pressNote(score);
    }

    public void attachView(View barView) {
        this.world.placeBpmLabel(barView);
    }

    public void attachViewAt(View overlayView, int index) {
        this.world.placeJudgeButton(overlayView, index);
    }

    public void setLevelsWith(List<Track> list, Track bar) {
        this.world.setupLayout(list, bar);
    }

    public void setPaused(boolean show) {
        this.world.startIntro(show);
    }

    public FrameImage findButton(View anchorView, int topY) {
        return this.world.placeButton(anchorView, topY);
    }

    public void hideButton(int buttonId) {
        this.world.releaseNote(buttonId);
    }

    public void enableTouch() {
        this.world.setRecording(true);
    }

    public void disableTouch() {
        this.world.setRecording(false);
    }

    @Override
    public boolean keyDown(int keycode) {
        // 4 is the back key code in both Android and libGDX; every other key is left unhandled.
        if (keycode != 4) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("com.zennolia.broadcast.movingscore.backkey");
        // getActivity() is null once the fragment is detached, so the broadcast is then skipped.
        // The back key is consumed either way.
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
        return true;
    }

    @Override
    public boolean keyTyped(char c2) {
        return false;
    }

    @Override
    public boolean keyUp(int i) {
        return false;
    }

    /**
     * The touch and mouse callbacks all return false, leaving those events to other handlers.
     */
    @Override
    public boolean touchDown(int i, int j, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int i, int j, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int i, int j, int pointer, int button) {
        return false;
    }

    @Override
    public boolean mouseMoved(int i, int j) {
        return false;
    }

    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The old world is paused and disabled before its view is removed. startGame then builds a
        // replacement in the same container.
        if (this.world != null) {
            this.world.pauseGame();
            this.world.setEnabled(false);
        }
        this.container.removeAllViews();
        startGame();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container2, Bundle savedInstanceState) {
        // The container must exist before onViewCreated calls startGame, which adds the GL view to
        // it.
        InterceptableViewGroup viewGroup = new InterceptableViewGroup(container2.getContext());
        this.container = viewGroup;
        return viewGroup;
    }

    @Override
    public void onPause() {
        // The world is paused before super.onPause(); in onResume it is resumed only after
        // super.onResume().
        GameWorld gameWorld = this.world;
        if (gameWorld != null) {
            gameWorld.pauseGame();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameWorld gameWorld = this.world;
        if (gameWorld != null) {
            gameWorld.unpauseGame();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GameWorld gameWorld = this.world;
        if (gameWorld != null) {
            gameWorld.setEnabled(true);
        }
    }

    @Override
    public void onStop() {
        // Unlike onStart there is no null check. world is set in onViewCreated, which comes before
        // onStart and onStop in the fragment lifecycle.
        this.world.setEnabled(false);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setLayoutParams(this.layoutParams);
        startGame();
    }
}
