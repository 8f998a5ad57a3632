/*
 * Runs a piano waterfall practice screen: key tracks, falling note tiles and a result tally, all
 * drawn by a libGDX fragment (GameFragment2) that this view feeds and drives. addScrollView
 * creates that renderer; loadLesson parses the piece's SVG, lays out one Lane per measure, builds
 * noteEvents and posts ViewCreateRunnable to the render thread. buildKeyTiles fills the 88 key
 * tracks, and prepareTiles reads their sizes (tracks.get(0) first, so the tracks must exist before
 * it runs) to turn every Criteria into Tile pieces grouped per measure. During practice, MIDI note
 * events switch key frames, invalidateTile posts groups to the renderer, and computeScore turns
 * the per-column bufferPairs handed to the renderer into the practice result.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zennolia.xsrmservice.anim.FrameImage;
import com.zennolia.xsrmservice.BeatMatcher;
import com.zennolia.xsrmservice.ChannelPair;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.detect.IntPair;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.midi.NoteOffEvent;
import com.zennolia.xsrmservice.midi.NoteOnEvent;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.StyleState;
import com.zennolia.xsrmservice.render.ChartBuilder;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.LayerRenderer;
import com.zennolia.xsrmservice.render.ElementGroup;
import com.zennolia.xsrmservice.anim.BufferPair;
import com.zennolia.xsrmservice.sprite.ClickFeedback;
import com.zennolia.xsrmservice.anim.Frame;
import com.zennolia.xsrmservice.anim.Group;
import com.zennolia.xsrmservice.anim.Holder;
import com.zennolia.xsrmservice.anim.Lane;
import com.zennolia.xsrmservice.report.ReportMark;
import com.zennolia.xsrmservice.anim.Tile;
import com.zennolia.xsrmservice.anim.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Waterfall practice view: loads the score, shows the keyboard and the falling tiles
 * through a libGDX renderer and computes the practice result.
 */
public class WaterfallCommonView_gdx extends SoloPracticeView {

    // Widgets
    View containerView;

    /**
     * Report button created in buildLayout; its click notifies any FrameImage bound to it and then
     * opens the report dialog.
     */
    protected ImageView overlayView;

    // Rendering
    protected Texture leftBodyTextureAlt;
    protected Texture containerTexture;

    /**
     * Regions cut by buildKeyTiles from the five equal columns of wf_all_keys.png. The names
     * ending in Short are the left, full-height part of a column and are used for white keys. The
     * names ending in Full or Spare are the right part, cut 94/160 of the sheet high, and are used
     * for black keys.
     */
    protected TextureRegion keyEdgeFull;
    protected TextureRegion keyEdgeShort;
    protected TextureRegion keyFarFull;
    protected TextureRegion keyFarShort;
    protected TextureRegion keyFarSpare;
    protected TextureRegion headerTexture;
    /** The waterfall background (wf_background), loaded once per view by ViewCreateRunnable. */
    protected Texture backgroundTexture;
    protected TextureRegion backgroundRegion;
    /** The scene's image for each on-screen button (bound in ViewCreateRunnable); a click notifies it. */
    protected Map<View, FrameImage> frameImages = new HashMap<>();
    /**
     * Also cut from wf_all_keys.png in buildKeyTiles: lineTexture is a black-key frame, lineRegion
     * and lineSprite are white-key frames, despite their names.
     */
    protected TextureRegion lineTexture;
    /**
     * The wf_kb_line strip scaled to the screen width and lineHeightPx high; its texture is kept
     * in leftBodyTextureAlt and drawn by headTrack.
     */
    protected TextureRegion keyboardRegion;
    protected TextureRegion lineRegion;
    /**
     * Right part of column three of the key sheet, used as frame 2 of every black key.
     */
    protected TextureRegion spareRegion;
    protected TextureRegion lineSprite;
    protected TextureRegion extraKeyRegion;

    /**
     * The whole key sheet, loaded only when still null, so repeated buildKeyTiles calls reuse it;
     * exitPractice disposes it on the render thread.
     */
    protected Texture keyboardTexture;
    /**
     * Flow-head sheet split into three equal-width columns: normal head, alternate head, and the
     * small dot drawn inside a head.
     */
    protected Texture flowHeadTexture;
    /**
     * Besides being the alternate head, a non-null value marks that prepareTiles has already
     * loaded the tile textures; prepareTiles and exitPractice both test it for that.
     */
    protected TextureRegion headAltRegion;
    protected TextureRegion tailRegion;

    /**
     * Body bitmaps made by createTexture at the first track's width and 1000 px tall; each body
     * Frame uses a region of the top part, cut to the body's height.
     */
    protected TextureRegion leftBodyRegion;
    protected TextureRegion rightBodyRegion;

    /**
     * headDefault is the same region as headNormal and headAltCopy the same as headAltRegion; the
     * copies are used where a tile needs its tail piece.
     */
    protected TextureRegion headNormal;
    protected TextureRegion headAltCopy;
    protected TextureRegion headDefault;

    /**
     * Single-frame track for the line drawn across the top edge of the keyboard, built in
     * buildKeyTiles.
     */
    protected Track headTrack;

    protected String densityFolder = "xhdpi";

    /**
     * Distance from the top of the layout to the bottom of the report button's label, set in
     * buildLayout; it stays 0 until buildLayout runs, and addScrollView uses it as the top margin
     * of the container view.
     */
    protected double topOffset;
    double scrollStart = 0.0;

    /**
     * Pixel height of one bar at the current pixelsPerBeat; resetPractice divides the free
     * viewport height by it to decide how many groups to hand to the renderer.
     */
    protected double beatHeight;
    /**
     * Keyboard row height from layoutBottomArea; buildKeyTiles sizes white keys to it and black
     * keys to two thirds of it.
     */
    protected double rowHeight;
    /**
     * Height of the renderer area chosen in addScrollView.
     */
    protected double viewportHeight;
    /**
     * Set to rowHeight by buildKeyTiles and passed to configureScene whenever the scene is reset.
     */
    protected double keyboardHeight;
    /**
     * Thickness of the line above the keys; the default of 4 applies until buildKeyTiles sets it
     * to 22/94 of the black-key height.
     */
    protected double lineHeightPx = 4.0;
    /**
     * Count of trailing groups and lanes left out of the hit-end offset, scoring, renderer posting
     * and the report dialog.
     */
    protected int tailCount = 4;

    /**
     * libGDX fragment that draws the scene; created only in addScrollView, and every later call
     * that touches the scene goes through it.
     */
    GameFragment2 renderer;

    /**
     * One Lane per measure, each holding that measure's LayerRenderer; loadLesson fills them and
     * places them side by side.
     */
    List<Lane> noteSprites = new ArrayList<Lane>();
    /**
     * Lane holding the static notation drawn before the first measure; showReport shows it as the
     * dialog's header.
     */
    List<Lane> keyLanes = new ArrayList<Lane>();

    /**
     * The 88 key tracks in keyboard order; index 0 is the lowest key, and onMidiEvent maps MIDI
     * note 21 onto it.
     */
    protected List<Track> tracks = new ArrayList<Track>();
    /**
     * Long notes still running past the end of a group, keyed by track index; each entry's
     * item.start holds the count of the group it last reached and item.length the ticks still
     * left.
     */
    SparseArray<Tile> tileMap = new SparseArray<Tile>();
    /**
     * One group per measure range built in prepareTiles; each group holds every Tile piece drawn
     * inside it.
     */
    protected List<Group> groups = new ArrayList<Group>();
    /**
     * Per-column hit tallies; buildKeyTiles hands this same SparseArray instance to the renderer,
     * resetPractice clears it and computeScore reads it.
     */
    protected SparseArray<BufferPair> bufferPairs = new SparseArray<BufferPair>();

    /**
     * Anti-aliased paint shared by the lane layout passes in loadLesson and the bitmap scaling in
     * createTexture.
     */
    Paint drawPaint = new Paint();
    /**
     * Receiver for the back-key broadcast; registered in addScrollView and unregistered in
     * exitPractice.
     */
    SystemReceiveBroadCast backKeyReceiver;

    /**
     * The three base-class flags set here steer later layout: transparentControls makes the
     * renderer cover the full height with an invisible report icon, and buttonsVisible false hides
     * the button label.
     */
    public WaterfallCommonView_gdx(Activity parent) {
        super(parent);

        drawPaint.setAntiAlias(true);

        showSpeedPanel = true;
        buttonsVisible = false;
        transparentControls = true;
    }

    /**
     * showReport passes this id to setContentView and then looks up layoutTop, layoutMain,
     * layoutTiles, xs_btnOk and two text views in it, so an override must return a layout
     * containing them.
     */
    protected int getReportDialogBackgroundResId() {
        return 0;
    }

    @Override
    protected String getPlayModeName() {
        return "SoloPracticeUnknown_gdx";
    }

    @Override
    protected void onSetupDone() {
    }

    @Override
    protected void onMeasureChanged(int index) {
    }

    /**
     * Builds the tile pieces for every criterion in noteEvents: each note becomes a head with a
     * centred dot, plus a body and tail when it is long enough, placed in the group of its
     * measure. Notes that run past their group are stored in tileMap and emitted group by group as
     * body pieces until they end. It needs tracks, groups inputs from currentScore and a created
     * renderer.
     */
    protected void prepareTiles() {
        // The first track is a white key, so every size derived from prototype uses the white-key
        // width (keyInset).
        Track prototype = tracks.get(0);
        int width = (int)prototype.width;

        // The textures are loaded only on the first call; later calls reuse them and just rebuild
        // groups and tiles.
        if (headAltRegion == null) {
            leftBodyRegion = createTexture(R.mipmap.wf_left_body, width, 1000);
            rightBodyRegion = createTexture(R.mipmap.wf_right_body, width, 1000);

            flowHeadTexture = new Texture(Gdx.files.internal("mipmap-" + densityFolder + "/wf_flow_head.png"));
            flowHeadTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            // The sheet holds three equal pieces side by side; for a 180 px wide sheet each piece
            // is 60 px wide.
            int pieceWidth = (int)(flowHeadTexture.getWidth()/3f);
            int pieceHeight = flowHeadTexture.getHeight();

            headNormal = new TextureRegion(flowHeadTexture, 0, 0, pieceWidth, pieceHeight);
            headDefault = headNormal;

            headAltRegion = new TextureRegion(flowHeadTexture, pieceWidth, 0, pieceWidth, pieceHeight);
            headAltCopy = headAltRegion;

            tailRegion = new TextureRegion(flowHeadTexture, pieceWidth*2, 0, pieceWidth, pieceHeight);
        }

        // One beat spans five key widths; with a 30 px key that gives 150 px per beat, and
        // beatHeight for 4/4 becomes 600.
        pixelsPerBeat = prototype.width * 5;
        String debug = "m_HeightPerBeat: "+pixelsPerBeat;
        renderer.setSceneSize(pixelsPerBeat, tempo);
        // Height of one bar: beatsPerMeasure beats scaled by 4/beatUnit. With 150 px per beat, 3/4
        // gives 450 and 6/8 also gives 450.
        beatHeight = currentScore.beatsPerMeasure * pixelsPerBeat * 4.0 / currentScore.beatUnit;

        // One group per key offset range: start tick and length in ticks
        int keyOffsetSize = currentScore.measureStarts.size()-1;
        // The loop stops one short because the last measureStarts entry only supplies the end tick
        // of the last group. With start ticks 0, 1920 and 3840 it makes two groups: (0, 1920) and
        // (1920, 1920), each tagged with its key as count.
        for (int i = 0; i < keyOffsetSize; i++){
            int start_end = currentScore.measureStarts.keyAt(i);
            int start = currentScore.measureStarts.valueAt(i);
            int end =currentScore.measureStarts.valueAt(i+1);
            IntPair intPair = new IntPair(start, end-start);
            Group g = new Group();
            g.count = start_end;
            g.target = intPair;
            groups.add(g);
        }

        // zeroOffset is where the group tailCount from the end starts, in pixels; onValueReported
        // stops the renderer once playback reaches it.
        Group gT = groups.get(groups.size()-tailCount);
        // Pixels per tick at 480 ticks per beat; with 150 px per beat that is 0.3125 px, so a
        // 480-tick note is 150 px high.
        double beat_divison = pixelsPerBeat/480.0;
        zeroOffset = gT.target.start*beat_divison ;

        double keyWidth = prototype.width;

        // tileMap starts empty for each build; trackMap is refilled for each criterion because
        // accumulateRanges adds to whatever the map holds.
        tileMap.clear();
        SparseArray<Holder> trackMap = new SparseArray<Holder>();

        // Criteria are processed in list order; the carry-over scan below only emits a stored note
        // when the current group's count is one more than the count stored in the note, so carried
        // notes advance only as later criteria reach the following groups.
        for (int index = 0; index < noteEvents.size(); index++) {
            Criteria c = noteEvents.get(index);

            // Accumulate tiles from the criteria
            trackMap.clear();

            StyleState primaryStyle;
            StyleState secondaryStyle;
            int flags;

            primaryStyle = c.primary;
            secondaryStyle = c.secondary;
            flags = currentScore.flags;

            // Bit 1 of the score's hand flags takes the primary style, tagged 1, and bit 2 the secondary,
            // tagged 2. With both bits set, both go into the same map keyed by row.
            if ((flags & 1) != 0) {
                if (primaryStyle != null) {
                    primaryStyle.accumulateRanges(trackMap, 1);
                }
            }

            if ((flags & 2) != 0) {
                if (secondaryStyle != null) {
                    secondaryStyle.accumulateRanges(trackMap, 2);
                }
            }

            // resultIndex picks the group by its position in groups, not by its count.
            int groupIndex = c.resultIndex;
            Group g = groups.get(groupIndex);

            // One tile per track index found by accumulateRanges; when a track index appears for
            // both hands, the map holds only one entry for it.
            for (int i = 0; i < trackMap.size(); i++) {
                int row = trackMap.keyAt(i);

                // row holds the group's count and state the track index; the tile's column is the
                // note's start tick.
                Tile t = new Tile();
                t.row = g.count;
                t.state = row;

                Track track = tracks.get(row);
                Holder holder = trackMap.valueAt(i);

                IntPair trackItem = holder.position;
                t.col = trackItem.start;
                t.item = trackItem;

                TextureRegion chosenHead = headNormal;
                TextureRegion chosenTail = headDefault;
                TextureRegion chosenBody = rightBodyRegion;

                // Level 2 marks the alternate hand and switches the head, body and tail to the
                // alternate textures.
                boolean alt = false;
                alt = (trackItem.level == 2);

                t.level = trackItem.level;

                if (alt) {
                    chosenHead = headAltRegion;
                    chosenBody = leftBodyRegion;
                    chosenTail = headAltCopy;
                    t.level = 2;
                }

                // Vertical position is measured from the group's start tick; a note at tick 2400
                // in a group starting at 1920 sits 480 ticks, i.e. 150 px at 0.3125 px per tick,
                // into the group.
                int offset = trackItem.start - g.target.start;
                double y = offset * beat_divison;
                double h = trackItem.length * beat_divison;

                Track downTrack;
                Track bodyTrack;
                Track topTrack;
                // Shorter than the head: head and dot only
                if (h < track.width) {
                    downTrack = new Track(1);
                    downTrack.x = track.x;
                    downTrack.y = (float)y;
                    downTrack.width = track.width;
                    downTrack.height = track.width;
                    Frame frame0 = downTrack.frames[0];
                    frame0.time = System.currentTimeMillis();
                    frame0.texture = chosenHead.getTexture();
                    frame0.region = chosenHead;

                    t.upTrack = downTrack;

                    // Dot centered on the head
                    float tailDelta = 33.0F * track.width / 45.0F;
                    float tailOffset = (track.width - tailDelta) / 2f;
                    // The dot is 33/45 of the key width and centred in the head: a 45 px head
                    // holds a 33 px dot inset 6 px on each side.
                    topTrack = new Track(1);
                    topTrack.x = track.x + tailOffset;
                    topTrack.y = downTrack.y + tailOffset;
                    topTrack.width = tailDelta;
                    topTrack.height = tailDelta;

                    Frame frame1 = topTrack.frames[0];
                    frame1.time = System.currentTimeMillis();
                    frame1.texture = tailRegion.getTexture();
                    frame1.region = tailRegion;

                    t.downTrack = topTrack;

                }
                // Ends within this group: head, dot, body and tail
                else if (trackItem.length + offset <= g.target.length) {
                    // This branch covers notes that end inside their group; the tail square is
                    // placed so that its far edge sits at the note's end.
                    downTrack = new Track(1);
                    downTrack.x = track.x;
                    downTrack.y = (float)y;
                    downTrack.width = track.width;
                    downTrack.height = track.width;

                    Frame frame0 = downTrack.frames[0];
                    frame0.time = System.currentTimeMillis();
                    frame0.texture = chosenHead.getTexture();
                    frame0.region = chosenHead;

                    float tailDelta = 33.0F * track.width / 45.0F;
                    float tailOffset = (track.width - tailDelta) / 2f;

                    topTrack = new Track(1);
                    topTrack.x = track.x + tailOffset;
                    topTrack.y = downTrack.y + tailOffset;
                    topTrack.width = tailDelta;
                    topTrack.height = tailDelta;

                    Frame tailFrame1 = topTrack.frames[0];
                    tailFrame1.time = System.currentTimeMillis();
                    tailFrame1.texture = tailRegion.getTexture();
                    tailFrame1.region = tailRegion;

                    t.downTrack = topTrack;

                    // With y 100, h 200 and width 30, the tail starts at 270.
                    Track tailTrack = new Track(1);
                    tailTrack.x = track.x;
                    tailTrack.y = (float)(y+h-track.width);
                    tailTrack.width = track.width;
                    tailTrack.height = track.width;

                    Frame frame2  = tailTrack.frames[0];
                    frame2.time = System.currentTimeMillis();
                    frame2.texture = chosenTail.getTexture();
                    frame2.region = chosenTail;

                    // The body starts at the head's centre and is as tall as the head-to-tail
                    // distance, so it ends at the tail's centre: for the values above it covers
                    // 115 to 285.
                    double bodyHeight = tailTrack.y - downTrack.y;
                    bodyTrack = new Track(1);
                    bodyTrack.x = track.x;
                    bodyTrack.y = downTrack.y + track.width / 2.0F;
                    bodyTrack.width = track.width;
                    bodyTrack.height = (float) bodyHeight;

                    Frame f2 = bodyTrack.frames[0];
                    f2.time = System.currentTimeMillis();
                    Texture keyTexture = chosenBody.getTexture();
                    f2.texture = keyTexture;
                    // The region is cut from the top of the body texture to the body's height, so
                    // the body image is not stretched.
                    f2.region = new TextureRegion(keyTexture, 0, 0, keyTexture.getWidth(), (int)bodyTrack.height);

                    t.upTrack = downTrack;
                    t.leftTrack = bodyTrack;
                    t.rightTrack = tailTrack;

                }
                // Continues into the next group: the remainder is kept in tileMap
                else {
                    // This branch covers notes that run past the end of their group; the body
                    // reaches the group's bottom edge and the rest is stored for the following
                    // groups.
                    double bodyHeight = g.target.length * beat_divison;
                    downTrack = new Track(1);
                    downTrack.x = track.x;
                    downTrack.y = (float)y;
                    downTrack.width = track.width;
                    downTrack.height = track.width;

                    Frame frame0 = downTrack.frames[0];
                    frame0.time = System.currentTimeMillis();
                    frame0.texture = chosenHead.getTexture();
                    frame0.region = chosenHead;

                    float tailDelta = 33.0F * track.width / 45.0F;
                    float tailOffset = (track.width - tailDelta) / 2f;
                    float tailX = track.x + tailOffset;
                    float tailY = downTrack.y + tailOffset;

                    topTrack = new Track(1);
                    topTrack.x = tailX;
                    topTrack.y = tailY;
                    topTrack.width = tailDelta;
                    topTrack.height = tailDelta;

                    Frame frame1  = topTrack.frames[0];
                    frame1.time = System.currentTimeMillis();
                    frame1.texture = tailRegion.getTexture();
                    frame1.region = tailRegion;
                    t.downTrack = topTrack;

                    bodyTrack = new Track(1);
                    bodyTrack.x = track.x;
                    float bodyY = bodyTrack.y = downTrack.y + track.width / 2.0F;
                    bodyTrack.width = track.width;
                    // bodyHeight is the group's full height, and subtracting the body's start
                    // leaves the part from the head's centre to the group end.
                    bodyTrack.height = (float) (bodyHeight - bodyY);

                    Frame f2 = bodyTrack.frames[0];
                    f2.time = System.currentTimeMillis();
                    Texture keyTexture = chosenBody.getTexture();
                    f2.texture = keyTexture;
                    f2.region = new TextureRegion(keyTexture, 0, 0, keyTexture.getWidth(), (int)bodyTrack.height);

                    t.upTrack = downTrack;
                    t.leftTrack = bodyTrack;

                    // Ticks left after this group: offset 1440 and length 960 in a 1920-tick group
                    // leave 480.
                    int nextLength = offset + trackItem.length - g.target.length;

                    // The stored piece starts with item.start set to this group's count, so the
                    // scan below skips it until a criterion from the next group comes through.
                    Tile tNext = new Tile();

                    tNext.row = t.row;
                    tNext.col = t.col;
                    tNext.item = new IntPair(t.row, nextLength);

                    tNext.item.level = trackItem.level;
                    tNext.level = trackItem.level;
                    // Only one pending note is kept per track index; a second carried note on the
                    // same track replaces the first.
                    tileMap.put(row, tNext);
                }

                // Hit rectangles are centred on the head. For key width 30 and centre 100: top
                // 92.5–107.5, bottom 85–115, left 70–85, right 115–130. Every branch above sets
                // upTrack; carried tiles added below never get one.
                t.anchor = holder.transform;
                if (t.upTrack != null) {
                    double centerY = t.upTrack.y + t.upTrack.height / 2.0;

                    double edge = keyWidth / 4;

                    // Top
                    t.topRect = new RectF();
                    t.topRect.left = t.upTrack.x;
                    t.topRect.top = (float) (centerY - edge);
                    t.topRect.right = t.topRect.left + t.upTrack.width;
                    t.topRect.bottom = (float) (edge + centerY);

                    double halfKey = keyWidth / 2;

                    // Bottom
                    t.bottomRect = new RectF();
                    t.bottomRect.left = t.upTrack.x;
                    t.bottomRect.top = (float) (centerY - halfKey);
                    t.bottomRect.right = t.bottomRect.left + t.upTrack.width;
                    t.bottomRect.bottom = (float) (centerY + halfKey);

                    // Left, Right
                    float halfKey2 = (float)halfKey;
                    t.leftRect = new RectF(t.bottomRect);
                    t.leftRect.top = t.bottomRect.top - halfKey2;
                    t.leftRect.bottom = t.bottomRect.top;

                    t.rightRect = new RectF(t.bottomRect);
                    t.rightRect.top = t.bottomRect.bottom;
                    t.rightRect.bottom = t.rightRect.top + halfKey2;
                }
                g.children.add(t);
            }

            // Scan the previous record and see if they have tails
            HashSet<Integer> tilesToRemove = new HashSet<Integer>();

            // Emits the next piece of every stored long note whose last group directly precedes
            // the current one.
            for (int i = 0; i < tileMap.size(); i++) {
                int row = tileMap.keyAt(i);
                Tile t = tileMap.valueAt(i);

                // Pieces stored while processing the same group are skipped here because their
                // start equals the current count, not the count minus one.
                if (t.item.start != g.count-1) continue;
                boolean invert = false;
                Track ref = tracks.get(row);
                invert = (t.item.level == 2);

                TextureRegion chosenBody = rightBodyRegion;
                TextureRegion chosenTail = headDefault;
                if (invert) {
                    chosenBody = leftBodyRegion;
                    chosenTail = headAltCopy;
                }

                Tile tNew = new Tile();

                tNew.row = g.count;
                tNew.col = t.col;

                // The remainder fits in this group, so it gets a body from the group's top and a
                // tail, and the entry is then dropped.
                if (t.item.length <= g.target.length) {
                    // Ends in this group
                    tNew.item = new IntPair(g.target.start, t.item.length);
                    tNew.item.level = t.item.level;

                    //Tail
                    Track track = new Track(1);
                    track.x = ref.x;
                    // The tail is placed so its far edge lies at the end of the remaining ticks:
                    // 480 ticks at 0.3125 px with a 30 px key gives a tail at 120 and a body 135
                    // px high, ending at the tail's centre.
                    track.y = (float)(t.item.length*beat_divison - ref.width);
                    track.width = ref.width;
                    track.height = ref.width;

                    Frame f0 = track.frames[0];
                    f0.time = System.currentTimeMillis();
                    f0.texture = chosenTail.getTexture();
                    f0.region = chosenTail;

                    //Body
                    double heightBody = track.y + ref.width / 2.0F;
                    Track track1 = new Track(1);
                    track1.x = ref.x;
                    track1.y = 0;
                    track1.width = ref.width;
                    track1.height = (float)heightBody;

                    Frame f1 = track1.frames[0];
                    f1.time = System.currentTimeMillis();
                    Texture keyTexture1 = chosenBody.getTexture();
                    f1.texture = keyTexture1;
                    f1.region = new TextureRegion(keyTexture1, 0, 0, keyTexture1.getWidth(), (int)track1.height);

                    tNew.leftTrack = track1;
                    tNew.rightTrack = track;
                    // Removal is deferred until the loop ends, because removing from the
                    // SparseArray inside this indexed loop would shift the entries still to be
                    // visited.
                    tilesToRemove.add(row);
                }
                else {
                    // Spans the whole group; the rest moves on to the next group
                    tNew.item = g.target;
                    // The remainder is longer than this group, so the piece is a single body
                    // covering the whole group height.
                    Track track = new Track(1);
                    track.x = ref.x;
                    track.y = 0;
                    track.width = ref.width;
                    track.height = (float)(g.target.length*beat_divison);

                    Frame f0 = track.frames[0];
                    f0.time = System.currentTimeMillis();
                    Texture keyTexture = chosenBody.getTexture();
                    f0.texture = keyTexture;
                    f0.region = new TextureRegion(keyTexture, 0, 0, keyTexture.getWidth(), (int)track.height);

                    tNew.leftTrack = track;
                    // Moving the start to this group's count lets the next group's scan pick the
                    // note up again, with this group's ticks taken off its length.
                    t.item.start = g.count;
                    t.item.length -= g.target.length;
                }

                tNew.level = t.level;
                g.children.add(tNew);
            }

            // remove the tiles that are processed as final tails
            if (tilesToRemove.size() > 0) {

                // Every tile removed here has already received its tail piece above.
                for (Integer integer : tilesToRemove) {
                    tileMap.remove(integer);
                }
            }
        }

        // The hit window (the renderer's hitHalfWindow) is half a key width.
        renderer.setSpeed(keyWidth / 2.0);
        renderer.setCursorRegions(headNormal, headAltRegion);
    }

    @Override
    protected void layoutBottomArea(int offsetY, double factor) {
        // Keyboard row height; the offset argument is not used. For a factor of 1.5 the row is
        // 193.5 px.
        rowHeight = factor * 129.0;
    }

    @Override
    protected void addScrollView(double x, double y, double width, double height) {
        // Everything here, including the renderer and the back-key receiver, is created only when
        // the parent is a FragmentActivity, because the renderer is added as a support fragment.
        Activity parent = getParentRef();

        if (parent instanceof FragmentActivity) {

            // Back key broadcast
            backKeyReceiver = new SystemReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            // Priority 800 places this receiver early among ordered receivers for the same action;
            // on receipt it calls onBackPressed.
            filter.setPriority(800);
            filter.addAction("com.zennolia.broadcast.movingscore.backkey");
            parent.registerReceiver(backKeyReceiver, filter);

            // Adding x to the width lets the renderer, which has a left margin of 0, also cover
            // the area to the left of the requested x.
            width += x;
            // With transparent controls the renderer covers the full layout height from the top;
            // otherwise it starts below the button row.
            if (transparentControls) height = layoutMetrics.height;
            else height = layoutMetrics.height - topOffset;

            viewportHeight = height;

            int width2 = (int)width;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width2, (int)height);
            lp.leftMargin = 0;
            lp.topMargin = transparentControls?0:(int)topOffset;

            // A plain view below the button row, hidden until showScoreViews; a click on it calls
            // disposeScene on the renderer.
            containerView = new View(parent);
            containerView.setBackgroundResource(getBackgroundColorResId());

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width2, (int)(layoutMetrics.height-topOffset));
            lp2.topMargin = (int)topOffset;

            rootLayout.addView(containerView, lp2);
            containerView.setVisibility(View.INVISIBLE);

            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renderer.disposeScene();
                }
            });

            // The largest of densityDpi, xdpi and ydpi picks the asset bucket: 440, 403 and 405
            // give 440.
            DisplayMetrics dm = parent.getResources().getDisplayMetrics();

            double densityM = dm.densityDpi;
            double densityN = dm.xdpi;
            if (densityN > densityM) {
                densityM = densityN;
            }
            double densityA = dm.ydpi;

            densityFolder = dpiBucket(densityA > densityM ? densityA : densityM);

            FragmentActivity fa = (FragmentActivity)parent;
            // Layout params and handler are set before the fragment is added, and the density
            // bucket set here is the one the renderer loads its assets from.
            renderer = new GameFragment2();
            renderer.layoutParams = lp;
            renderer.setHandler(handler);

            renderer.setDensity(densityFolder);
            fa.getSupportFragmentManager().beginTransaction().add(layoutId, renderer).commit();
        }
    }

    @Override
    protected boolean loadLesson() {
        // The queue and both lane lists are emptied first so that a repeated load starts from a
        // clean state.
        noteQueue.reset();

        noteSprites.clear();
        keyLanes.clear();

        // Locale.ROOT keeps the digits ASCII in any locale: piece 12 gives 12.svg in the lesson
        // folder.
        String fileName = String.format(Locale.ROOT, "%d.svg", Integer.valueOf(pieceId));
        String path = getLessonFolder()+"/"+fileName;

        currentScore = new SoloPiece();
        currentScore.bookId = bookId;
        currentScore.pieceId = pieceId;

        getPlayMode().ordinal();
        Defaults.selected = 0;

        svgParser.setScoreSettings(currentScore);

        // On a parse failure the popup is shown, downloading is cleared and the load stops before
        // any layout is done.
        if (!svgParser.loadFromFile(path)) {
            String headString = "下载过程中出现问题啦";
            String footString = "无法读取相关资源";
            String detailString = ",请退出练习后重新进入吧";
            showDownloadFailedPopup(headString, footString, detailString);
            downloading = false;
            return false;
        }

        // The piece's key range sets the score's vertical margins; then its config is read.
        setScoreThresholds(currentScore.highestKey, currentScore.lowestKey);
        updateScoreHeader();

        // Global scale factor from Defaults; used below both for note heights and for bar width.
        double scale = Defaults.scaleD+1;

        ChartBuilder builder = new ChartBuilder();
        builder.setGroups(svgParser.getMainLayer(),
                svgParser.getUpLayer(),
                svgParser.getDownLayer(),
                svgParser.getPreLayer());

        // barUnit turns the time signature into quarter beats: 6/8 gives 0.5 and six beats, so a
        // full bar is 3 quarter beats.
        double barUnit = 4.0/currentScore.beatUnit;
        double beats = currentScore.beatsPerMeasure * barUnit;

        // The shortest note value sets the spacing, clamped to at least 0.25 so very short values
        // get the same spacing as 0.25.
        double speed = currentScore.shortestNote;

        if (speed < 0.25) {
            speed = 0.25;
        }

        double firstNoteSapce = findMaxDuration(currentScore);
        String String2 = "firstNoteSapce:"+firstNoteSapce;
        // The first note's space grows 9 units per unit of the longest duration, from a base of
        // 38.
        firstNoteSapce = firstNoteSapce*9+38;
        double barSpace = 115;
        double space = 46;

        // Between 0.25 and 0.5 the bar spacing is interpolated from 46 to 77: a shortest note of
        // 0.375 gives 61.5. Above 0.5 it stays 115, and at exactly 0.25 the spacing is 46.
        if (speed<0.5 && speed>0.25) {
            barSpace = (speed-0.25)*31/0.25+46;
        }
        if (speed==0.5) barSpace = 77;
        if (speed==0.333333) barSpace = 70;
        if (speed!=0.25) space = barSpace;

        // generalSpaceCount comes from findMinDuration over a full bar measured in quarter beats.
        double generalSpaceCount = findMinDuration(currentScore, currentScore.beatsPerMeasure * (4.0 / currentScore.beatUnit));
        double generalSpace = space*generalSpaceCount/speed;
        double deltaSpace = generalSpace - firstNoteSapce;

        // Keep at least 27 units between the first note and the bar
        double spacing = deltaSpace < 27 ? (int) ((generalSpace + (27 - deltaSpace)) / (generalSpaceCount / speed)) : space;

        // Example for the existing rule: general space 184, first-note space 170 and count/speed 4
        // give a gap of 14; spacing becomes (int)((184 + 13) / 4), which is 49.
        double unitScale = layoutMetrics.baseScale;
        int noteHeight = (int)(firstNoteSapce*scale*unitScale);

        int size = currentScore.getMeasureCount();

        // Width of a full bar, not allowed to be narrower than a quarter of the screen width; it
        // becomes measureWidth.
        double height = spacing * scale * unitScale * currentScore.beatsPerMeasure * (barUnit / speed);
        double scrollHeight = layoutMetrics.width / 4.0;
        if (!(height < scrollHeight)) {
            scrollHeight = height;
        }
        measureWidth = scrollHeight;

        int toneHeight = this.scoreTileHeight;
        HashSet<Integer> iKeys = new HashSet<Integer>();
        List<Integer> direction = config.me;
        // mKeys is null when config.me is null or empty.
        HashSet<Integer> mKeys = direction != null && direction.size() > 0 ? new HashSet<Integer>(config.me) : null;

        // The first measure is measured with key set {6}; later measures use mKeys from the
        // config.
        iKeys.add(6);

        if (getParentRef() == null) {
            return false;
        }

        double gS = 0;
        double firstWidth = 0;
        int first_Y = 0;
        // Each measure gets a width proportional to its length in quarter beats: with a 400 px
        // full bar of 4 beats, a 1-beat pickup measure is 100 px wide.
        for (int i = 0; i<size; i++) {
            double beatTime = currentScore.getMeasureLength(i);
            int position = (int)(scrollHeight * beatTime / beats);

            drawState.indices.add(Integer.valueOf(position));
            drawState.indexMap.put(i, i);

            if (i==0) {
                // The first measure's measured width is kept to scale the opening notation lane
                // after the loop.
                firstWidth = builder.measureLayer(i, iKeys);
                first_Y = position;
            } else {
                builder.measureLayer(i, mKeys);
            }

            // The fit results are summed so that Defaults.scaleC can be set from their average
            // over all measures.
            gS += builder.fitViewportDefault(position, toneHeight, 0, false);

            LayerRenderer lr = builder.createDrawContext(drawState);
            lr.setMode(i);
            lr.setIndex(i);

            ChartUtils.shiftTracks(i, noteHeight, beatTime, currentScore, lr);

            Lane ts = new Lane(2);
            ts.width = position;
            ts.height = toneHeight;
            ts.contentWidth = position;
            ts.contentHeight = toneHeight;
            ts.shape = lr;
            noteSprites.add(ts);
        }
        Defaults.scaleC = gS/size * (Defaults.scaleD * Defaults.unitScale + 1.0);

        // The opening notation width is scaled by the first measure's ratio of laid-out position
        // to measured width.
        int chartPosition = (int)(builder.measureItem(0, 1, null)*first_Y/firstWidth);
        builder.fitViewportDefault(chartPosition, toneHeight, 0, false);

        // Lane for the static notation before the wall of notes
        LayerRenderer lrk = builder.createDrawContext(drawState);
        Lane tslane = new Lane(2);

        tslane.x = 0.0F;
        tslane.width = chartPosition;
        tslane.height = toneHeight;
        tslane.shape = lrk;
        keyLanes.add(tslane);

        beatsPerMeasure = currentScore.beatsPerMeasure;
        pixelsPerBeat = scrollHeight / beatsPerMeasure;
        // bounceUpPos sits one beat left of the screen centre; the scroll starts two bar widths
        // in, less that position, plus half the first note's space.
        bounceUpPos = (float)(layoutMetrics.width / 2.0 - pixelsPerBeat);
        scrollStart = measureWidth * 2.0 - bounceUpPos;
        lastScrollX = scrollOffset = scrollStart + firstNoteSapce / 2.0;

        onPrepareLayout();

        toggleSound();

        noteEvents.clear();
        // noteEvents is rebuilt from the score here; prepareTiles later turns each entry into
        // tiles, and a build failure shows the same popup as a parse failure.
        if (!buildNoteEvents(currentScore, noteEvents)) {
            String headString = "下载过程中出现问题啦";
            String footString = "无法处理相关资源";
            String detailString = ",请退出练习后重新进入吧";
            showDownloadFailedPopup(headString, footString, detailString);
            downloading = false;
            return false;
        }

        // Layout passes: measure, place side by side, then final draw
        drawState.count = 1;
        int tlSize = noteSprites.size();

        // Pass 1 draws every lane once with a null canvas while drawState.count is 1; the first
        // lane keeps its own x.
        Lane prev = noteSprites.get(0);
        prev.shape.draw(null, drawPaint);

        for (int s = 1; s < tlSize; s++) {
            Lane ts = noteSprites.get(s);
            ts.shape.draw(null, drawPaint);

            // Lanes are placed end to end: widths 100 and 400 put the second lane at the first
            // lane's x plus 100 and the third at plus 500.
            ts.x = prev.x + prev.width;
            prev = ts;
        }

        drawState.count = 2;
        for (int s = 0; s <tlSize; s++) {
            Lane ts = noteSprites.get(s);
            ts.shape.draw(null, drawPaint);
        }

        drawState.count = 3;

        // The keyboard height is passed as both scene parameters; it is only as current as the
        // last buildKeyTiles call.
        renderer.configureScene(keyboardHeight, keyboardHeight);

        XSRMService.runDiagnostics();

        // The remaining scene setup runs on the libGDX render thread, where creating GL textures
        // is possible.
        Gdx.app.postRunnable(new ViewCreateRunnable(this));
        return true;
    }

    @Override
    protected void resetPractice() {
        startButton.setEnabled(true);

        // Clears per-run state in a fixed order: tiles and lanes first, then key frames, tile
        // flags, the renderer and the hit tallies.
        for (int i = 0, tlSize = uniqueTiles.size(); i < tlSize; i++) {
            uniqueTiles.get(i).releaseAll();
        }

        for (int i = 0, nSize = noteSprites.size(); i < nSize; i++) {
            Lane ts = noteSprites.get(i);
            ts.markers.clear();
            ts.effects.clear();
        }

        if (keyboardView != null) {
            keyboardView.reset();
        }

        long curTime = System.currentTimeMillis();
        // Frame 0 is the released key image; onMidiEvent sets frame 1 on a press, so this returns
        // every key to released.
        for (int i = 0, tSize = tracks.size(); i < tSize; i++) {
            Track t = tracks.get(i);
            t.setFrameTime(0, curTime);
        }

        // tiles
        for (int i = 0, gc = groups.size(); i < gc; i++) {
            Group g = groups.get(i);

            // Tile flags and each anchor's match are cleared so that the next run draws and judges
            // every tile afresh.
            for (int k = 0, m = g.children.size(); k < m; k++) {
                Tile t = g.children.get(k);
                t.visible = false;
                t.dirty = false;
                t.locked = false;
                t.selected = false;

                // lastIndex -1 clears the judge's match for the next run.
                ElementGroup anchor = t.anchor;
                if (anchor != null) {
                    anchor.setFlagByType12(false, 0);
                    t.anchor.lastIndex = -1;
                }
            }
        }

        renderer.resetState();

        // setRecords runs on the render thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Groups that fit above the keyboard, plus two: a 1200 px view, a 200 px keyboard
                // and 450 px bars give (int)(1000/450 + 1) + 1, which is 4.
                int top = (int)((viewportHeight-keyboardHeight)/beatHeight+1.0)+1;
                int trans = firstScoreIndex;
                // The renderer takes its records from the render thread, starting at
                // firstScoreIndex.
                renderer.setRecords(groups, trans, top);
            }
        });

        renderer.configureScene(keyboardHeight, keyboardHeight);

        scrollCursor = 0;

        lastHighlightIndex = -1;

        // This is the same SparseArray instance buildKeyTiles handed to the renderer, so its table
        // is emptied as well.
        bufferPairs.clear();
    }

    /**
     * Scales a drawable into an ARGB bitmap of the requested size and uploads it as a new libGDX
     * texture. It calls GLES20 directly, so it must run on the thread that owns the GL context;
     * the caller owns the returned texture and disposes it through the region.
     */
    private TextureRegion createTexture(int iconRes, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), iconRes);
        Rect bounds = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
        // The target bitmap is the exact requested size; the source is stretched to fill it in
        // both directions, so aspect ratio is not kept.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Scale the resource into a bitmap of the requested size
        RectF resultRect = new RectF(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
        Canvas canvas = new Canvas(resultBitmap);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

        canvas.drawBitmap(imageBitmap, bounds, resultRect, drawPaint);

        // Upload the bitmap into a Gdx texture
        Texture texture;
        // An empty texture is allocated first only to get a GL texture handle, which the bitmap is
        // then uploaded into.
        texture = new Texture(resultBitmap.getWidth(), resultBitmap.getHeight(), Pixmap.Format.RGBA8888);

        TextureRegion traget = new TextureRegion(texture, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
        int mTextureId = texture.getTextureObjectHandle();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // texImage2D copies the pixels into GL, which is why both bitmaps can be recycled straight
        // after.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, resultBitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        resultBitmap.recycle();
        imageBitmap.recycle();

        return traget;
    }

    @Override
    protected void showScoreViews() {
        // Each view is shown only when it exists, since the border and container may not have been
        // created.
        if (scoreBorder != null) scoreBorder.setVisibility(View.VISIBLE);
        if (containerView != null) containerView.setVisibility(View.VISIBLE);
        if (renderer != null) renderer.showGameView();
    }

    @Override
    protected void buildLayout(RelativeLayout layout) {
        // Adds the report icon and its label to the button row and records topOffset below them;
        // it returns without adding anything when the activity reference is gone.
        Activity parent = getParentRef();
        if (parent == null) {
            return;
        }
        LayoutMetrics m = layoutMetrics;
        double spacing = m.buttonSpacing;
        double buttonSize = m.barHeight;
        double buttonTop = m.barTop;
        double textSize = m.textSize;
        double labelHeight = m.labelHeight;
        double labelGap = m.labelGap;

        setIconWithStates(overlayView = new ImageView(parent), R.mipmap.lianxi_btn_yuepu_nor, R.mipmap.lianxi_btn_yuepu_sel, 0);
        if (transparentControls) {
            // Alpha 0 hides the icon but leaves it clickable.
            overlayView.setImageAlpha(0);
        }
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameImage fi = frameImages.get(v);
                if (fi != null) {
                    fi.notifyListener();
                }
                showReport(v);
            }
        });

        // buttonX is shared layout state: advancing it here places this button one spacing after
        // whatever was placed before.
        layoutMetrics.buttonX += spacing;
        int size = (int) buttonSize;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.leftMargin = (int) layoutMetrics.buttonX;
        lp.topMargin = (int) buttonTop;
        rootLayout.addView(overlayView, lp);

        TextView label = new TextView(parent);
        label.setText("查看");
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(size, (int) labelHeight);
        lp2.leftMargin = lp.leftMargin;
        lp2.topMargin = (int) (lp.topMargin + buttonSize + labelGap);
        rootLayout.addView(label, lp2);
        if (!buttonsVisible) {
            label.setVisibility(View.INVISIBLE);
        }
        // Bottom of the label: a 20 px top, a 60 px button, a 4 px gap and a 24 px label give 108.
        topOffset = lp.topMargin + buttonSize + labelGap + labelHeight;
    }

    @Override
    public void onValueReported(double patience, long curTime) {
        // zeroOffset is in pixels, so this compares the reported position against the pixel start
        // of the group tailCount from the end.
        if (patience >= zeroOffset) {
            renderer.setRunning(false);
        }
    }

    @Override
    protected void onTileFinished(ChannelPair pair) {
        ArrayList<ReportMark> notes = new ArrayList<ReportMark>();
        BeatMatcher left = pair.first;
        if (left != null) {
            left.collectMarks(notes);
        }
        BeatMatcher right = pair.second;
        if (right != null) {
            right.collectMarks(notes);
        }
    }

    @Override
    public void onMidiEvent(MidiEvent event, double tick) {
        Track t;
        long time;
        int state;
        // MIDI status 144 is note-on and 128 is note-off; other event types leave the keys
        // unchanged.
        int type = event.type;

        // Note on (144) presses the key, note off (128) releases it
        if (type == 144) {
            NoteOnEvent noe = (NoteOnEvent)event;
            // Subtracting 21 maps MIDI notes 21 to 108 onto tracks 0 to 87: note 60 lands on track
            // 39.
            int index = noe.note-21;

            renderer.activateSlot(index);
            t = tracks.get(index);
            time = System.currentTimeMillis();
            state = 1;
        }
        else if (type == 128) {
            NoteOffEvent noe = (NoteOffEvent)event;
            int index = noe.note-21;

            renderer.releaseSlot(index);
            t = tracks.get(index);
            time = System.currentTimeMillis();
            state = 0;
        }
        else {
            return;
        }
        // State 1 selects the pressed frame and 0 the released one, stamped with the current time.
        t.setFrameTime(state, time);
    }

    @Override
    public void onMessage(String message) {
        // Messages are ignored outside practice; otherwise the base class handles them and the
        // renderer refreshes its intro.
        if (!practicing) return;

        super.onMessage(message);

        renderer.updateIntro();
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
    }

    @Override
    public void onPressStarted(int index) {
    }

    @Override
    public void invalidateTile(final int index) {
        // Only groups before the last tailCount - 1 are posted: with 20 groups and tailCount 4,
        // indices 0 to 16.
        if (index < groups.size()-(tailCount-1)) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Group g = groups.get(index);
                    renderer.addRecord(g);
                }
            });
        }
    }

    @Override
    protected void onStartClicked(View view) {
        // Clicks are ignored while downloading. practiceState 0 with no practice starts one, after
        // a delegate veto check; 1 while practising stops; 2 after stopping resets to the start.
        if (downloading) {
            return;
        }
        boolean isPracticing = practicing;
        if (!isPracticing && practiceState == 0) {
            XSRMPracticeResultDelegate delegate = resultDelegate;
            // A delegate that returns false from onPracticeAction(0) cancels the start.
            if (delegate != null && !delegate.onPracticeAction(0)) {
                return;
            }
            startPractice();
        } else if (isPracticing && practiceState == 1) {
            stopPractice();
        } else if (!isPracticing && practiceState == 2) {
            resetToStart();
        }
    }

    @Override
    protected void computeScore(XSRMPracticeResult practiceResult) {
        // Builds one pair per column from the head tiles of every group except the last tailCount,
        // preferring the pair the renderer recorded in bufferPairs.
        SparseArray<BufferPair> pairs = new SparseArray<BufferPair>();

        int gEnd = groups.size()-tailCount;

        for (int k = 0; k < gEnd; k++) {
            Group g = groups.get(k);

            for (int i = 0, m = g.children.size(); i < m; i++) {
                Tile t = g.children.get(i);

                // Only head tiles have an upTrack, so carried body pieces are not scored again.
                if (t.upTrack == null) continue;

                int col = t.col;
                // A column with no recorded pair gets a fresh pair here with the buffer for the
                // tile's hand; a second head in the same column and the other hand adds the other
                // buffer to the same pair.
                BufferPair b = bufferPairs.get(col, null);
                if (b == null) {
                    b = pairs.get(col, new BufferPair(col));

                    if (t.level == 1) {
                        b.first = new BufferPair.Buffer();
                    } else if (t.level == 2){
                        b.second = new BufferPair.Buffer();
                    }
                }

                // Putting the pair back in every case also copies the renderer's recorded pairs
                // into the local table.
                pairs.put(col, b);
            }
        }
        int size = pairs.size();

        // Each buffer counts once in total. An enabled pair counts one error per buffer;
        // otherwise, for an unlocked buffer, pending adds to lost, ready adds to errors, and a
        // nonzero error count adds to countLost.
        int total = 0;
        double errors = 0;
        double lost = 0;
        double countLost = 0;

        for (int i = 0; i < size; i++) {
            BufferPair b = pairs.valueAt(i);
            BufferPair.Buffer second = b.second;
            if (second != null) {
                total++;

                if (b.enabled) errors++;
                else if (!second.locked) {
                    if (second.pending > 0) {
                        lost++;
                    }
                    if (second.ready > 0) {
                        errors++;
                    }
                    if (second.errors > 0) {
                        countLost++;
                    }
                }
            }

            BufferPair.Buffer first = b.first;
            if (first != null) {
                total++;

                if (b.enabled) errors++;
                else if (!first.locked) {
                    if (first.pending > 0) {
                        lost++;
                    }
                    if (first.ready > 0) {
                        errors++;
                    }
                    if (first.errors > 0) {
                        countLost++;
                    }
                }
            }
        }

        // from and to become the first and last pairs that are not enabled; if every pair is
        // enabled they stay 0 and size - 1.
        int from = 0;
        int to = size - 1;

        for (int i = 0; i < size; i++) {
            BufferPair b = pairs.valueAt(i);
            if (!b.enabled) {
                from = i;
                break;
            }
        }

        for (int i = to; i >= 0; i--) {
            BufferPair b = pairs.valueAt(i);
            if (!b.enabled) {
                to = i;
                break;
            }
        }

        // sum counts the pairs in that range that are enabled, or whose existing buffers are all
        // ready.
        double sum = 0;
        for (int i = from; i <= to; i++) {
            BufferPair b = pairs.valueAt(i);
            if (!b.enabled) {
                boolean s = true;
                if (b.first != null && !b.first.isReady()) s = false;
                if (b.second != null && !b.second.isReady()) s = false;
                if (!s) continue;
            }

            sum++;
        }

        // Example: total 10 and errors 2 give played 8 and completeness 80.
        double count = total;
        double played = count - errors;
        if (played < 1e-6) played = 0;
        double complete = played * 100 / count;
        if (complete > 100) complete = 100;

        double accuracy1;
        double accuracy2;

        // With lost 1 and countLost 0, the accuracies are 0.875 and 1.0; with nothing played, both
        // are 0.
        if (played > 0) {
            accuracy1 = (played - lost) / played;
            accuracy2 = (played - countLost) / played;
        } else {
            accuracy2 = 0;
            accuracy1 = 0;
        }

        // A span of 5 with sum 4 gives continuity 0.2, which scales to 16 at completeness 80.
        int span = to - from + 1;
        double rhythm = span >= 1 ? span : 1;
        double continuity = (rhythm - sum) / rhythm;
        if (continuity < 1e-6) continuity = 0;

        // Each accuracy is scaled by completeness and truncated: 0.875 × 80 gives a pitch accuracy
        // of 70 and 1.0 × 80 a beat accuracy of 80.
        int rP = (int) (accuracy1 * complete);
        int rB = (int) (accuracy2 * complete);
        practiceResult.pitch_accuracy = rP;
        practiceResult.beat_accuracy = rB;
        practiceResult.completeness = (int) complete;
        practiceResult.continuity = (int) (continuity * complete);

        // Weighted 60/30/10 and rounded: 70 × 0.6 + 80 × 0.3 + 16 × 0.1 + 0.5 is 68.1, stored as
        // 68.
        double rTotal = practiceResult.total_score = (int) (rP * 0.6 + rB * 0.3 + practiceResult.continuity * 0.1 + 0.5);

        // A score of 99 or more with no lost notes is raised to 100.
        if (lost == 0 && rTotal >= 99) {
            practiceResult.total_score = 100.0;
        }
    }

    @Override
    protected void cancelScrollTimer() {
        renderer.setRunning(false);
    }

    @Override
    protected void startScrollTimer() {
        nextTileIndex = 0;

        // tempo / 60000 is beats per millisecond, so scrollPerTick is pixels per millisecond: 120
        // bpm at 150 px per beat scrolls 0.3 px/ms.
        double timePerTick = tempo / 60000.0;
        scrollPerTick = pixelsPerBeat * timePerTick;

        startTimeMillis = System.currentTimeMillis();
        String String1 = "onTimeOriginReady: "+startTimeMillis;

        // The renderer is set running before the scene is activated, after the start time has been
        // recorded.
        renderer.setRunning(true);
        renderer.activateScene();
    }

    @Override
    public void exitPractice() {
        Activity parent = getParentRef();
        if (parent != null) {
            // The receiver is unregistered only while the activity reference is still available.
            parent.unregisterReceiver(backKeyReceiver);
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Textures are disposed on the render thread, where their GL handles live.
                if (keyboardTexture != null) keyboardTexture.dispose();
                if (containerTexture != null) containerTexture.dispose();
                if (leftBodyTextureAlt != null) leftBodyTextureAlt.dispose();

                // A set headAltRegion means prepareTiles created the two body textures, so they
                // are disposed only then.
                if (headAltRegion != null) {
                    leftBodyRegion.getTexture().dispose();
                    rightBodyRegion.getTexture().dispose();
                }
                if (flowHeadTexture != null) flowHeadTexture.dispose();
            }
        });
        // The base class exit runs after disposal has been posted, not after it has finished.
        super.exitPractice();
    }

    public void showReport(View view) {
        // The report is refused while practising and needs the activity to build its dialog.
        if (practicing) {
            showToast("停止练习后才能查看演奏结果");
            return;
        }
        flashIcon(view);
        Activity parent = getParentRef();
        if (parent == null) {
            return;
        }
        // The dialog is shown before its window is configured, since its content view and
        // attributes are set on the live window.
        final AlertDialog dialog = new AlertDialog.Builder(parent).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(getReportDialogBackgroundResId());
        window.setWindowAnimations(R.style.xs_dialog_report_anim);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog is the screen width less two margins of twice the bar height, and 1.5 lanes
        // high.
        double margin = layoutMetrics.barHeight * 2.0;
        RelativeLayout layoutTop = (RelativeLayout) window.findViewById(R.id.layoutTop);
        double dialogWidth = layoutMetrics.width - margin * 2.0;
        double dialogHeight = noteSprites.get(0).height * 1.5;
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) layoutTop.getLayoutParams();
        int dialogW = topParams.width = (int) dialogWidth;
        int dialogH = topParams.height = (int) dialogHeight;
        layoutTop.setLayoutParams(topParams);
        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) ((RelativeLayout) window.findViewById(R.id.layoutMain))
                .getLayoutParams();
        LayoutMetrics m = layoutMetrics;
        // The window is placed from its top-left corner and centred using the main layout's
        // margins.
        attributes.x = (int) ((m.width - dialogWidth + mainParams.rightMargin) / 2.0);
        attributes.y = (int) ((m.height - dialogHeight - mainParams.topMargin * 2) / 2.0);
        attributes.width = dialogW;
        attributes.height = dialogH;
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setAttributes(attributes);
        ImageButton okButton = (ImageButton) window.findViewById(R.id.xs_btnOk);
        LinearLayout tilesLayout = (LinearLayout) window.findViewById(R.id.layoutTiles);
        // The opening notation lane comes first, then the measure lanes from index 3 up to the
        // last tailCount, each in its own view at the lane's size.
        if (keyLanes.size() > 0) {
            Lane lane = keyLanes.get(0);
            SvgScoreView header = new SvgScoreView(parent);
            header.setSvgScoreDrawer(lane.shape);
            tilesLayout.addView(header, new LinearLayout.LayoutParams((int) lane.width, (int) lane.height));
        }
        int end = noteSprites.size() - tailCount;
        for (int i = 3; i < end; i++) {
            Lane lane = noteSprites.get(i);
            ScoreTileView tile = new ScoreTileView(parent, i, i);
            tile.setSvgScoreDrawer(lane.shape);
            tilesLayout.addView(tile, new LinearLayout.LayoutParams((int) lane.width, (int) lane.height));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) window.findViewById(R.id.xs_tvPieceInfo))
                .setText("曲目：" + String.format("B%04d", Integer.valueOf(bookId)) + "P" + pieceId + "M"
                + getPlayMode().ordinal());
        ((TextView) window.findViewById(R.id.xs_tvSDKVer)).setText(XSRMService.getVersion());
    }

    @Override
    public void onMidiInputDeviceDetached() {
        // The renderer hides element 9 and refreshes its intro before the base class handles the
        // detach.
        renderer.hideElement(9);
        renderer.updateIntro();
        super.onMidiInputDeviceDetached();
    }

    /**
     * Clears the run and returns to state 0; renderer element 1 takes region 1 here, 2 in
     * startPractice and 3 in stopPractice, matching practiceState plus one.
     */
    protected void resetToStart() {
        resetPractice();
        practiceState = 0;
        startButton.setImageResource(R.mipmap.lianxi_btn_start_sel);
        renderer.setElementRegion(1, 1);
        startLabel.setText("开始");
    }

    @Override
    protected void stopPractice() {
        // Recognition and the renderer are stopped first, then the state moves to 2 so the next
        // click resets.
        XSRMService.stopRecognize(false);
        renderer.setRunning(false);
        practicing = false;
        startButton.setImageResource(R.mipmap.lianxi_btn_again_sel);
        renderer.setElementRegion(1, 3);
        startLabel.setText("重置");
        practiceState = 2;
    }

    @Override
    protected int getScoreTileNumber() {
        return noteSprites.size();
    }

    @Override
    protected void startPractice() {
        // Audio playback is toggled off before a run starts.
        if (player.isPlaying()) toggleAudioPlayback();

        onPracticeSetup();

        if (keyboardView != null) {
            keyboardView.reset();
        }

        // A new result records the start time, book, piece and play mode; computeScore later fills
        // the scores.
        currentResult = new XSRMPracticeResult();
        currentResult.start_time = System.currentTimeMillis();

        currentResult.book_id = bookId;
        currentResult.piece_id = pieceId;
        currentResult.play_mode = getPlayMode().ordinal();

        audioChunks.clear();

        startButton.setImageResource(R.mipmap.lianxi_btn_suspend_sel);

        renderer.setElementRegion(1, 2);
        startLabel.setText("停止");

        // Recording begins after the UI is switched to the running state; practiceState 1 makes
        // the next click stop.
        XSRMService.startRecording();
        XSRMService.isCalibrated();
        practiceState = 1;
    }

    @Override
    protected void setTempo(double bpm) {
        super.setTempo(bpm);
        // The renderer gets the new tempo together with the current pixelsPerBeat.
        renderer.setSceneSize(pixelsPerBeat, bpm);
    }

    public void setLabelText(String s) {
        renderer.setLabelText(s);
    }

    /**
     * Forwards the back-key broadcast registered in addScrollView to onBackPressed.
     */
    public class SystemReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.zennolia.broadcast.movingscore.backkey")){
                onBackPressed();
            }

        }
    }

    /**
     * Builds the 88 key tracks of the keyboard and the line above it.
     */
    static void buildKeyTiles(WaterfallCommonView_gdx view) {
        double keyWidth;
        double keyHeight;

        double keyInset;
        double centerX;
        List<Track> whiteKeys = new ArrayList<>();

        int whiteKeyIndex = 0;
        double rowHeight = view.rowHeight;

        // 52 white keys span the screen width; each white key leaves a 2 px gap, 1 px on each
        // side. With a 1560 px screen a key is 30 px wide and 28 px drawn.
        keyWidth = view.layoutMetrics.width/52.;

        keyInset = keyWidth - 2;
        // Black keys are two thirds of the row height; keyHalf is their width, 9/12 of a white key
        // (22.5 px for 30).
        keyHeight = rowHeight * 2.0/3.0;

        double keyHalf = 9.0 * keyWidth / 12.0;

        // Offsets of the black keys within an octave
        double[] keys = new double[12];
        // keys[] shifts each black key from its default spot; position 11 keeps 0. For a 30 px
        // key: keys[9] is -3.75, keys[1] 3.75, keys[4] 0.25 and keys[6] 3.75.
        keys[9] = 7.0 * keyWidth / 12.0 * 1.5 - keyWidth * 1.0;
        keys[1] = -keys[9];

        // v1 is three key widths less two black widths, 1.5 widths; v3 = v1/3 + keyHalf/2, 0.875
        // widths, drives the shifts for positions 4 and 6.
        double v1 = keyWidth * 3.0 - keyHalf*2;
        double v2 = (v1)/3.0;
        double v3 = v2 + keyHalf/2.0;
        keys[4] = v3 - keyWidth + 2.0;

        keys[6] = keyWidth - v3;

        if (view.keyboardTexture == null) {
            view.keyboardTexture = new Texture(Gdx.files.internal("mipmap-"+view.densityFolder+"/wf_all_keys.png"));
            view.keyboardTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            // The sheet has five equal columns, each split at 32/62 of its width; the right part
            // is cut 94/160 high. A 310 × 160 sheet gives 62 px columns, a 32 px left part, a 30
            // px right part and 94 px height.
            int width = (int) (view.keyboardTexture.getWidth() / 5f);
            int widthX = (int) (32f * width / 62f);
            int wFactor = (int) (width - widthX);

            int pieceHeight = view.keyboardTexture.getHeight();
            int pieceY = (int) (94f * pieceHeight / 160f);

            view.keyEdgeShort = new TextureRegion(view.keyboardTexture, 0, 0, widthX, pieceHeight);
            view.keyEdgeFull = new TextureRegion(view.keyboardTexture, widthX, 0, wFactor, pieceY);

            view.keyFarShort = new TextureRegion(view.keyboardTexture, width, 0, widthX, pieceHeight);
            view.keyFarFull = new TextureRegion(view.keyboardTexture, width + widthX, 0, wFactor, pieceY);

            view.headerTexture = new TextureRegion(view.keyboardTexture, width*2, 0, widthX, pieceHeight);
            view.lineTexture = new TextureRegion(view.keyboardTexture, width*2 + widthX, 0, wFactor, pieceY);

            view.lineRegion = new TextureRegion(view.keyboardTexture, width*3, 0, widthX, pieceHeight);
            view.spareRegion = new TextureRegion(view.keyboardTexture, width*3 + widthX, 0, wFactor, pieceY);

            view.lineSprite = new TextureRegion(view.keyboardTexture, width*4, 0, widthX, pieceHeight);
            view.keyFarSpare = new TextureRegion(view.keyboardTexture, width*4 + widthX, 0, wFactor, pieceY);
        }

        // The line strip is 22/94 of the black-key height: 94 px black keys give a 22 px line,
        // scaled to the full screen width.
        if (view.leftBodyTextureAlt == null) {
            double kdp = 22.0d;
            double rH2 = kdp*keyHeight/94.0d;
            view.lineHeightPx = rH2;

            view.keyboardRegion = view.createTexture(R.mipmap.wf_kb_line, (int)view.layoutMetrics.width, (int)rH2);
            view.leftBodyTextureAlt = view.keyboardRegion.getTexture();
        }

        // Track 0 is the first key of an A-based octave, so positions 1, 4, 6, 9 and 11 within
        // each twelve are black; position 0 is white, so a black key always has a white key before
        // it.
        for (int i = 0; i < 88; i++) {
            Track track = new Track(5);
            int position = i%12;

            if (position == 1 || position == 4 || position == 6 || position == 9 || position == 11) {
                // black key, placed relative to the white key before it
                centerX = whiteKeys.get(whiteKeyIndex - 1).x + (keyInset - keyHalf / 2.0) + keys[position];
                track.x = (float) centerX;
                // The black key's far edge ends 4 px past the row height.
                track.y = (float)(0 + rowHeight - keyHeight + 4);

                track.width = (float) keyHalf;
                track.height = (float) keyHeight;

                long ts = System.currentTimeMillis();

                // A black key's five frames come from the right parts of columns 0, 1, 3, 2 and 4;
                // frame 0 is released and frame 1 pressed.
                Frame f0 = track.frames[0];
                f0.time = ts;
                f0.texture = view.keyEdgeFull.getTexture();
                f0.region = view.keyEdgeFull;

                Frame f1 = track.frames[1];
                f1.texture = view.keyFarFull.getTexture();
                f1.region = view.keyFarFull;
                f1.time = ts;

                Frame f2 = track.frames[2];
                f2.texture = view.spareRegion.getTexture();
                f2.region = view.spareRegion;
                f2.time = ts;

                Frame f3 = track.frames[3];
                f3.texture = view.lineTexture.getTexture();
                f3.region = view.lineTexture;
                f3.time = ts;

                Frame f4 = track.frames[4];
                f4.texture = view.keyFarSpare.getTexture();
                f4.region = view.keyFarSpare;
                f4.time = ts;

                // userData marks the key colour: true for black, false for white.
                track.userData = new Boolean(true);     //black

                view.tracks.add(track);

            } else {
                // A white key at index k starts at k key widths plus the 1 px gap, e.g. index 3 at
                // 91 for 30 px keys.
                centerX = keyWidth * whiteKeyIndex;
                track.x = (float)(centerX+1);
                track.y = 0;
                track.width = (float)keyInset;
                track.height = (float)(rowHeight);

                long ts = System.currentTimeMillis();

                // A white key's five frames come from the left parts of columns 0, 1, 3, 2 and 4,
                // in the same order as the black keys.
                Frame f0 = track.frames[0];
                f0.time = ts;
                f0.texture = view.keyEdgeShort.getTexture();
                f0.region = view.keyEdgeShort;

                Frame f1 = track.frames[1];
                f1.texture = view.keyFarShort.getTexture();
                f1.region = view.keyFarShort;
                f1.time = ts;

                Frame f2 = track.frames[2];
                f2.texture = view.lineRegion.getTexture();
                f2.region = view.lineRegion;
                f2.time = ts;

                Frame f3 = track.frames[3];
                f3.texture = view.headerTexture.getTexture();
                f3.region = view.headerTexture;
                f3.time = ts;

                Frame f4 = track.frames[4];
                f4.texture = view.lineSprite.getTexture();
                f4.region = view.lineSprite;
                f4.time = ts;

                track.userData = new Boolean(false);    //white

                view.tracks.add(track);
                whiteKeys.add(track);
                whiteKeyIndex++;
            }

        }

        // The line track spans the screen width just past the keyboard row, lineHeightPx thick.
        Track head = new Track(1);
        view.headTrack = head;
        head.x = 0;
        head.y = (float)(0 + rowHeight);
        head.width = (float) (view.layoutMetrics.width);
        head.height = (float)view.lineHeightPx;

        Frame hf0 = head.frames[0];

        long ts = System.currentTimeMillis();
        hf0.time = ts;
        hf0.texture = view.leftBodyTextureAlt;
        hf0.region = view.keyboardRegion;

        // Keyboard height is the row height; the scene and the tracks are handed to the renderer
        // after every track exists.
        view.keyboardHeight = rowHeight;
        view.renderer.configureScene(rowHeight, rowHeight);
        view.renderer.setFrames(view.tracks, view.headTrack);
        // The renderer tallies each column's hits into the pairs the score is computed from.
        view.renderer.setSpriteTable(view.bufferPairs);
    }

}
