/*
 * Runs a phrase-by-phrase piano practice screen. When the lesson zip arrives, onComplete reads the
 * phrase ranges. loadPhrase then lays out one tile per measure of the current phrase, and
 * loadPhraseNotes picks the note tracks inside that phrase and trims them. Each recognition result
 * reaches onTrackInfo, which adds it to the pitch collector and checks the current track's keys
 * with checkNoteRange. A match turns the note green and advances currentTrackIndex; after the last
 * note it stops recognition and opens a dialog for the next step. The hand mode filters
 * phraseTracks into activeTracks, and a 3 s timer lights keyboard keys for a note left unplayed.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.PlayerListener;
import com.zennolia.xsrmservice.NoteEvent;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.PitchTracker;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.json.PhraseRange;
import com.zennolia.xsrmservice.json.RealCfg;
import com.zennolia.xsrmservice.json.SystemPageMapJson;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.AudioFileInfo;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.StyleState;
import com.zennolia.xsrmservice.model.Track;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.recognition.EnergyThreshold;
import com.zennolia.xsrmservice.render.ChartBuilder;
import com.zennolia.xsrmservice.render.Bounds;
import com.zennolia.xsrmservice.render.LayerRenderer;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.ScoreSvgParser;
import com.zennolia.xsrmservice.render.IndexState;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.view.RoundCornerImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

/**
 * Most state is per phrase: loadPhrase and loadPhraseNotes rebuild tiles, tracks and matching
 * state whenever phraseIndex changes, while piece, allTracks and the svg parser stay across
 * phrases.
 */
public class PhrasePracticeView2 extends ScoreHelpScreen {
   public static final int DEFAULT_INDEX = 0;
   private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss.SSS",
         Locale.US);
   /**
    * Repeating timer behind the next-phrase dialog's countdown, scheduled in onTrackInfo with a 1
    * s delay and 1 s period; cancelCountdown stops it and nulls the field.
    */
   Timer countdownTimer;
   /**
    * Set to 3 just before the countdown task is scheduled.
    */
   int countdownSeconds;
   /**
    * One-shot timer for the current note's 3 s hint: highlightNote replaces it, a match cancels
    * it, and HintRunnable cancels and clears it after the hint shows.
    */
   Timer hintTimer;
   ImageView startButton;
   TextView startTextView;
   ImageView backButton;
   ImageView progressBorder;
   /**
    * Starts 0 px wide; setPieceProgress widens it to a share of progressForegroundWidth, which is
    * the border's width less an inset of 4 scaled pixels on each side.
    */
   RoundCornerImageView progressForeground;
   int progressForegroundWidth;
   TextView progressText;
   /**
    * Height of the score strip, 350 design pixels times the vertical scale, shared by the header
    * view and every tile.
    */
   int scoreHeight;
   SvgScoreView svgScoreView;
   /**
    * Created in attachTo and handed only to each phrase's last tile.
    */
   WeakMessageHandler handler;
   ScoreSvgParser svgParser;
   /**
    * Replaced by loadPhrase for each phrase: indexMap maps a measure to its tile's position in
    * tileViews, indices holds tile widths in order, and onCountChanged sets count.
    */
   IndexState tileLayout;
   /**
    * Tiles of the current phrase in measure order; positions here are the values
    * tileLayout.indexMap returns.
    */
   List<ScoreTileView> tileViews;
   /**
    * Track whose hint flag is on, kept so highlightNote can clear it before flagging the next;
    * loadPhrase sets it back to null.
    */
   Criteria hintedTrack;
   /**
    * Set once the svg parses, so later phrases reuse the parsed piece and layers instead of
    * reading the file again.
    */
   boolean scoreLoaded;
   // Switched on by PhrasePracticeView
   protected boolean likedMoveEnabled;
   protected boolean augustRevision;
   protected boolean groupPhrasesByLength;
   // The phrase practised, the hands it has (bits 1 and 2), the both-hands button
   // (built when its flag is on, as the black-key and fingering ones) and the load state
   protected int phraseIndex;
   protected int availableHands;
   protected boolean bothHandsEnabled = true;
   protected TextView bothHandsTextView;
   protected boolean isLoading;
   protected boolean practiceReady;
   /**
    * Created and filled by the first successful loadPhrase; loadPhraseNotes and the trimming math
    * read its beat and note values.
    */
   SoloPiece piece;
   /**
    * Its notes are built in attachTo and passed to ChartUtils whenever tracks are made.
    */
   PitchTable scaleHolder;
   /**
    * Every scorable track of the whole piece, built on the first loadPhraseNotes call and reused
    * for all later phrases.
    */
   List<Criteria> allTracks;
   /**
    * The current phrase's tracks, after any beat trimming.
    */
   List<Criteria> phraseTracks;
   /**
    * The list matching walks: the same list as phraseTracks when the hand mode covers every hand
    * the phrase has, otherwise a filtered copy from onHandModeChanged.
    */
   List<Criteria> activeTracks;
   /**
    * Position in activeTracks of the note being waited for; it equals the list's size once the
    * phrase is done.
    */
   int currentTrackIndex;
   /**
    * Accumulates every recognition result; cleared per phrase and on each restart, and its used
    * marks tie events to the note index that took them.
    */
   PitchTracker collector;
   /**
    * Event time the last successful checkNoteRange call took as its earliest; 0 means no note yet,
    * so the first window check passes for any non-negative event time.
    */
   long lastNoteTime;
   /**
    * Keys both hands play in the current track, refilled for each result in both-hands mode only.
    */
   Set<Integer> sharedKeys;
   /**
    * Union of the selected hands' keys for the matched track, used by the energy check.
    */
   Set<Integer> expectedKeys;
   /**
    * Largest allowed gap, in the collector's time units, between lastNoteTime and a key's event;
    * it grows with the sample rate, e.g. 48000 gives 2001 and 44100 gives 1838.
    */
   int timeWindow;
   /**
    * Read from the config's ph list in onComplete; each range's sm/em measures and sb/eb beats
    * bound one phrase.
    */
   List<PhraseRange> phraseRanges;
   /**
    * Added to a range's sm and em to get the measure indexes the piece, tracks and tiles use; e.g.
    * sm 1 becomes measure 3.
    */
   int measureOffset;

   public PhrasePracticeView2(Activity activity) {
      super(activity);
      this.svgParser = new ScoreSvgParser();
      this.tileLayout = new IndexState();
      this.tileViews = new ArrayList<>();
      this.hintedTrack = null;
      this.scoreLoaded = false;
      this.piece = null;
      this.scaleHolder = new PitchTable();
      this.allTracks = new ArrayList<>();
      // Both names start on one list, so filling phraseTracks also fills activeTracks until either
      // is reassigned.
      this.activeTracks = this.phraseTracks = new ArrayList<>();
      this.currentTrackIndex = 0;
      this.collector = new PitchTracker();
      this.lastNoteTime = 0L;
      this.sharedKeys = new HashSet<>();
      this.expectedKeys = new HashSet<>();
      this.timeWindow = (int)(AudioClip.getSampleRate() * 2000.0D / 48000.0D + 1.0D);
      this.phraseRanges = null;
      this.measureOffset = 2;
      // These extensions are what deleteLessonFiles removes when onComplete finds the remote
      // version differs.
      this.supportedExtensions.add("cfg");
      this.supportedExtensions.add("svg");
      this.supportedExtensions.add("zip");
   }

   /**
    * Static so the dialog listeners holding the view can stop the countdown; a second call does
    * nothing because the field is nulled.
    */
   static void cancelCountdown(PhrasePracticeView2 view) {
      Timer timer = view.countdownTimer;
      if (timer != null) {
         timer.cancel();
         view.countdownTimer = null;
      }
   }

   @Override
   public void onDestroy() {
      // The countdown runs on its own Timer thread, so it is cancelled before teardown to keep its
      // task from firing against a destroyed screen.
      cancelCountdown(this);
      super.onDestroy();
   }

   /**
    * On the last phrase (index phraseCount - 1) this does nothing; otherwise it advances
    * phraseIndex and rebuilds tiles and tracks for the new phrase before restarting recognition.
    */
   static void nextPhrase(PhrasePracticeView2 view) {
      if (view.phraseIndex != view.phraseCount - 1) {
         view.keyboardView.reset();
         view.phraseIndex++;
         view.updateProgressText();
         if (view.phraseIndex < view.phraseCount) {
            view.loadPhrase();
            view.loadPhraseNotes(view.piece);
            // loadPhraseNotes reassigns activeTracks only when it trims, so onHandModeChanged
            // refilters it for the current hand mode and updates the hand button.
            if (view.bothHandsEnabled) {
               view.onHandModeChanged();
            }

            view.highlightNote(view.currentTrackIndex);
            view.resetPracticeResult();
            view.setScoreSrollable(true);
            // Recognition was stopped when the previous phrase finished; if it cannot restart, the
            // error popup appears.
            if (!XSRMService.startRecognize()) {
               view.showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
            }
         }
      }
   }

   /**
    * Static bridge that lets the dialog listeners reach the private restartPractice.
    */
   static void restartPractice(PhrasePracticeView2 view, boolean fromStart) {
      view.restartPractice(fromStart);
   }

   @Override
   protected String getPlayModeName() {
      return "PhrasePractice";
   }

   @Override
   protected XSServiceEnums.PracticeMode getPlayMode() {
      return XSServiceEnums.PracticeMode.PHRASE_PRACTICE;
   }

   @Override
   protected void stopRecognition() {
      XSRMService.stopRecognize(false);
   }

   @Override
   protected void onHelpClicked(View buttonview) {
      String[] help_strings = new String[] {
         "点击“开始”按钮，谱面将出现一个虚线提示框，系统开始聆听您的弹奏",
         "根据虚线提示框内的音符，请您在钢琴上弹奏这些音符",
         "如果弹奏的琴声与虚线提示框内的音符完全一致，谱面上的音符将显示为绿色，虚线提示框将移动到下一个弹奏位置",
         "如果弹奏的琴声与虚线提示框内的音符有任何一个音高不一致，谱面不会有任何变化，系统将会等待您继续尝试",
         "另外，环境中的噪音、说话声、其他音乐、歌声等也会对您的弹奏结果造成影响，请尽量在安静的环境里进行本练习"
      };
      this.showHelpItems(help_strings);
   }

   @Override
   public void attachTo(RelativeLayout parentlayout) {
      super.attachTo(parentlayout);
      // Turns off playback follow, page turning, feedback, rhythm check, the note callback,
      // count-in and the metronome, leaving the recognition results that reach onTrackInfo as the
      // screen's input.
      XSRMService.setPracticeModes(this.getPlayMode().ordinal(), this.getRecogMode().ordinal());
      XSRMService.setPlaybackFollow(false);
      XSRMService.setAutoPageTurn(false);
      XSRMService.setFeedbackDisplay(false, false, false);
      XSRMService.setRhythmCheck(false);
      XSRMService.setNoteCallback((PlayerListener)null);
      XSRMService.setCountInEnabled(false);
      XSRMService.setMetronomeOptions(false, false);
      Activity parentref = this.getParentRef();
      // Without an activity, nothing is built: no views, handler or scale notes.
      if (parentref != null) {
         this.scaleHolder.buildNotes();
         this.handler = new WeakMessageHandler(this);
         this.rootLayout = new RelativeLayout(parentref);
         this.rootLayout.setBackground(ContextCompat.getDrawable(parentref, R.drawable.xs_phrase_practice_background));
         // -1, -1 is MATCH_PARENT for width and height.
         RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(-1, -1);
         parentlayout.addView(this.rootLayout, rootParams);
         LayoutMetrics layoutmetrics = this.layoutMetrics;
         int screenwidth = (int)layoutmetrics.width;
         double screenheight = layoutmetrics.height;
         double horizontal_scale = layoutmetrics.scaleX;
         double vertical_scale = layoutmetrics.scaleY;
         int button_dimension = (int)layoutmetrics.barHeight;
         int buttontitlemargintop = (int)layoutmetrics.barTop;
         int scoreleft_margin = (int)layoutmetrics.contentLeft;
         int buttontitleheight = (int)layoutmetrics.labelHeight;
         int buttontitlegap = (int)layoutmetrics.labelGap;
         int buttontitlefontsize = (int)layoutmetrics.textSize;
         int buttonleftright_margin = (int)layoutmetrics.horizontalMargin;
         int buttonmargin = (int)layoutmetrics.buttonSpacing;
         this.backButton = new ImageView(parentref);
         this.setIconWithStates(this.backButton, R.mipmap.lianxi_btn_back_nor, R.mipmap.lianxi_btn_back_sel, 0);
         this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PhrasePracticeView2 screen = PhrasePracticeView2.this;
               screen.dismissPopups();
               screen.flashIcon(view);
               screen.onBackPressed();
            }
         });
         // Equals buttonleftright_margin: the back button sits at the left margin, and each later
         // button is one buttonmargin further right.
         int xs = buttonleftright_margin - buttonmargin + buttonmargin;
         RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(button_dimension, button_dimension);
         backParams.leftMargin = xs;
         backParams.topMargin = buttontitlemargintop;
         this.rootLayout.addView(this.backButton, backParams);
         TextView backTitle = new TextView(parentref);
         backTitle.setText("返回");
         float titlefontsize = (float)buttontitlefontsize;
         // Unit 0 is pixels because buttontitlefontsize is already scaled; -1 is opaque white, and
         // gravity 17 centres the text.
         backTitle.setTextSize(0, titlefontsize);
         backTitle.setTextColor(-1);
         backTitle.setGravity(17);
         RelativeLayout.LayoutParams backTitleParams = new RelativeLayout.LayoutParams(button_dimension, buttontitleheight);
         backTitleParams.leftMargin = backParams.leftMargin;
         // Each label sits buttontitlegap below its button, aligned to the button's left edge.
         backTitleParams.topMargin = backParams.topMargin + button_dimension + buttontitlegap;
         this.rootLayout.addView(backTitle, backTitleParams);
         this.startButton = new ImageView(parentref);
         this.startButton.setImageResource(R.mipmap.lianxi_btn_start_sel);
         this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PhrasePracticeView2.this.onStartClicked(view);
            }
         });
         int buttonLeft = xs + buttonmargin;
         RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(button_dimension, button_dimension);
         startParams.leftMargin = buttonLeft;
         startParams.topMargin = buttontitlemargintop;
         this.rootLayout.addView(this.startButton, startParams);
         this.startTextView = new TextView(parentref);
         this.startTextView.setText("开始");
         this.startTextView.setTextSize(0, titlefontsize);
         this.startTextView.setTextColor(-1);
         this.startTextView.setGravity(17);
         RelativeLayout.LayoutParams startTitleParams = new RelativeLayout.LayoutParams(button_dimension, buttontitleheight);
         startTitleParams.leftMargin = startParams.leftMargin;
         startTitleParams.topMargin = startParams.topMargin + button_dimension + buttontitlegap;
         this.rootLayout.addView(this.startTextView, startTitleParams);
         // Optional buttons take the next slots only when shown, so where the both-hands button
         // lands depends on these flags; with both shown it is four buttonmargins right of the
         // back button, with neither two.
         if (this.showBlackKeyButton) {
            this.blackKeyButton = new ImageView(parentref);
            this.setIconWithStates(this.blackKeyButton, R.mipmap.lianxi_btn_black_nor, R.mipmap.lianxi_btn_black_sel, 0);
            this.blackKeyButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  PhrasePracticeView2.this.switchBlackKeyDisplay();
               }
            });
            buttonLeft += buttonmargin;
            RelativeLayout.LayoutParams blackKeyParams = new RelativeLayout.LayoutParams(button_dimension, button_dimension);
            blackKeyParams.leftMargin = buttonLeft;
            blackKeyParams.topMargin = buttontitlemargintop;
            this.rootLayout.addView(this.blackKeyButton, blackKeyParams);
            TextView blackKeyTitle = new TextView(parentref);
            blackKeyTitle.setText("黑键");
            blackKeyTitle.setTextSize(0, titlefontsize);
            blackKeyTitle.setTextColor(-1);
            blackKeyTitle.setGravity(17);
            RelativeLayout.LayoutParams blackKeyTitleParams = new RelativeLayout.LayoutParams(button_dimension, buttontitleheight);
            blackKeyTitleParams.leftMargin = blackKeyParams.leftMargin;
            blackKeyTitleParams.topMargin = blackKeyParams.topMargin + button_dimension + buttontitlegap;
            this.rootLayout.addView(blackKeyTitle, blackKeyTitleParams);
         }

         if (this.showFingeringButton) {
            this.fingeringButton = new ImageView(parentref);
            this.setIconWithStates(this.fingeringButton, R.mipmap.lianxi_btn_fingering_nor, R.mipmap.lianxi_btn_fingering_sel, 0);
            this.fingeringButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  PhrasePracticeView2.this.togglePitchMode();
               }
            });
            buttonLeft += buttonmargin;
            RelativeLayout.LayoutParams fingeringParams = new RelativeLayout.LayoutParams(button_dimension, button_dimension);
            fingeringParams.leftMargin = buttonLeft;
            fingeringParams.topMargin = buttontitlemargintop;
            this.rootLayout.addView(this.fingeringButton, fingeringParams);
            TextView fingeringTitle = new TextView(parentref);
            fingeringTitle.setText("指法");
            fingeringTitle.setTextSize(0, titlefontsize);
            fingeringTitle.setTextColor(-1);
            fingeringTitle.setGravity(17);
            RelativeLayout.LayoutParams fingeringTitleParams = new RelativeLayout.LayoutParams(button_dimension, buttontitleheight);
            fingeringTitleParams.leftMargin = fingeringParams.leftMargin;
            fingeringTitleParams.topMargin = fingeringParams.topMargin + button_dimension + buttontitlegap;
            this.rootLayout.addView(fingeringTitle, fingeringTitleParams);
         }

         if (this.bothHandsEnabled) {
            this.bothHandsButton = new ImageView(parentref);
            this.bothHandsButton.setImageResource(R.mipmap.lianxi_btn_both_sel);
            this.bothHandsButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  PhrasePracticeView2.this.toggleBothHands();
               }
            });
            int bothHandsLeft = buttonLeft + buttonmargin;
            RelativeLayout.LayoutParams bothHandsParams = new RelativeLayout.LayoutParams(button_dimension, button_dimension);
            bothHandsParams.leftMargin = bothHandsLeft;
            bothHandsParams.topMargin = buttontitlemargintop;
            this.rootLayout.addView(this.bothHandsButton, bothHandsParams);
            double titleTop = bothHandsParams.topMargin + button_dimension + buttontitlegap;
            this.bothHandsTextView = new TextView(parentref);
            this.bothHandsTextView.setText("合手");
            this.bothHandsTextView.setTextSize(0, titlefontsize);
            this.bothHandsTextView.setTextColor(-1);
            this.bothHandsTextView.setGravity(17);
            RelativeLayout.LayoutParams bothHandsTitleParams = new RelativeLayout.LayoutParams(button_dimension, buttontitleheight);
            bothHandsTitleParams.leftMargin = bothHandsParams.leftMargin;
            bothHandsTitleParams.topMargin = (int)titleTop;
            this.rootLayout.addView(this.bothHandsTextView, bothHandsTitleParams);
            double buttonSize = button_dimension;
            // Help icon is centred under the both-hands label, one gap below it, so it exists only
            // when that button does.
            this.addHelpIcon(parentref, bothHandsLeft + buttonSize / 2.0D, titleTop + buttontitleheight + buttontitlegap, buttonSize, true);
         }

         int progressborderwidth = (int)layoutmetrics.progressWidth;
         // Bar height scales with the horizontal factor, and its top centres it on the button row;
         // e.g. button 100 and bar 42 put it 29 below barTop.
         int progressborderheight = (int)(42.0D * horizontal_scale);
         int progressborder_leftmargin = (int)(1055.0D * horizontal_scale);
         int progressborder_topmargin = (int)(buttontitlemargintop + (button_dimension - progressborderheight) / 2.0D);
         this.progressBorder = new ImageView(parentref);
         RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(progressborderwidth, progressborderheight);
         borderParams.leftMargin = progressborder_leftmargin;
         borderParams.topMargin = progressborder_topmargin;
         this.progressBorder.setBackgroundResource(R.drawable.xs_progress_background);
         this.rootLayout.addView(this.progressBorder, borderParams);
         double progressbar_clipright_margin = horizontal_scale * 4.0D;
         double progressbar_cliptop_margin = 4.0D * vertical_scale;
         double borderwidth = progressborderwidth;
         // Full foreground width is the border less both side insets; e.g. a 400 px border at
         // scale 1 gives 392.
         this.progressForegroundWidth = (int)(borderwidth - progressbar_clipright_margin * 2.0D);
         this.progressForeground = new RoundCornerImageView(parentref);
         this.progressForeground.setRadiusDp(20.0F);
         double borderheight = progressborderheight;
         // Height is the border's less both vertical insets; width 0 keeps the bar empty until
         // setPieceProgress runs.
         RelativeLayout.LayoutParams foregroundParams = new RelativeLayout.LayoutParams(0, (int)(borderheight - 2.0D * progressbar_cliptop_margin));
         foregroundParams.leftMargin = (int)(progressborder_leftmargin + progressbar_clipright_margin);
         foregroundParams.topMargin = (int)(progressborder_topmargin + progressbar_cliptop_margin);
         this.progressForeground.setScaleType(ImageView.ScaleType.CENTER_CROP);
         this.progressForeground.setBackgroundResource(R.drawable.xs_progress_foreground);
         this.rootLayout.addView(this.progressForeground, foregroundParams);
         this.progressText = new TextView(parentref);
         this.progressText.setText("0/0");
         this.progressText.setTextSize(0, titlefontsize);
         this.progressText.setTextColor(-1);
         this.progressText.setGravity(17);
         RelativeLayout.LayoutParams progressTitleParams = new RelativeLayout.LayoutParams(progressborderwidth, buttontitleheight);
         progressTitleParams.leftMargin = progressborder_leftmargin;
         progressTitleParams.topMargin = progressborder_topmargin + progressborderheight + buttontitlegap;
         this.rootLayout.addView(this.progressText, progressTitleParams);
         // scoreHeight is 350 times the vertical scale.
         this.scoreHeight = (int)(vertical_scale * 350.0D);
         double scorewidth = screenwidth - scoreleft_margin;
         double scoreborder_padding = 6 * horizontal_scale;
         double scoreheight = this.scoreHeight;
         this.scoreBorder = new View(parentref);
         this.scoreBorder.setBackground(ContextCompat.getDrawable(parentref, R.drawable.xs_phrase_practice_score_border));
         // Border is 6 scaled px wider and 12 scaled px taller than the score area and shifted 6
         // px left to frame it; rule 15 centres it vertically.
         RelativeLayout.LayoutParams scoreBorderParams = new RelativeLayout.LayoutParams((int)(scorewidth + scoreborder_padding), (int)(12 * vertical_scale + scoreheight));
         double scoreleft = scoreleft_margin;
         scoreBorderParams.leftMargin = (int)(scoreleft - scoreborder_padding);
         scoreBorderParams.addRule(15);
         this.rootLayout.addView(this.scoreBorder, scoreBorderParams);
         // Invisible (4) until onComplete has a phrase to show, when it and the scroll view become
         // visible (0).
         this.scoreBorder.setVisibility(4);
         this.addScrollView(scorewidth, scoreheight, scoreleft, horizontal_scale);
         this.layoutProgress(borderwidth, borderheight, buttontitlefontsize, buttontitleheight);
         this.layoutBottomArea(screenwidth, vertical_scale);
         this.onPostLayout();
         // The lesson's resources are checked once the views are in place, as the score pages do.
         this.rootLayout.post(new Runnable() {
            @Override
            public void run() {
               PhrasePracticeView2.this.checkResourcesOnStart();
            }
         });
      }
   }

   @Override
   protected void refreshScore() {
      // Invalidates every tile so changed match and hint flags are redrawn; the header view is not
      // touched.
      int size = this.tileViews.size();

      for (int i = 0; i < size; ++i) {
         this.tileViews.get(i).invalidate();
      }

   }

   @Override
   public void onPause() {
      // practiceReady keeps this from touching recognition before a phrase has loaded.
      if (this.practiceReady && XSRMService.isListening()) {
         XSRMService.stopRecognize(false);
      }

   }

   @Override
   public void onResume() {
      // Resumes only when a phrase is ready and practice was started, which onStartClicked marks
      // by changing the label to 重练.
      if (this.practiceReady && this.startTextView.getText().toString().equals("重练") && !XSRMService.isListening()) {
         XSRMService.startRecognize();
      }

   }

   @Override
   public void onBufferLoaded(boolean loaded) {
   }

   @Override
   public void onFinish() {
   }

   @Override
   public void onMessage(String message) {
   }

   @Override
   public void onComplete(String fileurl, String response, String message) {
      // A ver result carries the remote version; e.g. response "12\n" is looked for as the line
      // "v" : 12. If the local ver file lacks it, the lesson files with the supported extensions
      // are deleted and the download check restarts; otherwise onNetworkUnavailable starts the zip
      // task.
      if (fileurl.equals("ver")) {
         String remoteversion = String.format("\"v\" : %s", response.trim());
         if (!this.verFileContains(remoteversion, 3)) {
            this.deleteLessonFiles(this.supportedExtensions);
            this.startDownloadCheck();
         } else {
            this.onNetworkUnavailable();
         }
      } else {
         // Zip branch: reads the phrase ranges, checks them against phraseCount, then shows the
         // score and loads the first phrase.
         if (fileurl.equals("zip")) {
            this.hideDownloadProgress();
            this.phraseRanges = null;
            List<PhraseRange> ranges;

            try {
               // loadConfig fills config; its ph list holds the phrase ranges, and a null list
               // means the piece has no phrases to practise.
               this.loadConfig();
               ranges = this.config.ph;
               this.phraseRanges = ranges;
            } catch (IOException exception) {
               exception.printStackTrace();
               this.showDownloadFailedPopup("下载过程中出现问题啦", "无法读取分句信息", ",请退出练习后重新进入吧");
               this.isLoading = false;
               return;
            }

            if (ranges == null) {
               this.showDownloadFailedPopup("下载过程中出现问题啦", "当前曲目不支持分句练习", ",请退出练习后重新进入吧");
               this.isLoading = false;
               return;
            }

            // phraseCount -1 means no count was given, so the zip's count is adopted; any other
            // value must match exactly, e.g. 5 given and 4 ranges fails.
            if (this.phraseCount != -1 && ranges.size() != this.phraseCount) {
               this.showDownloadFailedPopup("下载过程中出现问题啦", "压缩文件所包含练习数目与外部参数不符合", ",请退出练习后重新进入吧");
               this.isLoading = false;
               return;
            }

            if (this.phraseCount == -1) {
               this.phraseCount = this.phraseRanges.size();
            }

            // A starting index past the last range falls back to the first phrase.
            if (this.phraseIndex >= this.phraseRanges.size()) {
               this.phraseIndex = 0;
            }

            // 8 is GONE and 0 VISIBLE: the download area is removed and the score area shown.
            this.downloadLayout.setVisibility(8);
            this.scoreBorder.setVisibility(0);
            this.scrollView.setVisibility(0);
            this.updateProgressText();
            // practiceReady stays false when the svg cannot be read or the activity is gone, which
            // also keeps onPause and onResume away from recognition.
            if (this.loadPhrase()) {
               this.loadPhraseNotes(this.piece);
               XSRMService.setListener(this);
               this.resetPracticeResult();
               this.setScoreSrollable(true);
               this.practiceReady = true;
            }

            // isLoading is cleared on every exit from this branch, including the three early
            // returns above.
            this.isLoading = false;
         }

      }
   }

   @Override
   public void onDuration(long duration) {
   }

   @Override
   public void onPcmData(short[] samples, double level) {
   }

   @Override
   public void onAudioChunk(AudioChunk chunk, double level) {
   }

   @Override
   public void onError3(String message) {
   }

   @Override
   public void onCountChanged(int count) {
      // Count 1 sets tileLayout.count to 2 and redraws; count 2 sets it to 3 and starts listening;
      // any other count changes nothing.
      if (count == 1) {
         this.tileLayout.count = 2;
         this.refreshScore();
      } else if (count == 2) {
         this.tileLayout.count = 3;
         XSRMService.beginListening();
      }

   }

   @Override
   public void onSeekDone(long position) {
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onAudioFile(Frame file, boolean loaded) {
   }

   @Override
   public void onPcmOutput(short[] samples, double level) {
   }

   @Override
   public void onSlotStart(int slot, long time) {
   }

   @Override
   public void onSlotStop(int slot, long time) {
   }

   @Override
   public void onSeek(long position) {
   }

   @Override
   public void onOffset(long offset) {
   }

   @Override
   public void onChannel(int channel) {
   }

   @Override
   public void onNoteOff(boolean released, double level, long time) {
   }

   @Override
   public void onEnd(long time) {
   }

   @Override
   public void initPractice(int bookIndex, int lessonIndex, int pieceIndex) {
      super.initPractice(bookIndex, lessonIndex, pieceIndex);
      // lessonSuffix is the lesson index as text; onNetworkUnavailable passes it as the download
      // task's extra directory.
      this.lessonSuffix = String.valueOf(lessonIndex);
   }

   @Override
   public void onTrackInfo(TrackInfo result) {
      // Each result is stored before any check, so events gathered while earlier notes were
      // pending stay in the collector for later ones.
      this.collector.add(result);
      // Nothing is checked with no active tracks, or once currentTrackIndex has passed the last
      // one.
      if (this.activeTracks.size() != 0) {
         if (this.currentTrackIndex < this.activeTracks.size()) {
            Criteria track = this.activeTracks.get(this.currentTrackIndex);
            track.updateMarks((Set)null);
            this.sharedKeys.clear();
            // Shared keys are found only in both-hands mode (3); in single-hand modes the set
            // stays empty.
            if (this.handMode == 3) {
               StyleState firstHand = track.primary;
               if (firstHand != null && firstHand.enabledIds != null) {
                  StyleState secondHand = track.secondary;
                  if (secondHand != null && secondHand.enabledIds != null) {
                     for (Integer key : firstHand.enabledIds) {
                        int keyValue = key;
                        if (track.secondary.enabledIds.contains(keyValue)) {
                           this.sharedKeys.add(keyValue);
                        }
                     }
                  }
               }
            }

            // A hand that is not selected or has no keys counts as matched, so single-hand mode
            // checks one hand only.
            boolean firstMatched = true;
            boolean firstChecked = false;
            if ((this.handMode & 1) != 0 && track.primary != null && track.primary.enabledIds != null) {
               firstChecked = true;
               // Shared keys are skipped here: the first hand checks them but leaves them
               // unmarked, so the second hand can take the same event for this note.
               firstMatched = this.checkNoteRange(track.primary.enabledIds, this.collector, this.sharedKeys, this.currentTrackIndex);
            }

            boolean secondMatched = true;
            boolean secondChecked = false;
            if ((this.handMode & 2) != 0 && track.secondary != null && track.secondary.enabledIds != null) {
               secondChecked = true;
               // No skip set: the second hand marks every key, shared ones included, and its
               // window check uses the lastNoteTime the first call just set.
               secondMatched = this.checkNoteRange(track.secondary.enabledIds, this.collector, (Set<Integer>)null, this.currentTrackIndex);
            }

            boolean recheckMatched = true;
            if (firstChecked && secondChecked && track.primary != null && track.primary.enabledIds != null) {
               // The first hand is checked again after the second hand has marked the shared keys,
               // so its result takes those marks and the lastNoteTime the second call left.
               recheckMatched = this.checkNoteRange(track.primary.enabledIds, this.collector, this.sharedKeys, this.currentTrackIndex);
            }

            boolean matched = firstMatched && secondMatched && recheckMatched;
            if (matched) {
               // A key both hands play is counted once in this set.
               this.expectedKeys.clear();
               if ((this.handMode & 1) != 0 && track.primary != null && track.primary.enabledIds != null) {
                  this.expectedKeys.addAll(track.primary.enabledIds);
               }

               if ((this.handMode & 2) != 0 && track.secondary != null && track.secondary.enabledIds != null) {
                  this.expectedKeys.addAll(track.secondary.enabledIds);
               }

               // 能量校验：所有音都需有足够帧数，且基音及其泛音的能量总和需达到阈值
               if (!XSRMService.isLenientMode()) {
                  Set<Integer> keys = this.expectedKeys;
                  PitchTracker recorder = this.collector;
                  HashSet<Integer> energyKeys = new HashSet<>();
                  double requiredEnergy = 0.0D;
                  boolean enoughFrames = true;

                  // Any key with fewer events than requiredFrameCount ends the loop with no match.
                  // The threshold falls with the key: below 27 is 5000, below 39 4000, below 51
                  // 2000, below 63 1000, below 76 700, otherwise 300. E.g. key 40 adds scale ×
                  // 2000 to requiredEnergy and puts 40, 52 and 59 in energyKeys.
                  for (Integer key : keys) {
                     int keyValue = key;
                     List<NoteEvent> events = recorder.getEvents(keyValue);
                     if (events == null || events.size() == 0 || events.size() < this.requiredFrameCount(keyValue)) {
                        enoughFrames = false;
                        break;
                     }

                     double threshold;
                     if (keyValue < 27) {
                        threshold = 5000.0D;
                     } else if (keyValue < 39) {
                        threshold = 4000.0D;
                     } else if (keyValue < 51) {
                        threshold = 2000.0D;
                     } else {
                        threshold = keyValue < 63 ? 1000.0D : keyValue < 76 ? 700.0D : 300.0D;
                     }

                     requiredEnergy += EnergyThreshold.scale * threshold;
                     // energyKeys is a set, so overlapping keys count once; with 40 and 52 both
                     // expected, 52 adds its energy a single time.
                     energyKeys.add(key);
                     energyKeys.add(keyValue + 12);
                     energyKeys.add(keyValue + 19);
                  }

                  if (!enoughFrames) {
                     matched = false;
                  } else {
                     double playedEnergy = 0.0D;

                     // For each energy key, only its first event at or after lastNoteTime counts,
                     // and keys with no such event add nothing. E.g. required 2000 with events of
                     // 1200, 500 and 400 gives 2100, which matches; equal sums also match.
                     for (Integer key : energyKeys) {
                        int keyValue = key;
                        long since = this.lastNoteTime;
                        List<NoteEvent> events = recorder.getEvents(keyValue);
                        NoteEvent firstEvent = null;
                        if (events != null) {
                           int size = events.size();

                           for (int i = 0; i < size; ++i) {
                              NoteEvent event = events.get(i);
                              if (event.time >= since) {
                                 firstEvent = event;
                                 break;
                              }
                           }
                        }

                        if (firstEvent != null) {
                           playedEnergy += firstEvent.energy;
                        }
                     }

                     matched = !(playedEnergy < requiredEnergy);
                  }
               }
            }

            if (matched) {
               // Cancelling the hint first keeps a late ScoreHintTask from lighting keys for a
               // note already played.
               Timer timer = this.hintTimer;
               if (timer != null) {
                  timer.cancel();
                  this.hintTimer = null;
               }

               HashSet<Integer> changedMeasures = new HashSet<>();
               // Colors the note green for the selected hands and drops its hint. collectMeasures adds every other
               // measure the track touches, so all affected tiles redraw.
               track.matchBool(true, Color.rgb(34, 177, 76), this.handMode);
               changedMeasures.add(track.measure);
               track.collectMeasures(changedMeasures);
               track.matchFlagMask(false, this.handMode);

               // Each affected measure's tile is found through indexMap and redrawn.
               for (Integer measure : changedMeasures) {
                  int measureValue = measure;
                  int tile = this.tileLayout.indexMap.get(measureValue);
                  this.tileViews.get(tile).invalidate();
               }

               // Resetting the keyboard clears any hint keys before the next note is flagged.
               ++this.currentTrackIndex;
               this.keyboardView.reset();
               if (this.currentTrackIndex < this.activeTracks.size()) {
                  this.highlightNote(this.currentTrackIndex);
               } else {
                  // Last note of the phrase: recognition stops until a dialog choice or nextPhrase
                  // restarts it.
                  XSRMService.stopRecognize(false);
                  boolean allFinished;
                  // allFinished holds only on the last phrase, e.g. phraseIndex 4 of phraseCount
                  // 5.
                  if (this.phraseIndex < this.phraseCount - 1) {
                     allFinished = false;
                  } else {
                     allFinished = true;
                  }

                  // The result is filled in only when a delegate is set. Reaching here needs every
                  // note matched, so pitch, beat and total are set to 100, and showPracticeResult
                  // is posted to run after this call returns.
                  if (this.resultDelegate != null) {
                     this.practiceResult.end_time = System.currentTimeMillis();
                     XSRMPracticeResult practice = this.practiceResult;
                     practice.all_finished = allFinished;
                     practice.pitch_accuracy = 100;
                     practice.beat_accuracy = 100;
                     practice.total_score = 100.0D;
                     this.post(new Runnable() {
                        @Override
                        public void run() {
                           PhrasePracticeView2.this.showPracticeResult();
                        }
                     });
                  }

                  // Progress now counts this phrase as done, e.g. 3/5 after the third phrase,
                  // while updateProgressText showed 2/5 during it.
                  this.setPieceProgress(this.phraseIndex + 1);
                  this.progressText.setText(String.format("%d/%d", this.phraseIndex + 1, this.phraseCount));
                  final AlertDialog dialog;
                  final Window win;
                  if (!allFinished) {
                     Activity parent = this.getParentRef();
                     if (parent != null) {
                        this.setScoreSrollable(true);
                        dialog = new AlertDialog.Builder(parent).create();
                        // A tap outside closes the dialog only when AppConfig.logEnabled is set.
                        dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
                        dialog.show();
                        win = dialog.getWindow();
                        // ColorDrawable(0) is fully transparent, so only the layout's own
                        // background shows.
                        win.setBackgroundDrawable(new ColorDrawable(0));
                        win.setContentView(R.layout.xs_dialog_next_phrase);
                        Button btnTryAgain = (Button)win.findViewById(R.id.xs_btnTryAgain);
                        final Button btnNextPhrase = (Button)win.findViewById(R.id.xs_btnNextPhrase);
                        this.scaleDialog(win, new Button[]{btnTryAgain, btnNextPhrase});
                        btnTryAgain.setOnClickListener(new PracticeDialogConfirmListener(this, dialog));
                        btnNextPhrase.setOnClickListener(new DialogDismissListener3(this, dialog));
                        // The countdown starts at 3; the task ticks every second after a 1 s delay
                        // and is given the dialog and the next-phrase button.
                        this.countdownSeconds = 3;
                        this.countdownTimer = new Timer();
                        this.countdownTimer.schedule(new PracticeCountdownTask(this, dialog, btnNextPhrase), 1000L, 1000L);
                     }
                  } else {
                     Activity parent = this.getParentRef();
                     if (parent != null) {
                        this.setScoreSrollable(true);
                        // A one-phrase piece gets a dialog with no from-start choice; layouts with
                        // a next-action button are used only when nextAction is set.
                        if (this.phraseCount == 1) {
                           dialog = new AlertDialog.Builder(parent).create();
                           dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
                           dialog.show();
                           win = dialog.getWindow();
                           win.setBackgroundDrawable(new ColorDrawable(0));
                           win.setContentView(this.nextAction == null ? R.layout.xs_dialog_finish_one_phrase
                                 : R.layout.xs_dialog_finish_one_phrase_next);
                           Button btn_tryagain_oddphrase = (Button)win.findViewById(R.id.xs_btnTryAgain);
                           Button btnExit = (Button)win.findViewById(R.id.xs_btnExit);
                           this.scaleDialog(win, new Button[]{btn_tryagain_oddphrase, btnExit});
                           btn_tryagain_oddphrase.setOnClickListener(new CancelClickListener(this, dialog));
                           btnExit.setOnClickListener(new DismissExitClickListener(this, dialog));
                           if (this.nextAction != null) {
                              ((Button)win.findViewById(R.id.xs_btnNextAction)).setOnClickListener(new PracticeExitClickListener(this, dialog));
                           }
                        } else {
                           dialog = new AlertDialog.Builder(parent).create();
                           dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
                           dialog.show();
                           win = dialog.getWindow();
                           win.setBackgroundDrawable(new ColorDrawable(0));
                           win.setContentView(this.nextAction == null ? R.layout.xs_dialog_finish_phrases
                                 : R.layout.xs_dialog_finish_phrases_next);
                           Button btnTryAgain = (Button)win.findViewById(R.id.xs_btnTryAgain);
                           Button btnFromStart = (Button)win.findViewById(R.id.xs_btnFromStart);
                           Button btnExit = (Button)win.findViewById(R.id.xs_btnExit);
                           // Several phrases done: try again, start over from the first phrase, or
                           // exit, each listener also given the dialog.
                           btnTryAgain.setOnClickListener(new ResumeDialogClickListener(this, dialog));
                           btnFromStart.setOnClickListener(new ResetTaskClickListener(this, dialog));
                           btnExit.setOnClickListener(new ExitPracticeDismissListener(this, dialog));
                           if (this.nextAction != null) {
                              Button btnNextAction = (Button)win.findViewById(R.id.xs_btnNextAction);
                              this.scaleDialog(win, new Button[]{btnTryAgain, btnFromStart, btnExit, btnNextAction});
                              btnNextAction.setOnClickListener(new PracticeDialogClickListener(this, dialog));
                           } else {
                              this.scaleDialog(win, new Button[]{btnTryAgain, btnFromStart, btnExit});
                           }
                        }
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Needs loadPhrase to have run for the same phraseIndex, since it reads the parsed piece and
    * uses the tiles' indexMap and clipRange for beat trimming. It builds allTracks once, then
    * copies the current phrase's tracks into phraseTracks and, when a range starts or ends
    * mid-measure, narrows them by tick.
    */
   private void loadPhraseNotes(SoloPiece sp) {
      if (this.allTracks.size() == 0) {
         HashMap<String, Integer> map = new HashMap<>();
         // The hands are the staves the score has notes on (handMode comes only from a piece's
         // json, which this page does not read).
         int hands = (sp.firstHandNotes.isEmpty() ? 0 : 1) | (sp.secondHandNotes.isEmpty() ? 0 : 2);
         ArrayList<Criteria> tracks = new ArrayList<>();
         // All notes are appended before any extras, first hand before second, and all four calls
         // share one map.
         int firstHand = (hands & 1) != 0 ? 1 : 0;
         if (firstHand != 0) {
            ChartUtils.appendCriteriaList(sp, sp.firstHandNotes, tracks, false, this.scaleHolder, -1, false, map);
         }

         int secondHand = (hands & 2) != 0 ? 1 : 0;
         if (secondHand != 0) {
            ChartUtils.appendCriteriaList(sp, sp.secondHandNotes, tracks, true, this.scaleHolder, -1, false, map);
         }

         if (firstHand != 0) {
            ChartUtils.fillCriteria(sp, sp.firstHandExtras, tracks, false, this.scaleHolder, map);
         }

         if (secondHand != 0) {
            ChartUtils.fillCriteria(sp, sp.secondHandExtras, tracks, true, this.scaleHolder, map);
         }

         int size = tracks.size();

         for (int i = 0; i < size; ++i) {
            Criteria track = tracks.get(i);
            // Tracks that are not scorable never join allTracks, so they are never matched or
            // hinted.
            if (track.isScorable()) {
               // Its measure (the head's measure index) and its place in shortest-note ticks, the
               // unit the phrase's beat bounds are counted in: the measures before it at full
               // length plus its head's tick within the measure (480 a quarter).
               track.measure = track.resultIndex;
               StyleState head = track.primary != null && track.primary.data != null ? track.primary : track.secondary;
               int inMeasure = head != null && head.data != null && head.data.mode > 0 ? head.data.mode : 0;
               // E.g. 3 beats a measure, beatLength 1, measure 5, head tick 960 and shortestNote
               // 0.25 give (15 + 2) / 0.25 = 68.
               track.tick = (int)((sp.beatsPerMeasure * sp.beatLength * track.measure + inMeasure / 480.0D) / sp.shortestNote);
               this.allTracks.add(track);
            }
         }
      }

      // Cleared in place: while activeTracks still names the same list it empties too; a list of
      // its own from a hand filter is rebuilt only by onHandModeChanged.
      this.phraseTracks.clear();
      this.currentTrackIndex = 0;
      this.keyboardView.reset();
      PhraseRange range = this.phraseRanges.get(this.phraseIndex);
      int firstMeasure = range.sm + this.measureOffset;
      int lastMeasure = range.em + this.measureOffset;
      this.availableHands = 0;
      int size = this.allTracks.size();

      for (int i = 0; i < size; ++i) {
         Criteria track = this.allTracks.get(i);
         int measure = track.measure;
         if (measure >= firstMeasure && measure <= lastMeasure) {
            // Each chosen track's match state is cleared for both hands (3), so a phrase practised
            // again starts uncoloured.
            track.matchBool(false, 0, 3);
            track.collectMeasures((Set<Integer>)null);
            if (track.hasHand(1)) {
               this.availableHands |= 1;
            }

            if (track.hasHand(2)) {
               this.availableHands |= 2;
            }

            this.phraseTracks.add(track);
         }
      }

      // 分句可以从小节中间的某一拍开始或结束，此时按拍位裁剪音符
      PhraseRange phraseInfo = this.phraseRanges.get(this.phraseIndex);
      int startMeasure = phraseInfo.sm + this.measureOffset;
      // sb and eb are 1-based beats; 0 or less gives a negative beat, which leaves that end
      // untrimmed.
      int startBeat = phraseInfo.sb - 1;
      int endMeasure = phraseInfo.em + this.measureOffset;
      int endBeat = phraseInfo.eb - 1;
      SoloPiece current = this.piece;
      // E.g. beatUnit 4 with shortestNote 0.25 gives 4 ticks a beat, and beatUnit 8 with 0.5 gives
      // 1.
      int ticksPerBeat = (int)(4.0D / current.beatUnit / current.shortestNote);
      // Without an end beat, the end bound is the last phrase track's tick, so nothing is cut at
      // that end.
      int endTick = (int)this.phraseTracks.get(this.phraseTracks.size() - 1).tick;
      int startTick;
      boolean trimmed;
      if (startBeat >= 0) {
         // E.g. 4 beats a measure, start measure 6 and sb 3 with 4 ticks a beat: (4 × 6 + 2) × 4 =
         // 104.
         startTick = (this.piece.beatsPerMeasure * startMeasure + startBeat) * ticksPerBeat;
         int count = this.phraseTracks.size();
         Criteria startTrack = null;

         // The first track at or after startTick opens the phrase; its left edge, taken over both
         // hands, sets the start of the first tile's clip range.
         for (int ib = 0; ib < count; ++ib) {
            Criteria track = this.phraseTracks.get(ib);
            if (track.tick >= startTick) {
               startTrack = track;
               break;
            }
         }

         Bounds bounds = new Bounds();
         bounds.reset();
         startTrack.applyTo(bounds, 3);
         double left = bounds.left;
         int tile = this.tileLayout.indexMap.get(startMeasure);
         this.tileViews.get(tile).clipRange.setStart(left);
         trimmed = true;
      } else {
         trimmed = false;
         startTick = 0;
      }

      if (endBeat >= 0) {
         endTick = (this.piece.beatsPerMeasure * endMeasure + endBeat) * ticksPerBeat;
         int count = this.phraseTracks.size();
         Criteria endTrack = null;

         // The last track not past endTick closes the phrase; its right edge sets the end of the
         // end tile's clip range.
         for (int ib = 0; ib < count; ++ib) {
            Criteria track = this.phraseTracks.get(ib);
            if (track.tick > endTick) {
               break;
            }

            endTrack = track;
         }

         Bounds bounds = new Bounds();
         bounds.reset();
         endTrack.applyTo(bounds, 3);
         double right = bounds.right;
         int tile = this.tileLayout.indexMap.get(endMeasure);
         this.tileViews.get(tile).clipRange.setEnd(right);
         trimmed = true;
      }

      // Trimming keeps the tracks whose tick lies between startTick (0 when only the end is cut)
      // and endTick inclusive, recomputes availableHands from them, and points both names at the
      // new list.
      if (trimmed) {
         List<Criteria> untrimmed = this.phraseTracks;
         this.activeTracks = this.phraseTracks = new ArrayList<>();
         this.availableHands = 0;
         int count = untrimmed.size();

         for (int i = 0; i < count; ++i) {
            Criteria track = untrimmed.get(i);
            double tick = track.tick;
            if (tick >= startTick && tick <= endTick) {
               if (track.hasHand(1)) {
                  this.availableHands |= 1;
               }

               if (track.hasHand(2)) {
                  this.availableHands |= 2;
               }

               this.phraseTracks.add(track);
            }
         }
      }

      // Refreshed once the phrase's hands are known so the button shows the current mode.
      if (this.bothHandsEnabled) {
         this.updateHandButton();
      }

   }

   @Override
   protected void onStartClicked(View view) {
      // Playback is stopped first. The first press, while not listening, asks the delegate with
      // action 0 and gives up if it refuses, then turns the button into 重练.
      this.dismissPopups();
      if (this.player.isPlaying()) {
         this.stopPlayback();
      }

      this.flashIcon(view);
      if (!XSRMService.isListening()) {
         XSRMPracticeResultDelegate delegate = this.resultDelegate;
         if (delegate != null && !delegate.onPracticeAction(0)) {
            return;
         }

         this.setIconWithStates(this.startButton, R.mipmap.lianxi_btn_again_nor, R.mipmap.lianxi_btn_again_sel, 0);
         this.startTextView.setText("重练");
      }

      // Both restart paths go back to the first note; false limits the reset and redraw to tracks
      // up to the current one.
      this.restartPractice(false);
   }

   @Override
   protected void onPlaybackStopped() {
      // Recognition resumes once playback stops; if it fails, the same popup as elsewhere appears.
      if (!XSRMService.startRecognize()) {
         this.showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
      }

   }

   private void setPieceProgress(int index) {
      // E.g. foreground width 300, index 2 and phraseCount 5 give 120 px.
      int width = (int)(this.progressForegroundWidth * ((double)index / this.phraseCount));
      ViewGroup.LayoutParams layoutParams = this.progressForeground.getLayoutParams();
      layoutParams.width = width;
      this.progressForeground.setLayoutParams(layoutParams);
   }

   private void updateProgressText() {
      // Shows phraseIndex as the count done, so the first phrase reads 0/N.
      this.setPieceProgress(this.phraseIndex);
      this.progressText.setText(String.format("%d/%d", this.phraseIndex, this.phraseCount));
   }

   @Override
   protected void onHandModeChanged() {
      this.updateHandButton();
      // When the mode covers exactly the hands the phrase has, activeTracks shares phraseTracks;
      // otherwise it gets a new list of the tracks for which hasHand(handMode) holds.
      if (this.handMode == this.availableHands) {
         this.activeTracks = this.phraseTracks;
      } else {
         this.activeTracks = new ArrayList<>();
         int size = this.phraseTracks.size();

         for (int i = 0; i < size; ++i) {
            Criteria track = this.phraseTracks.get(i);
            if (track.hasHand(this.handMode)) {
               this.activeTracks.add(track);
            }
         }
      }

      // A running practice restarts from the first note because currentTrackIndex pointed into the
      // old list.
      if (XSRMService.isListening()) {
         this.restartPractice(true);
      }

      this.refreshScore();
   }

   @Override
   protected void onNetworkUnavailable() {
      // Starts the zip resource task for this book, piece and lesson with phraseCount as its count
      // (-1 when unknown), with this screen as its listener.
      ResourceDownloadTask task = new ResourceDownloadTask();
      task.courseId = this.bookId;
      task.itemId = this.pieceId;
      task.fileType = "zip";
      task.checkConfig = true;
      task.count = this.phraseCount;
      task.extraDir = this.lessonSuffix;
      task.setListener(this);
      task.execute(new Void[0]);
   }

   @Override
   protected void resetPracticeResult() {
      super.resetPracticeResult();
      // Play mode is written after super resets the result, so it survives the reset.
      this.practiceResult.play_mode = this.getPlayMode().ordinal();
   }

   /**
    * Rebuilds the score strip for phraseIndex: clears tiles and matching state, parses the svg on
    * first use, adds a header view and one tile per measure of the range. Returns false when the
    * svg cannot be read or the activity is gone, and loadPhraseNotes should follow only on true.
    */
   private boolean loadPhrase() {
      this.scrollContent.removeAllViews();
      this.scrollView.scrollTo(0, 0);
      this.tileViews.clear();
      // Collector, hint and lastNoteTime are cleared so no event or flag from the last phrase
      // carries into this one.
      this.collector.clear();
      this.hintedTrack = null;
      this.lastNoteTime = 0L;
      this.tileLayout = new IndexState();
      PhraseRange range = this.phraseRanges.get(this.phraseIndex);
      if (!this.scoreLoaded) {
         // E.g. pieceId 12 reads 12.svg from the lesson folder; Locale.ROOT keeps the digits
         // ASCII.
         String path = this.getLessonFolder() + "/" + String.format(Locale.ROOT, "%d.svg", Integer.valueOf(this.pieceId));
         this.piece = new SoloPiece();
         this.piece.bookId = this.bookId;
         this.piece.pieceId = this.pieceId;
         this.getPlayMode().ordinal();
         this.svgParser.setScoreSettings(this.piece);
         if (!this.svgParser.loadFromFile(path)) {
            this.showDownloadFailedPopup("下载过程中出现问题啦", "无法读取相关资源", ",请退出练习后重新进入吧");
            this.isLoading = false;
            return false;
         }

         // The score's key extremes set the note scales (Defaults.scaleA/B) the tiles are sized with,
         // and the config read with the phrase ranges its zoom thresholds.
         this.setScoreThresholds(this.piece.highestKey, this.piece.lowestKey);
         this.applyZoomConfig();
         this.scoreLoaded = true;
      }

      // The scaleB set by setScoreThresholds feeds both the note room and the measure width below.
      double sizeScale = Defaults.scaleB + 1.0D;
      ChartBuilder builder = new ChartBuilder();
      double viewScale = builder.setGroups(this.svgParser.getMainLayer(), this.svgParser.getUpLayer(), this.svgParser.getDownLayer(), this.svgParser.getPreLayer());
      double beatFactor = 4.0D / this.piece.beatUnit;
      double measureBeats = this.piece.beatsPerMeasure * beatFactor;
      double shortestNote = this.piece.shortestNote;
      // The floor at 0.25 applies to sizing only; the piece keeps its own shortestNote for tick
      // math.
      if (shortestNote < 0.25D) {
         shortestNote = 0.25D;
      }

      int firstMeasure = range.sm + this.measureOffset;
      int lastMeasure = range.em + this.measureOffset;
      this.piece.firstHandNotes.size();
      double totalWidth = 0.0D;
      double maxExtraHeight = 0.0D;

      // The tallest extent among tagged first notes, over both hands and every measure of the
      // phrase, sets extraHeight below.
      for (int measure = firstMeasure; measure <= lastMeasure; ++measure) {
         List<Track> firstNotes = this.piece.primaryTracks.get(measure);
         if (firstNotes != null && firstNotes.size() > 0) {
            Track note = firstNotes.get(0);
            if (note.tags != null) {
               double height = note.getExtent();
               if (height > maxExtraHeight) {
                  maxExtraHeight = height;
               }
            }
         }

         List<Track> secondNotes = this.piece.secondaryTracks.get(measure);
         if (secondNotes != null && secondNotes.size() > 0) {
            Track note = secondNotes.get(0);
            if (note.tags != null) {
               double height = note.getExtent();
               if (height > maxExtraHeight) {
                  maxExtraHeight = height;
               }
            }
         }
      }

      double baseWidth;
      // Exact comparisons: a third counts only when stored as 0.333333, and any value not listed
      // gets 115.
      if (shortestNote == 0.25D) {
         baseWidth = 46.0D;
      } else if (shortestNote == 0.333333D) {
         baseWidth = 70.0D;
      } else if (shortestNote == 0.5D) {
         baseWidth = 77.0D;
      } else {
         baseWidth = 115.0D;
      }

      double scoreScale = this.layoutMetrics.baseScale;
      double extraHeight = (maxExtraHeight * 9.0D + 38.0D) * sizeScale * scoreScale;
      int measureCount = range.em - range.sm + 1;
      // E.g. baseWidth 46, both scales 1, 4 beats of a quarter and shortestNote 0.25 give 46 × 4 ×
      // 4 = 736, plus 57 for an extraHeight of 38.
      int measureWidth = (int)(baseWidth * sizeScale * scoreScale * this.piece.beatsPerMeasure * (beatFactor / shortestNote)) + 0;
      if (shortestNote <= 0.25D) {
         measureWidth += (int)(1.5D * extraHeight);
      }

      // Capped at the scroll view's width / 2.5, e.g. 600 for a 1500 px view.
      int maxMeasureWidth = (int)(this.scrollView.getWidth() / 2.5D);
      if (measureWidth > maxMeasureWidth) {
         measureWidth = maxMeasureWidth;
      }

      int height = this.scoreHeight;
      Activity parent = this.getParentRef();
      if (parent == null) {
         return false;
      } else {
         // The header comes from the system holding the phrase's first measure: config.seachK maps
         // that measure to keyMeasure, whose system and page pick the item that measureItem lays
         // out.
         int keyMeasure = this.config.seachK(range.sm + this.measureOffset);
         int systemIndex = this.piece.startIndexFor(keyMeasure);
         SystemPageMapJson pageMap = this.piece.systemPageMap.get(systemIndex);
         int offset = this.piece.getSequencePage(systemIndex, pageMap.p);
         double systemWidth = builder.measureItem(pageMap.p, offset, (Set<Integer>)null);
         // measureItem leaves its layout in the builder's bounds, which fitViewport fits (fitViewportDefault
         // fits the item a measureLayer call set, none yet here).
         builder.fitViewport((int)(height / viewScale * systemWidth), height, 0, 0, false);
         // The first fit sets the builder's scale for the strip height; the second refits at width
         // systemWidth × that scale, keeping the height.
         builder.fitViewport((int)(systemWidth * builder.getScale()), height, 0, 0, false);
         this.svgScoreView = new SvgScoreView(parent);
         LayerRenderer headerDrawer = builder.createDrawContext(this.tileLayout);
         this.svgScoreView.setSvgScoreDrawer(headerDrawer);
         int drawnWidth = (int)this.svgScoreView.getDrawnWidth();
         this.scrollContent.addView(this.svgScoreView, new LinearLayout.LayoutParams(drawnWidth, height));
         HashSet<Integer> keptMarks = new HashSet<>();
         // Marks 77 and 4, plus any in the config's me list, go to measureLayer for every tile.
         keptMarks.add(77);
         keptMarks.add(4);
         RealCfg cfg = this.config;
         if (cfg != null) {
            List<Integer> me = cfg.me;
            if (me != null) {
               keptMarks.addAll(me);
            }
         }

         int tileIndex = 0;

         for (int measure = firstMeasure; measure <= lastMeasure; ++measure) {
            // A measure's width is measureWidth scaled by its length over a full measure's beats;
            // e.g. half a 4-beat measure gets half.
            int tileWidth = (int)(measureWidth * this.piece.getMeasureLength(measure) / measureBeats);
            ScoreTileView tile = new ScoreTileView(parent, tileIndex, measure);
            builder.measureLayer(measure, keptMarks);
            this.tileLayout.indices.add(Integer.valueOf(tileWidth));
            // indexMap is how highlightNote, onTrackInfo, restartPractice and the beat trimming
            // find a measure's tile.
            this.tileLayout.indexMap.put(measure, tileIndex);
            // totalWidth sums the fitted widths; it feeds Defaults.scaleC once all tiles exist.
            totalWidth += builder.fitViewportDefault(tileWidth, height, 0, false);
            LayerRenderer drawer = builder.createDrawContext(this.tileLayout);
            tile.setSvgScoreDrawer(drawer);
            this.scrollContent.addView(tile, new LinearLayout.LayoutParams(tileWidth, height));
            this.tileViews.add(tile);
            SoloPiece currentPiece = this.piece;
            // Each hand's first note group starts after the room kept for annotations; a hand with
            // no notes in the measure has nothing to place.
            if (currentPiece.primaryTracks.get(measure) != null) {
               ChartUtils.alignFirstNoteGroup(currentPiece.primaryTracks.get(measure), extraHeight, drawer);
            }
            if (currentPiece.secondaryTracks.get(measure) != null) {
               ChartUtils.alignFirstNoteGroup(currentPiece.secondaryTracks.get(measure), extraHeight, drawer);
            }
            ++tileIndex;
         }

         // Only the last tile gets the handler and the last-view flag.
         ScoreTileView lastTile = this.tileViews.get(this.tileViews.size() - 1);
         lastTile.setHandler(this.handler);
         lastTile.setLastView(true);
         this.setScoreSrollable(true);
         // The average fitted tile width, scaled by scaleB × unitScale + 1, becomes
         // Defaults.scaleC; measureCount equals the number of tiles made.
         Defaults.scaleC = totalWidth / measureCount * (Defaults.scaleB * Defaults.unitScale + 1.0D);
         return true;
      }
   }

   /**
    * Checks one hand's keys for the note at noteIndex. Any key with no events, too few events in
    * strict mode, an event held by another note, or an event more than timeWindow before
    * lastNoteTime fails the hand and leaves lastNoteTime as it was. Marks already made for earlier
    * keys in the loop stay. On success each non-skipped key's event is marked for this note, and
    * lastNoteTime becomes the earliest such time.
    */
   private boolean checkNoteRange(Set<Integer> handKeys, PitchTracker collector, Set<Integer> skipkeys, int noteIndex) {
      long earliestTime = 0L;

      for (Integer key : handKeys) {
         int keyValue = key;
         List<NoteEvent> events = collector.getEvents(keyValue);
         if (events == null || events.size() == 0) {
            return false;
         }

         // 检查持续时长是否满足最小要求
         if (!XSRMService.isLenientMode() && events.size() < this.requiredFrameCount(keyValue)) {
            return false;
         }

         // Events claimed by earlier notes are skipped; if this note already claimed one, that one is taken.
         int eventIndex = 0;
         while (eventIndex < events.size() && collector.isUsedAt(keyValue, events.get(eventIndex).time)) {
            ++eventIndex;
         }
         // E.g. events at 100, 200 and 300: with 100 and 200 used, 300 is taken; with all used,
         // 300 is taken and passes only if this note holds the key; with 100 used by this note and
         // 200 free, it steps back to 100.
         if (eventIndex == events.size() || eventIndex > 0 && collector.isUsedBy(keyValue, noteIndex)) {
            --eventIndex;
         }
         NoteEvent firstEvent = events.get(eventIndex);
         if (collector.isUsedBy(keyValue, noteIndex)) {
            if (collector.isUsedAt(keyValue, firstEvent.time) && this.lastNoteTime - firstEvent.time > this.timeWindow) {
               return false;
            }
         } else if (collector.isUsedAt(keyValue, firstEvent.time)) {
            return false;
         }

         // 检查时间窗口
         if (this.lastNoteTime - firstEvent.time > this.timeWindow) {
            return false;
         }

         // 如果这个键在skipkeys中（跨手重合音符），跳过时间记录
         if (skipkeys != null && skipkeys.contains(keyValue)) {
            continue;
         }

         // 记录该键被该音符使用
         collector.markUsed(keyValue, firstEvent.time, noteIndex);

         // 更新最早的时间戳（用于后续音符检测）
         if (earliestTime == 0L || firstEvent.time < earliestTime) {
            earliestTime = firstEvent.time;
         }
      }

      // 更新 lastNoteTime 为当前音符最早的时间戳，用于下一个音符的时间窗口检测
      this.lastNoteTime = earliestTime;

      // Every key passed; with all keys skipped, earliestTime stayed 0, so lastNoteTime was reset
      // to 0.
      return true;
   }

   /**
    * Moves the hint flag from hintedTrack to activeTracks[index], redraws both tiles, scrolls
    * right when needed and restarts the 3 s hint timer. It does nothing with no active tracks;
    * index must be below their count, and a matchFlagMask result of -1 leaves that tile alone.
    */
   private void highlightNote(int index) {
      if (this.activeTracks.size() != 0) {
         Criteria track = this.activeTracks.get(index);
         Criteria previous = this.hintedTrack;
         if (previous != null) {
            int measure = previous.matchFlagMask(false, this.handMode) != -1 ? previous.measure : -1;
            if (measure != -1) {
               int tile = this.tileLayout.indexMap.get(measure);
               this.tileViews.get(tile).invalidate();
            }
         }

         int measure = track.matchFlagMask(true, this.handMode) != -1 ? track.measure : -1;
         if (measure != -1) {
            int tile = this.tileLayout.indexMap.get(measure);
            ScoreTileView tileView = this.tileViews.get(tile);
            tileView.invalidate();
            double viewWidth = (double)this.scrollView.getWidth();
            int left = tileView.getLeft();
            int scrollX = this.scrollView.getScrollX();
            double visibleWidth = tileView.getWidth() * 1.5D;
            // Keeps 1.5 tile widths (at most the view width) from the tile's left edge in view;
            // e.g. view 1000, left 1800, scroll 1000 and tile 400 overflow by 400, so it scrolls
            // to 1400.
            double overflow = left - scrollX + (visibleWidth > viewWidth ? viewWidth : visibleWidth) - viewWidth;
            if (overflow > 0.0D) {
               this.scrollView.smoothScrollTo((int)(scrollX + overflow), 0);
            }
         }

         this.hintedTrack = track;
         if (this.hintTimer != null) {
            this.hintTimer.cancel();
         }
         // With the old timer cancelled, only one hint task is pending at a time.
         this.hintTimer = new Timer();
         this.hintTimer.schedule(new ScoreHintTask(this, track), 3000L);
      }
   }

   /**
    * Clears the collector and lastNoteTime, resets match state, flags the first note, scrolls home
    * and restarts recognition. With no active tracks, only the progress text changes and
    * recognition is not started.
    */
   private void restartPractice(boolean fromStart) {
      this.updateProgressText();
      if (this.activeTracks.size() != 0) {
         this.collector.clear();
         this.lastNoteTime = 0L;
         if (fromStart) {
            int size = this.activeTracks.size();

            for (int i = 0; i < size; ++i) {
               this.activeTracks.get(i).matchBool(false, 0, 3);
            }

            this.currentTrackIndex = 0;
            this.keyboardView.reset();
            this.highlightNote(this.currentTrackIndex);
         } else {
            // Without fromStart, resets run up to the current note, or over all notes when the
            // phrase is done, and the redraw covers tiles 0 through the furthest affected one.
            int resetUpTo = this.activeTracks.size() - 1;
            int lastMeasure = this.activeTracks.get(resetUpTo).measure;
            int lastTile = this.tileLayout.indexMap.get(lastMeasure);
            if (this.currentTrackIndex < this.activeTracks.size()) {
               Criteria current = this.activeTracks.get(this.currentTrackIndex);
               current.matchFlagMask(false, this.handMode);
               int currentMeasure = current.measure;
               lastTile = this.tileLayout.indexMap.get(currentMeasure);
               resetUpTo = this.currentTrackIndex;
            }

            Set<Integer> affectedMeasures = new HashSet<>();

            for (int i = 0; i <= resetUpTo; ++i) {
               Criteria track = this.activeTracks.get(i);
               track.matchBool(false, 0, 3);
               track.collectMeasures(affectedMeasures);
            }

            for (Integer measure : affectedMeasures) {
               int measureValue = measure;
               int tile = this.tileLayout.indexMap.get(measureValue);
               if (tile > lastTile) {
                  lastTile = tile;
               }
            }

            // Either way the next note awaited is the first one.
            this.currentTrackIndex = 0;
            this.keyboardView.reset();
            this.highlightNote(this.currentTrackIndex);

            for (int i = 0; i <= lastTile; ++i) {
               this.tileViews.get(i).invalidate();
            }
         }

         // Scrolls back to the start so the first note's tile is in view.
         this.scrollView.smoothScrollTo(0, 0);
         this.resetPracticeResult();
         this.setScoreSrollable(true);
         if (!XSRMService.startRecognize()) {
            this.showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
         }
      }
   }

   /**
    * The hint for a note still unplayed 3 s after it became current: the keys its selected hands
    * play light up on the keyboard strip (cleared by keyboardView.reset when the next note comes).
    */
   void showNoteHint(Criteria note) {
      HashSet<Integer> keys = new HashSet<>();
      // A set drops keys listed twice before the list goes to the keyboard.
      note.collectIds(this.handMode, keys);
      this.keyboardView.setHighlightedKeys(new ArrayList<>(keys), null);
   }

   /**
    * The help icon (xs_help), size wide and tall, centred on centerX with its top at top; a tap
    * shows the help items (onHelpClicked). shown: whether it starts visible.
    */
   private void addHelpIcon(Activity activity, double centerX, double top, double size, boolean shown) {
      ImageView helpView = new ImageView(activity);
      helpView.setImageResource(R.mipmap.xs_help);
      helpView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            PhrasePracticeView2.this.onHelpClicked(view);
         }
      });
      helpView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)size, (int)size);
      params.leftMargin = (int)(centerX - size / 2.0D);
      params.topMargin = (int)top;
      this.rootLayout.addView(helpView, params);
   }

   /**
    * The hand button steps through both hands (3), the first hand (1) and the second (2), keeping
    * to the hands the phrase has; the notes are filtered again for the new mode.
    */
   protected void toggleBothHands() {
      int mode = this.handMode;
      // E.g. availableHands 1 from mode 3 tries 1 and stops; from mode 1 it tries 2, 3 and 1, ends
      // back on 1, and nothing changes.
      for (int i = 0; i < 3; ++i) {
         mode = mode == 3 ? 1 : mode == 1 ? 2 : 3;
         if ((mode & this.availableHands) == mode) {
            break;
         }
      }
      if (mode != this.handMode && (mode & this.availableHands) == mode) {
         this.handMode = mode;
         this.onHandModeChanged();
      }
   }

   /** The hand button shows the mode: both hands (合手), right (右手, mode 1) or left (左手, mode 2). */
   private void updateHandButton() {
      // Null when bothHandsEnabled was off at attachTo, so the label is left alone too.
      if (this.bothHandsButton == null) {
         return;
      }
      if (this.handMode == 1) {
         this.bothHandsButton.setImageResource(R.mipmap.lianxi_btn_right_sel);
         this.bothHandsTextView.setText("右手");
      } else if (this.handMode == 2) {
         this.bothHandsButton.setImageResource(R.mipmap.lianxi_btn_left_sel);
         this.bothHandsTextView.setText("左手");
      } else {
         this.bothHandsButton.setImageResource(R.mipmap.lianxi_btn_both_sel);
         this.bothHandsTextView.setText("合手");
      }
   }
}
