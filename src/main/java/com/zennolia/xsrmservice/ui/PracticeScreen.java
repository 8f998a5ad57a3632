/*
 * Runs a note-by-note practice page. The score's phrase regions become right-, left- and both-hand
 * pieces, the player picks one, and each recognition result from XSRMService arrives in
 * onTrackInfo. There the result is matched against the current beat's expected keys and timed
 * against earlier results to grade tempo. It is also chained into tracks of consecutive beats, so
 * the marker can jump to where the player actually is. checkScoreAndAdvance moves the marker;
 * after the last beat it computes the scores and opens a next-phrase or finish dialog. The
 * per-beat TrackStep list, matchHistory and the noteStates bindings are shared by these methods
 * and are reset together when a phrase starts.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.CalibrationSample;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.guide.GuideBuilder;
import com.zennolia.xsrmservice.holy.guide.GuideController;
import com.zennolia.xsrmservice.holy.hview.NewKeyBoardView;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.SelectHandModePopup;
import com.zennolia.xsrmservice.holy.popupdialog.SelectHandModeTipPopup;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Judgement;
import com.zennolia.xsrmservice.model.Region2;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.model.StyleState;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.render.Bounds;
import com.zennolia.xsrmservice.render.Defaults;
import com.zennolia.xsrmservice.render.DisplayConfig;
import com.zennolia.xsrmservice.common.bean.HandModeItem;
import com.zennolia.xsrmservice.util.anim.AnimationUtil;

import base.android.widget.util.MarginUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import pl.droidsonroids.gif.GifImageView;

public class PracticeScreen extends ScorePracticeView {

    /**
     * Colour given to a beat that the player skips with the skip button, passed as the shading to
     * checkScoreAndAdvance.
     */
    protected static final int HIGHLIGHT_COLOR = Color.rgb(245, 208, 24);
    /**
     * Index into criteriaList of the beat now expected. checkScoreAndAdvance moves it on by one,
     * and a track jump in onTrackInfo can move it forward or back.
     */
    protected int currentIndex = 0;
    /**
     * The last beat given to playNoteAt, kept so its note head can be hidden when the marker moves
     * on while doodling is enabled.
     */
    protected Criteria currentNote = null;
    /**
     * One-shot 5-second timer armed by playNoteAt while listening. It is cancelled whenever the
     * marker moves, so it only fires if a beat is left unplayed that long.
     */
    protected Timer tickTimer;
    /**
     * Repeating one-second timer behind the next-phrase dialog's countdown; null when no countdown
     * runs, which cancelAutoNext relies on.
     */
    protected Timer autoNextTimer;
    protected int autoNextCountdown;
    GuideController guideController;
    /**
     * The last result that fully matched its beat; isSilentMatch compares a keyless follow-up
     * against its energy. It is cleared on a mismatch and when a phrase starts.
     */
    protected TrackInfo lastMatch;
    protected GifImageView tipGif;
    /**
     * The previous accepted result, whose start time is the other end of the time span used for
     * the current beat's tempo.
     */
    protected TrackInfo prevMatch;
    /**
     * Set once showModeSelector has built the popup; toggleModeSelector touches the popup only
     * after that.
     */
    boolean popupShown = false;
    /**
     * Built once in the constructor; here it is only used to format recognition results for the
     * log.
     */
    protected PitchTable pitchTable = new PitchTable();
    protected ThresholdCurve thresholdCurve;

    /**
     * Touch state for the score: tapCandidate stays true while the finger has not strayed
     * vertically, and the down point is the reference for that test.
     */
    boolean tapCandidate;
    float touchDownX;
    float touchDownY;
    /**
     * The result logged last, so the next log line can show the time since it.
     */
    TrackInfo lastResultInfo;

    public PracticeScreen(Activity activity) {
        super(activity);
        // The instrument's tuning, loaded as PracticeScreen3 loads it
        midiRecorder.load(getContext());
        new ArrayList<>();
        confidenceMap = new SparseArray<>();
        trackTable = new TrackTable();
        nodeTracks = new ArrayList<>();
        showSkipButton = true;
        matchHistory = new ArrayList<>();
        // -1 in both confirmation fields means no beat is confirmed yet, so beat 0 is the first
        // one that can become confirmed.
        confirmedBeat = -1;
        confirmedTrack = -1;
        noteStates = new SparseArray<>();
        handSoundId = -1;
        // Called when a hand mode is picked. It shows the title, starts that piece, then chooses
        // the two prompt sounds: a phrase prompt indexed by phraseIndex plus a hand prompt chosen
        // from whether the title names the right hand, left hand or both hands. A phraseIndex of
        // -1 plays the whole-piece prompt alone.
        modeListener = new SelectHandModePopup.ModeSelectListener() {
            @Override
            public void onModeSelected(int phraseIndex, int pieceIndex, String title) {
                TextView view = titleView;
                if (view != null) {
                    view.setText(title);
                }
                goToPhrase(pieceIndex);
                showModeTip(title, 1);
                if (title.contains("右手")) {
                    handSoundId = soundIdByName.get("right_mode");
                } else if (title.contains("左手")) {
                    handSoundId = soundIdByName.get("left_mode");
                } else if (title.contains("双手")) {
                    handSoundId = soundIdByName.get("both_mode");
                }
                // The hand prompt is played second, after the phrase prompt, unless the
                // whole-piece branch below turns it off with -1.
                extraSoundId = handSoundId;
                if (phraseIndex != -1) {
                    modeSoundId = soundIds.get(phraseIndex);
                } else {
                    modeSoundId = soundIdByName.get("next_all_yj");
                    extraSoundId = -1;
                }
                playModeSound(AppConfig.verbose);
            }
        };
        tapCandidate = true;
        touchDownX = 0.0F;
        touchDownY = 0.0F;
        lastResultInfo = null;
        // Filled before any result arrives, since onTrackInfo's log line formats with this table.
        pitchTable.buildNotes();
        recogEnabled = true;
        thresholdCurve = XSRMService.getThresholdCurve();
    }

    /** The session reports to the page once it is attached, as it does to PracticeHost's and PracticeScreen2's. */
    @Override
    public void attachTo(RelativeLayout layout) {
        // The listener is registered after the layout is attached, so results only start reaching
        // onTrackInfo once the views exist.
        super.attachTo(layout);
        XSRMService.setResultListener(this);
    }

    // Whether the finger moved vertically far enough to count as a drag
    static boolean isMoved(PracticeScreen screen, PointF down, MotionEvent event) {
        // Only vertical travel is tested, against a fixed 3-pixel threshold. For example, a down
        // at y=100 and a move to y=102.5 still counts as a tap.
        return Math.abs(event.getY() - down.y) > 3.0F;
    }

    /**
     * Static so AutoNextTick can stop the countdown through the screen it holds. Nulling the field
     * makes a second call harmless.
     */
    static void cancelAutoNext(PracticeScreen b)
    {
        if(b.autoNextTimer != null)
        {
            b.autoNextTimer.cancel();
            b.autoNextTimer = null;
        }
    }

    /**
     * Cancels the per-beat timer. It is called before a new one is armed, so at most one pending
     * timer exists.
     */
    protected void clearTickTimer()
    {
        if(tickTimer != null)
        {
            tickTimer.cancel();
            tickTimer = null;
        }
    }

    /**
     * Marks the play state finished and offers either restarting from the first piece or leaving
     * the practice. Nothing happens when the screen has no activity.
     */
    protected void showFinishDialog() {
        updatePlayState(2);
        final Activity parent = getParentRef();
        if (parent == null) return;

        final AlertDialog dialog = new AlertDialog.Builder(parent).create();
        dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
        // The dialog is shown before its window content is replaced. AlertDialog builds its own
        // layout while showing, so a custom layout set earlier would be overwritten.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(R.layout.xs_dialog_finish_one_phrase);

        final Button btnTryAgain = (Button) window.findViewById(R.id.xs_btnTryAgain);
        final Button btnExit = (Button) window.findViewById(R.id.xs_btnExit);
        scaleDialog(window, new Button[] {btnTryAgain, btnExit});
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Retrying from the finish dialog starts again at piece 0, not at the piece just
                // finished.
                startIndex = 0;
                goToPhrase(startIndex);
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                exitPractice();
            }
        });
    }

    /**
     * Offers retrying the same piece or going to the next one, and starts a countdown that picks
     * the next piece by itself. Both buttons cancel the countdown before dismissing, so the timer
     * cannot open a second phrase afterwards.
     */
    protected void showNextPhraseDialog() {
        Activity parent = getParentRef();
        if (parent == null) {
            return;
        }

        setScoreSrollable(true);
        final AlertDialog dialog = new AlertDialog.Builder(parent).create();
        dialog.setCanceledOnTouchOutside(AppConfig.logEnabled);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(R.layout.xs_dialog_next_phrase);

        final Button btnTryAgain = (Button) window.findViewById(R.id.xs_btnTryAgain);
        final Button btnNextPhrase = (Button) window.findViewById(R.id.xs_btnNextPhrase);
        scaleDialog(window, new Button[] { btnTryAgain, btnNextPhrase });

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAutoNext(PracticeScreen.this);
                dialog.dismiss();
                goToPhrase(startIndex);
            }
        });

        btnNextPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAutoNext(PracticeScreen.this);
                dialog.dismiss();
                goToPhrase(startIndex + 1);
            }
        });

        // Auto next after 3 seconds
        autoNextCountdown = 3;
        // Ticks at 1 s, 2 s and 3 s: the countdown goes 3→2 (button shows 2), 2→1 (shows 1), then
        // 1→0 opens piece startIndex + 1.
        autoNextTimer = new Timer();
        autoNextTimer.schedule(new AutoNextTask(this, dialog, btnNextPhrase), 1000, 1000);
    }

    @Override
    protected void goToPhrase(int index) {
        // Audio recorded for a test case belongs to one piece, so it is dropped when another piece
        // starts.
        if (recordedAudio.size() > 0) {
            recordedAudio.clear();
        }
        // index must be a valid position in trackList. handMode and criteriaList have to be set
        // before rebuildNoteIndex, which reads both.
        Track2 piece = trackList.get(index);
        handMode = piece.level;
        criteriaList = piece.entries;
        rebuildNoteIndex();

        // Three seconds per beat; for example, a 12-beat piece gives 36 000 ms.
        PracticeView.pieceLengthMs = criteriaList.size() * 3 * 1000;
        lastMatch = null;

        if (XSRMService.isRunning()) {

            // While the service runs, the recorder recalibrates on each piece change and the score
            // scale follows the inverse of its gain. The calibration is written to storage after
            // pieces 2, 5, 8 and so on ((index + 1) % 3 == 0).
            midiRecorder.calibrate();

            XSRMService.setScoreScale(1.0f / midiRecorder.gainFactor);

            if ((index + 1) % 3 == 0) {
                midiRecorder.save(getContext());
            }
        }

        // The score is redrawn for the piece's hands before onSegmentChanged resets the result,
        // the tracking state and the marker.
        selectPhrase(index);
        onSegmentChanged(index);
    }

    // The score shows the hands the phrase practises (DisplayConfig's hand filter, as the teaching
    // pages set it on choosing a phrase) and is redrawn.
    @Override
    protected void selectPhrase(int index) {
        DisplayConfig.displayMode = handMode;
        refreshScore();
    }

    /**
     * Rebuilds two lookups for the current piece and hand mode. noteIndexMap maps each note id to
     * the beats that expect it; for example, an id heard at beats 2 and 5 maps to [2, 5].
     * trackSteps holds one fresh TrackStep per beat, with that beat's expected keys. Any earlier
     * bindings and confirmation are cleared.
     */
    protected void rebuildNoteIndex() {
        scoreView.clearSystemMarks();
        List<Criteria> notes = criteriaList;
        int hand = handMode;

        noteIndexMap.clear();

        HashSet<Integer> allNoteIds = new HashSet<Integer>();

        final int count = notes.size();
        for (int index = 0; index < count; index++) {
            Criteria crt = notes.get(index);

            // Collecting into a cleared set first means a note id that a beat lists twice adds
            // that beat only once to its index list.
            allNoteIds.clear();
            crt.collectIds(hand, allNoteIds);

            for (Integer noteId : allNoteIds) {
                List<Integer> indices = noteIndexMap.get(noteId);
                if (indices == null) {
                    indices = new ArrayList<Integer>();
                    noteIndexMap.put(noteId, indices);
                }

                indices.add(index);
            }
        }

        // Create track steps

        trackSteps.clear();
        // Bindings from results to beats belong to the old step list, so they are dropped along
        // with it.
        noteStates.clear();
        for (int index = 0, size = this.criteriaList.size(); index < size; index++)
        {
            Criteria crt = this.criteriaList.get(index);
            TrackStep step = new TrackStep();
            step.beatIndex = index;
            step.expectedKeys = new HashSet<Integer>();
            crt.collectIds(handMode, step.expectedKeys);
            trackSteps.add(step);
        }
        confirmedBeat = -1;
        confirmedTrack = -1;
    }

    /**
     * Replays a saved recording instead of live input. Recognition stops first if it is listening.
     * The current piece is then rebuilt as goToPhrase would, without the recorder calibration or
     * clearing recorded audio, and the test case name is passed to the service last.
     */
    @Override
    protected void loadTestCase(String name) {
        if (XSRMService.isListening()) {
            XSRMService.stopRecognize(false);
            setRecogState(3);
        }
        XSRMService.setReplayFile(readMidiSetting(name, false));
        AppConfig.testMode = true;
        ((PracticeScoreView) scoreView).clearSystemMarks();
        Track2 piece = trackList.get(this.startIndex);
        handMode = piece.level;
        criteriaList = piece.entries;
        rebuildNoteIndex();
        int index = this.startIndex;
        selectPhrase(index);
        onSegmentChanged(index);
        XSRMService.setTestCase(name);
    }

    /**
     * Builds trackList and phraseMap from the score's phrase regions. Bit 1 of a region's depth
     * adds a right-hand piece (level 1), bit 2 a left-hand piece (level 2), and depth 3 also a
     * both-hands piece (level 3). Each phraseMap entry keeps three slots [right, left, both], with
     * null for absent hands. For example, depth 1 gives one Track2 and [piece, null, null]. kind
     * is the piece's position in trackList, since pieces are appended in the same order.
     */
    @Override
    protected boolean isPhraseListReady() {
        trackList.clear();
        phraseMap.clear();

        int count = regions.size();
        boolean bResult = false;

        int pieceIndex = 0;
        for (int index = 0; index < count; index++) {
            List<Track2> phraseList = new ArrayList<Track2>();
            Region2 segment = regions.get(index);
            if ((segment.depth & 0x01) != 0) {
                Track2 piece = new Track2();
                // MEASURE_NAMES needs an entry for every region index, or building the name fails.
                piece.name = "第" + SentenceSelectionPage.MEASURE_NAMES[index] + "乐句 /右手练习";
                piece.kind = pieceIndex++;
                piece.bounds = segment;
                piece.level = 1;
                trackList.add(piece);
                phraseList.add(piece);
            } else {
                phraseList.add(null);
            }

            if ((segment.depth & 0x02) != 0) {
                Track2 piece = new Track2();
                piece.name = "第" + SentenceSelectionPage.MEASURE_NAMES[index] + "乐句 /左手练习";
                piece.kind = pieceIndex++;
                piece.bounds = segment;
                piece.level = 2;
                trackList.add(piece);
                phraseList.add(piece);
            } else {
                phraseList.add(null);
            }

            if (segment.depth == 3) {
                Track2 piece = new Track2();
                piece.name = "第" + SentenceSelectionPage.MEASURE_NAMES[index] + "乐句 /双手练习";
                piece.kind = pieceIndex++;
                piece.bounds = segment;
                piece.level = 3;
                trackList.add(piece);
                phraseList.add(piece);
            } else {
                phraseList.add(null);
            }

            phraseMap.put("第" + SentenceSelectionPage.MEASURE_NAMES[index] + "乐句 ", phraseList);
        }

        // Whole piece entry
        SoloPiece solo = scoreView.getSoloPiece();

        // One whole-piece entry follows the phrases. Its name and slot come from the last matching
        // hand test, because each later block clears the list; for example, handMode 3 runs all
        // three blocks and ends as [null, null, piece] named for both hands. With neither bit set,
        // the list stays empty and the piece keeps no name.
        Track2 piece = new Track2();
        piece.level = solo.handMode;
        List<Track2> phraseList = new ArrayList<Track2>();

        piece.kind = pieceIndex;
        // The whole-piece entry has no bounds, unlike phrase pieces, which carry their region.
        piece.bounds = null;

        if ((solo.handMode & 0x01) != 0) {
            piece.name = "整曲/右手练习";
            phraseList.add(piece);
            phraseList.add(null);
            phraseList.add(null);
        }

        if ((solo.handMode & 0x02) != 0) {
            piece.name = "整曲/左手练习";
            phraseList.clear();
            phraseList.add(null);
            phraseList.add(piece);
            phraseList.add(null);
        }

        if ((solo.handMode) == 3) {
            piece.name = "整曲/双手练习";
            phraseList.clear();
            phraseList.add(null);
            phraseList.add(null);
            phraseList.add(piece);
        }

        phraseMap.put("整曲", phraseList);

        trackList.add(piece);
        // The whole-piece entry is appended just before the count is taken, so pieceCount is at
        // least 1 and the method returns true.
        pieceCount = trackList.size();

        if (pieceCount > 0) {
            bResult = true;
        }

        return bResult;
    }

    /**
     * Turns phraseMap into one HandModeItem per title, in the map's insertion order, enabling each
     * hand whose slot is non-null. The first item is selected, with its first available hand in
     * right, left, both order. The popup is then built, and the opening prompt sounds are
     * scheduled.
     */
    @Override
    protected void showModeSelector() {
        handModeItems.clear();
        updatePlayState(3);

        Iterator<Map.Entry<String, List<Track2>>> iter = phraseMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, List<Track2>> entry = iter.next();
            List<Track2> handModeItem = entry.getValue();
            HandModeItem item = new HandModeItem();
            item.title = entry.getKey();
            for (int i = 0; i < handModeItem.size(); i ++) {
                switch (i) {
                    case 0: {
                        if (handModeItem.get(i) != null) {
                            item.rightEnabled = true;
                            item.rightTrack = handModeItem.get(i);
                            item.rightSelected = false;
                        }
                        break;
                    }
                    case 1: {
                        if (handModeItem.get(i) != null) {
                            item.leftEnabled = true;
                            item.leftTrack = handModeItem.get(i);
                            item.leftSelected = false;
                        }
                        break;
                    }
                    case 2: {
                        if (handModeItem.get(i) != null) {
                            item.bothEnabled = true;
                            item.bothTrack = handModeItem.get(i);
                            item.bothSelected = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            handModeItems.add(item);
        }

        // set default piece
        if (handModeItems.size() > 0) {
            handModeItems.get(0).selected = true;
            if (handModeItems.get(0).rightTrack != null) {
                handModeItems.get(0).rightSelected = true;
            } else if (handModeItems.get(0).leftTrack != null) {
                handModeItems.get(0).leftSelected = true;
            } else if (handModeItems.get(0).bothTrack != null) {
                handModeItems.get(0).bothSelected = true;
            }
        }

        // Show selector
        popupHolder.popup = new SelectHandModePopup(getParentRef(), phraseMap, handModeItems, modeListener);

        // Dismissing the selector turns the arrow back (180→0) and closes the guide overlay that
        // toggleModeSelector opened, when there is one.
        popupHolder.popup.setPopupGravity(Gravity.BOTTOM | Gravity.CENTER)
            .setBackgroundColor(0);
        popupHolder.popup.setOnDismissListener(new BasePopupWindow.DismissListener() {
                @Override
                public void onDismiss() {
                    if (guideController != null) {
                        ImageView view = helpIcon;
                        if (view != null) {
                            AnimationUtil.rotate(view, 1000L, 180.0F, 0.0F);
                        }
                        guideController.dismiss();
                    }
                }
                    });

        popupShown = true;


        if (trackList.size() >= 1) {
            // The first piece's name becomes the lesson title shown by the delayed action 500 ms
            // later.
            lessonTitle = trackList.get(0).name;

            String str = popupHolder.popup.getSelectedText();
            int extraID;
            // A selected text containing "-" gets the whole-piece prompt with no second sound.
            // Otherwise the first phrase prompt plays, followed by the hand prompt picked by the
            // text's last digit (1, 2 or 3). A text ending in anything else keeps the previous
            // handSoundId.
            if (str.contains("-")) {
                modeSoundId = soundIdByName.get("next_all_yj");
                extraID = -1;
            } else {
                modeSoundId = soundIds.get(0);
                if (str.endsWith("1")) {
                    handSoundId = soundIdByName.get("right_mode");
                } else if (str.endsWith("2")) {
                    handSoundId = soundIdByName.get("left_mode");
                } else if (str.endsWith("3")) {
                    handSoundId = soundIdByName.get("both_mode");
                }
                extraID = handSoundId;
            }

            extraSoundId = extraID;
            postDelayed(new DelayedActionRunnable(this, lessonTitle), 500);
        }
    }

    /**
     * Receives picks from the hand-mode popup; set in the constructor.
     */
    SelectHandModePopup.ModeSelectListener modeListener;

    // Display mode and phrase name
    String lessonTitle;
    /**
     * Sound pool ids for the two prompts: modeSoundId plays first, extraSoundId plays after a
     * delay, and -1 means no second prompt. handSoundId remembers the last hand prompt chosen.
     */
    int modeSoundId;
    int handSoundId;
    int extraSoundId;

    /**
     * Records the lesson title and, when verbose, shows it in a 4-second popup that outside taps
     * cannot close. soundId 2 plays the prompts here; the mode listener passes 1 because it plays
     * them itself. On dismiss, the current beat is shown again and the play state is set to 3.
     */
    protected void showModeTip(String name, int soundId) {
        lessonTitle = name;

        if (soundId == 2) {
            playModeSound(AppConfig.verbose);
        }

        Activity parent = getParentRef();

        if (parent != null && AppConfig.verbose) {
            BasePopupWindow popup = new SelectHandModeTipPopup(parent, 4000, lessonTitle, 1);
            popup.setPopupGravity(Gravity.CENTER)
                .setOutsideDismiss(false)
                .setBackgroundColor(0)
                .showPopupWindow();
            popup.setOnDismissListener(new BasePopupWindow.DismissListener() {
                @Override
                public void onDismiss() {
                    playNoteAt(currentIndex);
                    updatePlayState(3);
                }
            });
        }
    }

    /**
     * Plays the first prompt at full volume on both channels, without looping, at normal rate. The
     * second prompt follows 2800 ms later (1600 + 1200). Nothing plays when verbose is off.
     */
    protected void playModeSound(boolean bVerbose) {
        if (bVerbose) {
            soundPool.play(modeSoundId, 1, 1, 1, 0, 1);
            if (extraSoundId != -1) {
                postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            soundPool.play(extraSoundId, 1, 1, 1, 0, 1);
                        }
                }, 1600 + 1200);
            }
        }
    }

    @Override
    public XSServiceEnums.PracticeMode getRecogMode() {
        return XSServiceEnums.PracticeMode.NOTE_LEARNING_AI;
    }

    /**
     * Name stem for saved test cases; for example, startIndex 2, bookId 5 and pieceId 7 give
     * "M1_2_5_7_regr".
     */
    @Override
    protected String getTestCaseStem() {
        return String.format("M1_%d_%d_%d_regr", startIndex, bookId, pieceId);
    }

    /**
     * Starts a piece. startIndex is set before startResult, and the marker goes back to beat 0
     * before the tracking state is reset and the first beat is shown. Debug flags follow the log
     * setting, and an uncalibrated service shows the recording-failure popup.
     */
    @Override
    protected void onSegmentChanged(int index) {
        startIndex = index;
        startResult();
        currentIndex = 0;
        resetTrackState();
        playNoteAt(currentIndex);

        if (AppConfig.logEnabled) {
            XSRMService.setDebugFlags(true, false, false);
        } else {
            XSRMService.setDebugFlags(false, false, false);
        }

        if (!XSRMService.isCalibrated()) {
            showDownloadFailedPopup("意外错误", "启动识别失败，可能是无法开启录音", ",请退出练习后重新进入吧");
        }
    }

    @Override
    public void onStart() {
        XSRMService.resumeRecognize();
    }

    // A view subclasses slide along with the note marker, by tipHeight + 10 (down while tempoFlag is
    // set, else up); the step runs each time the marker moves to a note. PracticeScreen slides none.
    protected View controller;
    protected boolean tempoFlag;
    protected int tipHeight;

    /**
     * Hook called each time the marker moves to a beat; this class does nothing in it.
     */
    protected void updateMarkerAnimation() {
    }

    /**
     * Moves the marker to a beat: bounds are checked, the previous note head is hidden when
     * doodling, and the score selects the beat and scrolls to its system. Its keys are then lit on
     * the keyboard. The 5-second timer is re-armed only while the service is listening. Beats past
     * the end, or an empty piece, are ignored.
     */
    protected void playNoteAt(int index) {
        if (criteriaList == null || criteriaList.size() == 0 || index >= criteriaList.size()) {
            return;
        }

        Criteria crt = criteriaList.get(index);

        if (currentNote != null) {
            if (scoreView.isDoodleEnabled()) {
                scoreView.systemViews.get(currentNote.startIndex).setNoteHeadVisible(false);
            }
        }

        scoreView.selectNote(crt);
        scoreView.scrollToSystem(crt.startIndex, false);

        currentNote = crt;
        updateMarkerAnimation();

        highlightNoteKeys(crt);
        clearTickTimer();

        if (scoreView != null) {
            if (scoreView.isDoodleEnabled()) {
                scoreView.systemViews.get(crt.startIndex).stopBlink();
            }
            // tipGif is created in layoutBottomArea, so the bottom area must be laid out before a
            // beat is shown.
            tipGif.setVisibility(View.INVISIBLE);
        }

        if (XSRMService.isListening()) {
            // Set timer on
            tickTimer = new Timer();
            tickTimer.schedule(new DelayedShowTask(this, crt), 5000);
        }
    }

    /**
     * Turns each entry of the set into a system index with startIndexFor and redraws each
     * resulting system once, so entries that share a system cause a single redraw.
     */
    protected void releaseNotes(Set<Integer> matchedKeys) {
        HashSet<Integer> skeys = new HashSet<Integer>();
        SoloPiece piece = scoreView.getSoloPiece();
        for (Integer item : matchedKeys) {
            skeys.add( piece.startIndexFor(item) );
        }

        for (Integer s : skeys) {
            scoreView.invalidateSystem(s);
        }
    }

    /**
     * Handles one recognition result. It is logged, dropped if silent or keyless, then appended to
     * matchHistory. The current beat's tempo is measured and its keys matched; the result's hits
     * extend or start beat tracks, and a track may make the marker jump. Then the confirmed
     * position is updated, touched systems are redrawn, and the marker advances through
     * checkScoreAndAdvance.
     */
    @Override
    public void onTrackInfo(TrackInfo item) {
        if(this.recogEnabled && AppConfig.logEnabled) {
            String str = "";
            if (lastResultInfo != null) {
                str += (item.startTime - lastResultInfo.startTime);
            }
            logMessage("RecogResult, d: " + str + ": " + ChartUtils.formatMeasureText(item, pitchTable));
            lastResultInfo = item;
        }

        setRecogState(1);

        final int trackSize = criteriaList.size();

        if (trackSize == 0) {
            return;
        }

        if (currentIndex >= trackSize) {
            return;
        }

        // After a full match, a keyless result with less than half the matched result's energy is
        // taken as the tail of the same sound and ignored.
        if (lastMatch != null && XSRMService.isRunning()) {
            if (isSilentMatch(item, lastMatch)) {
                return;
            }
        }

        // Ignore results without recognized keys
        if (item.mutedKeys == null || item.mutedKeys.size() == 0) {
            return;
        }

        matchHistory.add(item);

        // The result's position in matchHistory is its id: steps, nodes and noteStates refer to
        // results by this index.
        int historyIndex = matchHistory.size() - 1;

        Criteria crt = criteriaList.get(currentIndex);
        int prevIndex = currentIndex - 1;

        // Tempo in beats per minute from the gap between this beat and the previous one. For
        // example, an order gap of 480 over 500 ms gives (480 / 480) / 0.5 × 60 = 120. There is no
        // tempo for beat 0 or before a previous result exists.
        if (prevMatch != null && prevIndex >= 0 && prevIndex < trackSize) {
            Criteria crtPrev = criteriaList.get(prevIndex);
            long span = item.startTime - prevMatch.startTime;
            double beats = crt.order - crtPrev.order;
            beats /= 480d;

            TrackStep step = trackSteps.get(currentIndex);
            step.hasTempo = true;
            bindTrackStep(step, historyIndex);
            step.tempo = beats / ((double)span / 1000d) * 60d;
        }

        // A zero firstMatchTime means no anchor; the first result after a reset anchors tempo
        // tracking at the current beat.
        if (firstMatchTime == 0) {
            firstMatchTime = item.startTime;
            anchorIndex = currentIndex;
        }

        // Once the marker is at least one beat past the anchor, averageTempo becomes the mean
        // tempo of every step after the anchor that has one. The scan runs to the end of
        // trackSteps, so values left further ahead by a jump also count.
        if ((currentIndex - anchorIndex) >= 1)
        {
            int size = trackSteps.size();
            double totalTempo = 0;
            int count = 0;
            for (int index = 1 + anchorIndex; index < size; index++)
            {
                TrackStep step = trackSteps.get(index);
                if (step.hasTempo) {
                    count++;
                    totalTempo += step.tempo;
                }
            }
            averageTempo = (totalTempo / (double)count);
        }

        HashSet<Integer> allMarks = new HashSet<Integer>();
        TrackStep step = trackSteps.get(currentIndex);
        bindTrackStep(step, historyIndex);

        // The muted keys go in as the recognized keys and the sustained keys as the extra set that
        // counts as matched. A true result means every expected key was matched.
        boolean bMatch = matchNotes(step.expectedKeys, item.mutedKeys, item.sustainedKeys, step, allMarks);

        if (bMatch) {
            lastMatch = item;

            // Only notes with confidence above 0.6, intensity above 2000 and not muted feed the
            // recorder's calibration, and only while the service runs.
            if (XSRMService.isRunning()) {
                for (int index = 0, count = item.notes.size(); index < count; index++) {
                    CalibrationSample sample = item.notes.get(index);
                    if (sample.confidence > 0.6d && sample.intensity > 2000d && !sample.muted) {
                        midiRecorder.addSample(sample);
                    }
                }
            }
        } else {
            lastMatch = null;
        }

        updateTempoTrack(currentIndex, allMarks);

        // Clear confidence map
        confidenceMap.clear();
        // Per-key confidence from this result. Keys without an entry count as 1 below.
        SparseArray<Double> confidences = confidenceMap;

        for (int index = 0, count = item.notes.size(); index < count; index++) {
            CalibrationSample sample = item.notes.get(index);
            confidences.put(sample.key, sample.confidence);
        }

        // Build hit table
        TrackTable hitTable = trackTable;
        // One node per beat that expects any sustained key of this result. hitCount is how many of
        // the result's keys that beat expects, and confidence is their summed confidence. For
        // example, sustained {60, 64} against a beat expecting both gives hitCount 2 and
        // recognizedCount 2.
        hitTable.historyIndex = -1;
        hitTable.nodes.clear();
        hitTable.historyIndex = historyIndex;
        for (Integer recoKey : item.sustainedKeys) {
            List<Integer> indices = noteIndexMap.get(recoKey);
            if (indices != null) {
                double conf = confidences.get(recoKey, 1d);
                for (int index = 0, count2 = indices.size(); index < count2; index++) {
                    final int indexX = indices.get(index);
                    TrackNode node = hitTable.nodes.get(indexX);
                    if (node == null) {
                        node = new TrackNode();
                        node.beatIndex = indexX;
                        node.hitCount = 1;
                        node.confidence = conf;
                        node.expectedCount = criteriaList.get(indexX).countNotes(null, handMode);
                        node.recognizedCount = item.sustainedKeys.size();
                        hitTable.nodes.put(indexX, node);
                    } else {
                        node.hitCount++;
                        node.confidence += conf;
                    }
                }
            }
        }

        // Error count is the smaller of extra and missing notes
        for (int index = 0, count = hitTable.nodes.size(); index < count; index++) {
            // Example: 3 recognized keys, 2 hits and 4 expected keys give wrong 1 and missing 2,
            // so errorCount is 1. A node takes part in tracks only while hitCount exceeds it.
            TrackNode node = hitTable.nodes.valueAt(index);
            int wrongSize = node.recognizedCount - node.hitCount;
            int missingSize = node.expectedCount - node.hitCount;
            if (wrongSize <= missingSize) {
                node.errorCount = wrongSize;
            } else {
                node.errorCount = missingSize;
            }
        }

        // Tracks are chains of nodes on consecutive beats, one node per consecutive result. They
        // are rebuilt after each result, so a track that this result does not extend is dropped.
        List<List<TrackNode>> trackList = this.nodeTracks;

        // Try to append nodes to existing track
        HashSet<Integer> trackBeats = new HashSet<Integer>();
        // A track survives when this result hit the beat after its last node well enough and the
        // tempo there is at least half the lower of averageTempo and the last node's tempo. For
        // example, with average 100 and last node 80 the limit is 40, so 35 is rejected.
        List<List<TrackNode>> newTrackList = new ArrayList<List<TrackNode>>();
        for (int index = 0, count2 = trackList.size(); index < count2; index++) {
            List<TrackNode> list = trackList.get(index);
            int index2 = list.size() - 1;

            TrackNode node = list.get(index2);
            int beat = node.beatIndex + 1;

            node = hitTable.nodes.get(beat);
            if (node != null && node.hitCount > node.errorCount) {
                node.historyIndex = hitTable.historyIndex;

                int histIndex = node.historyIndex;
                // Extending needs the previous result at histIndex - 1. A track exists only after
                // an earlier result, so that entry is present.
                TrackInfo infoA = matchHistory.get(histIndex - 1);
                TrackInfo infoB = matchHistory.get(histIndex);
                long span = (infoB.startTime - infoA.startTime);
                Criteria crtA = criteriaList.get(node.beatIndex - 1);
                Criteria crtB = criteriaList.get(node.beatIndex);
                double beats = (crtB.order - crtA.order);
                beats /= 480d;
                node.tempo = (beats / (span / 1000d)) * 60d;

                double minTempo = averageTempo;
                TrackNode lastNode = list.get(list.size() - 1);
                if (lastNode.tempo < minTempo) {
                    minTempo = lastNode.tempo;
                }
                if (node.tempo < (minTempo * 0.5d)) {
                    continue;
                }

                list.add(node);

                newTrackList.add(list);
                trackBeats.add(beat);
            }
        }

        trackList.clear();
        trackList.addAll(newTrackList);

        // Start new tracks from hits that did not extend an existing track
        for (int index = 0, count2 = hitTable.nodes.size(); index < count2; index++) {
            // Beats that did not extend a track start one-node tracks, whose tempo is taken as
            // averageTempo.
            TrackNode node = hitTable.nodes.valueAt(index);
            if (!trackBeats.contains(node.beatIndex) && node.hitCount > node.errorCount) {
                List<TrackNode> newTrack = new ArrayList<TrackNode>();
                node.historyIndex = hitTable.historyIndex;
                newTrack.add(node);
                node.tempo = averageTempo;
                trackList.add(newTrack);
            }
        }

        int currentBeat = currentIndex;

        // The tracks are sorted into three groups. trackInAhead holds tracks starting 1 to 4 beats
        // ahead, from a result newer than the confirmed one. trackLast holds the longest tracks of
        // five or more nodes. trackRight holds tracks with more than one node.
        List<List<TrackNode>> trackInAhead = new ArrayList<List<TrackNode>>();
        List<List<TrackNode>> trackLast = new ArrayList<List<TrackNode>>();
        List<List<TrackNode>> trackRight = new ArrayList<List<TrackNode>>();
        int maxTracked = 0;

        int trackNum = 0;
        List<TrackNode> nodes = null;

        // Pick the track to jump to, if any
        select:
        {
            while (trackNum < trackList.size()) {
                List<TrackNode> track = trackList.get(trackNum);
                int size2 = track.size();

                TrackNode trackHead = track.get(0);
                TrackNode trackRear = track.get(size2 - 1);

                // Already at last beat
                if (trackRear.beatIndex == currentBeat) {
                    // A track ending on the current beat means the player is where the marker
                    // expects, so no jump is chosen.
                    nodes = null;
                    break select;
                }

                // Skip tracks that start too far after the beat their history entry was bound to
                if (trackHead.beatIndex > currentIndex) {
                    // A track starting ahead is skipped when its first result was bound to a beat
                    // more than 960 order units before the track's start. For example, a bound
                    // beat at order 0 and a head at order 1200 skip it. Results without a binding
                    // are kept.
                    final int beat = trackHead.beatIndex;
                    final int stepTrack = trackHead.historyIndex;
                    int srcBeat = -1;

                    NoteState state = noteStates.get(stepTrack);
                    if (state != null) {
                        srcBeat = state.beatIndex;
                    }

                    int diff = 0;

                    if (srcBeat != -1) {
                        Criteria srcNote = criteriaList.get(srcBeat);
                        diff = criteriaList.get(beat).order - srcNote.order;
                    }

                    if (diff > 960) {
                        trackNum++;
                        continue;
                    }
                }

                final int beat = trackHead.beatIndex;

                if (beat > currentBeat && beat - currentBeat < 5 && trackHead.historyIndex > confirmedTrack) {
                    trackInAhead.add(track);
                }

                if (size2 >= 5) {
                    if (size2 > maxTracked) {
                        trackLast.clear();
                        trackLast.add(track);
                        maxTracked = size2;
                    } else if (size2 == maxTracked) {
                        trackLast.add(track);
                    }
                }
                if (size2 > 1) {
                    trackRight.add(track);
                }

                trackNum++;
            }

            // A lone multi-node track wins when it starts just after the confirmed beat and has
            // more than two nodes.
            if (trackRight.size() == 1) {
                nodes = trackRight.get(0);
                if (nodes.get(0).beatIndex == confirmedBeat + 1 && nodes.size() > 2) {
                    break select;
                }
            }

            // Among tracks starting ahead, the first in comparator order decides. If it starts
            // exactly one beat ahead and is not among the longest, it wins; either way the search
            // stops there.
            trackInAhead.sort(new ListSizeComparator(this));
            for (int index = 0, count2 = trackInAhead.size(); index < count2; index++) {
                List<TrackNode> track = trackInAhead.get(index);
                if (track.get(0).beatIndex - currentBeat != 1) {
                    continue;
                }
                if (!trackLast.contains(track)) {
                    nodes = track;
                    break select;
                }
                break;
            }

            // A single longest track wins outright.
            if (trackLast.size() == 1) {
                nodes = trackLast.get(0);
                break select;
            }

            // Score the longest tracks by how well their beats matched
            int minScore = 200;
            // Each longest track's score is the mean, × 100, of matched over expected across its
            // beats. Checked beats use matchedCount over the larger of expected and recognized key
            // counts; unchecked beats use the node's confidence over its expected count. For
            // example, beat ratios 1.0 and 0.5 score 75. The lowest score is kept, starting below
            // 200, and ties are collected. pos walks the nodes in step with the beats, since track
            // beats are consecutive.
            List<List<TrackNode>> candidates = new ArrayList<List<TrackNode>>(trackLast);
            List<List<TrackNode>> best = new ArrayList<List<TrackNode>>();
            for (int index = 0, count2 = candidates.size(); index < count2; index++) {
                List<TrackNode> track = candidates.get(index);
                int size8 = track.size();
                double ratio;
                if (size8 == 0) {
                    ratio = 0.0;
                } else {
                    TrackNode head = track.get(0);
                    TrackNode rear = track.get(size8 - 1);
                    int end = rear.beatIndex + 1;
                    int pos = 0;
                    double total = 0.0;
                    for (int beat2 = head.beatIndex; beat2 < end; beat2++, pos++) {
                        TrackStep step2 = trackSteps.get(beat2);
                        double expected;
                        double matched;
                        if (step2.checked) {
                            int keyCount = step2.expectedKeys.size();
                            if (keyCount < step2.recognizedCount) {
                                keyCount = step2.recognizedCount;
                            }
                            expected = keyCount;
                            matched = step2.matchedCount;
                        } else {
                            TrackNode node = track.get(pos);
                            matched = node.confidence;
                            expected = node.expectedCount;
                        }
                        total += matched / expected;
                    }
                    ratio = total / size8;
                }
                int score = (int) (ratio * 100.0);
                if (score < minScore) {
                    best.clear();
                    best.add(track);
                    minScore = score;
                } else if (score == minScore) {
                    best.add(track);
                }
            }

            // A tie goes to the tied track starting earliest after the confirmed beat. Failing
            // that, or with no longest tracks, the longest tracks are measured by their distance
            // from the current beat: the first one covering it wins. If none covers it, the
            // nearest one is chosen, and with no candidates nothing is.
            if (best.size() != 1) {
                double minDistance = 100000.0;
                if (best.size() > 1) {
                    double minBeat = 100000.0;
                    nodes = null;
                    for (int index = 0, count2 = best.size(); index < count2; index++) {
                        List<TrackNode> track = best.get(index);
                        int beat = track.get(0).beatIndex;
                        if (beat < minBeat && beat > confirmedBeat) {
                            nodes = track;
                            minBeat = beat;
                        }
                    }
                    if (nodes != null) {
                        break select;
                    }
                }

                best.clear();
                nodes = null;
                for (int index = 0, count2 = candidates.size(); index < count2; index++) {
                    List<TrackNode> track = candidates.get(index);
                    int rearBeat = track.get(track.size() - 1).beatIndex;
                    int headBeat = track.get(0).beatIndex;
                    int distance;
                    if (rearBeat < currentIndex) {
                        distance = currentIndex - rearBeat;
                    } else if (headBeat > currentIndex) {
                        distance = headBeat - currentIndex;
                    } else {
                        distance = 0;
                    }
                    if (distance == 0) {
                        best.add(track);
                    }
                    if (distance < minDistance) {
                        nodes = track;
                        minDistance = distance;
                    }
                }
                if (best.size() <= 0) {
                    break select;
                }
            }

            nodes = best.get(0);
        }

        // A jump is considered only when the current beat did not fully match and a track was
        // picked.
        if (!bMatch && nodes != null && nodes.size() > 0) {
            TrackNode sample = nodes.get(0);

            NoteState state = noteStates.get(sample.historyIndex);

            // A track longer than three nodes may not jump when its first result has already
            // caused a jump; shorter tracks may jump again.
            if (state == null || !state.jumped || nodes.size() < 4) {
                final int targetBeat = nodes.get(0).beatIndex;
                final int targetTrack = nodes.get(0).historyIndex;

                NoteState state2 = noteStates.get(targetTrack);

                // The result's binding is flagged as jumped when it was bound to a beat other than
                // the jump target.
                if (state2 != null && state2.beatIndex != targetBeat) {
                    state2.jumped = true;
                }

                // Beats from the result's old beat up to the target lose their tempo marks, are
                // painted grey, and have their steps reset.
                int lastBeat = state2 != null ? state2.beatIndex : -1;
                if (lastBeat != -1) {
                    for (int beat2 = lastBeat; beat2 < targetBeat; beat2++) {
                        Criteria crt2 = criteriaList.get(beat2);

                        scoreView.addMarkedMeasure(crt2, allMarks);
                        markCriteria(crt2, crt2.setHighlight(false, MarkStyles.correctMark, handMode), allMarks);
                        markCriteria(crt2, crt2.setMark(false, MarkStyles.correctMark, handMode), allMarks);
                        markCriteria(crt2, crt2.matchBool(true, 0xff888888, handMode), allMarks);

                        resetTrackStep(trackSteps.get(beat2));
                    }
                }

                int endBeat = nodes.get(nodes.size() - 1).beatIndex + 1;

                // Tempo tracking is re-anchored at the target beat and at its result's start time.
                firstMatchTime = matchHistory.get(targetTrack).startTime;
                anchorIndex = targetBeat;

                int prevBeat = targetBeat;
                int prevTrackActual = targetTrack;
                int lastTrackLocal = targetTrack;

                // The track is replayed: each beat from the target to the track's end is rebound
                // to the next result in order, rematched with that result's keys, and given a
                // tempo from the previous beat's result. The first beat has an order gap of 0, so
                // it gets no tempo.
                for (int beat2 = targetBeat; beat2 < endBeat; beat2++) {
                    Criteria crt3 = criteriaList.get(beat2);
                    scoreView.addMarkedMeasure(crt3, allMarks);

                    TrackStep step2 = trackSteps.get(beat2);

                    resetTrackStep(step2);

                    bindTrackStep(step2, lastTrackLocal);

                    TrackInfo info2 = matchHistory.get(lastTrackLocal);
                    matchNotes(step2.expectedKeys, info2.mutedKeys, info2.sustainedKeys, step2, allMarks);

                    Criteria crt2 = criteriaList.get(prevBeat);
                    TrackInfo info = matchHistory.get(prevTrackActual);

                    long span2 = (info2.startTime - info.startTime);

                    int beats2 = (crt3.order - crt2.order);

                    if (beats2 > 0) {
                        TrackStep step3 = trackSteps.get(beat2);
                        step3.hasTempo = true;
                        bindTrackStep(step3, lastTrackLocal);
                        step3.tempo = ((double)beats2 / 480d) / ((double)span2 / 1000d) * 60d;
                    }

                    updateTempoTrack(beat2, allMarks);
                    prevBeat = beat2;
                    prevTrackActual = lastTrackLocal;
                    lastTrackLocal++;
                }

                // A jump back to an earlier beat gets mark 15 at the target, applied without a
                // repeat window.
                if (targetBeat < currentIndex) {
                    applyTrackMark(targetBeat, 15, 0, allMarks);
                }

                int originBeat = currentIndex;

                // The marker moves to the track's last beat. When that is behind the old position,
                // the beats after it up to the old position have their marks cleared.
                currentIndex = nodes.get(nodes.size() - 1).beatIndex;
                if (currentIndex < originBeat) {
                    for (int beat2 = currentIndex + 1; beat2 <= originBeat; beat2++) {
                        Criteria crt2 = criteriaList.get(beat2);
                        scoreView.addMarkedMeasure(crt2, allMarks);

                        markCriteria(crt2, crt2.setHighlight(false, MarkStyles.correctMark, handMode), allMarks);
                        markCriteria(crt2, crt2.setMark(false, MarkStyles.correctMark, handMode), allMarks);
                        markCriteria(crt2, crt2.matchBool(false, 0, 3), allMarks);
                    }
                }

                // When the target is at or before the next beat to confirm, confirmation is
                // rewound to just before the target. It is then rebuilt forward while each step
                // matched a majority of its keys. For example, target 4 with beat 6 confirmed
                // rewinds to 3, and majority matches at 4 and 5 confirm up to 5.
                if (targetBeat <= (confirmedBeat + 1)) {
                    confirmedBeat = targetBeat - 1;
                    confirmedTrack = targetTrack - 1;
                    for (int i = targetBeat, j = targetTrack; i <= currentIndex; i++, j++) {
                        TrackStep step3 = trackSteps.get(i);
                        // Majority means matched keys outnumber unmatched ones: 2 of 3 passes (2 >
                        // 1), 1 of 2 fails (1 > 1 is false).
                        if (step3.matchedCount <= step3.expectedKeys.size() - step3.matchedCount) {
                            break;
                        }
                        if (i == (confirmedBeat + 1)) {
                            confirmedBeat = i;
                            confirmedTrack = j;
                        }
                    }
                }
            }
        } else {
            // Confirm the beat when most of its keys matched
            if (step.matchedCount > step.expectedKeys.size() - step.matchedCount) {
                // Confirmation only grows contiguously, so a majority match counts only when the
                // previous beat is already confirmed.
                if (confirmedBeat == currentIndex - 1) {
                    confirmedBeat = currentIndex;
                    confirmedTrack = historyIndex;
                }
            }
        }

        releaseNotes(allMarks);

        // The marker advances one beat from wherever it now stands, which after a jump is the
        // track's last beat. crt is still the beat that was expected when the result arrived.
        checkScoreAndAdvance(crt, false, 0);

        prevMatch = item;
    }

    /**
     * Ends the current beat and moves on. A skipped beat is painted with the given shading, the
     * beat's system is redrawn, and the next beat is shown. After the last beat, recognition
     * stops, the scores are computed, and the next-phrase or finish dialog opens.
     */
    private void checkScoreAndAdvance(Criteria crt, boolean awarded, int shading) {
        clearTickTimer();

        HashSet<Integer> doodleSlots = new HashSet<Integer>();

        if (awarded) {
            markCriteria(crt, crt.matchBool(true, shading, handMode), doodleSlots);
        }

        int slotNum = crt.matchFlagMask(false, handMode);

        if (slotNum != -1) {
            doodleSlots.add(slotNum);
        }

        releaseNotes(doodleSlots);

        currentIndex = currentIndex + 1;

        // Advance to next note. If last note reached, stop recognition
        if (currentIndex < criteriaList.size()) {
            // Show current note as selected

            playNoteAt(currentIndex);
        } else {
            XSRMService.stopRecognize(false);
            setRecogState(3);

            // The last piece in trackList is the whole-piece entry, so with 7 pieces the session
            // finishes after piece 6.
            boolean isAllFinished = (startIndex >= (pieceCount - 1));

            if (resultDelegate != null) {
                currentResult.end_time = System.currentTimeMillis();
                XSRMPracticeResult r = currentResult;

                r.all_finished = isAllFinished;

                int pitch_total = 0, pitch_correct = 0;
                int beat_total = trackSteps.size(), beat_wrong = 0;
                int cont_total = 0, main_track_breaks = 0;

                // Every beat adds its expected keys to the pitch totals. Only checked beats count
                // for beat accuracy, as wrong when their tempo state is not normal. A break is
                // counted for each unchecked beat and each checked beat marked 8 or 15.
                for (int index = 0, count = trackSteps.size(); index < count; index++) {
                    TrackStep step = trackSteps.get(index);
                    pitch_total += step.expectedKeys.size();
                    pitch_correct += step.matchedCount;

                    if (step.checked) {
                        cont_total++;
                        if (step.tempoState != 0) {
                            beat_wrong++;
                        }
                        if (step.mark != 8 && step.mark != 15) {
                            continue;
                        }
                    }
                    main_track_breaks++;
                }

                // Example: 18 of 20 keys gives pitch 90, 1 wrong of 10 checked gives beat 90, and
                // 2 breaks in 20 beats gives continuity 90. The total is then (int)(54 + 27 + 9 +
                // 0.5) = 90.
                r.pitch_accuracy = (int) (pitch_correct * 100.0 / pitch_total);
                r.beat_accuracy = 100 - (int) (beat_wrong * 100.0 / cont_total);
                r.completeness = 100;
                r.continuity = 100 - (int) (main_track_breaks * 100.0 / beat_total);

                r.total_score = (int) (r.pitch_accuracy * .6 + r.beat_accuracy * .3
                    + r.continuity * .1 + 0.5);
                double score = r.total_score;

                // A total of 99 or more is raised to 100 only when every expected key was matched.
                if (pitch_correct == pitch_total && score >= 99) {
                    r.total_score = 100.0;
                }

                submitResult();
            }

            if (!isAllFinished) {
                showNextPhraseDialog();
            } else {
                // At the very end the recorder's calibration is also saved while the service runs.
                showFinishDialog();

                if (XSRMService.isRunning()) {
                    midiRecorder.save(getContext());
                }
            }
        }
    }

    // A tempo mark (Criteria.setMark early, setHighlight late) that changed a note redraws the note's system.
    protected static void markCriteria(Criteria crt, boolean changed, Set<Integer> marks) {
        markCriteria(crt, changed ? crt.system : -1, marks);
    }

    /**
     * A slot of -1 means the mark changed nothing, so nothing is redrawn.
     */
    protected static void markCriteria(Criteria crt, int slot, Set<Integer> marks) {
        if (slot != -1) {
            marks.add(slot);
            crt.updateMarks(marks);
        }
    }

    @Override
    protected void stopPractice() {
        // Marks are cleared from the score before the base class stops the practice.
        scoreView.clearSystemMarks();
        super.stopPractice();
    }

    @Override
    protected void toggleModeSelector() {
        // Turns the arrow 0→180 (the selector's dismiss turns it back) and replaces any open guide
        // with a new one highlighting the title bar. The popup is opened or closed only once
        // showModeSelector has built it.
        ImageView view = helpIcon;
        if (view != null) {
            AnimationUtil.rotate(view, 1000L, 0.0F, 180.0F);
        }
        if (guideController != null) {
            guideController.dismiss();
        }
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(titleBar).setAlpha(150).setHighlightCorner(90).setHighlightPadding(0);
        guideController = builder.build();
        guideController.show(getParentRef());
        if (popupShown) {
            if (popupHolder.popup.isShowing()) {
                popupHolder.popup.dismiss();
            } else {
                popupHolder.popup.showPopupWindow(anchorView);
            }
        }
    }

    @Override
    protected void buildToolBar(boolean basicOnly) {
        super.buildToolBar(basicOnly);
        // The title bar is added after the base toolbar, then the keyboard area is laid out to the
        // layout width and scale.
        initTitleBar();
        layoutBottomArea((int) layoutMetrics.width, layoutMetrics.scale);
    }

    // The board tells the page its notes are in; the phrase list and the first phrase follow
    // (ScorePracticeView.onNotesReady) with the score's phrase regions.
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        onNotesReady(regions, scoreView.allNotes);
    }

    // The phrase title at the top, with the arrow the mode selector turns: tapping it opens the
    // hand-mode selector (toggleModeSelector), whose guide highlights the bar.
    protected View titleBar;
    protected TextView titleView;

    /**
     * Builds the title bar once; a later call returns because titleBar is set. The arrow icon is a
     * square of labelHeight, and the bar sits barTopOffset from the top, centred horizontally.
     */
    protected void initTitleBar() {
        Activity parent = getParentRef();
        if (parent == null || titleBar != null) {
            return;
        }
        LinearLayout bar = new LinearLayout(parent);
        bar.setGravity(Gravity.CENTER);
        titleView = new TextView(parent);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) layoutMetrics.textSize);
        titleView.setText(lessonTitle);
        bar.addView(titleView);
        helpIcon = new ImageView(parent);
        helpIcon.setImageResource(R.mipmap.lx_icon_down_x);
        int iconSize = (int) layoutMetrics.labelHeight;
        bar.addView(helpIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, (int) layoutMetrics.barHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = (int) layoutMetrics.barTopOffset;
        rootLayout.addView(bar, params);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleModeSelector();
            }
        });
        titleBar = bar;
    }

    @Override
    protected void setupScoreTouch() {
        // Tells taps from scrolls on the score. Each move recomputes tapCandidate from the latest
        // position, so a finger that goes from y=100 to 110 and back to 101 still taps. The event
        // is passed on to the view so scrolling keeps working.
        scoreView.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            tapCandidate = !isMoved(PracticeScreen.this, new PointF(touchDownX, touchDownY), event);
                        }
                    } else {
                        touchDownX = 0.0F;
                        touchDownY = 0.0F;
                        // A touch without vertical movement counts as a tap
                        if (tapCandidate) {
                            anchorView.getHeight();
                            onScoreTouched();
                        }
                        tapCandidate = true;
                    }
                } else {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
                return view.onTouchEvent(event);
            }
        });
    }

    /**
     * Counts the current beat as done with the highlight colour and advances. The tracking state
     * is reset afterwards, so the next result starts a fresh anchor and history.
     */
    protected void skipCurrentNote() {
        if (currentIndex < criteriaList.size()) {
            checkScoreAndAdvance(criteriaList.get(currentIndex), true, HIGHLIGHT_COLOR);
            resetTrackState();
        }
    }

    /**
     * Clears the tempo anchor, the result history and the tracks. A zero firstMatchTime makes the
     * next result the new anchor. trackSteps and noteStates are left as they are.
     */
    protected void resetTrackState() {
        firstMatchTime = 0L;
        anchorIndex = -1;
        prevMatch = null;
        matchHistory.clear();
        nodeTracks.clear();
    }

    @Override
    protected void refreshCurrentNote() {
        playNoteAt(currentIndex);
    }

    @Override
    protected void layoutBottomArea(int width, double scale) {
        // Builds the keyboard area once, when keyboardContainer is still null. It holds the
        // keyboard at the bottom, an optional skip button above it, and the tip animation centred
        // at the bottom, hidden at first.
        Activity parent = getParentRef();
        if (parent == null) {
            return;
        }
        if (keyboardContainer == null) {
            keyboardContainer = new RelativeLayout(parent);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(keyboardContainer, params);
            MarginUtils.setMargins(keyboardContainer, 0, 0, 0, 0);
            // The height PracticeView.addKeyboardView gives its keyboard (129 units).
            keyboardHeight = (int) (129.0 * scale);
            keyboardView = new NewKeyBoardView(parent, width, keyboardHeight);
            keyboardView.setId(R.id.h_keyboard);
            setKeyboardProperties(keyboardView);
            keyboardView.layoutKeys();
            keyboardView.reset();
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, keyboardHeight);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            keyboardContainer.addView(keyboardView, params1);
            if (showSkipButton) {
                skipNoteButton = new TextView(parent);
                skipNoteButton.setId(R.id.txt_jump_over_node);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ABOVE, keyboardView.getId());
                skipNoteButton.setPadding(50, 20, 50, 20);
                skipNoteButton.setText("跳过这个音");
                skipNoteButton.setTextColor(Color.parseColor("#FF844D"));
                skipNoteButton.setGravity(Gravity.CENTER);
                skipNoteButton.setBackground(getResources().getDrawable(R.drawable.r_ff844d_90_stoke));
                keyboardContainer.addView(skipNoteButton, params2);
                MarginUtils.setMargins(skipNoteButton, 90, 0, 0, 40);
                skipNoteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        skipCurrentNote();
                    }
                });
            }
            tipGif = new GifImageView(parent);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(200, 220);
            tipGif.setId(R.id.h_gif);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tipGif.setImageResource(R.mipmap.keyboard_tip);
            tipGif.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rootLayout.addView(tipGif, params2);
            tipGif.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onScoreTouched() {
        // When the keyboard is collapsed, a tap on the score also hides the tip animation.
        super.onScoreTouched();
        if (keyboardCollapsed) {
            GifImageView view = tipGif;
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onSelectPractice(View view) {
        // Reselecting practice stops the beat timer, replays the lesson tip with its prompts, and
        // clears marks before the base class handles the choice.
        clearTickTimer();
        showModeTip(lessonTitle, 2);
        scoreView.clearSystemMarks();
        super.onSelectPractice(view);
    }

    @Override
    protected void onSaveRecordClick(View view) {
        // Recognition stops before saving. The files are named from the current time in seconds
        // and the test case stem; for example, second 1000 with stem "M1_2_5_7_regr" gives
        // "XSRM_1000_M1_2_5_7_regr.wav". The toast is shown only while an activity is available.
        XSRMService.stopRecognize(false);
        String stem = "XSRM_" + String.valueOf(System.currentTimeMillis() / 1000L) + "_" + getTestCaseStem();
        String xmlFile = stem + ".xml";
        String wavFile = stem + ".wav";
        Activity parent;
        String text;
        if (XSRMService.saveTestCase(xmlFile, wavFile, recordedAudio)) {
            parent = getParentRef();
            if (parent == null) {
                return;
            }
            text = wavFile + " 已保存";
        } else {
            parent = getParentRef();
            if (parent == null) {
                return;
            }
            text = "无法保存 " + wavFile;
        }
        Toast.makeText(parent, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled before the base class tears down, so neither fires afterwards.
        // The recorder's calibration is saved while the service runs.
        clearTickTimer();
        cancelAutoNext(this);
        super.onDestroy();
        if (XSRMService.isRunning()) {
            midiRecorder.save(getContext());
        }
    }

    @Override
    protected void loadSounds() {
        // Builds a one-stream sound pool (builder from API 21, constructor before). It loads the
        // named prompts the mode code looks up by key, then 30 phrase prompts. The mode listener
        // indexes soundIds with phraseIndex, so that index must stay below 30.
        Activity parent = getParentRef();

        if (parent == null) {
            return;
        }

        // 初始化声音池
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // 设置同时最多播放 1 个声音
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        soundIdByName.put("left_mode", soundPool.load(parent, R.raw.one_11_1, 0));
        soundIdByName.put("right_mode", soundPool.load(parent, R.raw.one_11_2, 0));
        soundIdByName.put("both_mode", soundPool.load(parent, R.raw.one_11_3, 0));

        soundIdByName.put("one_complete_all", soundPool.load(parent, R.raw.phrase_advance_ai_complete, 0));

        soundIdByName.put("one_complete_one", soundPool.load(parent, R.raw.one_8a, 0));
        soundIdByName.put("next_all_yj", soundPool.load(parent, R.raw.one_12_1, 0));

        soundIdByName.put("wite_time_1", soundPool.load(parent, R.raw.five_1, 0));
        soundIdByName.put("wite_time_2", soundPool.load(parent, R.raw.five_2, 0));

        soundIds.add(soundPool.load(parent, R.raw.one_10_1, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_2, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_3, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_4, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_5, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_6, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_7, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_8, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_9, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_10, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_11, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_12, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_13, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_14, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_15, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_16, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_17, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_18, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_19, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_20, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_21, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_22, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_23, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_24, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_25, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_26, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_27, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_28, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_29, 0));
        soundIds.add(soundPool.load(parent, R.raw.one_10_30, 0));

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                }
            }
                });
    }

    /**
     * One selector entry per phraseMap title, rebuilt each time the selector opens.
     */
    protected List<HandModeItem> handModeItems = new ArrayList<>();
    /**
     * Phrase prompts in load order; the first is played with the opening selection.
     */
    protected List<Integer> soundIds = new ArrayList<>();
    // Prompt sounds by name (hand modes, completion, waiting)
    protected HashMap<String, Integer> soundIdByName = new HashMap<>();
    // The phrases to practise by title (each phrase's hand tracks) and their count
    protected Map<String, List<Track2>> phraseMap = new LinkedHashMap<>();
    /**
     * Size of trackList, counting the whole-piece entry last.
     */
    protected int pieceCount;
    // What was played, for a test case
    protected List<AudioChunk> recordedAudio = new ArrayList<>();


    @Override
    protected void highlightNoteKeys(Criteria crt) {
        // Lights the beat's keys for the hands in play: right-hand ids also go into pressedKeys
        // and left-hand ids into selectedKeys. activeKeys is refilled from empty, so only this
        // beat's keys are lit.
        activeKeys.clear();

        // Right hand
        if ((handMode & 0x01) != 0) {
            StyleState st = crt.primary;
            if (st != null && st.hasKeys()) {
                activeKeys.addAll(crt.primary.enabledIds);
                pressedKeys.addAll(crt.primary.enabledIds);
            }
        }

        // Left hand
        if ((handMode & 0x02) != 0) {
            StyleState st = crt.secondary;
            if (st != null && st.hasKeys()) {
                activeKeys.addAll(crt.secondary.enabledIds);
                selectedKeys.addAll(crt.secondary.enabledIds);
            }
        }
        keyboardView.setHighlightedKeys(activeKeys, null);
    }

    /**
     * One beat that a single result hit: how many of that result's keys it expects, their summed
     * confidence, the error count from onTrackInfo, and the tempo when it joins a track.
     */
    static class TrackNode {
        public int historyIndex;
        public int beatIndex;
        public int hitCount;
        public double confidence;
        public int errorCount;
        public int recognizedCount;
        public int expectedCount;
        public double tempo;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Hits of the latest result keyed by beat, rebuilt on each result; historyIndex is that
     * result's position in matchHistory.
     */
    static class TrackTable {
        public int historyIndex;
        public SparseArray<TrackNode> nodes = new SparseArray<TrackNode>();
    }

    /**
     * Tracking state for one beat of the piece. It holds the result bound to it, key counts from
     * matchNotes, tempo and tempoState (1 fast, -1 slow, -2 much slower, 0 normal), and mark (8,
     * 13, 14 or 15 from applyTrackMark, -1 none).
     */
    static class TrackStep {
        public boolean hasTempo;
        public double tempo;
        public int tempoState;
        public int beatIndex = -1;
        public Set<Integer> expectedKeys;
        public int mark = -1;
        public boolean checked;
        public int historyIndex = -1;
        public int recognizedCount;
        public int matchedCount;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * One step per beat of the current piece, rebuilt by rebuildNoteIndex.
     */
    protected List<TrackStep> trackSteps = new ArrayList<TrackStep>();
    protected double averageTempo = 0;
    /**
     * Beat where tempo tracking is anchored; -1 with firstMatchTime 0 means not anchored. Tempo is
     * only graded after this beat.
     */
    protected int anchorIndex = -1;
    protected long firstMatchTime = 0;
    /**
     * Note id to the beats that expect it, for the current piece and hand mode.
     */
    protected SparseArray<List<Integer>> noteIndexMap = new SparseArray<>();
    protected List<List<TrackNode>> nodeTracks;
    /**
     * Every accepted result since the last reset; positions are the ids stored in steps, nodes and
     * noteStates.
     */
    protected List<TrackInfo> matchHistory;
    /**
     * Last beat confirmed contiguously from the start and the result that confirmed it; -1 means
     * none.
     */
    protected int confirmedBeat;
    protected int confirmedTrack;
    private SparseArray<Double> confidenceMap;
    private TrackTable trackTable;
    /**
     * Per result: the beat it is bound to and whether it has caused a jump, keyed by position in
     * matchHistory.
     */
    protected SparseArray<NoteState> noteStates;

    /**
     * Drops the step's result binding along with its match and tempo state. The step's beat and
     * expected keys stay.
     */
    protected void resetTrackStep(TrackStep step) {
        noteStates.remove(step.historyIndex);
        step.hasTempo = false;
        step.tempo = 0;
        step.tempoState = 0;
        step.checked = false;
        step.historyIndex = -1;
        step.recognizedCount = 0;
        step.matchedCount = 0;
        step.mark = -1;
    }

    /**
     * Sets a beat's mark and draws the matching judgement: status 8, 13, 14 and 15 become types 5,
     * 6, 7 and 8, placed at the beat's bounds for the hand mode, with type 5 shifted left by the
     * default size. With skip > 0, nothing happens when the same mark is already set within the
     * previous skip beats. For example, skip 5 at beat 7 checks beats 2–7.
     */
    protected void applyTrackMark(int beat, int status, int skip, Set<Integer> matchedKeys) {
        // Do nothing if the same mark is already set within the last "skip" beats
        if (skip > 0) {
            int start = beat - skip;
            if (start < 0) {
                start = 0;
            }

            int end = beat >= trackSteps.size() ? (trackSteps.size() - 1) : beat;

            for (int index = start; index <= end; index++) {
                if (trackSteps.get(index).mark == status) {
                    return;
                }
            }
        }

        final int hand = handMode;

        Criteria crt = criteriaList.get(beat);
        scoreView.addMarkedMeasure(crt, matchedKeys);

        ScoreView doodler = scoreView;
        List<Criteria> beats = criteriaList;

        int index = beat;
        int doodleSlot = -1;

        Judgement doodle = null;

        if (index == -1) {
            index = doodleSlot;
        }

        if (status == 8) {
            doodle = new Judgement(5);
        } else if (status == 13) {
            doodle = new Judgement(6);
        } else if (status == 14) {
            doodle = new Judgement(7);
        } else if (status == 15) {
            doodle = new Judgement(8);
        }

        if (doodle != null) {
            doodle.state = 1;
            doodle.beatIndex = index;
            doodle.hand = hand;

            crt = beats.get(index);
            doodle.noteIndex = crt.noteIndex;
            doodle.systemIndex = crt.startIndex;

            Bounds bounds = new Bounds();

            switch (doodle.type) {
                case 5:
                    bounds.reset();
                    crt.applyTo(bounds, doodle.hand);
                    doodle.x = bounds.left - Defaults.defaultSize;
                    doodle.y = bounds.top;
                    doodle.height = bounds.height();
                    break;
                case 6:
                case 7:
                case 8:
                    bounds.reset();
                    crt.applyTo(bounds, doodle.hand);
                    doodle.x = bounds.left;
                    doodle.y = bounds.top;
                    doodle.height = bounds.height();
                    break;
            }

            int systemIndex = doodle.systemIndex;
            // When the beat's system view reports the judgement as hitting a note, the beat's note
            // id is added to the redraw set.
            if (systemIndex < doodler.systemViews.size()) {
                if (doodler.systemViews.get(systemIndex).isNoteHit(doodle)) {
                    matchedKeys.add(crt.noteId);
                }
            }
        }

        // Other status values draw nothing but are still stored as the beat's mark.
        if (beat >= 0 && beat < trackSteps.size()) {
            TrackStep step = trackSteps.get(beat);
            step.mark = status;
        }
    }

    /**
     * Regrades tempo for the beats from index - dimming up to index, starting no earlier than the
     * beat after the anchor. Beats without a tempo are skipped. With an average of 100: 140 is
     * fast, 65 is slow and highlighted, and 45 after a previous tempo of 100 is under half of
     * both, so it gets mark 8, which is not repeated within 5 beats.
     */
    protected void markBeatRange(int index, int dimming, Set<Integer> matchedKeys) {
        int prevBeat;
        int beat = index - dimming;
        int anchor = 1 + anchorIndex;
        if (beat < anchor) {
            beat = anchor;
        }
        TrackStep step;
        for ( ; beat <= index; beat++) {
            step = trackSteps.get(beat);
            if (!step.hasTempo) {
                continue;
            }

            Criteria crt = criteriaList.get(beat);

            // Clear first
            step.tempoState = 0;

            scoreView.addMarkedMeasure(crt, matchedKeys);

            markCriteria(crt, crt.setHighlight(false, MarkStyles.correctMark, handMode), matchedKeys);
            markCriteria(crt, crt.setMark(false, MarkStyles.correctMark, handMode), matchedKeys);

            double tempo = step.tempo;

            prevBeat = beat - 1;
            double prevStepTempo;
            if (prevBeat >= 0 && prevBeat < trackSteps.size()) {
                TrackStep prevStep = trackSteps.get(prevBeat);
                prevStepTempo = prevStep.tempo;
            } else {
                prevStepTempo = tempo;
            }

            boolean fast = false;
            boolean slow = false;

            double avg = averageTempo;

            if (tempo > 1.3d * avg)
            {
                fast = true;
            }
            else if (tempo < 0.7d * avg)
            {
                slow = true;
            }

            if (fast) {
                markCriteria(crt, crt.setMark(true, MarkStyles.correctMark, handMode), matchedKeys);
                step.tempoState = 1;
            } else if (slow) {
                if (tempo < avg * 0.5d && tempo < prevStepTempo * 0.5d) {
                    applyTrackMark(beat, 8, 5, matchedKeys);
                    step.tempoState = -2;
                } else {
                    markCriteria(crt, crt.setHighlight(true, MarkStyles.correctMark, handMode), matchedKeys);
                    step.tempoState = -1;
                }
            }
        }
    }

    /**
     * Binds a step to a result in both directions: the step records the result's index, and the
     * result's state records the step's beat, replacing any earlier beat.
     */
    protected void bindTrackStep(final TrackStep step, final int key) {
        step.historyIndex = key;

        NoteState state = noteStates.get(key);

        if (state == null) {
            state = new NoteState();
            noteStates.put(key, state);
        }

        state.beatIndex = step.beatIndex;
    }

    /**
     * True only when the new result has no keys and less than half the energy of the compared one;
     * for example, 300 against 800 is under 400, so it is silent.
     */
    protected boolean isSilentMatch(TrackInfo item, TrackInfo testItem) {
        Set<Integer> keys = item.mutedKeys;
        if (keys != null && keys.size() != 0) {
            return false;
        }

        return (item.totalEnergy < testItem.totalEnergy / 2);
    }

    /**
     * Grades the tempo at a beat and looks for a lasting change. Once the beat is more than four
     * past the anchor, the last five steps are checked: exactly four slow and none fast, or the
     * reverse, resets averageTempo to their mean. The last four beats are then regraded, mark 14
     * or 13 is put at index - 3, and the anchor moves there. For example, at index 10 the window
     * is beats 6–10.
     */
    protected void updateTempoTrack(int index, Set<Integer> allMarks) {
        int tempoStatus = 0;
        int firstIdx = anchorIndex;
        if (index == firstIdx) {
            return;
        }

        markBeatRange(index, 0, allMarks);

        if ((index - firstIdx) > 4) {
            int fastCnt = 0;
            int slowCnt = 0;
            double tempoTotal = 0;

            for (int i = index - 4; i <= index; i++) {
                TrackStep step = trackSteps.get(i);
                if (step.tempoState == 1) {
                    fastCnt++;
                } else if (step.tempoState == -1 || step.tempoState == -2) {
                    slowCnt++;
                }

                tempoTotal += step.tempo;
            }

            if (fastCnt == 0 && slowCnt == 4) {
                String msg = "Tempo slow down has been detected at: " + index;
                averageTempo = tempoTotal / 5d;
                tempoStatus = -1;
            } else if (slowCnt == 0 && fastCnt == 4) {
                String msg = "Tempo speed up has been detected at: " + index;
                averageTempo = tempoTotal / 5d;
                tempoStatus = 1;
            }

            if (tempoStatus != 0) {
                markBeatRange(index, 3, allMarks);

                if (tempoStatus == -1) {
                    applyTrackMark(index - 3, 14, 4, allMarks);
                } else if (tempoStatus == 1) {
                    applyTrackMark(index - 3, 13, 4, allMarks);
                }

                setOrigin(index - 3);
            }
        }
    }

    /**
     * Moves the tempo anchor to a beat and to its result's start time. The beat's step must be
     * bound to a result.
     */
    protected void setOrigin(int beat) {
        TrackStep step = trackSteps.get(beat);
        int trackIndex = step.historyIndex;

        TrackInfo item = matchHistory.get(trackIndex);

        firstMatchTime = item.startTime;

        anchorIndex = beat;
    }

    /**
     * Pairs expected with recognized keys, walking both from highest to lowest. Each recognized
     * key claims the nearest expected key below the previous claim and above the next recognized
     * key: an equal key is matched, another is wrong. Expected keys in the last set count as
     * matched. Both key sets must be non-empty. For example, expected {64, 60} with recognized
     * {65, 60} makes 64 wrong and 60 matched, so the result is false.
     */
    protected boolean matchNotes(Set<Integer> exekeys, Set<Integer> recokeys, Set<Integer> mutekeys, TrackStep step,
            Set<Integer> allMarks) {
        List<Integer> exelist = new ArrayList<Integer>(exekeys);
        List<Integer> recolist = new ArrayList<Integer>(recokeys);

        Comparator<Integer> reverser = new Comparator<Integer>()
            {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return rhs.compareTo(lhs);
                }
            };

        exelist.sort(reverser);
        recolist.sort(reverser);

        HashSet<Integer> wrongKeys = new HashSet<Integer>();
        final HashSet<Integer> matchedKeys = new HashSet<Integer>();

        final int keyEmpty = -1;

        int limitFloor;
        // The walk starts at the higher of the top recognized and top expected keys, and ends one
        // below the lower of the two lowest keys.
        int from = recolist.get(0);
        int limitCeil = exelist.get(0);
        if (limitCeil >= from) {
            from = limitCeil;
        }

        final int maxMissedKeys = 90;

        int missedKeys = maxMissedKeys;

        limitCeil = exelist.get(exelist.size() - 1);
        limitFloor = recolist.get(recolist.size() - 1);

        if (limitFloor > limitCeil) {
            limitFloor = limitCeil;
        }
        limitFloor -= 1;

        // Start an algorithm from top to bottom

        int until = -1;
        int index = 0;
        int nextIndex = 0;
        int mapped = 0;

        int count = recolist.size();

        limitCeil = from;

        for(index = 0; index < count; index++) {
            int outer = recolist.get(index);
            nextIndex = index + 1;
            until = nextIndex < count ? recolist.get(nextIndex) : limitFloor;

            int size = exelist.size();

            mapped = keyEmpty;
            missedKeys = maxMissedKeys;

            // Nearest expected key between the previous match and the next recognized key
            for(int k = 0; k < size; k++) {
                int inner = exelist.get(k);
                if (inner > limitCeil || inner <= until) {
                    continue;
                }

                int distance = (outer - inner);
                if (distance < 0) {
                    distance = -distance;
                }

                // Only an expected key closer than 90 can be claimed, and the first of two equally
                // near keys is kept.
                if (distance < missedKeys) {
                    missedKeys = distance;
                    mapped = inner;
                }
            }

            if (mapped != keyEmpty) {
                if (mapped == outer) {
                    matchedKeys.add(mapped);
                } else {
                    wrongKeys.add(mapped);
                }

                // The next recognized key may only claim keys below this one, which keeps pairs in
                // pitch order.
                limitCeil = mapped - 1;
            } else {
                limitCeil = outer - 1;
            }
        }

        // Matched, wrong and missed keys here
        HashSet<Integer> missedKeysSet = new HashSet<Integer>(exekeys);
        missedKeysSet.removeAll(matchedKeys);
        missedKeysSet.removeAll(wrongKeys);

        for (count = exelist.size(), index = 0; index < count; index++) {
            final int note = exelist.get(index);

            // Keys from the last set are forced to matched even if the walk called them wrong or
            // missed.
            if (mutekeys.contains(note)) {
                matchedKeys.add(note);
                wrongKeys.remove(note);
                missedKeysSet.remove(note);
            }
        }

        step.matchedCount = matchedKeys.size();
        step.recognizedCount = recolist.size();
        step.checked = true;

        boolean hitmark = matchedKeys.size() > 0;
        boolean wrongmark = wrongKeys.size() > 0;
        boolean missed = missedKeysSet.size() > 0;

        final Criteria crt = criteriaList.get(step.beatIndex);

        // Wrong keys are painted first, then missed keys in grey, then matched keys, and each
        // change adds the beat's system to the redraw set.
        if (wrongmark) {
            markCriteria(crt, crt.matchSets(true, MarkStyles.wrongMark, wrongKeys, wrongKeys), allMarks);
        }

        if (missed) {
            final int shading = 0xff888888;
            markCriteria(crt, crt.matchSets(true, shading, missedKeysSet, missedKeysSet), allMarks);
        }

        if( hitmark ) {
            markCriteria(crt, crt.matchSets(true, MarkStyles.correctMark, matchedKeys, matchedKeys), allMarks);
            if (matchedKeys.size() == exelist.size()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Binding of one result: the beat it was last bound to, -1 when unbound, and whether it caused
     * a jump away from that beat.
     */
    static class NoteState {
        public boolean jumped;
        public int beatIndex = -1;
    }
}
