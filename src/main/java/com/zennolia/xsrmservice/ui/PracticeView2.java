/*
 * Runs an evaluation-mode practice page for a solo piece. startPractice builds the track to play:
 * the whole piece as track 0, or the marked range as track 1 through prepareSectionPractice and
 * prepareTrack. It then starts recognition with the service. When a take ends, onPracticeDone
 * clones the result and keeps the input from one second before the first recognized frame to one
 * second after the last. It writes that input to a recording file, submits the result to
 * resultDelegate, maps frames to notes in buildNoteLayouts and prepares a playback clip. After a
 * wait measured from the analysis popup's opening, a score popup appears, and it can lead to
 * showReport, which enters subMode 3 and replays the clip over the score. Most click handlers
 * first check whether the service is listening or recording.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.PointF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.AnaResultPopup;
import com.zennolia.xsrmservice.holy.popupdialog.BreakMaxScorePopup;
import com.zennolia.xsrmservice.holy.popupdialog.EvaluationPopup;
import com.zennolia.xsrmservice.holy.popupdialog.ResultAnalysisPopup;
import com.zennolia.xsrmservice.holy.popupdialog.ThreeCompleteFDPopup;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.NoteLayout;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.DisplayConfig;

import b.a.a.d.d_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * A practice page in MUSIC_PERFORM_AI mode with evaluation and solo mode on, and guided, wait and
 * follow modes off.
 */
public class PracticeView2 extends PracticeScreen2
{
    /**
     * Holds one layout per frame that the last result mapped to a note. buildNoteLayouts rebuilds
     * it, and showReport hands it to the score view as external ranges.
     */
    protected List<NoteLayout> noteLayouts;
    /**
     * A copy of the last finished take's phrase items; showReport splits and highlights marks from
     * it.
     */
    protected List<PhraseItem> pitchEvents;
    /**
     * Maps a frame index to an index into criteriaList. It is taken from the result's extraData in
     * onPracticeDone, and buildNoteLayouts walks its keys in ascending order.
     */
    protected SparseArray<Integer> noteIndexMap;
    /**
     * A clone of the latest take's result, read by submitResult, the analysis button,
     * formatDuration and showScorePopup. It stays null until the first take finishes.
     */
    protected XSRMPracticeResult lastResult;
    /**
     * The last take's playback clip: built from audio buffers, built from MIDI events, or null
     * when neither was kept. showReport starts a service session with it.
     */
    protected AudioClip clip;
    /**
     * The length in ms of the kept input window, which reaches one second before the first frame
     * and one second after the last. For frames at 10000 and 25000 ms it is 17000.
     */
    protected double rangeDurationMs;
    /**
     * The best score so far. showScorePopup raises it when a score reaches it or equals 100, and
     * setMaxScore can seed it.
     */
    protected int maxScore = 0;
    /**
     * True from showReport until onActionClick. While it is true, onResume resets nothing and
     * maybeStopPlayback does nothing.
     */
    protected boolean reportShowing = false;
    /**
     * The whole-number part of the last total_score, shown in the report title; 87.6 becomes 87.
     */
    protected int finalScore = 0;
    /**
     * Cleared by the first startPractice that gets as far as starting recognition; that same call
     * hides loadingView.
     */
    protected boolean firstRun = true;
    /**
     * The background drawable set on the popup shown when section or single-hand practice is
     * complete.
     */
    protected int popupBgResId = R.drawable.tip_pupop_bg;
    // The report's replay button and label, its other buttons (enabled together through
    // clickableViews), the loading and status views
    protected ImageView playButton;
    protected TextView playLabel;
    protected ImageView replayButton;
    protected ImageView analysisButton;
    protected ImageView helpButton;
    protected ImageView shareButton;
    protected List<View> clickableViews = new ArrayList<View>();
    protected View loadingView;
    protected View statusView;
    // The start button's icon states (start, stop, disabled) and a second set like it
    protected ViewConfig keyFarFull;
    protected ViewConfig altConfig;
    // Parts of the page to show and the teacher set of icons and backgrounds, as this page and the teaching pages
    // (TeachingMusicPracticeView, MusicPerformAiPage) set them; nothing in this line reads them.
    protected boolean showScoreBar, showMetronome, showRange, showTempo, showAnimation, showPhraseSelect,
            showRecordButton, showRuler;
    protected boolean showHeader, showFooter, showTitle, showBack, showSpeedControl, showLoopButton, showFavorite,
            showRangeBar, showCountBar, showVolumeBar;
    protected boolean showBackButton, showRankButton, showRepeatButton, showPlayButton, showFeedbackButton,
            showHandModeButton, showTempoButton, showAnalysisButton, showPlayCount;
    protected int iconBgRes, pageBgRes, feedbackIcon, extraIconRes;
    protected int[] analysisIcons, rankIcons, teacherIconRes;
    protected ViewConfig keyRightShort, keyMidFull, pauseIcon, pickIcon, startIcon, stopIcon, moreIcon;
    /**
     * When true, startPractice reloads the sound file before recognition and writeState writes the
     * tempo value.
     */
    protected boolean tempoEnabled;
    /**
     * When true, startPractice stops playback before starting recognition, and showReport skips
     * its own playback stop.
     */
    protected boolean reloadPending;
    /**
     * Part number used in the test-case stem and in recording file names.
     */
    protected int partId;
    /**
     * A running total of practice seconds across takes. formatDuration adds to it except when
     * called with -1.
     */
    protected int accumulatedSeconds;
    /**
     * Reset to 0 each time showReport opens the report.
     */
    protected int playPosition;
    /**
     * Set by a popup listener when the user picks a choice other than the first. The popup's
     * dismiss listener then opens the report. showScorePopup clears it first.
     */
    boolean pendingReplay = false;

    /**
     * The text view inside the report title layout; showReport sets its text from the sub mode,
     * hand mode and score.
     */
    protected TextView reportTitleView;
    /**
     * Inflated in initReportViews. It is visible only between showReport and the next
     * onActionClick.
     */
    private RelativeLayout reportTitleLayout;

    /**
     * The scroll offset seen by the last scheduleScrollCheck. Scrolling counts as settled once a
     * check finds the same value again.
     */
    private int lastScrollY;
    /**
     * Created by onClose only when none is open. dismissAnalysisPopup closes it and clears the
     * field.
     */
    private ResultAnalysisPopup analysisPopup;
    /**
     * The time the analysis popup opened. Result display waits until two seconds after this
     * moment.
     */
    private long startTimeMs;
    /**
     * Becomes false once a move goes more than 3 pixels vertically from the down point; each
     * release resets it to true.
     */
    boolean touchIsTap = true;
    float touchDownX = 0;
    float touchDownY = 0;

    /**
     * Turns on the score bar, countdown, metronome, range, tempo, help icon, animation, phrase
     * select, record button and ruler. Leaves the title and tempo change off. Both icon configs
     * get the same three image ids.
     */
    public PracticeView2(Activity parent)
    {
        super(parent);
        showTitle = false;
        tempoEnabled = false;
        showScoreBar = true;
        showCountdown = true;
        showMetronome = true;
        showRange = true;
        showTempo = true;
        showHelpIcon = true;
        showAnimation = true;
        showPhraseSelect = true;
        showRecordButton = true;
        showRuler = true;

        noteLayouts = new ArrayList<NoteLayout>();

        keyFarFull = new ViewConfig();
        keyFarFull.rowIndex = R.mipmap.sdk_icon_st;
        keyFarFull.colIndex = R.mipmap.sdk_icon_tz;
        keyFarFull.groupIndex = R.mipmap.sdk_icon_st_dis;
        altConfig = new ViewConfig();
        altConfig.rowIndex = R.mipmap.sdk_icon_st;
        altConfig.colIndex = R.mipmap.sdk_icon_tz;
        altConfig.groupIndex = R.mipmap.sdk_icon_st_dis;
    }

    /**
     * Fills a track's notes: those of its bounds (all the piece's notes when it has none) that the
     * track's hands (bit 1 right, bit 2 left) play; order and weight are the first and last note's
     * system.
     */
    protected void prepareTrack(int index)
    {
        Track2 track = trackList.get(index);
        List<Criteria> notes = track.bounds != null ? track.bounds.children : noteList;
        // Cleared first so repeated calls for the same track don't pile up entries.
        track.entries.clear();
        for (Criteria c : notes)
        {
            // For example, level 3 keeps a note active for either bit, level 2 keeps only notes
            // for which isActive(2) holds, and level 0 keeps none.
            if (((track.level & 1) != 0 && c.isActive(1)) || ((track.level & 2) != 0 && c.isActive(2)))
            {
                track.entries.add(c);
            }
        }
        // When no note matches, order and weight keep their earlier values; startPractice catches
        // the empty list for track 0.
        if (track.entries.size() > 0)
        {
            track.order = track.entries.get(0).startIndex;
            track.weight = track.entries.get(track.entries.size() - 1).startIndex;
        }
    }

    /**
     * Track 1 is the chosen range: the score's notes from the start mark to the end mark, in the
     * hands updateRangeSelection found there (handMode). It is appended while the list holds only
     * the whole piece, and replaced after that.
     */
    protected void prepareSectionPractice()
    {
        PracticeScoreView sv = (PracticeScoreView)scoreView;
        Region2 region = new Region2();
        // subList's end is exclusive, so the +1 includes the end-mark note. Example: beats 3 to 10
        // give eight notes. The start index must not pass the end, or get(0) below throws.
        region.children = new ArrayList<Criteria>(scoreView.allNotes.subList(sv.getStartBeatIndex(), sv.getEndBeatIndex() + 1));
        // left and right are the first and last notes' resultIndex; index is the first note's
        // startIndex.
        region.left = region.children.get(0).resultIndex;
        region.right = region.children.get(region.children.size() - 1).resultIndex;
        region.index = region.children.get(0).startIndex;
        // The region's depth and the track's level both take the current handMode, so prepareTrack
        // filters the range by the same hands.
        region.depth = handMode;
        Track2 track = new Track2();
        track.name = "选段";
        track.kind = 1;
        track.bounds = region;
        track.level = handMode;
        if (trackList.size() < 2)
        {
            trackList.add(track);
        }
        else
        {
            trackList.set(1, track);
        }
        prepareTrack(1);
    }

    /** Starts the session's recognition of the take startRecordingFor set up; callers check isListening after. */
    protected void startRecognize()
    {
        XSRMService.startRecognize();
    }

    /** A new practice from scratch: the last take's error marks and practice parts are dropped. */
    protected void resetPracticeState()
    {
        pitchErrors.clear();
        timingErrors.clear();
        rhythmErrors.clear();
        practiceParts.clear();
    }

    /** Closes a tip still shown over the score. */
    protected void hideHints()
    {
        if (tipPopup != null && tipPopup.isShowing())
        {
            tipPopup.dismiss();
        }
    }

    // The hint views over the score: the note that repeat and jump signs are not followed
    // (hintLabel) and the start hint icon (hintIcon); pages that build them set them.
    protected View hintIcon;

    /**
     * Does nothing on a page that never built hintLabel.
     */
    protected void showRepeatHint(boolean show)
    {
        if (hintLabel != null)
        {
            hintLabel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when hintIcon is unset; initReportViews builds a plain hidden view for it.
     */
    protected void showStartHint(boolean show)
    {
        if (hintIcon != null)
        {
            hintIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The take's result popup as submitResult hands the result on. This page shows its score
     * popup from showResultDelayed once the analysis popup has had its two seconds, so it has
     * nothing more to show here; HomeworkPracticeView shows its task popup here.
     */
    protected void showResultPopup(XSRMPracticeResult result)
    {
    }

    /** The help button: the base's help step (onHelpClicked); the task page adds its help text. */
    protected void showHelpPopup(View v)
    {
        onHelpClicked(v);
    }

    /** Whether the page may move to another phrase now (the phrase selector asks; not written yet). */
    protected boolean isPhraseAutoSwitch()
    {
        return !XSRMService.isListening();
    }

    /** Pages with a phrase label build it in the tool bar's container (sizes in pixels). */
    protected void setupLabelPhrase(RelativeLayout container, double pad2, double pad4, double spacing, double labelHeight)
    {
    }

    /** The progress bar is a quarter of the button size, as in the teaching pages' bars. */
    protected double getProgressHeightFactor()
    {
        return 4.0;
    }

    /** Stem of the test cases offered for loading; the page's own stem unless a page drops a prefix. */
    protected String getTestCaseStemForLoad()
    {
        return getTestCaseStem();
    }

    /**
     * This page never uses wait mode, and follow and guided modes are off below too.
     */
    @Override
    protected boolean isWaitMode()
    {
        return false;
    }

    @Override
    protected boolean isFollowMode()
    {
        return false;
    }

    @Override
    protected double getPhraseSelectorWidth()
    {
        return 4.0;
    }

    /**
     * The play mode and the recognition mode are the same, MUSIC_PERFORM_AI, named MusicPerformAI.
     */
    @Override
    protected XSServiceEnums.PracticeMode getPlayMode()
    {
        return XSServiceEnums.PracticeMode.MUSIC_PERFORM_AI;
    }

    @Override
    protected String getPlayModeName()
    {
        return "MusicPerformAI";
    }

    @Override
    public XSServiceEnums.PracticeMode getRecogMode()
    {
        return XSServiceEnums.PracticeMode.MUSIC_PERFORM_AI;
    }

    /**
     * Example: with an end mark from beat 3 to 10, piece 7 and part 2, the stem is
     * (3,10)M3_7_2_regr. Without an end mark the stem is M3_7_2_regr.
     */
    @Override
    protected String getTestCaseStem()
    {
        PracticeScoreView sbv = (PracticeScoreView)scoreView;
        return String.format("%sM3_%d_%d_regr",
                sbv.hasEndMark()
                ? String.format("(%d,%d)", sbv.getStartBeatIndex(), sbv.getEndBeatIndex()) : "",
                pieceId, partId);
    }

    @Override
    protected boolean isGuidedMode()
    {
        return false;
    }

    @Override
    protected boolean isEvaluationMode()
    {
        return true;
    }

    /**
     * Runs the base step, then the overload that takes the loaded solo piece.
     */
    @Override
    public void onPieceLoaded()
    {
        super.onPieceLoaded();
        onPieceLoaded(scoreView.getSoloPiece());
    }

    /**
     * Sets the service's debug flags, auto start, practice options and hidden score first, then
     * hands on to the base setup.
     */
    @Override
    protected void configureService()
    {
        XSRMService.setDebugFlags(true, false, false);
        XSRMService.setAutoStart(true);
        XSRMService.setPracticeOptions(true, 100);
        XSRMService.setScoreVisible(false);
        super.configureService();
    }
    
    /**
     * Dumps the service's debug info, then goes through startPractice, which ends a running
     * session before anything else.
     */
    @Override
    protected void onRestartClick(View v)
    {
        XSRMService.dumpDebugInfo();
        startPractice(v);
    }

    /**
     * Builds a one-stream pool on the music stream, so only one sound plays at a time. It then
     * loads each raw sound under the key that playSound uses.
     */
    @Override
    protected void loadSounds()
    {
        Activity activity = getParentRef();

        // SoundPool.Builder and AudioAttributes need Lollipop; older versions use the constructor
        // with the same stream count and stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        }
        else
        {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // soundIds stores the sample ids that load returns; any key used by playSound or
        // soundPool.play must be one of these.
        soundIds.put("three_come_in", soundPool.load(activity, R.raw.three_5b, 0));
        soundIds.put("three_complete", soundPool.load(activity, R.raw.three_complete, 0));
        soundIds.put("three_no_note_again", soundPool.load(activity, R.raw.three_no_note_again, 0));
        soundIds.put("wite_time_1", soundPool.load(activity, R.raw.five_1, 0));
        soundIds.put("wite_time_2", soundPool.load(activity, R.raw.five_2, 0));
        soundIds.put("three_max_score", soundPool.load(activity, R.raw.three_max_score, 0));
        soundIds.put("four_six_one", soundPool.load(activity, R.raw.four_six_one, 0));
        soundIds.put("four_six_two", soundPool.load(activity, R.raw.four_six_two, 0));
        soundIds.put("four_six_three", soundPool.load(activity, R.raw.four_six_three, 0));
        soundIds.put("four_six_four", soundPool.load(activity, R.raw.four_six_four, 0));

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
            {
                if (status == 0)
                {
                    PracticeView2.this.getClass();
                }
            }
        });
    }

    /**
     * With no homework tasks, ends the session and returns the page to whole-piece practice at the
     * top of the score. The base step runs in every case.
     */
    @Override
    protected void onSelectPractice(View sel)
    {
        if (tasks == null || tasks.size() == 0)
        {
            // 结束当前的练习
            XSRMService.endSession();
            resetRecognizeButton();
            resetPractice();
            setSelectionMode(0);
            PracticeScoreView sbv = (PracticeScoreView)scoreView;
            sbv.clearSelection();
            selectPhrase(0);
            // Keeps the shared display mode in step with the current hand mode.
            DisplayConfig.displayMode = handMode;
            resetPracticeState();
            scoreView.scrollView.smoothScrollTo(0, 0);
            setSubMode(0);
            // Track 0 is selected again, which showReport's scroll and writeState read.
            startIndex = 0;
            onPlayStateChanged(true);
            hideHints();

            if (scoreView != null)
            {
                // Clears the current-system mark on every system view.
                for (ScoreView2 sv : scoreView.systemViews)
                {
                    sv.setIsCurrentSystem(false);
                }
            }
        }

        super.onSelectPractice(sel);
    }

    /**
     * While the report shows, leaves everything as it is. Otherwise resets the play state and
     * returns to the starting state through onSelectPractice.
     */
    @Override
    public void onResume()
    {
        if (!reportShowing)
        {
            onPlayStateChanged(true);
            if (scoreView != null)
            {
                onSelectPractice(null);
            }
        }
    }

    /**
     * Shows the loading view. With AppConfig.useCache, plays the come-in sound after 0.5 s and
     * shows the start button after 4 s; otherwise shows the start button at once. Then installs
     * the score's touch listener.
     */
    @Override
    protected void onPracticeStart2()
    {
        loadingView.setVisibility(View.VISIBLE);
        if (AppConfig.useCache)
        {
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    soundPool.play(soundIds.get("three_come_in"), 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }, 500);
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    startButton.setVisibility(View.VISIBLE);
                }
            }, 4000);
        }
        else
        {
            startButton.setVisibility(View.VISIBLE);
        }

        // A tap on the score stops playback through maybeStopPlayback. Every release also
        // schedules a scroll check 10 ms later, so the service's selected tracks follow the
        // visible systems.
        scoreView.scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        PointF md = new PointF(touchDownX, touchDownY);
                        // Each move decides again from the down point, so a finger that returns
                        // within 3 pixels counts as a tap again.
                        touchIsTap = !isScrollGesture(md, event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchDownX = 0;
                        touchDownY = 0;
                        if (touchIsTap)
                        {
                            maybeStopPlayback();
                        }
                        touchIsTap = true;
                        scoreView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scheduleScrollCheck();
                            }
                        }, 10);
                        break;
                }
                // Passes the event on to the scroll view itself so scrolling still works, and
                // returns its answer.
                return v.onTouchEvent(event);
            }

        });
    }


    /**
     * Only vertical distance counts. Example: down at y=100, a move at y=104 is a scroll, at y=103
     * it is not, and any sideways move is not.
     */
    protected boolean isScrollGesture(PointF mMaxDown, MotionEvent e)
    {
		return Math.abs(e.getY() - mMaxDown.y) > 3;
    }

    /**
     * While the service records, resumeRecording is called and the button goes off with the replay
     * label. Otherwise it plays from one system back at normal tempo, with loop mode off and auto
     * start on, and the button goes on with the stop label.
     */
    protected void toggleReplay()
    {
        if (XSRMService.isRecording())
        {
            XSRMService.resumeRecording();
            setViewOff(playButton);
            playLabel.setText("回放");
        }
        else
        {
            // At a recording level of 0.0001 or less, the play state is reset before playback is
            // set up.
            if (XSRMService.getRecordingLevel() <= 0.0001)
            {
                onPlayStateChanged(true);
            }

            scoreView.setTempoFactor(1.0f);
            scoreView.scrollToPrevSystem();

            XSRMService.setLoopMode(false);
            XSRMService.setAutoStart(true);
            XSRMService.isSoundReady();

            setViewOn(playButton);
            playLabel.setText("停止");
        }
    }

    /**
     * Checks every 5 ms until two checks in a row see the same scroll offset. Then, if the service
     * is listening, it gives the service the systems now visible.
     */
    protected void scheduleScrollCheck()
    {
		// Example: after a fling the offset reads 400 while the stored value is 0, so it
		// reschedules and stores 400. The next check also reads 400, so scrolling has settled.
		if (lastScrollY == scoreView.getScoreScrollY())
		{
	        if (XSRMService.isListening())
	        {
	            List<Integer> rows = scoreView.getVisibleSystems();
	            XSRMService.setSelectedTracks(rows);
	        }
		}
		else
		{
			// wait until scrolling has settled
			scoreView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
	                scheduleScrollCheck();
				}
			}, 5);

			lastScrollY = scoreView.getScoreScrollY();
		}
    }

    /**
     * In report mode (subMode 3), a seek also has the service check the amplitude at the start
     * position. It returns the base's answer.
     */
    @Override
    public boolean onRangeSeek(double startPos, double endPos)
    {
        boolean wasSeek = super.onRangeSeek(startPos, endPos);
        if (subMode == 3)
        {
            XSRMService.checkAmplitude(startPos, true);
        }

        return wasSeek;
    }

    @Override
    protected void initReportViews(LayoutMetrics lm, double titleSize)
    {
        // The report's buttons on the tool bar: replay (playButton and replayButton, with its
        // label), analysis, help (onActionClick2), guide video, task; the phrase label; the status views the base built
        // (statusView), the loading view and the start hint (plain views, hidden)
        Activity parent = getParentRef();
        // Both fields hold the same view, so the click listener set below through replayButton
        // also serves playButton.
        replayButton = playButton = new ImageView(parent);
        setIconWithStates(playButton, R.mipmap.sdk_icon_ks, R.mipmap.sdk_icon_tz, R.mipmap.sdk_icon_st_dis);
        playLabel = new TextView(parent);
        playLabel.setText("回放");
        addToolButton(playButton, playLabel, null);
        analysisButton = new ImageView(parent);
        setIconWithStates(analysisButton, R.mipmap.sdk_icon_fx_nor_teacher, R.mipmap.sdk_icon_fx_nor_teacher, 0);
        addToolButton(analysisButton, null, null);
        helpButton = new ImageView(parent);
        setIconWithStates(helpButton, R.mipmap.sdk_icon_introduce_nor_zj, R.mipmap.sdk_icon_introduce_nor_zj, 0);
        addToolButton(helpButton, null, v -> onActionClick2(v));
        ImageView guideButton = new ImageView(parent);
        setIconWithStates(guideButton, R.mipmap.sdk_icon_xsyd_nor_zj, R.mipmap.sdk_icon_xsyd_nor_sel_zj, 0);
        addToolButton(guideButton, null, v -> playGuideVideo());
        ImageView taskButton = new ImageView(parent);
        setIconWithStates(taskButton, R.mipmap.sdk_icon_more_zj, R.mipmap.sdk_icon_more_zj, 0);
        addToolButton(taskButton, null, v -> onTaskClick());
        setupLabelPhrase(overlayView, lm.barHeight / 2, lm.barHeight / 2, lm.barHeight * 1.4, lm.labelHeight);
        // statusView is the view that holds waitingGif; onActionClick shows it again when the
        // report closes.
        statusView = (View) waitingGif.getParent();
        loadingView = new View(parent);
        hintIcon = new View(parent);
        loadingView.setVisibility(View.GONE);
        hintIcon.setVisibility(View.GONE);
        overlayView.addView(loadingView);
        overlayView.addView(hintIcon);

        // Hidden until onPracticeStart2 or the closing of the report shows it again.
        startButton.setVisibility(View.GONE);

        replayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleReplay();
            }
        });

        // Does nothing before the first result. Otherwise it runs the help step when shareButton
        // exists, then opens a popup with the result's pitch, beat, continuity and completeness
        // values.
        analysisButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View sel)
            {
                if (lastResult != null)
                {
                    if (shareButton != null)
                    {
                        showHelpPopup(shareButton);
                    }

                    BasePopupWindow p = new AnaResultPopup(getParentRef(),lastResult.pitch_accuracy,lastResult.beat_accuracy,lastResult.continuity,lastResult.completeness);
                    p.f(Gravity.CENTER);

                    p.w();
                }
            }
        });

        Activity activity = getParentRef();
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // The title bar is inflated with no parent and added with its own params: wrap content,
        // vertically centered, 250 pixels from the left.
        reportTitleLayout = (RelativeLayout)layoutInflater.inflate(R.layout.h_report_top_title, null);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.setMargins(250,0,0,0);
        overlayView.addView(reportTitleLayout, param);

        reportTitleView = reportTitleLayout.findViewById(R.id.t_cen_tip);
        // The title font size is given in pixels, truncated from the layout metrics.
        reportTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)lm.titleFontSize);
        reportTitleLayout.setVisibility(View.GONE);


        // The report's enabled-together buttons; fdButton comes from the base page.
        clickableViews.add(replayButton);
        clickableViews.add(analysisButton);
        clickableViews.add(fdButton);
        clickableViews.add(helpButton);
    }

    @Override
    public boolean isSoloMode()
    {
        return true;
    }

    /**
     * Builds one NoteLayout per frame that noteIndexMap maps to a criterion, in ascending frame
     * order, then links each layout's tail to the next. Requires noteIndexMap to hold at least one
     * key and every mapped value to be a valid index into criteriaList. usedCriteria grows in step
     * with noteLayouts, so index i in one matches index i in the other.
     */
    protected void buildNoteLayouts(long timeZero, List<Frame> frames)
    {
        noteLayouts.clear();
        // Defaults.defaultSize is the unit for every vertical offset below.
        double topAdjust = Defaults.defaultSize;
        SoloPiece sp = scoreView.getSoloPiece();
        // One measure in quarter notes: 4.0 / beatUnit * beatsPerMeasure. 4/4 gives 4.0, 3/4 gives
        // 3.0 and 6/8 also gives 3.0.
        double startCol = 4.0 / sp.beatUnit * sp.beatsPerMeasure;
        List<Criteria> usedCriteria = new ArrayList<Criteria>();

        int frameCount = frames.size();
        int frameIdx = 0;
        Criteria prevCri = null;

        if (frameCount > 0)
        {
            // The first layout comes from the smallest mapped frame index, because SparseArray
            // keys are sorted ascending, and not from frame 0.
            frameIdx = noteIndexMap.keyAt(0);
            Frame frame = frames.get(frameIdx);
            int ndIndex = noteIndexMap.get(frameIdx);
            Criteria c = criteriaList.get(ndIndex);
            usedCriteria.add(c);
            prevCri = c;

            NoteLayout nl = new NoteLayout();
            nl.serial = c.serial;
            nl.lane = c.startIndex;
            nl.column = c.resultIndex;
            if (c.isLongerThan(startCol))
            {
                // Long note: the top moves back by its span minus two units. Example: start 100,
                // end 160 and unit 10 give top = 100 - (60 - 20) = 60.
                nl.top = c.getStartX() - ((c.getEndX() - c.getStartX()) - topAdjust * 2);
            }
            else
            {
                // Short note: the top sits half a unit before the start; start 100 with unit 10
                // gives 95.
                nl.top = c.getStartX() - topAdjust/2;
            }

            // The first layout's bottom is half a unit below its top; later layouts use a third of
            // a unit.
            nl.bottom = nl.top - (topAdjust * 0.5);
            // The start time in seconds from the earliest kept input: a frame at 3500 ms with
            // timeZero 1000 gives 2.5.
            nl.startTime = (frame.timestamp - timeZero) / 1000.0;
            if (frame.hasMarker)
            {
                nl.marker = frame.getMarker();
            }

            // index is the layout's position in noteLayouts, which also matches its position in
            // usedCriteria.
            nl.index = noteLayouts.size();
            noteLayouts.add(nl);
        }

        // Continues after the first mapped frame; frames with no map entry produce no layout.
        for (int i = frameIdx + 1; i < frameCount; ++i)
        {
            if (noteIndexMap.indexOfKey(i) >= 0)
            {
                Frame frame = frames.get(i);
                int ndIndex = noteIndexMap.get(i);
                Criteria c = criteriaList.get(ndIndex);
                usedCriteria.add(c);

                NoteLayout nl = new NoteLayout();
                nl.serial = c.serial;
                nl.lane = c.startIndex;
                nl.column = c.resultIndex;
                if (c.isLongerThan(startCol))
                {
                    // A long note in the same lane as the previous mapped note, with resultIndex
                    // one higher, starts one unit after that note's end. Example: previous end
                    // 160, unit 10, top 170.
                    if (c.startIndex == prevCri.startIndex && c.resultIndex - prevCri.resultIndex == 1)
                    {
                        nl.top = prevCri.getEndX() + topAdjust;
                    }
                    else
                    {
                        nl.top = c.getStartX() - ((c.getEndX() - c.getStartX()) - topAdjust * 2);
                    }
                }
                else
                {
                    nl.top = c.getStartX() - topAdjust / 2;
                }

                // Example: unit 9 and top 50 give a bottom of 47.
                nl.bottom = nl.top - 0.3333333333333333 * topAdjust;
                nl.startTime = (frame.timestamp - timeZero) / 1000.0;
                if (frame.hasMarker)
                {
                    nl.marker = frame.getMarker();
                }

                nl.index = noteLayouts.size();
                noteLayouts.add(nl);
                // prevCri moves only on mapped frames, so the check above always compares
                // neighbouring layouts.
                prevCri = c;
            }
        }

        // link each layout's tail to the next one
        int count = noteLayouts.size() - 1;
        // Pairs each layout with the one after it; the last layout is finished after the loop.
        for (int i = 0; i < count; ++i)
        {
            NoteLayout nl1 = noteLayouts.get(i);
            NoteLayout nl2 = noteLayouts.get(i+1);
            if (nl2.lane == nl1.lane && nl2.column > nl1.column && nl2.column - nl1.column < 2 && nl2.top < nl1.top)
            {
                String msg = "Note range " + (i+1) + " confilits with previous range!";
            }

            double tailTop = 0;
            double tailBottom = 0;

            // When the next layout is in the same lane, starts further on and lies fewer than 2
            // columns later, the tail runs to that layout's top and bottom.
            if (nl2.lane == nl1.lane  && nl2.top > nl1.top && nl2.column - nl1.column < 2)
            {
                tailTop = nl2.top;
                tailBottom = nl2.bottom;
            }
            else
            {
                // Otherwise the tail follows this layout's own note. An end X of -1 puts the tail
                // two units past the layout. Any other end puts both tail edges half a unit before
                // it; end 160 with unit 10 gives 155.
                Criteria c = usedCriteria.get(i);
                int mho = c.getEndX();
                if (mho == -1)
                {
                    tailTop = nl1.top + topAdjust * 2;
                    tailBottom = nl1.bottom + topAdjust * 2;
                }
                else
                {
                    tailTop = mho - topAdjust / 2;
                    tailBottom = tailTop;
                }
            }

            nl1.tailTop = tailTop;
            nl1.tailBottom = tailBottom;

            // Each layout ends where the next one starts (seconds).
            double duration = nl2.startTime;
            nl1.endTime = duration;
            nl1.update();
        }

        // The last layout has no follower. It lasts half a second, and its tail ends at its note's
        // end X, not half a unit before it, or two units on when that is -1.
        Criteria c = usedCriteria.get(usedCriteria.size() - 1);
        NoteLayout nl = noteLayouts.get(noteLayouts.size() - 1);
        nl.endTime = nl.startTime + 0.5;
        int mho = c.getEndX();
        if (mho == -1)
        {
            nl.tailTop = nl.top + topAdjust * 2;
            nl.tailBottom = nl.bottom + topAdjust * 2;
        }
        else
        {
            nl.tailTop = mho;
            nl.tailBottom = nl.tailTop;
        }

        nl.update();
    }

    /**
     * Moves the start indicator to the first layout's note; with no layouts the base places it.
     */
    @Override
    protected void setStartIndicatorInReport(boolean bold)
    {
        if (noteLayouts.size() > 0)
        {
            NoteLayout nl = noteLayouts.get(0);
            scoreView.seekToNote(nl.serial, nl.lane, bold);
        }
        else
        {
            super.setStartIndicatorInReport(bold);
        }
    }

    /**
     * Range selection is refused with a toast while the service is listening or recording.
     */
    @Override
    protected void onRangeClick(View sel)
    {
        if (XSRMService.isListening())
        {
            showToast("请先退出演奏模式");
        }
        else if(XSRMService.isRecording())
        {
            showToast("请先停止试听模式");
        }
        else
        {
            super.onRangeClick(sel);
        }
    }

    /**
     * Has the same listening and recording guard as onRangeClick before the base settings step.
     */
    @Override
    protected void onSettingsClick()
    {
        if (XSRMService.isListening())
        {
            showToast("请先退出演奏模式");
        }
        else if(XSRMService.isRecording())
        {
            showToast("请先停止试听模式");
        }
        else
        {
            super.onSettingsClick();
        }
    }

    /**
     * Only copies handMode into the shared display mode; the base's tab step is not called.
     */
    @Override
    protected void onTabSelected(int tabIndex)
    {
        DisplayConfig.displayMode = handMode;
    }

    @Override
    protected void onStartClick()
    {
        startPractice(null);
    }

    /**
     * Runs onPracticeResult on the UI thread. Nothing happens when the activity reference is null.
     */
    @Override
    public void onResultReady(XSRMPracticeResult result)
    {
        Activity activity = getParentRef();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onPracticeResult(result);
                }
            });
        }
    }

	/**
	 * Closes the analysis popup on the UI thread, but only once at least two seconds have passed
	 * since it opened.
	 */
	@Override
	public void onStop()
	{
	    if ((System.currentTimeMillis() - startTimeMs) >= 2000)
		{
	    	Activity activity = getParentRef();
	        if (activity != null)
	        {
	        	activity.runOnUiThread(new Runnable()
	        	{
	        		@Override
	        		public void run()
	        		{
	        			dismissAnalysisPopup();
	        		}
	        	});
	        }
		}
	}

    /**
     * Opens the analysis popup and records its start time once. A call while it is still open
     * keeps the earlier time.
     */
    @Override
    public void onClose()
    {
    	if (analysisPopup == null)
    	{
    		analysisPopup = createAnalysisPopup();
    		startTimeMs = System.currentTimeMillis();
    	}
    }

    /**
     * Clearing the field lets the next onClose open a fresh popup and restart the two-second
     * timer.
     */
    protected void dismissAnalysisPopup()
    {
    	if (analysisPopup != null)
    	{
    		analysisPopup.a();
    		analysisPopup = null;
    	}
    }

    protected ResultAnalysisPopup createAnalysisPopup()
    {
        ResultAnalysisPopup popup = new ResultAnalysisPopup(getParentRef());
        popup.f(Gravity.CENTER);
        popup.a(false);
        popup.w();

        return popup;
    }

    protected void startPractice(View button)
    {
        // While recognition runs, a press stops it: the idle timer is cancelled, the session ends
        // and recognition stops.
        if(checkRecognizeState())
        {
            cancelIdleTimer();
            XSRMService.endSession();
            XSRMService.stopRecognize(true);
        }
        else if(XSRMService.isRecording())
        {
            showToast("请完成试听，再开始练习");
            return;
        }
        else if(selectionMode ==1 ||selectionMode == 2)
        {
            showToast("请完成范围选择，再开始练习");
            return;
        }
        else
        {
            // subMode 0: the whole piece with the current hands. An empty entry list means the
            // piece has no notes for those hands, and practice does not start.
            if(subMode == 0){
                trackList.get(0).level = this.handMode;
                prepareTrack(0);
                List<Criteria> entries = trackList.get(0).entries;
                if(entries != null && entries.size() != 0){
                    selectPartAndStart(0);
                }
                else
                {
                    showTip("曲目不支持当前选择的手模式");
                    return;
                }
            }
            else if(subMode == 2){

                prepareSectionPractice();
                missCount = 0;
                setSubMode(2);
                PracticeScoreView v = (PracticeScoreView)scoreView;
                v.removeMarkersAt(2);

                Track2 handTrack = trackList.get(1);
                // handMode is read back from the track, which prepareSectionPractice filled from
                // handMode.
                handMode = handTrack.level;
                criteriaList = handTrack.entries;
                // The judge's pitch scale is the inverse of the tuning ratio the calibration measured.
                XSRMService.setScoreScale(1.0f / midiRecorder.gainFactor);
                selectPhrase(1);
                onSegmentChanged(1);
            }

            if (tempoEnabled)
            {
                reloadSoundFile();
            }

            if (reloadPending)
            {
                maybeStopPlayback();
            }

            if (firstRun)
            {
                loadingView.setVisibility(View.GONE);
                firstRun = false;
            }

            // Recognition starts in every sub mode that got this far. If the service does not
            // report listening afterwards, an error popup appears.
            startRecognize();
            if (!XSRMService.isListening())
            {
                showDownloadFailedPopup("意外错误", "启动识别失败",",请退出练习后重新进入吧");
            }
        }
    }

    /**
     * In report mode, any service message sets the replay button off with the replay label before
     * the base handles it.
     */
    @Override
    public void onMessage(String message)
    {
        if (subMode == 3)
        {
            setViewOff(playButton);
            playLabel.setText("回放");
        }
        super.onMessage(message);
    }

    /**
     * Runs when a take finishes. It stops recognition and keeps the result, times the score popup,
     * cuts out the input window and writes it to a file, submits the result, builds note layouts
     * and prepares the playback clip.
     */
    @Override
    public void onPracticeDone(XSRMPracticeResult result, List<PhraseItem> phrases, List<Frame> frames)
    {
        cancelIdleTimer();
        XSRMService.stopRecognize(false);
        setRecogState(3);
        resetPractice();
        try
        {
            // If the clone fails, lastResult keeps the previous take's value.
            lastResult = (XSRMPracticeResult)result.clone();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        pitchEvents = new ArrayList<PhraseItem>(phrases);

        // Waits until two seconds after the analysis popup opened. Example: opened 500 ms ago
        // gives a 1500 ms delay; opened 2500 ms ago gives -500, clamped to 0.
        long duration = 2000 - (System.currentTimeMillis() - startTimeMs);
        long delayTime = duration < 0 ? 0 : duration;
        showResultDelayed(lastResult, delayTime);

        // keep one second of input around the recognized frames
        long rangeStart = frames.get(0).timestamp - 1000;
        long rangeEnd = frames.get(frames.size() - 1).timestamp + 1000;
        List<AudioChunk> buffers = new ArrayList<AudioChunk>();
        List<MidiEvent> events = new ArrayList<MidiEvent>();
        // Only one list is filled: MIDI events when MIDI input is on, audio buffers otherwise.
        if (AppConfig.midiInput)
        {
            int size = recordedMidi.size();
            for (int i = 0; i < size; ++i)
            {
                MidiEvent event = recordedMidi.get(i);
                long time = event.timestamp;
                if (time >= rangeStart && time <= rangeEnd)
                {
                    events.add(event);
                }
            }
        }
        else
        {
            int size = recordedAudio.size();
            for (int i = 0; i < size; ++i)
            {
                AudioChunk buffer = recordedAudio.get(i);
                long time = buffer.timestamp;
                if (time >= rangeStart && time <= rangeEnd)
                {
                    buffers.add(buffer);
                }
            }
        }
        rangeDurationMs = rangeEnd - rangeStart;

        if (AppConfig.midiInput)
        {
            XSRMPracticeResult current = lastResult;
            String recordingDir = XSRMService.getRecordingDir();
            File dir = new File(recordingDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            // The name is the time in seconds (also stored as the result's m_Id), then the piece
            // and part, as in <seconds>_7_2.mid.
            String path = recordingDir + "/" + String.valueOf(current.m_Id = System.currentTimeMillis() / 1000) + "_" + pieceId
                    + "_" + partId + ".mid";
            // If the MIDI write fails, recording_path is an empty string.
            String recordingPath = !ChartUtils.writeMidiFile(path, events, 4, 4, 62.5) ? "" : path;
            lastResult.recording_path = recordingPath;
        }
        else
        {
            XSRMPracticeResult current = lastResult;
            String recordingDir = XSRMService.getRecordingDir();
            File dir = new File(recordingDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            String path = recordingDir + "/" + String.valueOf(current.m_Id = System.currentTimeMillis() / 1000) + "_" + pieceId
                    + "_" + partId + ".xss";
            ArrayList<AudioChunk> copy = new ArrayList<AudioChunk>(buffers);
            // The audio is written on its own thread from a copy of the buffer list.
            // recording_path is set at once, with the .xss extension replaced by the one d_2.a
            // gives for "mp3", while the writer may still be running.
            new Thread(new NoteFileWriter(this, path, copy)).start();
            String recordingPath = path.replace(".xss", "." + d_2.a("mp3"));
            lastResult.recording_path = recordingPath;
        }

        // The result goes to the delegate before the note layouts and clip below are built.
        submitResult();

        noteIndexMap = (SparseArray<Integer>)result.extraData;
        if (noteIndexMap != null && noteIndexMap.size() > 0)
        {
            long timeZero;
            // timeZero is the earliest kept input stamp. With MIDI and no kept events, an error
            // popup appears and the method returns before the clip is built.
            if (AppConfig.midiInput)
            {
                if (events.size() <= 0)
                {
                    showDownloadFailedPopup("意外错误", "MIDI键盘可能掉线",
                            ",请退出练习后重新进入吧");
                    return;
                }
                timeZero = events.get(0).timestamp;
            }
            else
            {
                timeZero = buffers.get(0).timestamp;
            }
            buildNoteLayouts(timeZero, frames);
        }

        // Audio takes priority; a MIDI clip is built only when no audio buffers were kept.
        if (buffers.size() > 0)
        {
            clip = scoreView.buildExportParams("@buffers", false, 0.0);
            clip.looping = false;
            clip.ended = false;
            clip.startTime = 0.0;
            clip.position = -1.0;
            Date baseDate = ChartUtils.scratchDate;
            short maxSample = 0;
            short minSample = 0;
            for (AudioChunk buffer : buffers)
            {
                for (short sample : buffer.samples)
                {
                    if (sample > maxSample)
                    {
                        maxSample = sample;
                    }
                    else if (sample < minSample)
                    {
                        minSample = sample;
                    }
                }
            }
            // boost quiet recordings for playback
            clip.gain = maxSample <= 20000 && minSample >= -20000
                    ? (maxSample <= 10000 && minSample >= -10000 ? 3.0 : 2.0) : 1.0;
            // The audio clip is 48 kHz mono.
            clip.sampleRate = 48000;
            clip.channelCount = 1;
            clip.data = new ArrayList<>(buffers);
            clip.streaming = false;
        }
        else if (events.size() <= 0)
        {
            clip = null;
        }
        else
        {
            clip = scoreView.buildExportParams("@midi", false, 0.0);
            clip.looping = false;
            clip.ended = false;
            clip.startTime = 0.0;
            clip.position = -1.0;
            clip.gain = 1.0;
            clip.data = new ArrayList<>(events);
            clip.streaming = false;
        }
        AppConfig.practiceRunning = false;
    }

    /**
     * Runs onPracticeDone on the UI thread with the same arguments. Nothing happens when the
     * activity reference is null.
     */
    @Override
    public void onPracticeUpdate(XSRMPracticeResult result, List<PhraseItem> phrases, List<Frame> frames)
    {
        Activity activity = getParentRef();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onPracticeDone(result, phrases, frames);
                }
            });
        }
    }

    /**
     * Stops recognition at once, then finishes on a delay so the analysis popup stays open for at
     * least two seconds. Example: opened 800 ms ago gives a 1200 ms delay.
     */
    @Override
    public void onPracticeResult(XSRMPracticeResult result)
    {
        cancelIdleTimer();
        XSRMService.stopRecognize(false);
        hideHints();


        long duration = (System.currentTimeMillis() - startTimeMs);
        long delayTime = (duration < 2000) ? 2000 - duration : 0;

        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismissAnalysisPopup();
                try
                {
                    lastResult = (XSRMPracticeResult)result.clone();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                lastResult.end_time = System.currentTimeMillis(); //取客户端时间


                submitResult();

                // formatDuration with 0 adds this take's seconds to accumulatedSeconds.
                formatDuration(0, false);
                resetPractice();
                onPlayStateChanged(true);
                refreshScore();

                // A nonzero error plays the try-again sound and shows the encourage popup.
                if (result.error != 0)
                {
                    soundPool.play(soundIds.get("three_no_note_again"), 1.0f, 1.0f, 0, 0, 1.0f);
                    showEncouragePopup();
                }
            }
        }, delayTime);
    }

    /**
     * Seeds the best score that showScorePopup compares against and shows.
     */
    public void setMaxScore(int score)
    {
        maxScore = score;
    }

    /**
     * In report mode, deletes the clip's file if one exists before the base step. If the report
     * was showing, restores the status view and start button and hides the title.
     */
    @Override
    protected void onActionClick(View button)
    {
        if (subMode == 3)
        {
            if (clip != null && clip.filePath != null)
            {
                File f = new File(clip.filePath);
                if (f.exists())
                {
                    f.delete();
                }
            }
        }
        super.onActionClick(button);

        if (reportShowing)
        {
            reportShowing = false;
            statusView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            reportTitleLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Refused with a toast while listening or recording; otherwise asks the delegate for popup 1.
     */
    @Override
    protected void onTaskClick()
    {
        if (XSRMService.isListening())
        {
            showToast("请先退出演奏模式");
            return;
        }
        else if (XSRMService.isRecording())
        {
            showToast("请先停止试听模式");
            return;
        }

        resultDelegate.showPopup(1);
    }

    /**
     * Asks the delegate to play video 2; nothing happens without a delegate.
     */
    @Override
    protected void playGuideVideo()
    {
        if (resultDelegate != null)
        {
            resultDelegate.playVideo(2);
        }
    }

    /**
     * Nothing is sent without resultDelegate. The popup step runs at once, and the delegate call
     * is posted.
     */
    @Override
    protected void submitResult()
    {
        if (resultDelegate != null)
        {
            showResultPopup(lastResult);
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // total_score is reported only when handMode is 3 and is zeroed
                    // otherwise. Posting lets this run after the result popup has been shown.
                    if (handMode != 3)
                    {
                        lastResult.total_score = 0;
                    }
                    // The piece length comes from PracticeView's static value.
                    lastResult.piece_len_ms = PracticeView.pieceLengthMs;
                    resultDelegate.onPracticeResult(lastResult);
                }
            });
        }

    }

    /**
     * The help button's action. It shows a toast while listening or recording. Otherwise it runs
     * the help step and, when a delegate exists, asks it for popup 0.
     */
    @Override
    protected void onActionClick2(View button)
    {
        String tip;
        if (XSRMService.isListening())
        {
            tip = "请先退出演奏模式";
        }
        else
        {
            if (!XSRMService.isRecording())
            {
                showHelpPopup(button);

                if (resultDelegate != null)
                {
                    resultDelegate.showPopup(0);
                }
                return;
            }
            tip = "请先停止试听模式";
        }

        showToast(tip);
    }

    /**
     * Stops the player if it is playing and calls formatDuration with -1, which adds nothing to
     * the total. Then it asks for confirmation; confirming closes the dialog and exits the
     * practice.
     */
    @Override
    protected void confirmExit()
    {
        if (player.isPlaying())
        {
            stopPlayback();
        }
        StringBuilder message = new StringBuilder().append("是否确认退出练习？");
        formatDuration(-1, false);
        showQueryDialog(message.append("").toString(), true,
                "取消", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissQueryDialog();
            }
        },
                "确定", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissQueryDialog();
                exitPractice();
            }
        });
    }

    /**
     * Counts the last result's length in whole seconds, with any positive length under a second
     * counting as 1. Example: 2500 ms gives 2, 300 ms gives 1, and no result gives 0.
     */
    @Override
    protected String formatDuration(int centiseconds, boolean toleranceFilter)
    {
        String prefix;
        long duration = 0;

        duration = lastResult != null ? (lastResult.end_time - lastResult.start_time) : 0;

        int seconds = 0;

        if (duration >= 1000)
        {
            seconds = (int)(duration / 1000);
        }
        else if (duration < 1000 && duration > 0)
        {
            seconds = 1;
        }

        // Every argument except -1 adds this take's seconds to the running total.
        if (centiseconds != -1)
        {
            accumulatedSeconds += seconds;
        }

        // Arguments 1 and -1 build minutes and seconds from the running total: 130 seconds gives 2
        // and 10, and 45 gives 0 and 45.
        if ((centiseconds == 1 || centiseconds == -1)){
            if (accumulatedSeconds > 60)
            {
                prefix = "本次练习时长:" + (accumulatedSeconds / 60) + "分" + (accumulatedSeconds % 60);
            }
            else
            {
                prefix = "本次练习时长:0分" + accumulatedSeconds;
            }
            prefix += "秒";
            return "";
        }
        else
        {
            if (seconds > 60)
            {
                prefix = "本次练习时长:" + (int)(duration / 60) + "分" + (int)(duration % 60);
            }
            else
            {
                prefix = "本次练习时长:0分" + seconds;
            }
            prefix += "秒";
            return "";
        }
    }

    /**
     * The key must be one loaded in loadSounds.
     */
    protected void playSound(String key)
    {
        soundPool.play(soundIds.get(key), 1.0f, 1.0f, 0, 0, 1.0f);
    }

    /**
     * Whole-piece practice with the piece's own hand mode gets a score popup. A score at or above
     * the best, or exactly 100, gets the record popup and becomes the new best. Section or
     * single-hand practice gets a completion popup. Every branch shows its popup at the end.
     */
    protected void showScorePopup(int level, double score)
    {
        pendingReplay = false;

        hideHints();
        Activity activity = getParentRef();
        if (activity == null)
        {
            return;
        }

        SoloPiece sp = scoreView.getSoloPiece();
        // True when the current hand mode differs from the piece's own, i.e. single-hand practice.
        boolean isSelection = (handMode != sp.handMode);
        BasePopupWindow popup;

        if (subMode != 2 && !isSelection)
        {
            lastResult.subsection = 0;

            if ((score >= maxScore) || (score == 100))
            {
                String hintText = "";
                if (score == 100)
                {
                    playSound("four_six_four");
                    hintText = "太完美啦，这是一次精彩的弹奏！";
                    maxScore = (int)score;
                }
                else
                {
                    playSound("three_max_score");
                    hintText = "恭喜您！本次弹奏获得了最高得分。";
                    maxScore = (int)score;
                }
                formatDuration(1, false);

                hintText = "" + hintText;
                popup = new BreakMaxScorePopup(activity, level, maxScore, hintText, new BreakMaxScorePopup.BreakMaxScoreListener()
                {
                    @Override
                    public void onSelect(int index)
                    {
                        // The first choice restarts practice through onSelectPractice. Any other
                        // choice sets pendingReplay, so dismissing the popup opens the report.
                        if (index == 0)
                        {
                            onSelectPractice(null);
                        }
                        else
                        {
                            pendingReplay = true;
                        }
                    }
                });

                popup.f(Gravity.CENTER);
                popup.b(new BasePopupWindow.e()
                {
                    @Override
                    public void onDismiss()
                    {
                        if (pendingReplay)
                        {
                            showReport();
                        }
                    }
                });
                popup.a(false);
            }
            else
            {
                String hintText = "";
                // Example: 85 plays four_six_three, 72 plays four_six_two, 45 plays four_six_one,
                // and 30 plays no sound and has an empty hint.
                if (score > 79)
                {
                    playSound("four_six_three");
                    hintText = "太棒了，我们可以查看详细的评测结果哦~";
                }
                else if (score > 59)
                {
                    playSound("four_six_two");
                    hintText = "宝贝太棒了，这次进步很大哦！";
                }
                else if (score < 40)
                {
                    hintText = "";
                } else
                {
                    playSound("four_six_one");
                    hintText = "加油，再弹一遍会有更大进步哦！";
                }

                formatDuration(1, false);

                hintText = "" + hintText;
                popup = new EvaluationPopup(activity, level, (int)score, maxScore, hintText, new EvaluationPopup.EvaluationListener()
                {
                    @Override
                    public void onSelect(int index)
                   {
                        if (index == 0)
                        {
                            onSelectPractice(null);
                        }
                        else
                        {
                            pendingReplay = true;
                        }
                    }
                });
                popup.f(Gravity.CENTER);
                popup.b(new BasePopupWindow.e()
                {
                    @Override
                    public void onDismiss()
                    {
                        if (pendingReplay)
                        {
                            showReport();
                        }
                    }
                });
                popup.a(false);
            }
        }
        else
        {
            playSound("three_complete");

            // subsection 1 marks section or single-hand practice; the score branch above sets 0.
            lastResult.subsection = 1;
            String title = "分段练习已完成";
            // The single-hand title is used only outside section practice; section practice keeps
            // the section title.
            if(subMode != 2 && isSelection)
                title = "分手练习已完成";
            ThreeCompleteFDPopup completePopup = new ThreeCompleteFDPopup(activity, title, new ThreeCompleteFDPopup.OnCompleteListener()
            {
                @Override
                public void onComplete(int index)
                {
                    if (index != 0)
                    {
                        pendingReplay = true;
                    }
                }
            });
            popup = completePopup;
            popup.f(Gravity.CENTER);
            completePopup.setContentBackground(activity.getDrawable(popupBgResId));
            popup.b(new BasePopupWindow.e()
            {
                @Override
                public void onDismiss()
                {
                    if (pendingReplay)
                    {
                        showReport();
                    }
                }
            });
            popup.a(false);
        }
        popup.w();
    }

    /**
     * Scrolls the score to the system the service reports.
     */
    @Override
    public void onSlotUpdate(int unused, int uid)
    {
        scoreView.scrollToSystem(uid, false);
    }

    /**
     * After the base step, sets play state 3 and turns off the first-bar skip, bar and counting.
     * It then starts piece practice with the current criteria, hand mode and track kind, and gives
     * the service the visible systems. If the service is not calibrated afterwards, an error popup
     * appears.
     */
    @Override
    protected void startRecordingFor(Track2 track)
    {
        super.startRecordingFor(track);

        updatePlayState(3);

        XSRMService.setSkipFirstBar(false);
        XSRMService.setBarVisible(false);
        XSRMService.setCountingEnabled(false);
        XSRMService.startPiecePractice(scoreView.getSoloPiece(), criteriaList, this.handMode, track.kind);
        List<Integer> rows = scoreView.getVisibleSystems();
        XSRMService.setSelectedTracks(rows);
        if (!XSRMService.isCalibrated())
        {
            showDownloadFailedPopup("意外错误","启动识别失败，可能是无法开启录音",",请退出练习后重新进入吧");
        }
    }

    /**
     * Switches to report mode (subMode 3), which onRangeSeek, onMessage and onActionClick check.
     * It sets the title, starts a session with the clip and puts the take's layouts and marks on
     * the score.
     */
    protected void showReport()
    {
        if (!reloadPending)
        {
            maybeStopPlayback();
        }

        startButton.setVisibility(View.GONE);

        reportShowing = true;
        cancelIdleTimer();

        reportTitleLayout.setVisibility(View.VISIBLE);
        if (reportTitleView != null)
        {
            SoloPiece sp = scoreView.getSoloPiece();

            // The title is chosen in order: section report, then single-hand report, otherwise the
            // score from finalScore.
            if (subMode == 2)
            {
                reportTitleView.setText("分段练习报告");
            }
            else if (this.handMode != sp.handMode)
            {
                reportTitleView.setText("分手练习报告");
            }
            else
            {
                reportTitleView.setText("本次测评: " + finalScore + "分");
            }
        }

        showRepeatHint(false);
        showStartHint(true);

        setSubMode(3);
        scoreView.setShowingReport(true);
        XSRMService.setCountIn(false, 0);
        // Without a clip the play button is disabled; with one, a session starts from an unplayed
        // position.
        if (clip != null)
        {
            clip.position = -1;
            clip.playing = false;
            clip.paused = false;

            XSRMService.startSession(clip);
        }
        else
        {
            setViewDisabled(playButton);
        }
        playPosition = 0;

        // The window length is passed in seconds: 17000 ms gives 17.0.
        scoreView.setExternalRanges(true, noteLayouts, rangeDurationMs / 1000);
        splitMarks(pitchEvents);
        highlightRange(pitchEvents);
        updatePlayState(2);

        if (scoreView != null)
        {
            if (trackList.size() > 0)
            {
                // Scrolls to the selected track's first-note system (track.order); an out-of-range
                // startIndex or an empty track list scrolls to the top.
                if (startIndex >= 0 && startIndex < trackList.size())
                {
                    Track2 track = trackList.get(startIndex);
                    scoreView.scrollToSystem(track.order, true);
                }
                else
                {
                    scoreView.scrollToSystem(0, true);
                }
            }
            else
            {
                scoreView.scrollToSystem(0, true);
            }
        }
        onPlayStateChanged(true);
    }

    /**
     * Writes text elements, each followed by a line separator. First come the first task's fields,
     * with its start and end index only when it has a selection. Then the selected range as note
     * indexes in selection mode 3, and the tempo when enabled.
     */
    @Override
    public void writeState(XmlSerializer serializer) throws IOException
    {
        String eol = System.getProperty("line.separator");

        if (tasks != null && tasks.size() > 0)
        {
            XSPracticeTask task = tasks.get(0);

            serializer.startTag(null, "task_hand_mode");
            serializer.text(String.format("%d", task.hand_mode));
            serializer.endTag(null, "task_hand_mode");
            serializer.text(eol);

            serializer.startTag(null, "has_selection");
            serializer.text(String.format("%d", task.has_selection ? 1 : 0));
            serializer.endTag(null, "has_selection");
            serializer.text(eol);

            if (task.has_selection)
            {
                serializer.startTag(null, "start_index");
                serializer.text(String.format("%d", task.start_index));
                serializer.endTag(null, "start_index");
                serializer.text(eol);

                serializer.startTag(null, "end_index");
                serializer.text(String.format("%d", task.end_index));
                serializer.endTag(null, "end_index");
                serializer.text(eol);
            }

            serializer.startTag(null, "practiced_count");
            serializer.text(String.format("%d", task.practiced_count));
            serializer.endTag(null, "practiced_count");
            serializer.text(eol);

            serializer.startTag(null, "total_count");
            serializer.text(String.format("%d", task.total_count));
            serializer.endTag(null, "total_count");
            serializer.text(eol);

            serializer.startTag(null, "task_id");
            serializer.text(String.format("%d", task.task_id));
            serializer.endTag(null, "task_id");
            serializer.text(eol);
        }

        if (selectionMode == 3)
        {
            // The field startIndex picks the track here; the local startIndex declared below
            // shadows it only after this point.
            Track2 track = trackList.get(startIndex);
            if (track.bounds != null)
            {
                serializer.startTag(null, "has_range");
                serializer.text("1");
                serializer.endTag(null, "has_range");
                serializer.text(eol);

                Criteria c = track.entries.get(0);
                // start_beat and end_beat are the score's indexes of the track's first and last
                // entries.
                int startIndex = scoreView.indexOfNote(c);

                serializer.startTag(null, "start_beat");
                serializer.text(String.format("%d", startIndex));
                serializer.endTag(null, "start_beat");
                serializer.text(eol);

                c = track.entries.get(track.entries.size() - 1);
                int endIndex = scoreView.indexOfNote(c);

                serializer.startTag(null, "end_beat");
                serializer.text(String.format("%d", endIndex));
                serializer.endTag(null, "end_beat");
                serializer.text(eol);
            }
        }

        if (tempoEnabled)
        {
            serializer.startTag(null, "tempo");
            serializer.text(String.format("%d", tempoValue));
            serializer.endTag(null, "tempo");
            serializer.text(eol);
        }
    }

    /**
     * After the delay, closes the analysis popup, stores the whole-number score and shows the
     * score popup with a level.
     */
    protected void showResultDelayed(final XSRMPracticeResult result, long delay)
    {
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismissAnalysisPopup();
                finalScore = (int)result.total_score;
                int level = 3;
                // Above 79 gives level 3, above 59 gives 2, 55 up to 59 gives 1, and below 55
                // gives 3 again. Example: 57.5 gives 1 and 50 gives 3.
                if (result.total_score > 79)
                {
                    level = 3;
                }
                else if (result.total_score > 59)
                {
                    level = 2;
                }
                else if (result.total_score >= 55)
                {
                    level = 1;
                }
                else
                {
                    level = 3;
                }

                showScorePopup(level, result.total_score);
            }
        }, delay);
    }

    /**
     * Does nothing while the report shows, so score taps and startPractice leave report playback
     * running.
     */
    @Override
    protected void maybeStopPlayback()
    {
        if (!reportShowing)
        {
            super.maybeStopPlayback();
        }
    }

}
