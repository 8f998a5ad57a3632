/*
 * Draws a scrolling note chart with libgdx and judges queued key touches against it. Notes are
 * Tile objects grouped into measures, and each is drawn shifted by an offset built from its
 * measure's start, playhead and scrollY. render() advances playhead under auto play, then draws
 * the background and column shading. processNotes() then draws the tiles, judges touches, records
 * results through recordHit(), spawns ball effects and judge images, and drops passed measures,
 * reporting progress through messageHandler. Other threads queue touches and toggle flags, so
 * shared collections are guarded by locks on this, pendingTouches, missedLanes, activePinkBalls
 * and imagePool. create() must run before the init methods, and render() does nothing until ready
 * is true.
 */
package com.zennolia.xsrmservice.ui;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.AnimatedSprite;
import com.zennolia.xsrmservice.anim.BufferPair;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.anim.Group;
import com.zennolia.xsrmservice.anim.Reading;
import com.zennolia.xsrmservice.anim.SpriteSheet;
import com.zennolia.xsrmservice.anim.Tile;
import com.zennolia.xsrmservice.anim.Track;
import com.zennolia.xsrmservice.anim.Weighted;
import com.zennolia.xsrmservice.model.ChartUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 使用libgdx完成绘制工作
 * 
 */
public class RhythmRenderer implements ApplicationListener {

	/**
	 * Receives the what codes 12, 17, 21 and 22 from render() and processNotes(), so it must be
	 * set before measures scroll past or auto play runs.
	 */
	Handler messageHandler = null;

	/**
	 * While false, render() returns before even clearing the screen.
	 */
	volatile boolean ready = false;
	private boolean paused = false;
	private volatile boolean autoPlay = false;
	/**
	 * When true, this suppresses judge images, key frame feedback and playhead advance. In mode 1,
	 * processNotes() overwrites it every frame with whether unplayed missable notes remain.
	 */
	private volatile boolean feedbackMuted = false;
	private boolean inputEnabled = true;
	/**
	 * render() draws only while this is false, and setSuspended() stores the negation of its
	 * argument here.
	 */
	private volatile boolean idle = true;

	private Stage stage;
	protected float ballSize;
	private BitmapFont numberFont;
	protected Texture buttonTexture;
	protected TextureRegion[] buttonRegions;
	/**
	 * Slots match buttonRegions indexes, and slot 0 must be filled because render() and
	 * checkScrollAnimation() read its position.
	 */
	protected FrameImage[] buttonImages = new FrameImage[18];
	/**
	 * Value 1 turns on missable-note tracking and the playhead hold in processNotes().
	 */
	protected int mode = 0;
	protected Label scoreLabel;
	protected Track backgroundSprite = null;
	/**
	 * Only indexes 1 and 2 are used, as the marker sprite for hand 1 and hand 2 in
	 * drawLaneMarkers().
	 */
	protected Track[] laneSprites = new Track[3];
	protected Track judgeSprite;
	protected Texture judgeTexture;
	/**
	 * Index 0 is shown for a batch containing a bottomRect hit, 1 for other hits, and 2 when a
	 * note passes topRect unjudged.
	 */
	protected TextureRegion[] judgeRegions = new TextureRegion[3];
	protected LinkedList<FrameImage> imagePool = new LinkedList<FrameImage>();
	protected TextureRegion placeholderRegion;
	protected Track stageSprites;
	/**
	 * Kept in scroll order: processNotes() drops the first entry once it has passed the playhead,
	 * and reports the last entry's count plus one.
	 */
	protected LinkedList<Group> measures = new LinkedList<Group>();
	/**
	 * Indexed by key number (Tile.state and touch index), and every userData must be a non-null
	 * Boolean because render() casts it.
	 */
	protected List<Track> notes = new ArrayList<Track>();
	/**
	 * Each entry's index is a key number and its weight a time compared against tile rectangles;
	 * entries stay queued while no note is in the judging window.
	 */
	protected LinkedList<Weighted> pendingTouches = new LinkedList<Weighted>();
	/**
	 * Rebuilt each frame and keyed by Tile.state, so only one tile per key is kept, the last one
	 * met.
	 */
	protected SparseArray<Tile> visibleNotes = new SparseArray<Tile>();
	protected SparseArray<Tile> hittableNotes = new SparseArray<Tile>();
	protected SparseArray<Tile> missableNotes = new SparseArray<Tile>();
	/**
	 * Keyed by column and filled lazily by recordHit(), so it must be assigned before the first
	 * hit is recorded.
	 */
	protected SparseArray<BufferPair> lanePulses;
	/**
	 * Indexed by key number, and a value of 1 lets a judged or wrong touch change that key's note
	 * frame.
	 */
	protected volatile int[] keyStates = new int[88];
	protected LinkedList<AnimatedSprite> idleBlueBalls = new LinkedList<AnimatedSprite>();
	protected LinkedList<AnimatedSprite> idlePinkBalls = new LinkedList<AnimatedSprite>();
	protected List<AnimatedSprite> activeBlueBalls = new ArrayList<AnimatedSprite>();
	protected List<AnimatedSprite> activePinkBalls = new ArrayList<AnimatedSprite>();
	protected SpriteSheet blueBallPool;
	protected SpriteSheet pinkBallPool;
	protected Track overlaySprite;
	/**
	 * Keys touched with no matching note while another note was hittable. render() paints a red
	 * column over each one, under this set's own lock.
	 */
	protected Set<Integer> missedLanes = new HashSet<Integer>();
	protected String densityFolder = "xhdpi";
	protected Set<Integer> pressedKeys = new HashSet<Integer>();
	protected Set<Integer> releasedKeys = new HashSet<Integer>();

	ShapeRenderer shapeRenderer;
	OrthographicCamera camera;
	SpriteBatch batch;

	protected float scrollDistance;

	protected volatile int scrollState; // -1 while scrolling up, 1 while scrolling down, 0 at rest

	/**
	 * Runs inside an open batch and under the lock on this. It draws every tile above scrollY and
	 * fills the three per-key windows. It then drains pendingTouches against them, drops at most
	 * one passed measure, and in mode 1 updates feedbackMuted.
	 */
	private synchronized void processNotes(SpriteBatch batch) {
		visibleNotes.clear();
		hittableNotes.clear();
		if (mode == 1) {
			missableNotes.clear();
		}
		boolean waitForNotes = true;
		int barFlags = 0;
		for (Group group : measures) {
			int beatCount = group.children.size();
			// Example: start 960, scroll offset 0, beatLength 149, playhead 200 and scrollY 100
			// give 298 - 200 + 100 = 198, so the measure's tracks are drawn 198 px above their
			// stored y.
			float yOffset = (float) ((group.target.start - getScrollOffset())
					/ 480.0 * beatLength - playhead + scrollY);

			/* Draw notes and collect those inside the judging windows */
			for (int k = 0; k < beatCount; k++) {
				Tile beat = group.children.get(k);
				// Takes the first non-null of the right, left and up tracks to test whether the
				// tile's top edge is still above scrollY.
				Track beatTrack = beat.rightTrack != null ? beat.rightTrack
						: beat.leftTrack != null ? beat.leftTrack
								: beat.upTrack;
				if (beatTrack != null
						&& (beatTrack.y + beatTrack.height + yOffset) > scrollY) {
					if (beat.upTrack != null) {
						drawSprite(batch, beat.upTrack, 0, yOffset);
						// dirty marks a tile already judged, so judged tiles are drawn but never
						// re-enter the windows.
						if (!beat.dirty) {
							// A tile is visible while scrollY lies between its shifted
							// leftRect.top and topRect.bottom. It is hittable inside leftRect, and
							// in mode 1 missable once bottomRect.top is reached.
							if ((scrollY >= beat.leftRect.top + yOffset)
									&& (scrollY <= beat.topRect.bottom
											+ yOffset)) {
								visibleNotes.put(beat.state, beat);
								if ((scrollY >= beat.leftRect.top + yOffset)
										&& (scrollY <= beat.leftRect.bottom
												+ yOffset)) {
									hittableNotes.put(beat.state, beat);
								}
								if (mode == 1) {
									if (scrollY >= beat.bottomRect.top + yOffset) {
										missableNotes.put(beat.state, beat);
									}
								}
							}
							// Selected makes the late judge image (index 2) fire only once per
							// tile that passes topRect.bottom unjudged.
							if ((scrollY >= (beat.topRect.bottom + yOffset))
									&& !beat.selected) {
								beat.selected = true;
								barFlags = 1;
							}
						}
					}
					if (beat.rightTrack != null) {
						drawSprite(batch, beat.rightTrack, 0, yOffset);
					}
					if (beat.leftTrack != null) {
						drawSprite(batch, beat.leftTrack, 0, yOffset);
					}
					if (beat.downTrack != null) {
						drawSprite(batch, beat.downTrack, 0, yOffset);
					}
				}
			}
		}
		// The loop removes touches until the queue is empty, and it is entered only with at least
		// one touch queued.
		if (visibleNotes.size() > 0 && pendingTouches.size() > 0) {
			synchronized (pendingTouches) {
				int effectType = 1;
				boolean keyHitFlag = false;
				while (true) {
					Weighted touch = pendingTouches.removeFirst();
					int keyNumber = touch.index;
					double keyTime = touch.weight;
					Tile beat = visibleNotes.get(keyNumber, null);
					if (beat != null) {
						Group testGroup = null;
						int gridRow = beat.row;
						// Finds the measure whose count equals the tile's row so the touch time
						// can be measured from that measure's start.
						Iterator<Group> iter2 = measures.iterator();
						while (iter2.hasNext()) {
							Group g = iter2.next();
							if (g.count == gridRow) {
								testGroup = g;
								break;
							}
						}
						if (testGroup != null) {
							beat.visible = true;
							// Example: weight 310, start 960, offset 0 and beatLength 149 give 310
							// - 298 = 12, which is then compared with the tile's unshifted
							// rectangles.
							double beatCheck = keyTime
									- (testGroup.target.start - getScrollOffset()) / 480.0
									* beatLength;
							// The rectangles are tested in order right, bottom, left, top, and the
							// first match wins. Right gives result 3, bottom gives 0 and sets
							// locked, left gives 0, and top gives 4. A touch matching none leaves
							// the tile unjudged.
							RectF tableRect = beat.rightRect;
							if (beatCheck > tableRect.top
									&& beatCheck < tableRect.bottom) {
								beat.dirty = true;
								beat.anchor.setFlagByType12(
										true,
										colorPerfectBright);
								beat.anchor.setFlag128ByState(
										colorPerfectBright, true);
								beat.anchor.lastIndex = 3;
							} else {
								tableRect = beat.bottomRect;
								if (beatCheck >= tableRect.top
										&& beatCheck <= tableRect.bottom) {
									beat.dirty = true;
									beat.locked = true;
									beat.anchor.setFlagByType12(true,
											colorPerfect);
									beat.anchor.lastIndex = 0;
								} else if (beatCheck >= beat.leftRect.top
										&& beatCheck <= beat.leftRect.bottom) {
									beat.dirty = true;
									beat.anchor.setFlagByType12(true,
											colorPerfect);
									beat.anchor.lastIndex = 0;
								} else if (beatCheck > beat.topRect.top
										&& beatCheck < beat.topRect.bottom) {
									beat.dirty = true;
									beat.anchor.setFlagByType12(
											true,
											colorPerfectBright);
									beat.anchor.setFlag4096ByState(
											colorPerfectBright, true);
									beat.anchor.lastIndex = 4;
								}
							}
							if (beat.dirty) {
								// The first judgement of a tile requests one judge image for the
								// whole batch, and a locked hit switches that image to index 0 for
								// the rest of the batch.
								if (!beat.selected) {
									if ((beat.locked)) {
										effectType = 0;
									}
									beat.selected = true;
									keyHitFlag = true;
								}
								recordHit(beat.col, beat.level,
										beat.anchor.lastIndex);
								beat.anchor.propagateParents();
								addEffect(beat.state, beat.level);
								// Frame 2 is stamped for level 1 tiles and frame 3 for any other
								// level.
								if ((keyStates[keyNumber] == 1)
										&& !feedbackMuted) {
									Track note = notes.get(beat.state);
									if (beat.level == 1) {
										note.setFrameTime(2,
												System.currentTimeMillis());
									} else {
										note.setFrameTime(3,
												System.currentTimeMillis());
									}
								}
							}
						}
					} else if (((hittableNotes.size() > 0) && (keyStates[keyNumber] == 1))
							&& !feedbackMuted) {
						// Reached when this key has no visible note while some note is hittable:
						// frame 4 is stamped and the key's lane is painted red.
						notes.get(keyNumber).setFrameTime(4,
								System.currentTimeMillis());
						synchronized (missedLanes) {
							missedLanes.add(keyNumber);
						}
					}
					if (pendingTouches.size() <= 0) {
						break;
					}
				}
				// At most one hit image is shown per drained batch, however many touches it held.
				if (keyHitFlag && !feedbackMuted) {
					FrameImage qi = obtainJudgeImage(effectType);
					stage.addActor(qi);
				}
			}
		}
		if (barFlags != 0) {
			if (!feedbackMuted) {
				FrameImage qi = obtainJudgeImage(2);
				stage.addActor(qi);
			}
		}
		if (measures.size() > 0) {
			Group firstGroup = measures.getFirst();
			// Example: start 0, length 480, offset 0 and beatLength 149 give an end of 149, so
			// with hitHalfWindow 0 the measure is dropped once playhead exceeds 149.
			int gTop = firstGroup.target.start - getScrollOffset() + firstGroup.target.length;
			if ((gTop / 480.0 * beatLength) < playhead - hitHalfWindow / 2.0) {
				// Drop the measure that scrolled past and mark its unplayed notes
				Group bin = null;
				if (measures.size() > 0) {
					bin = measures.removeFirst();
					if (bin != null) {
						int count = bin.children.size();
						for (int i = 0; i < count; i++) {
							Tile check = bin.children.get(i);
							// Untouched tiles count as result 6 if a touch ever matched their key
							// while visible, and as result 5 otherwise.
							if (!check.dirty) {
								if (check.visible) {
									check.anchor.setFlagByType12(
											true,
											colorMiss);
									recordHit(check.col, check.level, 6);
								} else {
									check.anchor.setFlagByType12(
											true,
											colorMissBright);
									recordHit(check.col, check.level, 5);
								}
							}
						}
					}
				}
				// Sends what 22 with the last remaining measure's count plus one, or what 12 once
				// no measures remain.
				if (measures.size() > 0) {
					Group lastGroup = measures.getLast();
					int sum = lastGroup.count + 1;
					messageHandler.sendMessage(messageHandler
							.obtainMessage(22, sum, 0));
				} else {
					messageHandler.sendMessage(messageHandler
							.obtainMessage(12, null));
				}
			}
		}
		// Any unjudged missable tile keeps feedbackMuted true, which stops render() from advancing
		// playhead. startRecording() runs only when entering that state and stopRecording() only
		// when leaving it.
		if (mode == 1) {
			int eventCount = missableNotes.size();
			// Hold the playhead while a missable note is still unplayed
			int n = 0;
			for (int j = 0; j < eventCount; j++) {
				if (!missableNotes.valueAt(j).dirty) {
					n++;
				}
			}
			if (n > 0) {
				if (!feedbackMuted) {
					XSRMService.startRecording();
				}
			} else {
				if (feedbackMuted) {
					XSRMService.stopRecording();
				}
				waitForNotes = false;
			}
			feedbackMuted = waitForNotes;
		}
	}

	/**
	 * Switches auto play; when it is turned off, notes already past the
	 * judging line are marked as missed.
	 */
	public synchronized void setAutoPlay(boolean autoPlay) {
		// Turning auto play on stops recording. Turning it off marks every unjudged tile whose up
		// track ends more than hitHalfWindow / 2 below scrollY, using the same colours and results
		// as a dropped measure.
		this.autoPlay = autoPlay;
		if (this.autoPlay) {
			XSRMService.stopRecording();
		} else {
			for (Group group : measures) {
				int beatCount = group.children.size();
				float yOffset = (float) ((group.target.start - getScrollOffset())
						/ 480.0 * beatLength - playhead + scrollY);

				// Mark unplayed notes
				for (int k = 0; k < beatCount; k++) {
					Tile beat = group.children.get(k);
					if ((beat.upTrack != null)
							&& ((beat.upTrack.y + beat.upTrack.height + yOffset) < (scrollY - hitHalfWindow / 2.0))) {
						if (!beat.dirty) {
							if (beat.visible) {
								beat.anchor.setFlagByType12(true,
										colorMiss);
								recordHit(beat.col, beat.level, 6);
							} else {
								beat.anchor.setFlagByType12(true,
										colorMissBright);
								recordHit(beat.col, beat.level, 5);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void render() {
		// Before ready is set, even the clear is skipped; paused, input-disabled or idle frames
		// are left cleared.
		if (!ready) {
			return;
		}
		Gdx.gl.glClearColor(0.f, 0.f, 0.f, 0.5f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		if (paused) {
			return;
		}
		if (!inputEnabled) {
			return;
		}
		if (idle) {
			return;
		}
		double deltaTime = Gdx.graphics.getDeltaTime();
		{
			if (autoPlay) {
				// beatStep is beatLength * bpm / 60, so playhead gains one beatLength per beat. At
				// bpm 60, beatLength 149 and 30 fps, each frame adds about 4.97.
				double delta = beatStep * deltaTime;
				synchronized (RhythmRenderer.this) {
					if (!feedbackMuted) {
						playhead += delta;
					}
				}
				// Sent once per setBeatTiming() call: a timestamp one beat before now, for example
				// 1000 ms earlier at bpm 60.
				if (!endReported && (playhead >= beatLength)) {
					long lastNoteTime = (long) (System.currentTimeMillis() - (60 * 1000. / bpm));
					messageHandler.sendMessage(messageHandler.obtainMessage(
							17, new Long(lastNoteTime)));
					endReported = true;
				}
				// beatIndex advances when playhead lies within 2 units of beatIndex * beatLength.
				// For example, playhead 297 with beatLength 149 and beatIndex 2 gives 1, so
				// beatIndex becomes 3.
				double beatRemainder = playhead - beatIndex * beatLength;
				beatRemainder = beatRemainder < 0 ? -beatRemainder
						: beatRemainder;
				if (beatRemainder < 2) {
					beatIndex++;
				}
			}

			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

			camera.update();

			batch.getProjectionMatrix().set(camera.combined);
			batch.begin();
			// Draw background
			drawSprite(batch, backgroundSprite, 0, 0);
			// Calculate vertical segments for each column
			{
				// For each key, this keeps the rectangle of the highest up track whose shifted y
				// lies between scrollY and the screen top. A faint white column is then filled
				// from scrollY to that track's top plus half its width.
				SparseArray<RectF> areaColumns = new SparseArray<RectF>();
				for (Group group : measures) {
					int beatCount = group.children.size();
					float yOffset = (float) ((group.target.start - getScrollOffset())
							/ 480.0 * beatLength - playhead + scrollY);
					float screenHeight = Gdx.graphics.getHeight();
					for (int k = 0; k < beatCount; k++) {
						Tile beat = group.children.get(k);
						if (beat.upTrack != null) {
							float pos = beat.upTrack.y + yOffset;
							if ((pos > scrollY) && (pos < screenHeight)) {
								RectF area = areaColumns.get(beat.state, null);
								if (area == null) {
									float left = beat.upTrack.x;
									float top = beat.upTrack.y + yOffset;
									float right = beat.upTrack.width
											+ left;
									float bottom = beat.upTrack.height + top;
									area = new RectF(left, top, right, bottom);
									areaColumns.put(beat.state, area);
								} else {
									float top = beat.upTrack.y + yOffset;
									if (top > area.top) {
										float left = beat.upTrack.x;
										float right = beat.upTrack.width
												+ left;
										float bottom = beat.upTrack.height + top;
										area.left = left;
										area.top = top;
										area.right = right;
										area.bottom = bottom;
									}
								}
							}
						}
					}
				}

				// The sprite batch must be ended before ShapeRenderer draws, and reopened
				// afterwards so later sprites can be drawn.
				batch.end();
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
				shapeRenderer.setColor(new com.badlogic.gdx.graphics.Color(1, 1, 1f, 0.09f));
				int count = areaColumns.size();
				for (int i = 0; i < count; i++) {
					RectF area = areaColumns.valueAt(i);
					float lineHeight = (float) (area.top - scrollY + area.width() / 2.0f);
					shapeRenderer.rect(area.left, (float) (scrollY),
							area.width(), lineHeight);
				}
				shapeRenderer.end();
				Gdx.gl.glDisable(GL20.GL_BLEND);
				batch.begin();
			}
			// Draw red rectangles across missed lanes
			if (missedLanes.size() != 0) {
				synchronized (missedLanes) {
					batch.end();

					Gdx.gl.glEnable(GL20.GL_BLEND);
					Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,
							GL20.GL_ONE_MINUS_SRC_ALPHA);
					shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
					shapeRenderer.setColor(new com.badlogic.gdx.graphics.Color(1, 0, 0, 0.3f));
					float screenHeight = Gdx.graphics.getHeight();
					Iterator<Integer> iter = missedLanes.iterator();
					while (iter.hasNext()) {
						int i = iter.next();
						Track t = notes.get(i);
						shapeRenderer.rect(t.x, (float) scrollY,
								t.width, (float) (screenHeight - scrollY));
					}
					shapeRenderer.end();
					Gdx.gl.glDisable(GL20.GL_BLEND);
					batch.begin();
				}
			}

			processNotes(batch);
			// Both ball lists are updated under the activePinkBalls lock, the same lock
			// addEffect() takes when adding balls.
			synchronized (activePinkBalls) {
				updateBalls(batch, activePinkBalls, deltaTime, idlePinkBalls);
				updateBalls(batch, activeBlueBalls, deltaTime, idleBlueBalls);
			}
			drawSprite(batch, stageSprites, 0, 0);
			synchronized (RhythmRenderer.this) {
				drawSprite(batch, overlaySprite, 0, 0);
			}
			synchronized (RhythmRenderer.this) {
				// Notes are drawn in two passes, those whose userData is false first, so notes
				// flagged true always appear on top.
				int noteCount = notes.size();
				for (int i = 0; i < noteCount; i++) {
					Track note = notes.get(i);
					if (!((Boolean) note.userData)) {
						drawSprite(batch, note, 0, 0);
					}
				}
				for (int i = 0; i < noteCount; i++) {
					Track note = notes.get(i);
					if (((Boolean) note.userData)) {
						drawSprite(batch, note, 0, 0);
					}
				}
			}

			FrameImage leftButton = buttonImages[0];
			drawLaneMarkers(batch, 1);
			drawLaneMarkers(batch, 2);

			Frame bgFrame = backgroundSprite.frames[0];

			// Stretch the judge sprite from below the first button to the top of the screen
			{
				// Example: screen 1000, button top 900 and button height 80 give pad 100, y = 900
				// - 80 - 50 = 770 and height 230.
				float buttonTop = leftButton.getTop();
				float screenHeight = Gdx.graphics.getHeight();
				float padHeight = screenHeight - buttonTop;
				judgeSprite.y = buttonTop - leftButton.getHeight() - padHeight
						/ 2;
				judgeSprite.height = Gdx.graphics.getHeight() - judgeSprite.y;
			}
			if (judgeSprite.height > 0.000001f) {
				// Crops the region to the same share of the background texture rather than
				// stretching it. Example: height 230 of background 1000 over a 2000 px region
				// gives 460 px.
				int bgHeight = (int) (judgeSprite.height / backgroundSprite.height * bgFrame.region
						.getRegionHeight());
				judgeSprite.frames[0].region.setRegionHeight(bgHeight);
				drawSprite(batch, judgeSprite, 0, 0);
			}

			batch.end();
			// The stage is acted and drawn after the batch ends, so judge images and buttons cover
			// every sprite.
			stage.act();
			stage.draw();

			if (autoPlay) {
				// Example: playhead 298 with beatStep 149 reports 2000 ms, together with the
				// position playhead + scrollY.
				long move = (long) (playhead / beatStep * 1000);
				Reading reading = new Reading(playhead + scrollY, move);
				messageHandler.sendMessage(messageHandler.obtainMessage(
						21, reading));
			}
		}
	}

	/**
	 * The first pass finds the lowest column among on-screen pending tiles of this hand, and in
	 * mode 1 among unjudged missable tiles too. While feedback is muted the mask 3 matches both
	 * hands. The second pass draws laneSprites[hand] on every unjudged tile of exactly this hand
	 * in that column. If nothing qualifies, lowestCol stays Integer.MAX_VALUE and no marker is
	 * drawn.
	 */
	private void drawLaneMarkers(SpriteBatch batch, int hand) {
		int handType = 0;
		int lowestCol = Integer.MAX_VALUE;
		if (feedbackMuted) {
			handType = 3;
		} else {
			handType = hand;
		}
		for (Group measureGroup : measures) {
			int beatCount = measureGroup.children.size();
			float yOffset = (float) ((measureGroup.target.start - getScrollOffset()) / 480.0
					* beatLength - playhead + scrollY);
			float screenHeight = Gdx.graphics.getHeight();
			for (int i = 0; i < beatCount; i++) {
				Tile beat = measureGroup.children.get(i);
				if (beat.upTrack != null) {
					if ((beat.item.level & handType) != 0) {
						if (beat.bottomRect.top + yOffset >= scrollY
								&& beat.upTrack.y + yOffset < screenHeight) {
							if (beat.col < lowestCol) {
								lowestCol = beat.col;
							}
						}
					}
				}
			}
		}
		if (mode == 1) {
			int count = missableNotes.size();
			for (int i = 0; i < count; i++) {
				Tile beat = missableNotes.valueAt(i);
				if (!beat.dirty) {
					if ((beat.level & handType) != 0) {
						if (beat.col < lowestCol) {
							lowestCol = beat.col;
						}
					}
				}
			}
		}
		// Mark the lanes of the lowest pending notes for this hand
		HashSet<Integer> ls = new HashSet<Integer>();
		for (Group measureGroup : measures) {
			int beatCount = measureGroup.children.size();
			int measureStart = measureGroup.target.start;
			for (int i = 0; i < beatCount; i++) {
				Tile beat = measureGroup.children.get(i);
				if (beat.upTrack != null) {
					if ((!beat.dirty)) {
						if ((beat.item.level == hand)) {
							if (beat.col == lowestCol) {
								Track manager = laneSprites[hand];
								Track upTrack = beat.upTrack;
								int key = beat.state;
								Date baseDate = ChartUtils.scratchDate;
								int pitchClass = key % 12;
								float laneWidth;
								float y;
								float width;
								// Black keys get their marker higher up
								if (pitchClass == 1 || pitchClass == 4
										|| pitchClass == 6 || pitchClass == 9
										|| pitchClass == 11) {
									laneWidth = upTrack.width;
									// Example: scrollY 300 and width 40 put this marker at 100 +
									// 20 = 120 with size 32 and inset 4. The other branch gives
									// (100 - 40) / 2 = 30.
									y = (float) (scrollY / 3.0) + laneWidth / 2.0f;
									width = 0.8f * laneWidth;
								} else {
									double third = scrollY / 3.0;
									laneWidth = upTrack.width;
									y = (float) (third - laneWidth) / 2.0f;
									width = laneWidth * 0.8f;
								}
								float inset = (laneWidth - width) / 2.0f;
								manager.x = upTrack.x + inset;
								manager.y = y + inset;
								manager.width = width;
								manager.height = width;
								drawSprite(batch, manager, 0, 0);
								ls.add(beat.state);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws every sprite and moves finished ones to nextPool for reuse. The list is rebuilt only
	 * when something finished, and callers hold the activePinkBalls lock.
	 */
	protected void updateBalls(SpriteBatch batch, List<AnimatedSprite> list,
			double delta, LinkedList<AnimatedSprite> nextPool) {
		List<AnimatedSprite> remaining = new ArrayList<AnimatedSprite>();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			AnimatedSprite sprite = list.get(i);
			sprite.draw(batch, (float) delta);
			if (sprite.isFinished()) {
				nextPool.add(sprite);
			} else {
				remaining.add(sprite);
			}
		}
		if (remaining.size() < list.size()) {
			list.clear();
			list.addAll(remaining);
		}
	}

	/**
	 * Tiles pass their measure offset as oy, while fixed sprites pass 0.
	 */
	private void drawSprite(SpriteBatch batch, Track track, float ox, float oy) {
		batch.draw(track.latestFrame().region, track.x + ox, track.y + oy, track.width,
				track.height);
	}

	/**
	 * Reuses a pooled image or creates one a fifth of the screen wide, keeping the region's aspect
	 * ratio. A 1080 px screen and a 300x100 region give 216x72. Only a new image is centred
	 * between scrollY and the screen top; a pooled one keeps the position it had. After growing
	 * from 0.8 scale and fading in over 0.2 s, the image removes itself, drops its actions and
	 * returns to the pool.
	 */
	protected FrameImage obtainJudgeImage(int index) {
		TextureRegion region = judgeRegions[index];
		FrameImage judge;
		if (imagePool.size() > 0) {
			synchronized (imagePool) {
				judge = imagePool.removeFirst();
			}
			if (region != judge.getRegion()) {
				judge.setRegion(region);
				float width = Gdx.graphics.getWidth() / 5.0f;
				judge.setSize(width, region.getRegionHeight() * width
						/ region.getRegionWidth());
			}
		} else {
			judge = new FrameImage(region);
			float width = Gdx.graphics.getWidth() / 5.0f;
			judge.setSize(width, region.getRegionHeight() * width
					/ region.getRegionWidth());
			judge.setPosition((Gdx.graphics.getWidth() - judge.getWidth())
					/ 2.0f,
					(float) ((Gdx.graphics.getHeight() - scrollY - judge
							.getHeight()) / 2.0 + scrollY));
		}
		judge.setColor(1, 1, 1, 0.8f);
		judge.setScale(0.8f, 0.8f);
		judge.setOrigin(Align.center);
		final FrameImage captured = judge;
		judge.addAction(Actions.sequence(Actions.parallel(
				Actions.scaleTo(1, 1, 0.2f), Actions.fadeIn(0.2f)),
				Actions.run(new Runnable() {

					@Override
					public void run() {
						// Return the image to the pool once shown
						captured.remove();
						captured.clear();
						synchronized (imagePool) {
							imagePool.add(captured);
						}
					}
				})));
		return judge;
	}

	@Override
	public void create() {
		if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
			Gdx.graphics.getHeight();
		} else {
			Gdx.graphics.getWidth();
		}
		stage = new Stage();

		// Splits the sheet into 3 columns by 6 rows and stores them row by row, so index = row * 3
		// + column.
		buttonTexture = new Texture(Gdx.files.internal("mipmap-"
				+ densityFolder + "/wf_buttons.png"));
		buttonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion[][] regions = TextureRegion
				.split(buttonTexture, buttonTexture.getWidth() / 3,
						buttonTexture.getHeight() / 6);
		buttonRegions = new TextureRegion[18];
		int ptr = 0;
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 3; j++) {
				buttonRegions[ptr++] = regions[i][j];
			}
		}
		// Region 15 starts the last row and is widened to three cells, the width
		// initPlaceholderButton() draws it at.
		placeholderRegion = buttonRegions[15];
		placeholderRegion.setRegionWidth(placeholderRegion.getRegionWidth() * 3);

		numberFont = new BitmapFont(Gdx.files.internal("wf_num.fnt"));
		numberFont.getRegion().getTexture()
				.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Init animations
		blueBallPool = new SpriteSheet("mipmap-" + densityFolder
				+ "/wf_blue_ball.png");
		blueBallPool.split(4, 8);
		pinkBallPool = new SpriteSheet("mipmap-" + densityFolder
				+ "/wf_pink_ball.png");
		pinkBallPool.split(4, 8);

		judgeTexture = new Texture(Gdx.files.internal("mipmap-" + densityFolder
				+ "/wf_judges.png"));
		judgeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		regions = TextureRegion.split(judgeTexture, judgeTexture.getWidth() / 3,
				judgeTexture.getHeight() / 1);
		ptr = 0;
		for (int i = 0; i < 1; i++) {
			for (int j = 0; j < 3; j++) {
				judgeRegions[ptr++] = regions[i][j];
			}
		}
		shapeRenderer = new ShapeRenderer();
		camera = new OrthographicCamera();
		batch = new SpriteBatch();
		// With the defaults, 149 / (60 / 60) gives 149 units per second.
		beatStep = beatLength / ((60. / bpm));
	}

	/**
	 * Does nothing while a scroll animation runs, because scrollState returns to 0 only when the
	 * score label's sequence ends.
	 */
	public void checkScrollAnimation() {
		if (scrollState != 0) {
			return;
		}
		if (buttonImages[0].getTop() > Gdx.graphics.getHeight()) {
			scrollButtonsUp(0.3f);
		} else if (autoPlay) {
			scrollButtonsDown(0.3f);
		}
	}

	@Override
	public void resize(int width, int height) {
		// Resets the camera to the current graphics size with y pointing up.
		camera.setToOrtho(false);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// blueBallPool and pinkBallPool are both created in create(), so one null check covers
		// both.
		measures.clear();
		batch.dispose();
		if (stage != null) {
			stage.dispose();
		}
		if (blueBallPool != null) {
			blueBallPool.dispose();
			pinkBallPool.dispose();
		}
		if (buttonTexture != null) {
			buttonTexture.dispose();
		}
		if (judgeTexture != null) {
			judgeTexture.dispose();
		}
		if (shapeRenderer != null) {
			shapeRenderer.dispose();
		}
		if (numberFont != null) {
			numberFont.dispose();
		}
	}

	/**
	 * Resume the loop
	 */
	public void resumeLoop() {
		// Sleeps 50 ms on the caller's thread after the flag changes, while render() reads paused
		// on each frame.
		paused = false;
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	double bpm = 60;
	/**
	 * beatLength is the on-screen length of one beat, and beatStep is recomputed from it and bpm
	 * by create() and setBeatTiming().
	 */
	double beatLength = 149;
	double beatStep = 149;
	int beatIndex = 1;

	double playhead;
	boolean endReported;
	/**
	 * Judging line height in pixels: tiles are judged as their shifted rectangles cross it, and
	 * effects are drawn above it.
	 */
	double scrollY;

	/**
	 * Example: beat 200 at bpm 120 gives 200 / 0.5 = 400 units per second. The end-of-chart
	 * message is also re-armed here.
	 */
	public void setBeatTiming(double beat, double bpm) {
		this.beatLength = beat;
		this.bpm = bpm;
		beatStep = beat / (60.0 / bpm);
		endReported = false;
	}

	/**
	 * Android packed ARGB ints passed to the tile anchors to colour judged and missed notes.
	 */
	static int colorPerfect = Color.rgb(34, 177, 76);
	static int colorMiss = Color.rgb(237, 28, 36);
	static int colorMissBright = Color.rgb(237, 28, 36);
	static int colorPerfectBright = Color.rgb(34, 177, 76);

	/**
	 * Half of this value is the slack below the judging line before passed notes and measures are
	 * marked missed.
	 */
	protected double hitHalfWindow;

	protected int baseOffset;

	/**
	 * Moves every existing button and the score label by -scrollDistance over time. Only the
	 * label's sequence resets scrollState to 0, so scoreLabel must exist.
	 */
	protected void scrollButtonsUp(float time) {
		scrollState = -1;
		for (int i = 0; i < buttonImages.length; i++) {
			if (buttonImages[i] != null) {
				buttonImages[i].addAction(Actions.sequence(Actions.moveBy(0,
						-scrollDistance, time)));
			}
		}
		SequenceAction action = Actions.sequence(
				Actions.moveBy(0, -scrollDistance, time),
				Actions.run(new Runnable() {

					@Override
					public void run() {
						scrollState = 0;
					}
				}));
		scoreLabel.addAction(action);
	}

	/**
	 * Puts a ball centred on the top edge of the key's note track, pink for hand 1 and blue
	 * otherwise.
	 */
	protected void addEffect(int under, int handId) {
		synchronized (activePinkBalls) {
			AnimatedSprite sprite = obtainBall(handId);
			// Reset animation state
			sprite.reset();
			Track t = notes.get(under);
			float y = t.y + t.height;
			sprite.setPosition(t.x + t.width / 2.0f, y);
			(handId == 1 ? activePinkBalls : activeBlueBalls).add(sprite);
		}
	}

	protected void recordHit(int step, int intKey, int v6) {
		// One BufferPair per column, created on first use. Level 1 writes to first and level 2
		// to second.
		BufferPair bp = lanePulses.get(step, null);
		if (bp == null) {
			bp = new BufferPair(step);
			lanePulses.put(step, bp);
		}
		if (intKey == 1) {
			if (bp.first == null) {
				bp.first = new BufferPair.Buffer();
			}
		} else if (intKey == 2) {
			if (bp.second == null) {
				bp.second = new BufferPair.Buffer();
			}
		}
		// Every recorded result clears enabled, so the column is scored from its counts.
		bp.enabled = false;
		BufferPair.Buffer target = bp.second;
		if (intKey == 1) {
			target = bp.first;
		}
		// Results 3 and 4 count as ready, 6 as errors and 5 as pending, and 0 only sets locked;
		// other values just leave the column disabled.
		if (v6 == 3 || v6 == 4) {
			target.ready++;
		} else if (v6 == 6) {
			target.errors++;
		} else if (v6 == 5) {
			target.pending++;
		} else if (v6 == 0) {
			target.locked = true;
		}
	}

	public void setSuspended(boolean b) {
		idle = !b;
	}

	/**
	 * Converts the anchor's top-left Android margins to libgdx's bottom-left origin: a 1920 px
	 * screen, topMargin 100 and height 200 give y 1620. The font is scaled so a '0' glyph fills
	 * 35% of the height, so glyph height 50 gives scale 1.4. The anchor's layout params must be
	 * RelativeLayout.LayoutParams, and create() must have run.
	 */
	public void initScoreLabel(View anchor) {
		Label.LabelStyle labelStyle = new Label.LabelStyle(numberFont,
				numberFont.getColor());
		scoreLabel = new Label("56", labelStyle);
		scoreLabel.setAlignment(Align.center);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) anchor
				.getLayoutParams();
		float x = layout.leftMargin;
		float y = Gdx.graphics.getHeight() - (layout.topMargin + layout.height);
		float w = layout.width;
		float h = layout.height;
		float letterScale = h
				/ numberFont.getData().getGlyph('0').height * 0.35f;
		numberFont.getData().setScale(letterScale);
		scoreLabel.setSize(w, h);
		scoreLabel.setPosition(x, y);
		stage.addActor(scoreLabel);
	}

	public void initPlaceholderButton(View anchor, int index) {
		FrameImage image = new FrameImage(placeholderRegion);
		buttonImages[index] = image;
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) anchor
				.getLayoutParams();
		float x = layout.leftMargin;
		float y = Gdx.graphics.getHeight() - (layout.topMargin + layout.height);
		float h = layout.height;
		// The placeholder is three anchor widths wide, matching its three-cell region.
		image.setSize(layout.width * 3, h);
		image.setPosition(x, y);
		stage.addActor(image);
	}

	/**
	 * Returns an idle ball when one is pooled, otherwise builds a looping sprite four ball sizes
	 * square from the hand's sheet.
	 */
	protected AnimatedSprite obtainBall(int hand) {
		SpriteSheet sheet;
		if (hand == 1) {
			if (idlePinkBalls.size() > 0) {
				return idlePinkBalls.removeFirst();
			}
			sheet = pinkBallPool;
		} else {
			if (idleBlueBalls.size() > 0) {
				return idleBlueBalls.removeFirst();
			}
			sheet = blueBallPool;
		}
		double size = ballSize * 4.0f;
		AnimatedSprite sprite = sheet.createSprite(0.011111111f, size, size);
		sprite.setPlayMode(Animation.PlayMode.LOOP);
		sprite.reset();
		return sprite;
	}

	/**
	 * Uses the same coordinate conversion as initScoreLabel(), and the index selects both the
	 * texture cell and the buttonImages slot.
	 */
	public FrameImage initButton(View anchor, int index) {
		FrameImage image = new FrameImage(buttonRegions[index]);
		buttonImages[index] = image;
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) anchor
				.getLayoutParams();
		float x = layout.leftMargin;
		float y = Gdx.graphics.getHeight() - (layout.topMargin + layout.height);
		float w = layout.width;
		float h = layout.height;
		image.setSize(w, h);
		image.setPosition(x, y);
		stage.addActor(image);
		return image;
	}

	public void pauseLoop() {
		paused = true;
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of scrollButtonsUp(), moving by +scrollDistance and setting scrollState to 1 until
	 * the label's sequence ends.
	 */
	protected void scrollButtonsDown(float time) {
		scrollState = 1;
		for (int i = 0; i < buttonImages.length; i++) {
			if (buttonImages[i] != null) {
				buttonImages[i].addAction(Actions.sequence(Actions.moveBy(0,
						scrollDistance, time)));
			}
		}
		SequenceAction action = Actions.sequence(
				Actions.moveBy(0, scrollDistance, time),
				Actions.run(new Runnable() {

					@Override
					public void run() {
						scrollState = 0;
					}
				}));
		scoreLabel.addAction(action);
	}

	public void setInputEnabled(boolean b) {
		inputEnabled = b;
	}

	/**
	 * The ballSize term is multiplied by zero, so the result is baseOffset. It is subtracted from
	 * every measure start.
	 */
	protected int getScrollOffset() {
		return (int) (baseOffset - ballSize * 0.0);
	}

}
