package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.BeatMatcher;
import com.zennolia.xsrmservice.ChannelPair;
import com.zennolia.xsrmservice.PitchTracker;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.v0.listeners.IndexCallback;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.TipDialogClosePopup;
import com.zennolia.xsrmservice.json.RealCfg;
import com.zennolia.xsrmservice.json.SystemPageMapJson;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.NoteLayout;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.StyleState;
import com.zennolia.xsrmservice.model.Track;
import com.zennolia.xsrmservice.render.ChartBuilder;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.IndexState;
import com.zennolia.xsrmservice.render.LayerRenderer;
import com.zennolia.xsrmservice.render.ScoreSvgParser;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The protected methods that do nothing here (onPrepare, onPracticeSetup, onTempoChanged,
 * onMeasureChanged, onViewClicked, buildLayout and others) are call points inside the practice
 * flow that an overriding class can fill; getPlayMode and getPlayModeName likewise name the mode.
 */
public class SoloPracticeView extends ScoreHelpScreen {
   public static final int ZERO_VALUE;
   protected WeakMessageHandler handler;
   protected int firstTileWidth;
   private List<Integer> headerBarIndexes;
   /**
    * When true, each control button's image gets alpha 0, so the button still takes its place and
    * still takes clicks but shows nothing.
    */
   protected boolean transparentControls;
   protected ImageView backButton;
   protected ImageView startButton;
   /**
    * 0 while idle, 1 from a successful startRecognize until stopPractice; onStartClicked starts
    * only when practicing is false and this is 0, and stops only when practicing is true and this
    * is 1, so a click between startPractice and onOffset (state 1, practicing still false) does
    * nothing.
    */
   protected int practiceState;
   // Whether buildLayout lays out the download status and bar (layoutProgress); the download steps use them
   protected boolean showSpeedPanel = true;
   protected TextView startLabel;
   protected ImageView highScoreIcon;
   protected TextView highScoreView;
   // The score image the high score is shown on (SoloPracticePanel, SoloChallengeView)
   protected ImageView toggleButton;
   protected ImageView metronomeButton;
   // The MIDI link button (icon_dy_not_link / icon_dy_linking) the keyboard pages build when
   // showMidiButton is on; the gdx scenes bind it as their button 9, whose frames they set up
   protected ImageView midiButton;
   protected boolean showMidiButton = true;
   protected String pieceName;
   /**
    * Set once a lesson has loaded and this view is the service listener; onPause stops the demo
    * audio and the run only when it is set.
    */
   protected boolean serviceStarted;
   /**
    * Pixel height shared by every score tile, system header and the ball view: 350 design units
    * times layoutMetrics.scaleY, set in attachTo.
    */
   protected int scoreTileHeight;
   /**
    * When false the text labels under the buttons are made INVISIBLE, keeping their space; the
    * demo label is GONE either way.
    */
   protected boolean buttonsVisible = true;
   protected Timer scrollTimer = null;
   /**
    * Position in uniqueTiles of the next pair the scroll timer waits to close; startScrollTimer
    * resets it to 0.
    */
   protected int nextTileIndex = 0;
   /**
    * First entry of the per-measure arrays that carries notes: buildBeatTiles puts entry 2 at time
    * 0 and each later one a full bar further, and findMinDuration and findMaxDuration start their
    * scans here.
    */
   protected int firstScoreIndex = 2;
   protected BallCursorView ballView = null;
   /**
    * Service time that slot 0 stands for: onSeek and onRecordStart set it, and both onTrackInfo
    * and the scroll timer divide (time − startTimeMillis) by tileMillis to get a slot.
    */
   protected long startTimeMillis = 0L;
   protected double measureWidth = 0.0D;
   /**
    * Tempo in beats per minute given to the practice clip and to setTempo; 56 unless an onPrepare
    * override changes it before startRecognition reads it.
    */
   protected double baseTempo = 56.0D;
   /**
    * Effective tempo for slot timing and scroll speed: setTempo copies baseTempo and doubles it
    * for an eighth-note beat, so 56 becomes 112 in 6/8.
    */
   protected double tempo = 50.0D;
   /**
    * Scroll timer ticks per second; 50 gives a 20 ms period, and 1000 / refreshRate is also the
    * length counted for the first tick.
    */
   protected int refreshRate = 50;
   protected int beatsPerMeasure = 4;
   /**
    * Horizontal pixels per beat, set in loadLesson as measureWidth / beatsPerMeasure; the bounce
    * position, scroll speed and maxScroll all derive from it.
    */
   protected double pixelsPerBeat = 100.0D;
   protected double scrollSpeedBase = 100.0D;
   /**
    * Pixels to scroll per elapsed millisecond, pixelsPerBeat × tempo / 60000: at 199.2 px per beat
    * and 56 BPM that is about 0.186, so a 20 ms tick moves about 3.7 px.
    */
   protected double scrollPerTick = 0.0D;
   /**
    * Scroll x at time 0 of a run; loadLesson sets it, resetPractice returns to it, and each tick
    * adds the elapsed scroll to it.
    */
   protected double scrollOffset = 0.0D;
   /**
    * Last x the timer scrolled to; a tick whose target is not beyond it scrolls nothing, so the
    * score never moves back during a run.
    */
   protected double lastScrollX = 0.0D;
   protected int measureCount = 20;
   /**
    * Scroll x at which the timer cancels itself; this start value is 100 × 20 × 4 = 8000 until
    * setTempo recomputes it from the piece.
    */
   protected int maxScroll = (int)100.0D * 20 * 4;
   protected double zeroOffset = 0.0D;
   /**
    * x inside the ball view where the ball bounces: half the view width less one beat, e.g. 960 −
    * 199.2 = 760.8 on a 1920 px scroll view.
    */
   protected double bounceUpPos = 1030.0D;
   /**
    * Wall-clock time of the previous tick, 0 before the first; ticks add the real gap to
    * elapsedMillis instead of assuming a fixed period, so late ticks do not slow the scroll.
    */
   protected long lastTickMillis = 0L;
   protected long elapsedMillis = 0L;
   /**
    * True from onOffset until stopPractice; the demo, metronome, black-key and fingering buttons
    * refuse to act while it is set.
    */
   protected boolean practicing = false;
   protected ScoreSvgParser svgParser = new ScoreSvgParser();
   /**
    * Drawing state shared by every tile renderer and header: loadLesson appends each tile's pixel
    * width to indices with an identity indexMap, and onCountChanged sets its count.
    */
   protected IndexState drawState = new IndexState();
   /**
    * One tile view per measure in measure order, so a measure index from a note or a ChannelPair
    * indexes straight into this list.
    */
   protected List<ScoreTileView> scoreTiles = new ArrayList<>();
   protected SoloPiece currentScore = null;
   /**
    * Length in ms of one matching slot; tileMap keys are slot numbers, so a note heard 1250 ms
    * after startTimeMillis lands in slot 50.
    */
   protected double tileMillis = 25.0D;
   /**
    * Slot number to the ChannelPair that judges notes heard in it; one pair covers up to seven
    * consecutive slots, and a pair built with isRightHand true overwrites slots an earlier pair
    * held.
    */
   protected SparseArray<ChannelPair> tileMap = new SparseArray<>();
   /**
    * The pairs of tileMap in slot order with consecutive repeats dropped; computeScore,
    * resetPractice and the timer's pair closing walk this list.
    */
   protected List<ChannelPair> uniqueTiles = new ArrayList<>();
   /**
    * Pitch table built by buildNotes in attachTo before any parsing; buildNoteEvents and each
    * BeatMatcher.addNotes read it.
    */
   protected PitchTable scoreCalculator = new PitchTable();
   /**
    * Every heard note whose slot is 0 or later, in arrival order; matchAll receives the whole
    * queue, and only loadLesson clears it.
    */
   protected PitchTracker noteQueue = new PitchTracker();
   /**
    * Clip handed to the service; startRecognition replaces it, and onRecordStart adds its
    * startDelay to the recorded offset.
    */
   protected AudioClip tempoParams = new AudioClip();
   /**
    * Raw sample arrays received from onAudioChunk during a run; startPractice empties it.
    */
   protected List<short[]> audioChunks = new ArrayList<>();
   protected ArrayList<SvgScoreView> headerViews = new ArrayList<>();
   protected int currentHeaderIndex = 0;
   /**
    * Best total score passed to setHighScore since this view was made; a lower score never
    * replaces it.
    */
   protected int highScore = 0;
   /**
    * Valid notes from buildNoteEvents in parse order; setTempo builds one scrollEvents entry per
    * note at the same index.
    */
   protected List<Criteria> noteEvents = new ArrayList<>();
   /**
    * Note time to its index in noteEvents; when two valid notes share a time the later one wins,
    * and the scroll timer finds the note to light through this map.
    */
   protected Map<Long, Integer> eventIndexByTime = new HashMap<>();
   /**
    * Per-note timing from setTempo: start and end in practice-clock seconds and start and end x,
    * in noteEvents order.
    */
   protected List<NoteLayout> scrollEvents = new ArrayList<>();
   /**
    * Index in scrollEvents of the first note whose endTime the clock has not passed; it only grows
    * between resets.
    */
   protected int scrollCursor = 0;
   /**
    * The scrollCursor value last handed to onNoteReached, so each note lights the keyboard once;
    * -1 means none yet.
    */
   protected int lastHighlightIndex = -1;

   static {
      ZERO_VALUE = 0;
      new SimpleDateFormat("mm:ss.SSS", Locale.US);
   }

   public SoloPracticeView(Activity activity) {
      super(activity);
   }

   @Override
   public void attachTo(RelativeLayout root) {
      super.attachTo(root);
      // Puts the recognition service into this page's fixed setup before any view exists: the
      // page's play and recognition modes, no demo or loop, no clip yet (startRecognition sets
      // one), score following and count-in on, no accompaniment, hand options or transpose.
      XSRMService.setModes(this.getPlayMode().ordinal(), this.getRecogMode().ordinal());
      XSRMService.setDemoEnabled(false);
      XSRMService.setLoopEnabled(false);
      XSRMService.setRecognizeOptions(true, false, false);
      XSRMService.setAudioClip((AudioClip)null);
      XSRMService.setScoreFollow(true);
      XSRMService.setAccompanyEnabled(false);
      XSRMService.setCountInEnabled(true);
      XSRMService.setHandOptions(false, false);
      XSRMService.setTranspose(false, 0.0D);
      Activity activity = this.getParentRef();
      // With no live activity the service is configured but no view is built.
      if (activity != null) {
         // The pitch table is built before parsing or matching, both of which read it.
         this.scoreCalculator.buildNotes();
         this.handler = new WeakMessageHandler(this);
         this.contentLayout = new RelativeLayout(activity);
         Drawable bg = ContextCompat.getDrawable(activity, this.getBackgroundColorResId());
         if (bg != null) {
            this.contentLayout.setBackground(bg);
         }

         // -1, -1 is MATCH_PARENT both ways, so the content layer fills root.
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
         root.addView(this.contentLayout, lp);
         int sw = root.getWidth();
         root.getHeight();
         // Every size below comes from layoutMetrics, which must hold the screen's metrics by now;
         // the scale factors multiply fixed design sizes such as 324 and 350.
         double scale = this.layoutMetrics.scaleX;
         double scaleV = this.layoutMetrics.scaleY;
         double btnSize = this.layoutMetrics.barHeight;
         double btnTop = this.layoutMetrics.barTop;
         double startX = this.layoutMetrics.horizontalMargin;
         double step = this.layoutMetrics.buttonSpacing;
         double scoreLeft = this.layoutMetrics.contentLeft;
         double labelHeight = this.layoutMetrics.labelHeight;
         double labelGap = this.layoutMetrics.labelGap;
         double labelTextSize = this.layoutMetrics.textSize;
         // currentX starts one step left of the margin, so the first += step places the back
         // button at horizontalMargin.
         this.layoutMetrics.currentX = startX;
         this.layoutMetrics.currentX -= step;
         // Label size truncated to whole pixels; setTextSize(0, …) uses unit 0,
         // TypedValue.COMPLEX_UNIT_PX.
         float textSize = (float)(int)labelTextSize;
         this.backButton = new ImageView(activity);
         this.setIconWithStates(this.backButton, R.mipmap.lianxi_btn_back_nor, R.mipmap.lianxi_btn_back_sel, 0);
         if (this.transparentControls) {
            this.backButton.setImageAlpha(0);
         }

         this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SoloPracticeView.this.onViewClicked(v);
               SoloPracticeView.this.dismissPopups();
               SoloPracticeView.this.onBackButtonClicked(v);
               SoloPracticeView.this.onBackPressed();
            }
         });
         // Each placed button adds one step, so with a 20 px margin and a 90 px step the back,
         // start and metronome buttons sit at 20, 110 and 200, and the optional black-key and
         // fingering buttons take 290 and 380 when shown.
         this.layoutMetrics.currentX += step;
         lp = new RelativeLayout.LayoutParams((int)btnSize, (int)btnSize);
         lp.leftMargin = (int)this.layoutMetrics.currentX;
         lp.topMargin = (int)btnTop;
         this.contentLayout.addView(this.backButton, lp);
         TextView backLabel = new TextView(activity);
         backLabel.setText("返回");
         backLabel.setTextSize(0, textSize);
         // Colour -1 is opaque white and gravity 17 is Gravity.CENTER; every label below uses the
         // same values.
         backLabel.setTextColor(-1);
         backLabel.setGravity(17);
         lp = new RelativeLayout.LayoutParams((int)btnSize, (int)labelHeight);
         lp.leftMargin = ((RelativeLayout.LayoutParams)this.backButton.getLayoutParams()).leftMargin;
         // Each label takes the button's width and sits labelGap below the button's bottom edge.
         lp.topMargin = (int)(((RelativeLayout.LayoutParams)this.backButton.getLayoutParams()).topMargin + btnSize + labelGap);
         this.contentLayout.addView(backLabel, lp);
         if (!this.buttonsVisible) {
            // Visibility 4 is View.INVISIBLE: hidden but still laid out.
            backLabel.setVisibility(4);
         }

         this.startButton = new ImageView(activity);
         // startPractice swaps this for the suspend image and stopPractice swaps it back.
         this.startButton.setImageResource(R.mipmap.lianxi_btn_start_sel);
         if (this.transparentControls) {
            this.startButton.setImageAlpha(0);
         }

         this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SoloPracticeView.this.onViewClicked(v);
               SoloPracticeView.this.onStartClicked(v);
            }
         });
         this.layoutMetrics.currentX += step;
         lp = new RelativeLayout.LayoutParams((int)btnSize, (int)btnSize);
         lp.leftMargin = (int)this.layoutMetrics.currentX;
         lp.topMargin = (int)btnTop;
         this.contentLayout.addView(this.startButton, lp);
         this.startLabel = new TextView(activity);
         this.startLabel.setText("开始");
         this.startLabel.setTextSize(0, textSize);
         this.startLabel.setTextColor(-1);
         this.startLabel.setGravity(17);
         lp = new RelativeLayout.LayoutParams((int)btnSize, (int)labelHeight);
         lp.leftMargin = ((RelativeLayout.LayoutParams)this.startButton.getLayoutParams()).leftMargin;
         lp.topMargin = (int)(((RelativeLayout.LayoutParams)this.startButton.getLayoutParams()).topMargin + btnSize + labelGap);
         this.contentLayout.addView(this.startLabel, lp);
         if (!this.buttonsVisible) {
            this.startLabel.setVisibility(4);
         }

         // The demo button takes no step in the row: it is centred on x = 324 × scaleX, starts
         // disabled and GONE, and the zip branch of onComplete enables it.
         this.playIcon = new ImageView(activity);
         this.playIcon.setImageResource(R.drawable.xs_icon_dem);
         if (this.transparentControls) {
            this.playIcon.setImageAlpha(0);
         }

         this.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Demo audio is toggled only between runs; startPractice and onPause stop it when
               // it is playing.
               if (!SoloPracticeView.this.practicing) {
                  SoloPracticeView.this.toggleAudioPlayback();
               }

            }
         });
         lp = new RelativeLayout.LayoutParams((int)btnSize, (int)btnSize);
         lp.leftMargin = (int)(324.0D * scale - btnSize / 2.0D);
         lp.topMargin = (int)btnTop;
         this.playIcon.setEnabled(false);
         this.contentLayout.addView(this.playIcon, lp);
         this.playIcon.setVisibility(View.GONE);
         TextView textView = new TextView(activity);
         textView.setText("示范");
         textView.setTextSize(0, textSize);
         textView.setTextColor(-1);
         textView.setGravity(17);
         lp = new RelativeLayout.LayoutParams((int)btnSize, (int)labelHeight);
         lp.leftMargin = ((RelativeLayout.LayoutParams)this.playIcon.getLayoutParams()).leftMargin;
         lp.topMargin = (int)(((RelativeLayout.LayoutParams)this.playIcon.getLayoutParams()).topMargin + btnSize + labelGap);
         this.contentLayout.addView(textView, lp);
         textView.setVisibility(View.GONE);
         this.metronomeButton = new ImageView(activity);
         this.setIconWithStates(this.metronomeButton, R.mipmap.lianxi_btn_metronome_nor, R.mipmap.lianxi_btn_metronome_sel, 0);
         if (this.transparentControls) {
            this.metronomeButton.setImageAlpha(0);
         }

         this.metronomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SoloPracticeView.this.onViewClicked(v);
               // During a run only a toast appears; startRecognition reads the metronome state
               // when it sets up the clip.
               if (SoloPracticeView.this.practicing) {
                  SoloPracticeView.this.showToast("停止练习后才能改变节拍器状态");
               } else {
                  SoloPracticeView.this.toggleMetronome();
               }
            }
         });
         this.layoutMetrics.currentX += step;
         lp = new RelativeLayout.LayoutParams((int)btnSize, (int)btnSize);
         lp.leftMargin = (int)this.layoutMetrics.currentX;
         lp.topMargin = (int)btnTop;
         this.contentLayout.addView(this.metronomeButton, lp);
         textView = new TextView(activity);
         textView.setText("节拍器");
         textView.setTextSize(0, textSize);
         textView.setTextColor(-1);
         textView.setGravity(17);
         lp = new RelativeLayout.LayoutParams((int)btnSize, (int)labelHeight);
         lp.leftMargin = ((RelativeLayout.LayoutParams)this.metronomeButton.getLayoutParams()).leftMargin;
         lp.topMargin = (int)(((RelativeLayout.LayoutParams)this.metronomeButton.getLayoutParams()).topMargin + btnSize + labelGap);
         this.contentLayout.addView(textView, lp);
         if (!this.buttonsVisible) {
            textView.setVisibility(4);
         }

         // The optional buttons take the next step slots only when their flags are set, so with
         // black-key off the fingering button moves one step left.
         if (this.showBlackKeyButton) {
            this.blackKeyButton = new ImageView(activity);
            this.setIconWithStates(this.blackKeyButton, R.mipmap.lianxi_btn_black_nor, R.mipmap.lianxi_btn_black_sel, 0);
            if (this.transparentControls) {
               this.blackKeyButton.setImageAlpha(0);
            }

            this.blackKeyButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  SoloPracticeView.this.toggleBlackKeyDisplay();
               }
            });
            this.layoutMetrics.currentX += step;
            lp = new RelativeLayout.LayoutParams((int)btnSize, (int)btnSize);
            lp.leftMargin = (int)this.layoutMetrics.currentX;
            lp.topMargin = (int)btnTop;
            this.contentLayout.addView(this.blackKeyButton, lp);
            TextView label = new TextView(activity);
            label.setText("黑键");
            label.setTextSize(0, textSize);
            label.setTextColor(-1);
            label.setGravity(17);
            lp = new RelativeLayout.LayoutParams((int)btnSize, (int)labelHeight);
            lp.leftMargin = ((RelativeLayout.LayoutParams)this.blackKeyButton.getLayoutParams()).leftMargin;
            lp.topMargin = (int)(((RelativeLayout.LayoutParams)this.blackKeyButton.getLayoutParams()).topMargin + btnSize + labelGap);
            this.contentLayout.addView(label, lp);
            if (!this.buttonsVisible) {
               label.setVisibility(4);
            }
         }

         if (this.showFingeringButton) {
            this.fingeringButton = new ImageView(activity);
            this.setIconWithStates(this.fingeringButton, R.mipmap.lianxi_btn_fingering_nor, R.mipmap.lianxi_btn_fingering_sel, 0);
            if (this.transparentControls) {
               this.fingeringButton.setImageAlpha(0);
            }

            this.fingeringButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  SoloPracticeView.this.togglePitchMode();
               }
            });
            this.layoutMetrics.currentX += step;
            lp = new RelativeLayout.LayoutParams((int)btnSize, (int)btnSize);
            lp.leftMargin = (int)this.layoutMetrics.currentX;
            lp.topMargin = (int)btnTop;
            this.contentLayout.addView(this.fingeringButton, lp);
            TextView label = new TextView(activity);
            label.setText("指法");
            label.setTextSize(0, textSize);
            label.setTextColor(-1);
            label.setGravity(17);
            lp = new RelativeLayout.LayoutParams((int)btnSize, (int)labelHeight);
            lp.leftMargin = ((RelativeLayout.LayoutParams)this.fingeringButton.getLayoutParams()).leftMargin;
            lp.topMargin = (int)(((RelativeLayout.LayoutParams)this.fingeringButton.getLayoutParams()).topMargin + btnSize + labelGap);
            this.contentLayout.addView(label, lp);
            if (!this.buttonsVisible) {
               label.setVisibility(4);
            }
         }

         // Runs after the button row and before the score area, so views it adds lie beneath the
         // border, score, headers and ball, which are added later.
         this.buildLayout(root);
         double screenWidth = (double)sw;
         double scoreWidth = screenWidth - scoreLeft;
         // The score area spans from contentLeft to the right edge and is 350 design units tall;
         // the border adds 6 × scaleX on the left and 12 × scaleY of height, and rule 15
         // (CENTER_VERTICAL) centres it.
         double scoreHeight = 350.0D * scaleV;
         this.scoreTileHeight = (int)scoreHeight;
         double borderInset = 6.0D * scale;
         int boarderWidth = (int)(scoreWidth + borderInset);
         int boarderHeight = (int)(12.0D * scaleV + scoreHeight);
         this.scoreBorder = new View(activity);
         Drawable boarder = ContextCompat.getDrawable(activity, this.getScoreBoarderColorResId());
         if (boarder != null) {
            this.scoreBorder.setBackground(boarder);
         }

         lp = new RelativeLayout.LayoutParams(boarderWidth, boarderHeight);
         lp.leftMargin = (int)(scoreLeft - borderInset);
         lp.addRule(15);
         this.contentLayout.addView(this.scoreBorder, lp);
         // Border, scroll view and ball stay hidden until showScoreViews runs after a load or
         // download.
         this.scoreBorder.setVisibility(View.INVISIBLE);
         this.addScrollView(scoreWidth, scoreHeight, scoreLeft, scale);
         if (this.showSpeedPanel) {
            this.layoutProgress((int)(240.0D * scale), scale * 42.0D, labelTextSize, labelHeight);
         }

         // A first bounce position from the default 100 px per beat so the ball view can be built
         // now; loadLesson sets the real one once the measure width is known.
         this.bounceUpPos = screenWidth / 2.0D - this.pixelsPerBeat;
         // Must follow the scoreTileHeight and bounceUpPos assignments, which the ball view's size
         // and position read.
         this.createBounceView();
         this.layoutBottomArea(sw, scaleV);
         this.onPostLayout();
         this.onLayoutReady();
         // The lesson's resources are checked once the views are in place, as the score pages do.
         this.rootLayout.post(new Runnable() {
            @Override
            public void run() {
               SoloPracticeView.this.checkResourcesOnStart();
            }
         });
      }
   }

   /** The page is laid out (attachTo's last step); the gdx pages hook in here. */
   protected void onLayoutReady() {
   }

   /** The lowest tempo the page offers (PracticeView's bound unless a page narrows it). */
   protected double getMinTempo() {
      return this.minTempo;
   }

   /** The highest tempo the page offers (PracticeView's bound unless a page narrows it). */
   protected double getMaxTempo() {
      return this.maxTempo;
   }

   /** A click on the page's slide-out panel; the score pages have none. */
   protected void onPanelClick(View view) {
   }

   /** The practice tempo has been applied (applyTempo). */
   protected void onTempoChanged(int tempo) {
   }

   /** The practice clip is set up (startRecognition's last step). */
   protected void onSetupDone() {
   }

   /** The practice clock has moved into the measure of the next judged tile. */
   protected void onMeasureChanged(int index) {
   }

   @Override
   protected void onStartClicked(View v) {
      this.dismissPopups();
      boolean running = this.practicing;
      if (!running && this.practiceState == 0) {
         XSRMPracticeResultDelegate delegate = this.resultDelegate;
         // A result delegate may veto the start by returning false from onPracticeAction(0);
         // without a delegate the run always starts.
         if (delegate == null || delegate.onPracticeAction(0)) {
            Activity activity = this.getParentRef();
            if (activity != null) {
               AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
               int maxVolume = am.getStreamMaxVolume(3);
               // Stream 3 is STREAM_MUSIC; a volume below 40 % of the maximum is raised to 40 %,
               // so with a maximum of 15 a level of 5 (0.33) becomes 15 × 40 / 100 = 6.
               if ((double)am.getStreamVolume(3) / maxVolume < 0.4D) {
                  am.setStreamVolume(3, maxVolume * 40 / 100, 0);
               }
            }

            this.startPractice();
         }
      } else if (running && this.practiceState == 1) {
         this.stopPractice();
      }

   }

   protected void toggleBlackKeyDisplay() {
      if (this.practicing) {
         this.showToast("停止练习后才能切换黑键音符显示状态");
      } else {
         this.switchBlackKeyDisplay();
      }

   }

   protected boolean loadLesson() {
      // A reload starts from an empty score area, tile list and heard-note queue.
      this.scrollContent.removeAllViews();
      this.scoreTiles.clear();
      this.noteQueue.clear();
      // The score is "<lesson folder>/<pieceId>.svg", formatted with Locale.ROOT so the digits
      // stay ASCII.
      String scorePath = this.getLessonFolder() + "/" + String.format(Locale.ROOT, "%d.svg", Integer.valueOf(this.pieceId));
      this.currentScore = new SoloPiece();
      this.currentScore.bookId = this.bookId;
      this.currentScore.pieceId = this.pieceId;
      this.getPlayMode().ordinal();
      // Defaults is static and shared by every score, so its selection is reset before each parse.
      Defaults.selected = 0;
      this.svgParser.setScoreSettings(this.currentScore);
      // A false load leads to the read-failure popup in the last else branch, with downloading
      // cleared.
      if (this.svgParser.loadFromFile(scorePath)) {
         // The piece's key range sets the score's vertical margins (Defaults.scaleA/scaleB).
         this.setScoreThresholds(this.currentScore.highestKey, this.currentScore.lowestKey);
         this.updateScoreHeader();
         // unitFactor (scaleB + 1) and the later scoreScale turn design widths into pixels; both
         // depend on setScoreThresholds having run just above.
         double unitFactor = Defaults.scaleB + 1.0D;
         ChartBuilder chartBuilder = new ChartBuilder();
         chartBuilder.setGroups(this.svgParser.getMainLayer(), this.svgParser.getUpLayer(), this.svgParser.getDownLayer(), this.svgParser.getPreLayer());
         // beat is quarters per notated beat (4 / beatUnit) and measureBeats a full measure in
         // quarters: 4/4 gives 1 and 4, 6/8 gives 0.5 and 3.
         double beat = 4.0D / (double)this.currentScore.beatUnit;
         double measureBeats = (double)this.currentScore.beatsPerMeasure * beat;
         double tempo = this.currentScore.shortestNote;
         // The local tempo is the score's shortest note (quarters), floored at 0.25, as the
         // waterfall and phrase pages lay out their measures.
         if (tempo < 0.25D) {
            tempo = 0.25D;
         }

         // Narrowest measure row: 9 units per unit of the largest maxScore plus 38, so a piece
         // whose largest is 2 gives 56.
         double minimumRowWidth = this.findMaxDuration(this.currentScore) * 9.0D + 38.0D;
         double targetRowWidth = 115.0D;
         double rowWidth = 46.0D;
         // targetRowWidth grows with the shortest note: 46 at 0.25, linear up to 77 at 0.5 (0.375
         // gives 61.5), 70 for exactly 0.333333, and 115 above 0.5; rowWidth stays 46 only at
         // exactly 0.25.
         if (tempo < 0.5D && tempo > 0.25D) {
            targetRowWidth = (tempo - 0.25D) * 31.0D / 0.25D + 46.0D;
         }

         if (tempo == 0.5D) {
            targetRowWidth = 77.0D;
         }

         if (tempo == 0.333333D) {
            targetRowWidth = 70.0D;
         }

         if (tempo != 0.25D) {
            rowWidth = targetRowWidth;
         }

         // Shortest last note of any measure from firstScoreIndex on, never more than one measure
         // (measureBeats).
         double localMinDuration = this.findMinDuration(this.currentScore, measureBeats);
         // With rowWidth 77, shortest note 0.5 and localMinDuration 0.5 the ratio is 1 and
         // candidateWidth 77; against a minimum of 56 the overflow is 21, under 27, so noteWidth
         // becomes (int)((77 + 6) / 1) = 83.
         double candidateWidth = rowWidth * localMinDuration / tempo;
         double overflow = candidateWidth - minimumRowWidth;
         // keep at least 27 units of room beyond the widest note head
         double noteWidth = overflow < 27.0D ? (double)((int)((candidateWidth + (27.0D - overflow)) / (localMinDuration / tempo))) : rowWidth;
         double unitDur = minimumRowWidth * unitFactor;
         double scoreScale = this.layoutMetrics.baseScale;
         // unit is the minimum row width in pixels, handed to shiftTracks for every measure.
         int unit = (int)(unitDur * scoreScale);
         int tileCount = this.currentScore.getMeasureCount();
         this.ballView.setDurMinWidth(this.layoutMetrics.baseScale * 150.0D);
         int rawScreenWidth = this.scrollView.getWidth();
         // Pixel width of a full measure: with noteWidth 83, unitFactor 1.2, scale 1, four beats
         // of 4/4 and a shortest note of 0.5, 83 × 1.2 × 1 × 4 × (1 / 0.5) = 796.8.
         double widthPerDuration = noteWidth * unitFactor * scoreScale * (double)this.currentScore.beatsPerMeasure * (beat / tempo) + 0;
         double screenWidth = (double)rawScreenWidth;
         // screenBasedMax acts as a lower bound: a measure is never narrower than width / ((1 /
         // beatUnit + 2) × 2), about 426.7 for a 1920 px view in 4/4 (1920 / 4.5).
         double screenBasedMax = screenWidth / ((1.0D / (double)this.currentScore.beatUnit + 2.0D) * 2.0D);
         if (widthPerDuration < screenBasedMax) {
            widthPerDuration = screenBasedMax;
         }

         this.measureWidth = widthPerDuration;
         int tileHeight = this.scoreTileHeight;
         HashSet<Integer> leftTypes = new HashSet<>();
         List<Integer> rightTypes = this.config.me;
         // An empty or missing config.me gives null for every measure after the first; measure
         // 0 always uses the set {6}.
         HashSet<Integer> rightSet = rightTypes != null && rightTypes.size() > 0 ? new HashSet<>(this.config.me) : null;
         leftTypes.add(6);
         Activity activity = this.getParentRef();
         // Returning here leaves the score area already emptied.
         if (activity == null) {
            return false;
         } else {
            double totalTileWidthCM = 0.0D;
            double firstTileActualWidth = 0.0D;
            int firstWidth = 0;

            for(int i = 0; i < tileCount; ++i) {
               double metric = this.currentScore.getMeasureLength(i);
               // Each tile gets its share of a full measure: at 796.8 px per 4/4 measure, a
               // measure of length 1 is (int)(796.8 × 1 / 4) = 199 px.
               int tileWidth = (int)(widthPerDuration * metric / measureBeats);
               this.drawState.indices.add(Integer.valueOf(tileWidth));
               this.drawState.indexMap.put(i, i);
               ScoreTileView view = new ScoreTileView(activity, i, i);
               if (i == 0) {
                  // Measure 0 is measured with the {6} set and its natural chart width kept, so
                  // the headers below can be scaled by firstWidth / firstTileActualWidth; later
                  // measures use the config.me set.
                  firstTileActualWidth = chartBuilder.measureLayer(i, leftTypes);
                  this.firstTileWidth = tileWidth;
                  firstWidth = tileWidth;
               } else {
                  chartBuilder.measureLayer(i, rightSet);
               }

               // fitViewportDefault fits the chart to the tile box; the sum of its results feeds
               // Defaults.scaleC below.
               totalTileWidthCM += chartBuilder.fitViewportDefault(tileWidth, tileHeight, 0, false);
               LayerRenderer renderer = chartBuilder.createDrawContext(this.drawState);
               view.setSvgScoreDrawer(renderer);
               this.scrollContent.addView(view, new LinearLayout.LayoutParams(tileWidth, tileHeight));
               this.scoreTiles.add(view);
               ChartUtils.shiftTracks(i, unit, metric, this.currentScore, renderer);
            }

            // The piece must have at least one measure here; only the last tile gets the message
            // handler and the last-view flag.
            ScoreTileView lastTile = this.scoreTiles.get(this.scoreTiles.size() - 1);
            lastTile.setHandler(this.handler);
            lastTile.setLastView(true);
            // scaleC is the average fitted width per tile times (scaleB × unitScale + 1).
            Defaults.scaleC = totalTileWidthCM / tileCount * (Defaults.scaleB * Defaults.unitScale + 1.0D);
            RelativeLayout.LayoutParams scrollLp = (RelativeLayout.LayoutParams)this.scrollView.getLayoutParams();
            this.headerViews.clear();
            double firstTileMetric = chartBuilder.measureItem(0, 1, null);
            double firstWidthValue = (double)firstWidth;
            // The default header is item 0's chart width turned into pixels with measure 0's ratio
            // of pixel width to chart width.
            chartBuilder.fitViewportDefault((int)(firstTileMetric * firstWidthValue / firstTileActualWidth), tileHeight, 0, false);
            SvgScoreView systemHeader = this.createSystemHeader(activity, chartBuilder.createDrawContext(this.drawState), tileHeight, scrollLp.leftMargin);
            // headerViews[0] is the default header, and headerViews[i + 1] belongs to measure
            // config.k[i]. onScoreScrollChanged computes indexes on the same basis.
            this.headerViews.add(systemHeader);
            this.headerBarIndexes = this.config.k;
            int headerCount = this.headerBarIndexes != null ? this.headerBarIndexes.size() : 0;
            if (headerCount > 0) {
               for(int i = 0; i < headerCount; ++i) {
                  int tileId = this.headerBarIndexes.get(i).intValue();
                  // Each k entry is a measure number; the item found for its system is measured
                  // and scaled with the same measure-0 ratio, so every header matches the tiles'
                  // scale.
                  int systemIndex = this.currentScore.startIndexFor(tileId);
                  SystemPageMapJson system = this.currentScore.systemPageMap.get(systemIndex);
                  int tileOffsetInSystem = this.currentScore.getSequencePage(systemIndex, system.p);
                  chartBuilder.fitViewportDefault((int)(chartBuilder.measureItem(system.p, tileOffsetInSystem, null) * firstWidthValue / firstTileActualWidth), tileHeight, 0, false);
                  SvgScoreView headerView = this.createSystemHeader(activity, chartBuilder.createDrawContext(this.drawState), tileHeight, scrollLp.leftMargin);
                  this.headerViews.add(headerView);
               }
            }

            this.setSystemHeaderVisibilityByIndex(0);
            // The chained assignment stores the piece's beats per measure before dividing: 796.8 /
            // 4 = 199.2 px per beat.
            this.pixelsPerBeat = widthPerDuration / (double)(this.beatsPerMeasure = this.currentScore.beatsPerMeasure);
            // The float cast rounds the bounce position to float precision before the ball
            // receives it.
            this.bounceUpPos = (double)((float)(screenWidth / 2.0D - this.pixelsPerBeat));
            this.ballView.setBounceUpPos(this.bounceUpPos);
            // Start scroll is two full measures less the bounce position plus half a minimum row:
            // 2 × 796.8 − 760.8 + 28 = 860.8, truncated to 860, on a 1920 px view.
            double startScroll = (double)((int)(this.measureWidth * 2.0D - this.bounceUpPos + minimumRowWidth / 2.0D));
            this.scrollOffset = startScroll;
            this.lastScrollX = startScroll;
            this.ballView.setBallPosition((int)startScroll);
            // Posted so it runs after the scroll view has laid out the newly added tiles; before
            // that its content is not yet wide enough to reach this offset.
            this.scrollView.post(new Runnable() {
               @Override
               public void run() {
                  SoloPracticeView.this.scrollView.scrollTo((int)SoloPracticeView.this.scrollOffset, 0);
               }
            });
            this.refreshScore();
            this.toggleMetronome();
            // Note events are rebuilt from scratch; a parse failure shows the processing-failure
            // popup and clears downloading.
            this.noteEvents.clear();
            if (!this.buildNoteEvents(this.currentScore, this.noteEvents)) {
               this.showDownloadFailedPopup("下载过程中出现问题啦", "无法处理相关资源", ",请退出练习后重新进入吧");
               this.downloading = false;
               return false;
            } else {
               return true;
            }
         }
      } else {
         this.showDownloadFailedPopup("下载过程中出现问题啦", "无法读取相关资源", ",请退出练习后重新进入吧");
         this.downloading = false;
         return false;
      }
   }

   protected void startPractice() {
      // Matchers, keyboard, tiles and scroll position are reset before the new run, and a playing
      // demo is stopped first.
      this.resetPractice();
      if (this.player.isPlaying()) {
         this.toggleAudioPlayback();
      }

      this.onPracticeSetup();
      this.keyboardView.reset();
      this.createPracticeResult();
      this.audioChunks.clear();
      this.setScoreSrollable(true);
      // During a run the start button shows the suspend image and the stop label.
      this.startButton.setImageResource(R.mipmap.lianxi_btn_suspend_sel);
      this.startLabel.setText("停止");
      // A failed start restores the start button and leaves practiceState at 0, so the next click
      // tries again.
      if (!XSRMService.startRecognize()) {
         this.showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
         this.startButton.setImageResource(R.mipmap.lianxi_btn_start_sel);
         this.startLabel.setText("开始");
         return;
      }

      // practicing stays false until the service calls onOffset, which also starts the scroll
      // timer.
      this.practiceState = 1;
   }

   protected void setTempo(double tempo_) {
      // The tempo_ argument only sets durBase below; slot timing uses baseTempo, doubled for an
      // eighth-note beat (56 becomes 112 in 6/8).
      double base = this.tempo = this.baseTempo;
      SoloPiece score = this.currentScore;
      if (score.beatUnit == 8) {
         this.tempo = base * 2.0D;
      }

      int measures = this.measureCount = score.getMeasureCount();
      // Scroll limit four measures before the end, less the bounce position: 20 measures at 199.2
      // px per beat in 4/4 give 199.2 × 16 × 4 − 760.8 = 11988.
      this.maxScroll = (int)(this.pixelsPerBeat * (double)(measures - 4) * (double)this.beatsPerMeasure - this.bounceUpPos);
      // Both tables are rebuilt, so a tempo change through applyTempo drops the previous windows
      // and their matches.
      this.tileMap.clear();
      this.uniqueTiles.clear();
      // Secondary tracks go first with isRightHand true and always create pairs; the primary pass
      // then joins a pair that starts at the same slot, so this order decides which notes share a
      // pair.
      this.buildBeatTiles(score, score.secondaryTracks, true);
      this.buildBeatTiles(score, score.primaryTracks, false);
      ChannelPair lastTile = null;
      int size = this.tileMap.size();

      // SparseArray iterates keys in ascending order and a pair covers consecutive slots, so
      // dropping consecutive repeats yields the pairs in slot order.
      for(int i = 0; i < size; ++i) {
         ChannelPair tile = this.tileMap.valueAt(i);
         if (tile != lastTile) {
            this.uniqueTiles.add(tile);
            lastTile = tile;
         }
      }

      SoloPiece s = this.currentScore;
      this.scrollEvents.clear();
      // Clock seconds of a note are leadIn + 0.1 plus its beat times durBase; with tempo_ 56 and
      // beatUnit 4, durBase is 60 / 56 × 4 ≈ 4.29, so a note at beat 0.25 starts about 1.07 s
      // after leadIn + 0.1.
      double start = s.leadIn + 0.1D;
      double durBase = 60.0D / tempo_ * s.beatUnit;
      int eventCount = this.noteEvents.size();

      for(int i = 0; i < eventCount; ++i) {
         Criteria note = this.noteEvents.get(i);
         double mcur = note.beat * durBase + start;
         NoteLayout mb = new NoteLayout();
         mb.time = note.time;
         mb.line = note.line;
         // Start and end x are both taken 12.5 left of the note's own x.
         mb.startX = note.getStartX() - 12.5D;
         mb.startTime = mcur;
         mb.eventIndex = i;
         mb.layoutIndex = this.scrollEvents.size();
         this.scrollEvents.add(mb);
      }

      // Every event but the last ends in time where the next starts; its end x is the next start x
      // when both lie on one line and the next is further right, otherwise its own note's end x
      // less 12.5.
      --eventCount;
      for(int i = 0; i < eventCount; ++i) {
         NoteLayout current = this.scrollEvents.get(i);
         NoteLayout next = this.scrollEvents.get(i + 1);

         double left;
         if (next.line == current.line && next.startX > current.startX) {
            left = next.startX;
         } else {
            left = this.noteEvents.get(i).getEndX() - 12.5D;
         }

         current.endX = left;
         current.endTime = next.startTime;
         current.update();
      }

      // The last event's length comes from the longer note length (score) of its two states, converted
      // from beat units to seconds. With neither state present, endTime equals startTime.
      if (this.noteEvents.size() > 0) {
         Criteria note = this.noteEvents.get(this.noteEvents.size() - 1);
         NoteLayout last = this.scrollEvents.get(this.scrollEvents.size() - 1);
         StyleState noteA = note.secondary;
         StyleState noteB = note.primary;
         boolean hasA = noteA != null && noteA.data != null && noteA.data.tags != null;
         boolean hasB = noteB != null && noteB.data != null && noteB.data.tags != null;
         double noteAScore = 0.0D;
         double noteBScore = 0.0D;
         double padding;
         if (hasA) {
            noteAScore = noteA.data.score;
         }

         if (hasB) {
            noteBScore = noteB.data.score;
         }

         if (hasA && hasB) {
            if (noteBScore > noteAScore) {
               padding = noteBScore;
            } else {
               padding = noteAScore;
            }
         } else if (hasB && !hasA) {
            padding = noteBScore;
         } else if (hasA && !hasB) {
            padding = noteAScore;
         } else {
            padding = 0.0D;
         }

         // With a longer length of 2, beatUnit 4 and durBase 4.29, the last event lasts 2 / 4 ×
         // 4.29 ≈ 2.14 s; its end x is the note's end x without the 12.5 shift.
         last.endTime = last.startTime + padding / s.beatUnit * durBase;
         last.endX = note.getEndX();
         last.update();
      }

   }

   @Override
   public void onBufferLoaded(boolean result) {
      // A failed load ends the run and shows only a leave-and-retry popup.
      if (!result) {
         this.stopPractice();
         this.showDownloadFailedPopup("资源加载失败", "背景音乐加载失败，请退出后重试", ",请退出练习后重新进入吧");
      }

   }

   @Override
   public void onMessage(String name) {
      // Any message ends the run first; a non-null name is a playback error, a null one a run that
      // reached its end.
      this.stopPractice();
      if (name != null) {
         this.showDownloadFailedPopup("资源播放错误", "背景音乐播放过程中出现错误，请退出后重试", ",请退出练习后重新进入吧");
      } else {
         // The start button is off for 1500 ms after a finished run, so a click in that window
         // cannot start the next run; the posted runnable re-enables it.
         this.startButton.setEnabled(false);
         this.startButton.postDelayed(new Runnable() {
            @Override
            public void run() {
               SoloPracticeView.this.startButton.setEnabled(true);
            }
         }, 1500L);
         // A result is created if none exists, so the finished run still gets a scored result.
         if (this.practiceResult == null) {
            this.createPracticeResult();
         }

         this.practiceResult.end_time = System.currentTimeMillis();
         XSRMPracticeResult result = this.practiceResult;
         result.all_finished = true;
         // computeScore fills the accuracy fields and total before setHighScore keeps the best.
         this.computeScore(result);
         this.setHighScore((int)this.practiceResult.total_score);
         // The result screen is shown only with a delegate, and is posted so it runs after the
         // current message.
         if (this.resultDelegate != null) {
            this.post(new Runnable() {
               @Override
               public void run() {
                  SoloPracticeView.this.showPracticeResult();
               }
            });
         }

         this.onPracticeFinished();
      }

   }

   @Override
   public void onSlotStart(int slotIdx, long beatIdx) {
   }

   @Override
   public void onSeek(long beatIdx) {
      // A seek moves the slot origin to the given value.
      this.startTimeMillis = beatIdx;
   }

   @Override
   public void onTrackInfo(TrackInfo note) {
      // Slot of a heard note is (startTime − startTimeMillis) / 25, so 1250 ms after the origin
      // gives slot 50; notes before the origin are neither queued nor judged.
      int tileIdx = (int)((double)(note.startTime - this.startTimeMillis) / this.tileMillis);
      if (tileIdx >= 0) {
         this.noteQueue.add(note);
         // A note in a slot no pair covers stays in noteQueue for later matches.
         ChannelPair tile = this.tileMap.get(tileIdx);
         if (tile != null) {
            boolean accept = this.acceptNote(note);
            // matchAll judges the note against the pair's windows with the whole queue; the tile
            // redraws when that returns true or either matcher reports hasLowPitches.
            boolean valid = tile.matchAll(note, this.noteQueue, this.startTimeMillis, accept);
            boolean upperChanged = tile.first != null ? tile.first.hasLowPitches() : false;
            boolean lowerChanged = tile.second != null ? tile.second.hasLowPitches() : false;
            if (upperChanged || lowerChanged || valid) {
               this.onTileFinished(tile);
            }
         }
      }

   }

   /**
    * Whether a heard frame leaves the tile's unmatched notes only missed (BeatMatcher.matchBeats
    * sets needsRefresh, a wrong pitch, when this is false): a frame holding no key played no wrong
    * pitch, one with keys that match nothing did.
    */
   protected boolean acceptNote(TrackInfo note) {
      return note.notes.isEmpty();
   }

   /**
    * Reads the lesson's <pieceId>.cfg, which the tiles and system headers are built from (the
    * key-change measures k, the kept marks me), and applies its zoom threshold. A missing or empty
    * file leaves an empty config: one header, no kept marks.
    */
   protected void updateScoreHeader() {
      try {
         this.loadConfig();
      } catch (IOException e) {
         // A read failure is only logged; the null check below then supplies the empty config.
         e.printStackTrace();
      }

      if (this.config == null) {
         this.config = new RealCfg();
      }

      this.applyZoomConfig();
   }

   /**
    * The scroll has reached a note: the keys it asks for light on the keyboard strip (startPractice
    * and resetPractice clear them).
    */
   protected void onNoteReached(Criteria note) {
      this.keyboardView.setHighlightedKeys(new ArrayList<>(note.getKeys()), null);
   }

   protected boolean buildNoteEvents(SoloPiece score, List<Criteria> events) {
      HashMap<String, Integer> leftMap = new HashMap<>();
      // Bit 2 of flags selects the second-hand lists and bit 1 the first-hand ones; flags with
      // neither bit give no events but still return true.
      int mask = score.flags;
      ArrayList<Criteria> allParsed = new ArrayList<>();
      boolean useLeft = (mask & 2) != 0;
      // Parsing goes into allParsed, so on any false return events is untouched; leftMap is shared
      // by all four parse calls.
      if (useLeft && !ChartUtils.appendCriteriaList(score, score.secondHandNotes, allParsed, true, this.scoreCalculator, this.firstScoreIndex, true, leftMap)) {
         return false;
      }

      boolean useRight = (mask & 1) != 0;
      if (useRight && !ChartUtils.appendCriteriaList(score, score.firstHandNotes, allParsed, false, this.scoreCalculator, this.firstScoreIndex, true, leftMap)) {
         return false;
      } else if (useLeft && !ChartUtils.fillCriteria(score, score.secondHandExtras, allParsed, true, this.scoreCalculator, leftMap)) {
         return false;
      } else if (useRight && !ChartUtils.fillCriteria(score, score.firstHandExtras, allParsed, false, this.scoreCalculator, leftMap)) {
         return false;
      } else {
         this.eventIndexByTime.clear();
         int parsedCount = allParsed.size();

         // Only valid notes are kept and indexed by time; setMarked receives whether either
         // state's relinkNodes returned true.
         for(int i = 0; i < parsedCount; ++i) {
            Criteria note = allParsed.get(i);
            if (note.isValid()) {
               int index = events.size();
               this.eventIndexByTime.put(note.time, index);
               boolean relinkA = note.primary != null && note.primary.data != null && note.primary.data.relinkNodes();
               boolean relinkB = note.secondary != null && note.secondary.data != null && note.secondary.data.relinkNodes();
               note.setMarked(relinkA || relinkB);
               events.add(note);
            }
         }

         return true;
      }
   }

   private SvgScoreView createSystemHeader(Context context, LayerRenderer renderer, int height, int leftMargin) {
      SvgScoreView view = new SvgScoreView(context);
      view.setSvgScoreDrawer(renderer);
      // The header is as wide as its drawn content, aligned with the scroll view's left margin and
      // centred vertically; being added after the tiles, it covers their left end.
      int scoreWidth = (int)view.getDrawnWidth();
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scoreWidth, height);
      lp.leftMargin = leftMargin;
      lp.addRule(15);
      view.setBackgroundResource(R.drawable.xs_fade_out);
      view.bringToFront();
      this.contentLayout.addView(view, lp);
      return view;
   }

   private void buildBeatTiles(SoloPiece score, SparseArray<List<Track>> tracksByStaff, boolean isRightHand) {
      // Bar length in ms at the effective tempo: 60000 / 56 ≈ 1071.4 ms per beat, times 4 = 4285.7
      // ms for 4/4.
      double beatMs = 60000.0D / this.tempo;
      double beats = (double)score.beatsPerMeasure;
      double barDuration = beatMs * beats;
      // Measure length in quarters, 4 for 4/4 and 3 for 6/8; note positions and lengths are taken
      // as fractions of it.
      double measureBeats = 1.0D / ((double)score.beatUnit / 4.0D) * beats;
      int staffCount = tracksByStaff.size();

      // Entries are read by position with valueAt from firstScoreIndex on; entry 2 begins at 0 ms
      // and each later one a bar later.
      for(int m = this.firstScoreIndex; m < staffCount; ++m) {
         double offset = (double)(m - 2) * barDuration;
         double beatAccum = 0.0D;
         List<Track> tracks = tracksByStaff.valueAt(m);
         int trackCount = tracks.size();

         for(int t = 0; t < trackCount; ++t) {
            Track note = tracks.get(t);
            // Only notes with a link and a tag other than "N" get a window, but beatAccum below
            // advances for every note, so later notes keep their place in time.
            if (note.hasAnyLink() && !note.tags.equals("N")) {
               // With a 4285.7 ms bar, entry 3 and two quarters already passed, the start is
               // 4285.7 + 2 / 4 × 4285.7 ≈ 6428.6 ms, which is slot 257.
               double startMs = offset + beatAccum / measureBeats * barDuration;
               // The window covers half the note's length, at most 7 slots (175 ms): a quarter at
               // 56 BPM gives 535.7 ms, 21 slots, cut to 7; a sixteenth gives 133.9 ms, 5 slots; a
               // note under 50 ms gives 0 slots and maps no slot.
               double halfDurationMs = note.score / measureBeats * barDuration * 0.5D;
               int tileSpan = (int)(halfDurationMs / this.tileMillis);
               if (tileSpan > 7) {
                  tileSpan = 7;
               }

               int startTile = (int)(startMs / this.tileMillis);
               BeatMatcher target;
               if (isRightHand) {
                  ChannelPair tile = new ChannelPair(m);
                  tile.first = new BeatMatcher();

                  for(int i = 0; i < tileSpan; ++i) {
                     this.tileMap.put(startTile + i, tile);
                  }

                  // size is the last slot covered; the scroll timer closes the pair once the
                  // clock's slot passes it.
                  tile.size = startTile + tileSpan - 1;
                  target = tile.first;
               } else {
                  // With isRightHand false a note joins only a pair that already holds its exact
                  // start slot, adding that pair's second matcher if missing; otherwise it gets a
                  // new pair over its own window.
                  ChannelPair tile = this.tileMap.get(startTile);
                  if (tile == null) {
                     tile = new ChannelPair(m);
                     tile.second = new BeatMatcher();

                     for(int i = 0; i < tileSpan; ++i) {
                        this.tileMap.put(startTile + i, tile);
                     }

                     tile.size = startTile + tileSpan - 1;
                  } else if (tile.second == null) {
                     tile.second = new BeatMatcher();
                  }

                  target = tile.second;
               }

               // The matcher records its window start in ms and takes the note's pitches through
               // the pitch table.
               target.offset = startMs;
               target.addNotes(note, this.scoreCalculator);
            }

            beatAccum += note.score;
         }
      }

   }

   private void createPracticeResult() {
      // A fresh result stamped with the start time, the piece's ids and the mode; onMessage later
      // adds the end time and the scores.
      this.practiceResult = new XSRMPracticeResult();
      this.practiceResult.start_time = System.currentTimeMillis();
      XSRMPracticeResult result = this.practiceResult;
      result.book_id = this.bookId;
      result.piece_id = this.pieceId;
      result.play_mode = this.getPlayMode().ordinal();
   }

   @Override
   protected void onDelayedStart() {
      LinearLayout layout = this.downloadLayout;
      if (layout != null) {
         layout.setVisibility(View.GONE);
      }

      // The score views are shown even when loading fails, and recognition starts and the listener
      // is set only after a successful load.
      boolean loaded = this.loadLesson();
      this.showScoreViews();
      if (loaded) {
         this.startRecognition();
         XSRMService.setListener(this);
         this.serviceStarted = true;
      }
   }

   @Override
   protected void onNetworkUnavailable() {
      // The finished download comes back to onComplete with the zip type, which extracts and loads
      // the lesson.
      ResourceDownloadTask coverDownload = new ResourceDownloadTask();
      coverDownload.courseId = this.bookId;
      coverDownload.itemId = this.pieceId;
      coverDownload.fileType = "zip";
      // The task builds the zip's address from the book and piece; it unpacks into the lesson folder.
      coverDownload.extraDir = this.lessonSuffix;
      coverDownload.setListener(this);
      coverDownload.execute(new Void[0]);
   }

   /**
    * Smallest length among the last tagged notes of each measure's two track lists from
    * firstScoreIndex on; defaultMin caps the result and is returned when no note is shorter.
    */
   protected double findMinDuration(SoloPiece score, double defaultMin) {
      double minDuration = defaultMin;
      // The measure count comes from firstHandNotes, while the notes are looked up by measure key
      // in secondaryTracks and primaryTracks.
      int staffCount = score.firstHandNotes.size();

      for(int m = this.firstScoreIndex; m < staffCount; ++m) {
         List<Track> track = score.secondaryTracks.get(m);
         if (track != null && track.size() > 0) {
            Track last = track.get(track.size() - 1);
            if (last.tags != null && last.score < minDuration) {
               minDuration = last.score;
            }
         }

         track = score.primaryTracks.get(m);
         if (track != null && track.size() > 0) {
            Track last = track.get(track.size() - 1);
            if (last.tags != null && last.score < minDuration) {
               minDuration = last.score;
            }
         }
      }

      return minDuration;
   }

   @Override
   public void onScoreScrollChanged(View v, int l, int t, int oldl, int oldt) {
      List<Integer> indices = this.headerBarIndexes;
      if (indices != null) {
         int count = indices.size();
         if (count != 0) {
            // The visible measure is estimated as scroll x / first tile width + 1, taking every
            // tile as wide as measure 0: with 199 px and x = 800 that is 5, so with k = [4, 9] the
            // loop counts one entry and header 1, the one for measure 4, shows.
            int firstVisibleScoreTileIndex = l / this.firstTileWidth + 1;
            int targetHeaderIndex = 0;

            for(int i = 0; i < count; ++i) {
               int barIndex = this.headerBarIndexes.get(i).intValue();
               if (firstVisibleScoreTileIndex < barIndex) {
                  break;
               }

               ++targetHeaderIndex;
            }

            // Headers are switched only when the index changes, not on every scroll event.
            if (targetHeaderIndex != this.currentHeaderIndex) {
               this.setSystemHeaderVisibilityByIndex(targetHeaderIndex);
               this.currentHeaderIndex = targetHeaderIndex;
            }
         }
      }

   }

   protected void onTileFinished(ChannelPair tile) {
      // A pair's index is its measure, so this redraws the one tile holding its notes.
      this.invalidateTile(tile.index);
   }

   @Override
   public void onAudioChunk(AudioChunk chunk, double time) {
      // Empty or missing chunks are skipped.
      if (chunk != null && chunk.samples != null && chunk.samples.length > 0) {
         this.audioChunks.add(chunk.samples);
      }

   }

   @Override
   public void onPcmOutput(short[] chunk, double timeMs) {
   }

   /**
    * Returns the largest maxScore (head room in note-head units) of the first track of each measure, or 0 if none has a pitch.
    */
   protected double findMaxDuration(SoloPiece score) {
      double maxDuration = 0.0D;
      int staffCount = score.firstHandNotes.size();

      for(int m = this.firstScoreIndex; m < staffCount; ++m) {
         List<Track> track = score.secondaryTracks.get(m);
         if (track != null && track.size() > 0) {
            Track first = track.get(0);
            if (first.tags != null) {
               double dur = first.maxScore();
               if (dur > maxDuration) {
                  maxDuration = dur;
               }
            }
         }

         track = score.primaryTracks.get(m);
         if (track != null && track.size() > 0) {
            Track first = track.get(0);
            if (first.tags != null) {
               double dur = first.maxScore();
               if (dur > maxDuration) {
                  maxDuration = dur;
               }
            }
         }
      }

      return maxDuration;
   }

   @Override
   public void onCountChanged(int count) {
      // Count 1 sets drawState.count to 2 and redraws; count 2 sets it to 3 and starts the
      // service's playback, so playback waits for the second count.
      if (count == 1) {
         this.drawState.count = 2;
         this.refreshScore();
      } else if (count == 2) {
         this.drawState.count = 3;
         XSRMService.startPlayback();
      }

   }

   @Override
   public void onSlotStop(int slotIdx, long beatIdx) {
   }

   protected void buildLayout(RelativeLayout root) {
   }

   @Override
   public void onError3(String errorData) {
   }

   @Override
   public void onNoteOff(boolean on, double latency, long time) {
   }

   @Override
   public void onPcmData(short[] buf, double time) {
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onSeekDone(long beatIdx) {
   }

   /**
    * Scores one run from the per-hand matchers of every distinct tile. Each non-null matcher
    * counts once toward mustBeatCount. A failed one (beats still pending) marked needsRefresh (a
    * wrong pitch was played) adds to rightHitSum, a failed one without it adds to leftHitSum as a
    * missed note, and a passed one adds its tempoScore (beat error) to rightMissWeight.
    */
   protected void computeScore(XSRMPracticeResult result) {
      // allBeatCount counts distinct pairs, while mustBeatCount counts matchers, up to two per
      // pair.
      int allBeatCount = this.uniqueTiles.size();
      int mustBeatCount = 0;
      double rightMissWeight = 0.0D;
      double leftHitSum = 0.0D;
      double rightHitSum = 0.0D;

      ChannelPair tile;
      for(int i = 0; i < allBeatCount; ++i) {
         tile = this.uniqueTiles.get(i);
         if (tile.second != null) {
            ++mustBeatCount;
            if (tile.second.hasPendingBeats()) {
               if (tile.second.needsRefresh) {
                  rightHitSum += 1.0D;
               } else {
                  leftHitSum += 1.0D;
               }
            } else {
               rightMissWeight += tile.second.tempoScore;
            }
         }

         if (tile.first != null) {
            ++mustBeatCount;
            if (tile.first.hasPendingBeats()) {
               if (tile.first.needsRefresh) {
                  rightHitSum += 1.0D;
               } else {
                  leftHitSum += 1.0D;
               }
            } else {
               rightMissWeight += tile.first.tempoScore;
            }
         }
      }

      // first and last tiles with a wrong pitch bound the continuity range
      int firstNoteInx;
      for(firstNoteInx = 0; firstNoteInx < allBeatCount; ++firstNoteInx) {
         tile = this.uniqueTiles.get(firstNoteInx);
         if (tile.second != null && tile.second.needsRefresh) {
            break;
         }

         if (tile.first != null && tile.first.needsRefresh) {
            break;
         }
      }

      // With no wrong pitch anywhere, the range runs from the first pair to the last.
      if (firstNoteInx >= allBeatCount) {
         firstNoteInx = 0;
      }

      int lastNoteInx = allBeatCount - 1;

      for(int i = lastNoteInx; i >= 0; --i) {
         tile = this.uniqueTiles.get(i);
         if (tile.second != null && tile.second.needsRefresh || tile.first != null && tile.first.needsRefresh) {
            lastNoteInx = i;
            break;
         }
      }

      double shouldHitSum = 0.0D;

      for(int i = firstNoteInx; i <= lastNoteInx; ++i) {
         tile = this.uniqueTiles.get(i);
         // A pair counts against continuity only when each hand is absent or missed its note
         // without a wrong pitch.
         boolean missedLeft = tile.second == null || tile.second.hasPendingBeats() && !tile.second.needsRefresh;
         boolean missedRight = tile.first == null || tile.first.hasPendingBeats() && !tile.first.needsRefresh;
         if (missedLeft && missedRight) {
            shouldHitSum += 1.0D;
         }
      }

      // Worked case: 10 matchers, 2 missed, 1 wrong pitch and a tempoScore sum of 0.8 give
      // playedWeight 8, completeness 80, pitch (8 − 1) / 8 × 80 = 70 and beat (8 − 0.8) / 8 × 80 =
      // 72. With no matchers the divisions give NaN and the int casts give 0.
      double shouldWeight = (double)mustBeatCount;
      double playedWeight = shouldWeight - leftHitSum;
      double averageCompleteness = playedWeight * 100.0D / shouldWeight;
      double span = (double)(lastNoteInx - firstNoteInx + 1);
      result.pitch_accuracy = (int)((playedWeight - rightHitSum) / playedWeight * averageCompleteness);
      result.beat_accuracy = (int)((playedWeight - rightMissWeight) / playedWeight * averageCompleteness);
      result.completeness = (int)averageCompleteness;
      // Continuity with span 10 and one fully missed pair is (10 − 1) / 10 × 80 = 72; the total is
      // then 70 × 0.6 + 72 × 0.3 + 72 × 0.1 + 0.5 = 71.3, truncated to 71, the added 0.5 rounding
      // to nearest.
      result.continuity = (int)((span - shouldHitSum) / span * averageCompleteness);
      result.total_score = (int)((double)result.pitch_accuracy * 0.6D + (double)result.beat_accuracy * 0.3D + (double)result.continuity * 0.1D + 0.5D);
      // A run with no wrong pitch and a total of 99 or more is raised to 100.
      if (rightHitSum == 0.0D && result.total_score >= 99.0D) {
         result.total_score = 100.0D;
      }

   }

   @Override
   public void onComplete(String extName, String coverURL, String img_path) {
      // The ver reply's second argument is searched for in the stored version text; when it is not
      // found the lesson files are deleted and the check restarts, otherwise the zip is requested.
      if (extName.equals("ver")) {
         boolean hasExistVer = this.verFileContains(String.format("\"v\" : %s", coverURL.trim()), 3);
         if (!hasExistVer) {
            this.deleteLessonFiles(this.supportedExtensions);
            this.startDownloadCheck();
         } else {
            this.onNetworkUnavailable();
         }
      } else if (extName.equals("zip")) {
         // An extraction error is only logged; loading still runs, and loadLesson's own popup
         // reports an svg it cannot read.
         this.hideDownloadProgress();

         try {
            this.extractLessonFiles();
         } catch (IOException e) {
            e.printStackTrace();
         }

         if (this.playIcon != null) {
            this.playIcon.setEnabled(true);
         }

         this.downloadLayout.setVisibility(View.GONE);
         this.showScoreViews();
         if (this.loadLesson()) {
            this.startRecognition();
            XSRMService.setListener(this);
            this.serviceStarted = true;
         }

         // downloading is cleared whatever loadLesson returned.
         this.downloading = false;
      }

   }

   @Override
   public void initPractice(int bookID, int pieceID, int param) {
      super.initPractice(bookID, pieceID, param);
      this.pieceName = String.valueOf(pieceID);
   }

   @Override
   public void onRecordStart(long offset) {
      AudioClip clip = this.tempoParams;
      // Slot origin is the recording offset plus the clip's startDelay, 1000 ms as set in
      // startRecognition.
      this.startTimeMillis = clip != null ? offset + (long)clip.startDelay : offset;
   }

   @Override
   public void onStop() {
   }

   @Override
   public void onChannel(int ch) {
   }

   @Override
   public void onEnd(long beatIdx) {
   }

   @Override
   public void onOffset(long offset) {
      // The service's offset call is what starts the scroll and marks the run as active.
      this.startScrollTimer();
      this.practicing = true;
   }

   @Override
   protected XSServiceEnums.PracticeMode getPlayMode() {
      // This class reports UNKNOWN_MODE, which attachTo passes to setModes and
      // createPracticeResult stores as play_mode.
      return XSServiceEnums.PracticeMode.UNKNOWN_MODE;
   }

   @Override
   protected String getPlayModeName() {
      return "UnknownSoloPractice";
   }

   protected int getScoreTileNumber() {
      return this.scoreTiles.size();
   }

   @Override
   protected void onHelpClicked(View buttonView) {
      // Five help lines about the start button, the one-measure beat prompt before listening, the
      // green and red note marks and room noise; showHelpItems shows them in order.
      String[] strings = new String[]{"点击“开始”按钮，乐谱将根据上方指定的速度播放乐谱，黄色指示条将从左到右扫过乐谱", "在系统开始聆听您的弹奏前，会播放一个小节的节拍提示，以便您在弹奏前形成正确的速度感觉", "只要您的弹奏正好与当前黄色指示条扫过的音符音高与节奏一致，这些音符将显示为绿色", "如果您的弹奏与当前黄色指示条扫过的音符音高不一致、过早弹奏、过晚弹奏或者没有弹奏，那么这些音符将显示为红色", "另外，环境中的噪音、说话声、其他音乐、歌声等也会对您的弹奏结果造成影响，请尽量在安静的环境里进行本练习"};
      this.showHelpItems(strings);
   }

   protected void invalidateTile(int tileIndex) {
      // tileIndex is a measure index into scoreTiles.
      this.scoreTiles.get(tileIndex).invalidate();
   }

   protected void onViewClicked(View v) {
   }

   protected void createBounceView() {
      Activity activity = this.getParentRef();
      if (activity != null) {
         this.ballView = new BallCursorView(activity);
         // The ball overlay is as tall as a tile, full width from 36 × scaleX, centred vertically,
         // and hidden until showScoreViews.
         RelativeLayout.LayoutParams lpb = new RelativeLayout.LayoutParams(-1, this.scoreTileHeight);
         lpb.leftMargin = (int)(this.layoutMetrics.scaleX * 36.0D);
         lpb.addRule(15);
         this.ballView.setBounceUpPos(this.bounceUpPos);
         this.contentLayout.addView(this.ballView, lpb);
         this.ballView.setBeatPerMeasure(this.beatsPerMeasure);
         this.ballView.setVisibility(View.INVISIBLE);
      }

   }

   protected void startRecognition() {
      // onPrepare runs first so an override can change baseTempo before the clip and timing tables
      // read it.
      this.onPrepare();
      SoloPiece score = this.currentScore;
      double beats = (double)score.beatsPerMeasure;
      // minBeat halves the beat count for an eighth-note beat: 6/8 gives 3, 4/4 gives 4.
      double minBeat = score.beatUnit == 8 ? beats / 2.0D : beats;
      XSRMService.setClipEnabled(true);
      this.tempoParams = new AudioClip();
      this.tempoParams.timeSignature[0] = this.currentScore.beatsPerMeasure;
      this.tempoParams.timeSignature[1] = this.currentScore.beatUnit;
      // The clip is marked as an empty track, with count-in and automatic end set below.
      this.tempoParams.path = "@empty";
      this.tempoParams.emptyTrack = true;
      this.tempoParams.startDelay = 1000;
      this.tempoParams.maxDuration = 72000;
      this.tempoParams.tempo = this.baseTempo;
      double actualTileNum = (double)(this.getScoreTileNumber() - 3 - 4);
      double baseTempo = this.baseTempo;
      // Duration counts all tiles but seven at minBeat beats each: 20 tiles at 56 BPM in 4/4 give
      // 13 × 60 / 56 × 4 ≈ 55.7.
      this.tempoParams.duration = actualTileNum * (60.0D / baseTempo) * minBeat;
      this.tempoParams.countIn = true;
      this.tempoParams.autoEnd = true;
      // setTempo needs loadLesson's noteEvents and pixelsPerBeat, so this method runs only after a
      // successful load.
      this.setTempo(baseTempo);
      XSRMService.setAudioClip(this.tempoParams);
      XSRMService.setMetronome(this.metronomeOn);
      this.onSetupDone();
   }

   @Override
   protected void togglePitchMode() {
      if (this.practicing) {
         this.showToast("停止练习后才能切换指法显示状态");
      } else {
         super.togglePitchMode();
      }

   }

   protected void onPracticeSetup() {
   }

   /**
    * A tempo changed since onPrepare recorded it takes effect: the practice clip and the timing
    * tables are built again, onPrepare taking the new tempo (the keyboard pages' speed).
    */
   protected void applyTempo() {
      this.startRecognition();
      this.onTempoChanged((int)this.baseTempo);
   }

   @Override
   public void onMidiInputDeviceDetached() {
      // The MIDI button is switched off only on pages that show it; the popup's callback leaves
      // the practice.
      if (this.showMidiButton) {
         this.setViewOff(this.midiButton);
      }

      IndexCallback callback = new IndexCallback() {
         @Override
         public void onIndex(int index) {
            SoloPracticeView.this.exitPractice();
         }
      };
      if (getContext() != null) {
         BasePopupWindow commonPopup = new TipDialogClosePopup(getContext(), "您的MIDI设备已断开连接 \n请重新连接", callback);
         commonPopup.a(false);
         commonPopup.f(17);
         commonPopup.w();
      }

   }

   @Override
   public void onPause() {
      // Only after a lesson has started the service are the demo audio and the run stopped.
      if (this.serviceStarted) {
         if (this.player.isPlaying()) {
            this.toggleAudioPlayback();
         }

         this.stopPractice();
      }

   }

   /**
    * Unpacks the downloaded lesson "<lesson folder>/<pieceId>.zip" into the lesson folder, where
    * loadLesson reads the svg; a missing zip leaves the folder as it is.
    */
   protected void extractLessonFiles() throws IOException {
      String folder = this.getLessonFolder();
      File zip = new File(folder, String.format(Locale.ROOT, "%d.zip", Integer.valueOf(this.pieceId)));
      if (!zip.exists()) {
         return;
      }
      // zip4j's ZipException is wrapped so callers handle a single IOException; an invalid archive
      // throws before anything is extracted.
      try {
         ZipFile zipFile = new ZipFile(zip);
         if (!zipFile.isValidZipFile()) {
            throw new IOException("压缩文件不合法,可能被损坏.");
         }
         zipFile.extractAll(folder);
      } catch (ZipException e) {
         throw new IOException(e);
      }
   }

   protected void resetPractice() {
      // Re-enables start even inside onMessage's 1500 ms lock, then clears every pair's matches.
      this.startButton.setEnabled(true);
      int count = this.uniqueTiles.size();

      for(int i = 0; i < count; ++i) {
         this.uniqueTiles.get(i).releaseAll();
      }

      this.keyboardView.reset();
      count = this.scoreTiles.size();

      for(int i = 0; i < count; ++i) {
         this.scoreTiles.get(i).invalidate();
      }

      // Smoothly scrolls back to the start offset while the note cursor and highlight restart.
      this.scrollView.smoothScrollTo((int)this.scrollOffset, 0);
      this.scrollCursor = 0;
      this.lastHighlightIndex = -1;
   }

   protected void onPracticeFinished() {
   }

   protected void showScoreViews() {
      if (this.scoreBorder != null) {
         this.scoreBorder.setVisibility(View.VISIBLE);
      }

      if (this.scrollView != null) {
         this.scrollView.setVisibility(View.VISIBLE);
      }

      if (this.ballView != null) {
         this.ballView.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public void setDescription(String infoText) {
      super.setDescription(infoText);
      if (this.ballView != null) {
         this.ballView.setVisibility(View.GONE);
      }

   }

   public void setHighScore(int score) {
      // Only a higher score is kept, but the shown text is refreshed on every call.
      if (score > this.highScore) {
         this.highScore = score;
      }

      this.highScoreView.setText(String.valueOf(this.highScore));
   }

   protected void setSystemHeaderVisibilityByIndex(int headerIndex) {
      int count = this.headerViews.size();
      if (count != 0) {
         // An index at or beyond the header count changes nothing; otherwise exactly one header is
         // visible and on top.
         if (headerIndex < count) {
            for(int i = 0; i < count; ++i) {
               SvgScoreView header = this.headerViews.get(i);
               if (headerIndex == i) {
                  header.setVisibility(View.VISIBLE);
                  header.bringToFront();
               } else {
                  header.setVisibility(View.GONE);
               }
            }
         }

      }
   }

   protected void startScrollTimer() {
      // Timing state restarts with each run; the first tick counts as one period, 20 ms, because
      // there is no previous tick.
      this.lastScrollX = 0.0D;
      this.lastTickMillis = 0L;
      this.elapsedMillis = 0L;
      this.nextTileIndex = 0;
      double tickScale = this.tempo / 60000.0D;
      this.scrollPerTick = this.pixelsPerBeat * tickScale;
      this.scrollTimer = new Timer();
      // The Timer ticks on its own thread every 1000 / refreshRate ms and posts all work to the UI
      // thread; a tick with no live activity does nothing.
      this.scrollTimer.schedule(new TimerTask() {
         @Override
         public void run() {
            Activity activity = SoloPracticeView.this.getParentRef();
            if (activity != null) {
               activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     SoloPracticeView self = SoloPracticeView.this;
                     long now = System.currentTimeMillis();
                     long last = self.lastTickMillis;
                     long dt;
                     if (last == 0L) {
                        self.lastTickMillis = now;
                        dt = (long)(1000 / self.refreshRate);
                     } else {
                        self.lastTickMillis = now;
                        dt = now - last;
                     }

                     double seconds = (double)(self.elapsedMillis += dt) / 1000.0D;
                     // Events whose endTime has passed are skipped; the first still running is
                     // handled once per cursor value and the loop stops there.
                     if (self.scrollCursor != self.scrollEvents.size()) {
                        do {
                           NoteLayout layout = self.scrollEvents.get(self.scrollCursor);
                           if (!(seconds > layout.endTime)) {
                              if (self.scrollCursor != self.lastHighlightIndex) {
                                 Integer noteIndex = self.eventIndexByTime.get(layout.time);
                                 // A time missing from eventIndexByTime stops the loop without
                                 // marking the event, so it is looked up again on the next tick.
                                 if (noteIndex == null) {
                                    break;
                                 }

                                 Criteria note = self.noteEvents.get(noteIndex);
                                 if (note.isRedrawable()) {
                                    boolean redrawFirst = note.primary != null && note.primary.data != null && note.primary.data.relinkNodes();
                                    boolean redrawSecond = note.secondary != null && note.secondary.data != null && note.secondary.data.relinkNodes();
                                    if (redrawFirst || redrawSecond) {
                                       self.invalidateTile(note.tileIndex);
                                    }
                                 }

                                 self.onNoteReached(note);
                                 self.lastHighlightIndex = self.scrollCursor;
                              }
                              break;
                           }
                        } while(++self.scrollCursor != self.scrollEvents.size());
                     }

                     // Clock slot from the service time; at most one pair closes per tick, and a
                     // pair with active marks has its tile redrawn when its last slot is passed.
                     int slot = (int)((double)(XSRMService.getCurrentTime() - self.startTimeMillis) / self.tileMillis);
                     if (self.nextTileIndex < self.uniqueTiles.size()) {
                        ChannelPair tileInfo = self.uniqueTiles.get(self.nextTileIndex);
                        if (slot > tileInfo.size) {
                           if (tileInfo.hasActive()) {
                              self.scoreTiles.get(tileInfo.index).invalidate();
                           }

                           // onMeasureChanged fires when the next pair belongs to another measure.
                           if (self.nextTileIndex + 1 < self.uniqueTiles.size() && self.uniqueTiles.get(self.nextTileIndex + 1).index != tileInfo.index) {
                              self.onMeasureChanged(self.uniqueTiles.get(self.nextTileIndex + 1).index);
                           }

                           ++self.nextTileIndex;
                        }
                     }

                     // After five seconds with the example values the target is 0.186 × 5000 + 860
                     // ≈ 1789.6; reaching maxScroll cancels the timer, but this last scroll still
                     // applies.
                     double targetScroll = self.scrollPerTick * (double)self.elapsedMillis + self.scrollOffset;
                     if (!(targetScroll <= self.lastScrollX)) {
                        if (targetScroll >= (double)self.maxScroll) {
                           self.cancelScrollTimer();
                        }

                        self.scrollView.scrollTo((int)targetScroll, 0);
                        self.lastScrollX = targetScroll;
                     }
                  }
               });
            }

         }
      }, 0L, (long)(1000 / this.refreshRate));
   }

   protected void stopPractice() {
      // Recognition stops without the flag, the timer stops, and the start button and state return
      // to idle.
      XSRMService.stopRecognize(false);
      this.cancelScrollTimer();
      this.practicing = false;
      this.startButton.setImageResource(R.mipmap.lianxi_btn_start_sel);
      this.startLabel.setText("开始");
      this.practiceState = 0;
   }

   protected void cancelScrollTimer() {
      // The field is cleared after cancelling, so repeated calls do nothing and the next run
      // builds a new timer.
      Timer timer = this.scrollTimer;
      if (timer != null) {
         timer.cancel();
         this.scrollTimer = null;
      }

   }

   protected void onPrepare() {
   }

   @Override
   protected void refreshScore() {
      int count = this.scoreTiles.size();

      // Redraws every tile, for example after onCountChanged changes drawState.count.
      for(int i = 0; i < count; ++i) {
         this.scoreTiles.get(i).invalidate();
      }

   }

   /** The full-size layer attachTo lays over the root; the controls and score go into it. */
   protected RelativeLayout contentLayout;
}
