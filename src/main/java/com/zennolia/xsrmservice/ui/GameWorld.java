/*
 * Renders a scrolling key-recording scene with libGDX and animates its control buttons. Key
 * presses from pressNote and releaseNote become timed bars in activeHolds. render advances elapsed
 * and progress, adds beat marks either at each trackLength boundary or from XSRMService timing,
 * and draws the background, dashed beat lines, hold bars, header, footer, keys, a progress strip
 * and the stage. retractButtons and extendButtons slide the buttons, hold phase non-zero while
 * moving, and post message 30 to handler on completion. create must run before setupLayout and the
 * place methods, which use its font, stage and regions; startIntro needs bpmLabel, cLabel and
 * headerSprite set.
 */
package com.zennolia.xsrmservice.ui;

import android.graphics.Color;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.anim.Slot;
import com.zennolia.xsrmservice.anim.TimedEntry;
import com.zennolia.xsrmservice.anim.Track;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚动谱面场景：绘制琴键、按下音符的条带与节拍线，并管理按钮的伸缩动画。
 */
public class GameWorld implements ApplicationListener {

    static {
        Color.rgb(34, 177, 76);
        Color.rgb(34, 177, 76);
    }

    Handler handler = null;
    protected Label bpmLabel;

    /**
     * Button slide state: 0 when idle, -1 while retracting, 1 while extending. pressNote and
     * releaseNote ignore input unless it is 0.
     */
    protected volatile int phase;
    volatile boolean running = false;
    private boolean paused = false;
    private volatile boolean recording = false;
    private boolean enabled = true;
    private volatile boolean notStarted = true;

    /**
     * Seconds. setRecording(true) resets it to wall-clock seconds, so elapsed * 1000 is on the
     * same scale as System.currentTimeMillis() while recording.
     */
    protected double elapsed;

    /**
     * Pixels per second. create recomputes it as trackLength / beatLength.
     */
    double scrollSpeed = 149.0;
    double beatLength = 1.0;
    /**
     * Next beat boundary, counted in units of trackLength pixels of progress, that render will
     * mark.
     */
    int nextBeat = 1;

    /**
     * Key sprites indexed by note id; userData must be a Boolean and selects the drawing layer and
     * bar colour.
     */
    protected List<Track> notes = new ArrayList<Track>();

    protected Track headerSprite;
    protected Track footerSprite;

    protected Track background = null;

    /**
     * Starts a hold bar for a key, only while recording and with buttons at rest. A repeated press
     * on a held key updates noteStates but adds no second entry because holdByIndex is already
     * set.
     */
    public synchronized void pressNote(int id) {
        if (!recording)
            return;
        if (phase != 0)
            return;
        // id must be below 88, the length of noteStates and holdByIndex.
        noteStates[id] = 1;

        if (holdByIndex[id] == null) {
            TimedEntry playing = new TimedEntry(id);
            holdByIndex[id] = playing;
            synchronized (activeHolds) {
                activeHolds.add(playing);
            }
        }
    }

    /**
     * Ends the hold for a key by stamping its release time; render then scrolls the bar away and
     * drops it once it leaves the screen. A release with no matching press only clears noteStates.
     */
    public synchronized void releaseNote(int id) {
        if (!recording)
            return;
        if (phase != 0)
            return;
        noteStates[id] = 0;
        TimedEntry playing = holdByIndex[id];
        if (playing != null) {
            synchronized (activeHolds) {
                // Written under the activeHolds lock so render never sees active false without
                // expiresAt.
                playing.expiresAt = System.currentTimeMillis();
                playing.active = false;
                holdByIndex[id] = null;
            }
        }
    }

    /**
     * Turning recording on rebases all stored times to the wall clock; turning it off only clears
     * the flag, so elapsed keeps running in wall-clock seconds.
     */
    public void setRecording(boolean recording) {

        if (recording) {
            externalTiming = XSRMService.isExternalTimingEnabled();
            if (externalTiming) {
                XSRMService.startExternalTiming();
            }

            long now = System.currentTimeMillis();
            // Wall-clock millisecond that corresponds to elapsed zero. Example: now 10,000,000 and
            // elapsed 2.5 give 9,997,500, which is added to stored times to make them absolute.
            long loopStart = now - (long) (elapsed * 1000.0);
            synchronized (activeHolds) {
                final int count = activeHolds.size();
                for (int i = 0; i < count; ++i) {
                    TimedEntry entry = activeHolds.get(i);
                    entry.createdAt += loopStart;
                    // Released entries also have expiresAt shifted; active ones get theirs from
                    // releaseNote later.
                    if (!entry.active) {
                        entry.expiresAt += loopStart;
                    }
                }
            }
            synchronized (beatMarks) {
                if (externalTiming) {
                    // 外部计时：清空旧的拍线，而不是平移它们
                    beatMarks.clear();
                } else {
                    final int count = beatMarks.size();
                    for (int i = 0; i < count; ++i) {
                        Slot entry = beatMarks.get(i);
                        entry.value += loopStart;
                    }
                }
            }
            // From here elapsed matches the wall-clock base used by releaseNote's expiresAt.
            elapsed = now / 1000.0;
            // Resetting lastFormat makes render re-check the external timing sequence against 0 on
            // the next frame.
            lastFormat = 0;
        }

        this.recording = recording;
    }

    /**
     * One state per note id: 1 while pressed, 0 after release.
     */
    protected volatile int[] noteStates;
    protected FrameImage[] buttons;
    protected TextureRegion[] judgeRegions;
    protected Label cLabel;
    protected Texture judgesTexture;
    protected boolean externalTiming;

    protected String densityFolder;

    private BitmapFont font;

    private Stage stage;

    protected TextureRegion holdRegion;
    /**
     * Open hold per note id, null when the key is up; prevents duplicate entries for one key.
     */
    protected TimedEntry[] holdByIndex;
    protected List<TimedEntry> activeHolds;

    /**
     * Beat lines; value is the elapsed time at which the line sat at trackOffset. Guarded by its
     * own lock.
     */
    protected List<Slot> beatMarks;
    protected float dashLength;
    protected float dashGap;

    protected boolean introActive;
    protected float introDuration;
    protected double introElapsed;
    protected boolean outroActive;
    protected float outroDuration;
    protected double outroElapsed;
    protected boolean finished;

    /**
     * Vertical shift for header, footer and keys; slides from minus the header height to 0 during
     * the intro.
     */
    protected float offsetY;
    /**
     * Distance the buttons and bpm label travel in retractButtons and extendButtons.
     */
    protected float slideOffset;
    protected Texture buttonsTexture;
    protected TextureRegion[] buttonRegions;
    /**
     * Last XSRMService timing sequence seen; a change triggers one beat-mark check.
     */
    protected int lastFormat;

    /**
     * Arrays sized 88 for note ids and 18 for buttons, matching the 3 by 6 button sheet split in
     * create.
     */
    public GameWorld() {
        new LinkedList<>();
        new SparseArray<>();
        new SparseArray<>();
        new SparseArray<>();
        noteStates = new int[88];
        buttons = new FrameImage[18];
        judgeRegions = new TextureRegion[3];
        new LinkedList<>();
        densityFolder = "xhdpi";
        holdByIndex = new TimedEntry[88];
        activeHolds = new ArrayList<TimedEntry>();
        beatMarks = new ArrayList<Slot>();
        dashLength = 20;
        dashGap = 20;
        lastFormat = 0;
    }

    /**
     * Raises every placed button and the bpm label by slideOffset, then retracts them over 0.6 s
     * so they slide back to their placed spots. The header starts fully hidden and scrolls in over
     * 0.75 s. With withAutoplay false, notStarted stays true and render does nothing.
     */
    public void startIntro(boolean withAutoplay) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].setPosition(buttons[i].getX(),
                        buttons[i].getY() + slideOffset);
            }
        }
        bpmLabel.setPosition(bpmLabel.getX(), bpmLabel.getY() + slideOffset);
        cLabel.setVisible(false);
        offsetY = -headerSprite.height;

        retractButtons(0.6f);

        introDuration = 0.75f;
        introElapsed = 0;
        introActive = true;
        notStarted = !withAutoplay;
    }

    /**
     * Each frame updates intro and outro offsets, recording progress and beat marks, then draws in
     * layers, bottom first: background, beat lines, hold bars, header, footer, keys in two passes,
     * progress strip, stage actors.
     */
    @Override
    public void render() {
        if (!running) {
            return;
        }

        if (paused || finished) {
            return;
        }

        if (!enabled) {
            return;
        }
        if (notStarted) {
            return;
        }

        double delta = Gdx.graphics.getDeltaTime();
        if (introActive) {
            introElapsed += delta;
            // Linear slide-in: with a 200 px header, 0.375 s into the 0.75 s intro gives offsetY =
            // -100; at 0.75 s it reaches 0, is clamped, and the C label appears.
            offsetY = (float) (-headerSprite.height * (1.0 - introElapsed / introDuration));
            if (offsetY >= 0) {
                offsetY = 0;
                introActive = false;
                cLabel.setVisible(true);

            }
        }

        if (outroActive) {
            outroElapsed += delta;
            // Slides the header down past its own height; at 1.1 times the height it stops, marks
            // the scene finished, and posts message 30 with 2.
            offsetY = (float) (-headerSprite.height * outroElapsed / outroDuration);
            if (offsetY <= -headerSprite.height * 1.1f) {
                offsetY = -headerSprite.height * 1.1f;
                outroActive = false;
                finished = true;

                handler.sendMessage(handler.obtainMessage(30, new Integer(2)));
            }
        }

        if (recording) {
            // With defaults bpm 60 and trackLength 149, this is 149 px per second.
            double prog = scrollSpeed * delta;

            elapsed += delta;
            synchronized (this) {
                progress += prog;
            }
            if (externalTiming) {
                int currentFormat = XSRMService.getTimingSequence();
                if (currentFormat != lastFormat) {
                    double time = XSRMService.getTimingPosition();
                    // Beat containing the external position: time 3.4 s with beatLength 1.0 gives
                    // index 3.
                    int beatIndex = (int) (time / beatLength);
                    boolean exists = false;
                    int size = beatMarks.size();
                    if (size != 0) {
                        Slot slot = beatMarks.get(size - 1);
                        // Only the last mark is compared, so one beat is recorded once even across
                        // several sequence changes.
                        if (slot.index == beatIndex)
                            exists = true;
                    }

                    if (!exists) {
                        // 若无此拍，则记录
                        beatIndex = (int) (time / beatLength);
                        Slot slot = new Slot();
                        slot.index = beatIndex;
                        // Elapsed time at which that beat began: for time 3.4 and index 3 this is
                        // elapsed - 0.4.
                        slot.value = elapsed - (time - beatIndex * beatLength);
                        beatMarks.add(slot);
                    }
                    lastFormat = currentFormat;
                }

            }
            // Fires once when progress first reaches one track length.
            if (!finalNotified && progress >= trackLength) {
                // Timestamp one beat before now: at bpm 60 this is 1000 ms earlier.
                long timei = (long) (System.currentTimeMillis() - 60000.0 / bpm);
                handler.sendMessage(handler.obtainMessage(17, new Long(timei)));
                finalNotified = true;
            }
            // A beat is marked once a frame's progress comes within 2 px of the next boundary or
            // passes it. nextBeat advances only then, so boundaries are consumed in order.
            if (progress > nextBeat * trackLength - 2) {
                if (!externalTiming) {
                    Slot slot = new Slot();
                    slot.index = nextBeat;
                    slot.value = elapsed;
                    beatMarks.add(slot);
                }
                ++nextBeat;
            }
        }

        // Alpha 0.5 clear colour; only the colour and depth buffers are cleared.
        Gdx.gl.glClearColor(0, 0, 0, .5f);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // The batch projection is refreshed from the camera each frame, so resize changes take
        // effect here.
        camera.update();
        batch.getProjectionMatrix().set(camera.combined);

        batch.begin();

        drawSprite(batch, background, 0, 0);

        // >>> 绘制拍线，若离开屏幕则移除
        SpriteBatch batch = this.batch;
        synchronized (beatMarks) {
            final List<Slot> beats = this.beatMarks;
            int count = beats.size();
            if (count == 0) {
                // 无拍线
            } else {
                ArrayList<Slot> alived = new ArrayList<Slot>();

                batch.end();
                com.badlogic.gdx.graphics.Color backupColor = new com.badlogic.gdx.graphics.Color(1, 1, 1, 0.2f);
                this.shapeRenderer.setColor(backupColor);
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                this.shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

                double elapsed = this.elapsed;
                double screenHeight = Gdx.graphics.getHeight();
                double screenWidth = Gdx.graphics.getWidth();
                for (int i = 0; i < count; ++i) {
                    Slot entry = beats.get(i);
                    // Lines rise from trackOffset at scrollSpeed; a line is dropped once y reaches
                    // the screen height.
                    double distance = (elapsed - entry.value) * scrollSpeed;
                    double y = trackOffset + distance;
                    if (y < screenHeight) {
                        {
                            float yy = (float) y;
                            float end = (float) (screenWidth - 1);
                            {
                                float x = 0;
                                // Dashes start at x = 0, 40, 80 with default 20 px dash and gap;
                                // the last dash may run past the right edge.
                                for (; x <= end; x += dashLength + dashGap) {
                                    this.shapeRenderer.line(x, yy, x + dashLength, yy);
                                }
                            }
                        }
                    } else {
                        // 移除已经离开屏幕的行
                        continue;
                    }

                    alived.add(entry);
                }

                // The list is rebuilt with only the lines still on screen.
                beats.clear();
                beats.addAll(alived);

                this.shapeRenderer.end();
                Gdx.gl.glDisable(GL20.GL_BLEND);
                batch.begin();
            }
        }

        // >>> 绘制正在按下或已松开的音符条，若离开屏幕则移除
        batch = this.batch;
        synchronized (activeHolds) {
            final int count = activeHolds.size();
            if (count == 0) {
                // 无音符条
            } else {
                batch.end();
                com.badlogic.gdx.graphics.Color textColor1 = new com.badlogic.gdx.graphics.Color(0.004357299f,
                        1.006536f, 0.8496732f, 0.9f);
                com.badlogic.gdx.graphics.Color releaseTextColor1 = new com.badlogic.gdx.graphics.Color(1.0849674f,
                        0.40522876f, 0.19607843f, 0.9f);
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

                ArrayList<TimedEntry> live = new ArrayList<TimedEntry>();
                long elapsed = (long) (this.elapsed * 1000.0);
                double screenHeight = Gdx.graphics.getHeight();
                for (int i = 0; i < count; ++i) {
                    TimedEntry entry = activeHolds.get(i);
                    // entry.id selects the key, so notes must hold every id that can be
                    // pressed.
                    Track pending = notes.get(entry.id);

                    // userData must be a non-null Boolean because it is unboxed. It picks the bar
                    // colour for that key.
                    if ((Boolean) pending.userData) {
                        this.shapeRenderer.setColor(releaseTextColor1);
                    } else {
                        this.shapeRenderer.setColor(textColor1);
                    }
                    double y;
                    // A held bar grows upward from trackOffset with hold time, capped so it never
                    // passes the top of the screen.
                    if (entry.active) {
                        y = screenHeight - trackOffset;
                        double distance = (elapsed - entry.createdAt) / 1000.0 * scrollSpeed;
                        if (distance > y) {
                            distance = y;
                        }
                        this.shapeRenderer.rect(pending.x, (float) trackOffset, pending.width, (float) (distance));
                    } else {
                        // A released bar's bottom rises from trackOffset at scrollSpeed since
                        // release. Example: released 0.5 s ago at 149 px/s with trackOffset 100
                        // gives y = 174.5.
                        y = (elapsed - entry.expiresAt) / 1000.0 * scrollSpeed + trackOffset;
                        if (y < screenHeight) {
                            double maxHeight = (screenHeight - y);
                            // Height is the hold duration in pixels, clipped so the top stays on
                            // screen; a 1 s hold at 149 px/s is 149 px tall.
                            double distance = (entry.expiresAt - entry.createdAt) / 1000.0 * scrollSpeed;
                            if (distance > maxHeight) {
                                distance = maxHeight;
                            }
                            this.shapeRenderer.rect(pending.x, (float) y, pending.width, (float) (distance));
                        } else {
                            // Bars whose bottom has left the screen are flagged and omitted from
                            // the rebuilt list below.
                            entry.expired = true;
                        }
                    }

                    if (!entry.expired) {
                        live.add(entry);
                    }
                }
                activeHolds.clear();
                activeHolds.addAll(live);

                this.shapeRenderer.end();
                Gdx.gl.glDisable(GL20.GL_BLEND);
                batch.begin();
            }
        }

        // card
        drawSprite(batch, headerSprite, 0, offsetY);

        batch = this.batch;
        synchronized (this) {
            drawSprite(batch, footerSprite, 0, offsetY);
        }

        batch = this.batch;
        synchronized (this) {
            final int count = notes.size();
            // 分两遍绘制：tag 为 true 的琴键画在上层
            {
                for (int i = 0; i < count; ++i) {
                    Track track = notes.get(i);
                    // First pass draws keys whose userData is false; the second pass draws the
                    // rest over them.
                    if ((Boolean) track.userData)
                        continue;

                    drawSprite(batch, track, 0, offsetY);

                }
            }

            {
                for (int i = 0; i < count; ++i) {
                    Track track = notes.get(i);
                    if (!(Boolean) track.userData)
                        continue;

                    drawSprite(batch, track, 0, offsetY);

                }
            }

        }

        // 进度条：高度按背景图比例截取
        Frame holdFrame = background.frames[0];
        Image p = buttons[0];
        // Requires buttons[0] to have been placed. The bar starts half the gap above buttons[0]
        // below its bottom and reaches the top of the screen; the stage draws the buttons over it.
        float controlSize = Gdx.graphics.getHeight() - p.getTop();
        // Example: screen 1000, buttons[0] top 900 and height 80 give controlSize 100, y = 770 and
        // height 230.
        this.progressBar.y = p.getTop() - p.getHeight() - controlSize / 2;
        progressBar.height = Gdx.graphics.getHeight() - progressBar.y;

        if (progressBar.height > 0.000001f) {
            // Crops the strip's texture to the same share of its region height as the strip's
            // on-screen height is of the background's; this overwrites the shared region each
            // frame.
            int pixels = (int) ((progressBar.height / background.height) * holdFrame.region.getRegionHeight());
            progressBar.frames[0].region.setRegionHeight(pixels);

            drawSprite(batch, progressBar, 0, 0);
        }

        this.batch.end();

        stage.act();
        stage.draw();
    }

    /**
     * Takes over the key list and footer and adds a pinned C label over key 39, so resources must
     * hold at least 40 tracks. Runs under the same lock render uses for key drawing.
     */
    public synchronized void setupLayout(List<Track> resources, Track footer) {
        this.notes = resources;
        this.footerSprite = footer;

        float width = resources.get(0).width;

        final Track blackA = notes.get(39);
        Label.LabelStyle style = new Label.LabelStyle(font, font.getColor());

        cLabel = new Label("C", style);
        cLabel.setAlignment(Align.center);

        // The label is one key wide and two key widths tall, anchored at the key's origin.
        cLabel.setSize(blackA.width, 2.0f * blackA.width);
        cLabel.setPosition(blackA.x, blackA.y);
        cLabel.setColor(new com.badlogic.gdx.graphics.Color(1.0f, 0.47058824f, 0.47058824f, 1.0f));

        stage.addActor(cLabel);

    }

    /**
     * Draws the track's latest frame stretched to the track size, shifted by padding in x and
     * offset in y.
     */
    private void drawSprite(SpriteBatch batch, Track track, float padding, float offset) {
        Frame pertinence = track.latestFrame();
        float x = track.x + padding, y = track.y + offset;
        batch.draw(pertinence.region, x, y, track.width, track.height);
    }

    /**
     * Clears the pause flag, then blocks the calling thread for 50 ms; an interrupt is printed and
     * otherwise ignored.
     */
    public void unpauseGame() {
        paused = false;

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves every button and the bpm label down by slideOffset. Only the label's sequence resets
     * phase to 0 and posts message 30 with 1, so the same duration keeps buttons and label in
     * step.
     */
    protected void retractButtons(float durationSec) {
        phase = -1;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].addAction(Actions.sequence(Actions.moveBy(0, -slideOffset, durationSec)));
            }
        }
        SequenceAction animation = Actions.sequence(Actions.moveBy(0, -slideOffset, durationSec),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        phase = 0;
                        handler.sendMessage(handler.obtainMessage(30, new Integer(1)));
                    }
                }));

        bpmLabel.addAction(animation);

    }

    /**
     * Builds the bpm label over an Android view's rectangle. The font scale set here applies to
     * the shared font data, so it also affects other labels drawn with this font.
     */
    public void placeBpmLabel(View button) {
        Label.LabelStyle style = new Label.LabelStyle(font, font.getColor());

        bpmLabel = new Label("60", style);
        bpmLabel.setAlignment(Align.center);

        RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams) button.getLayoutParams());
        float x = p.leftMargin;
        // Converts Android top-left coordinates to libGDX bottom-left: screen 1000, topMargin 50
        // and height 80 give y = 870.
        float y = Gdx.graphics.getHeight() - (p.topMargin + p.height);
        float w = p.width;
        float h = p.height;
        {
            // Scales the font so a '0' glyph is 35% of the button height.
            float factor = h / font.getData().getGlyph('0').height * 0.35f;
            font.getData().setScale(factor);
        }
        bpmLabel.setSize(w, h);
        bpmLabel.setPosition(x, y);
        stage.addActor(bpmLabel);
    }

    /**
     * Places an image of the widened hold region, three times the view's width, in button slot
     * tag.
     */
    public void placeJudgeButton(View button, int tag) {
        final TextureRegion region = holdRegion;
        FrameImage image = new FrameImage(region);
        buttons[tag] = image;
        RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams) button.getLayoutParams());
        float x = p.leftMargin;
        float y = Gdx.graphics.getHeight() - (p.topMargin + p.height);
        float w = p.width;
        float h = p.height;

        image.setSize(w * 3, h);
        image.setPosition(x, y);

        stage.addActor(image);
    }

    /**
     * Places the sheet cell buttonRegions[tag] at the view's rectangle, converted to y-up
     * coordinates; tag must be below 18.
     */
    public FrameImage placeButton(View button, int tag) {
        {
            final TextureRegion region = buttonRegions[tag];

            FrameImage image = new FrameImage(region);
            buttons[tag] = image;

            RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams) button.getLayoutParams());
            float x = p.leftMargin;
            float y = Gdx.graphics.getHeight() - (p.topMargin + p.height);
            float w = p.width;
            float h = p.height;

            image.setSize(w, h);
            image.setPosition(x, y);

            stage.addActor(image);
            return image;
        }

    }

    /**
     * Sets the pause flag so render stops drawing, then blocks the calling thread for 50 ms.
     */
    public void pauseGame() {
        paused = true;
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while button 6 or 7 shows its second frame. Otherwise slides all buttons up by
     * slideOffset; the bpm label's sequence then resets phase to 0 and posts message 30 with 0.
     */
    protected void extendButtons(float durationSec) {
        // 若有按钮按下，则不伸缩
        FrameImage btn = buttons[6];
        if (btn != null && btn.isShowingSecond()) {
            return;
        }
        btn = buttons[7];
        if (btn != null && btn.isShowingSecond()) {
            return;
        }
        phase = 1;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].addAction(Actions.sequence(Actions.moveBy(0, slideOffset, durationSec)));
            }
        }
        SequenceAction animation = Actions.sequence(Actions.moveBy(0, slideOffset, durationSec),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        phase = 0;
                        handler.sendMessage(handler.obtainMessage(30, new Integer(0)));
                    }
                }));

        bpmLabel.addAction(animation);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Beats per minute; create derives beatLength from it, and render uses it for the one-beat
     * offset of message 17.
     */
    double bpm = 60;
    /**
     * Pixels of progress per beat; render marks a beat at each multiple of it.
     */
    double trackLength = 149.0;

    boolean finalNotified;
    /**
     * Screen y where beat lines and hold bars start.
     */
    double trackOffset;
    /**
     * Total pixels scrolled while recording; updated under the instance lock.
     */
    double progress;
    OrthographicCamera camera;
    SpriteBatch batch;

    ShapeRenderer shapeRenderer;
    protected Track progressBar;

    /**
     * Loads textures and font, builds the stage, renderers, camera and batch, and derives timing.
     * Must run before the place methods and setupLayout, which use stage, font and buttonRegions.
     */
    @Override
    public void create() {

        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            double height = Gdx.graphics.getHeight();
        } else {
            double width = Gdx.graphics.getWidth();
        }

        stage = new Stage();

        {
            buttonsTexture = new Texture(Gdx.files.internal("mipmap-" + densityFolder + "/wf_buttons.png"));
            buttonsTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The button sheet is 3 columns by 6 rows; regions are stored row by row, so index =
            // row * 3 + column.
            TextureRegion[][] split = TextureRegion.split(buttonsTexture, buttonsTexture.getWidth()
                    / 3, buttonsTexture.getHeight() / 6);

            buttonRegions = new TextureRegion[18];
            for (int i = 0, index = 0; i < 6; i++) {
                for (int j = 0; j < 3; j++) {
                    buttonRegions[index++] = split[i][j];
                }
            }

            // Index 15 is row 5, column 0. Tripling its width spans the whole last row, and
            // because the region object is shared, buttonRegions[15] is widened too.
            holdRegion = buttonRegions[15];
            holdRegion.setRegionWidth(holdRegion.getRegionWidth() * 3);

            this.font = new BitmapFont(Gdx.files.internal("wf_num.fnt"));
            this.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            judgesTexture = new Texture(Gdx.files.internal("mipmap-" + densityFolder + "/wf_judges.png"));
            judgesTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The judge sheet is a single row of three cells.
            split = TextureRegion.split(judgesTexture, judgesTexture.getWidth()
                    / 3, judgesTexture.getHeight() / 1);

            for (int i = 0, lines = 1, index = 0; i < lines; i++) {
                for (int j = 0; j < 3; j++) {
                    judgeRegions[index++] = split[i][j];
                }
            }
        }

        this.shapeRenderer = new ShapeRenderer();

        camera = new OrthographicCamera();

        batch = new SpriteBatch();

        // At the default bpm of 60 a beat lasts 1.0 s, so scrollSpeed becomes 149 px per second.
        this.beatLength = 60.0 / this.bpm;
        this.scrollSpeed = this.trackLength / this.beatLength;

    }

    /**
     * Releases the batch, stage, textures, font and shape renderer created in create.
     */
    @Override
    public void dispose() {
        batch.dispose();
        if (stage != null) {
            stage.dispose();
        }
        if (this.buttonsTexture != null) {
            this.buttonsTexture.dispose();
        }
        if (this.font != null) {
            this.font.dispose();
        }
        if (this.judgesTexture != null) {
            this.judgesTexture.dispose();
        }
        if (this.shapeRenderer != null) {
            this.shapeRenderer.dispose();
        }
    }

    @Override
    public void pause() {

    }

    /**
     * Resets the camera to the current screen size with y pointing up; render copies it into the
     * batch each frame.
     */
    @Override
    public void resize(int width, int height) {
        camera.setToOrtho(false);
    }

    @Override
    public void resume() {

    }

}
