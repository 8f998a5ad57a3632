package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.model.NoteLayout;

import java.util.List;

import b.a.a.d.d_2;

/**
 * Score view with start-range selection. playing follows position ticks and state changes.
 */
public class SelectionPracticeView extends ScorePracticeView2 {

    public SelectionPracticeView(Activity activity) {
        super(activity);
        // Replaces the inherited list with json plus the resolved mp3, svg and syn extensions.
        this.supportedExtensions.clear();
        this.supportedExtensions.add("json");
        this.supportedExtensions.add(d_2.a("mp3"));
        this.supportedExtensions.add(d_2.a("svg"));
        this.supportedExtensions.add(d_2.a("syn"));
        this.drawingHandler = new WeakMessageHandler(this);
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        PracticeScoreView board = (PracticeScoreView) this.scoreView;
        // Clears the board's drawing handler before the base layout params are built. createBoard
        // sets it.
        board.setDrawingHandler(null);
        return super.createLayoutParams();
    }

    @Override
    protected void refreshHandModeUi() {
        updateHandModeUi();
        this.scoreView.invalidateAll();
    }

    @Override
    protected boolean isPlaybackActive() {
        return this.playing;
    }

    /**
     * On the left side, finds a playback start time in seconds, passes it to the service and
     * returns (true, time). Otherwise it returns (false, 0.0). When isLeft is false, it also
     * clears the service's play start.
     */
    protected Pair<Boolean, Double> computeSnapPosition(boolean isLeft, double startTime) {
        Pair<Boolean, Double> result = Pair.create(false, 0.0);

        if (!isLeft) {
            XSRMService.setPlayStart(false, 0.0);
            return result;
        }
        if (this.scoreView.getSoloPiece() == null) {
            return result;
        }

        List<NoteLayout> noteLayouts = getMainRanges();
        if (noteLayouts == null) {
            return result;
        }

        double coreWidth = this.timeline.unitsPerSecond;
        // At tempo 120 one beat is 0.5 s.
        double beatDuration = 60.0 / tempoValue;

        // A 1 ms nudge, so a start time at a layout's start, or just below it by rounding, lands
        // in that layout.
        double currentTime = startTime + 0.001;
        int startIndex = -1;
        int totalLayouts = noteLayouts.size();

        for (int i = 0; i < totalLayouts; i++) {
            NoteLayout layout = noteLayouts.get(i);
            double layoutStart = layout.startX / coreWidth;
            double layoutEnd = layout.endX / coreWidth;
            if (currentTime >= layoutStart && currentTime < layoutEnd) {
                startIndex = i;
                break;
            }
        }

        if (startIndex == -1) {
            return result;
        }

        // Number of row changes to step back. It is 2 normally, and 1 when the rest of the current
        // row is shorter than half a beat.
        int direction = 2;
        NoteLayout startLayout = noteLayouts.get(startIndex);
        double endTime = startLayout.endX / coreWidth;
        int y = startLayout.row;

        // endTime becomes the end of the last consecutive layout in the starting row.
        for (int i = startIndex; i < totalLayouts; i++) {
            NoteLayout nextLayout = noteLayouts.get(i);
            if (nextLayout.row != y) {
                break;
            }
            endTime = nextLayout.endX / coreWidth;
        }

        if (endTime - startTime < beatDuration / 2.0) {
            direction = 1;
        }

        // Step back over one or two row changes to find where playback starts
        double finalTime = 0.0;
        for (int i = startIndex; i >= 0; i--) {
            NoteLayout layout = noteLayouts.get(i);
            NoteLayout prevLayout = null;
            if (i - 1 >= 0) {
                prevLayout = noteLayouts.get(i - 1);
            }
            // Reaching index 0 counts as a row change.
            if (prevLayout == null) {
                direction--;
                y = -1;
            } else if (prevLayout.row != y) {
                direction--;
                y = prevLayout.row;
            }
            if (direction == 0) {
                finalTime = layout.startX / coreWidth;
                break;
            }
        }

        // With too few rows before the start, playback begins in the lead-in. For 4 lead-in beats
        // at 0.5 s each, that is -2.0 s.
        if (direction != 0) {
            finalTime = -this.timeline.leadInBeats[0] * beatDuration;
        }

        XSRMService.setPlayStart(true, finalTime);
        return Pair.create(true, finalTime);
    }

    @Override
    protected ScoreView createBoard(Activity activity, RelativeLayout parent, int beatCount, int startBeat, int endBeat) {
        // Static, and set before the board is built. A screen width of 1080 gives 108.
        ScoreView2.fixedScoreLeft = (int) (layoutMetrics.width / 10.0);
        PracticeScoreView boardView = new PracticeScoreView(activity, parent, beatCount, startBeat, endBeat);
        boardView.setBoardClickable(isBoardClickable());
        boardView.setDrawingHandler(this.drawingHandler);
        return boardView;
    }

    @Override
    public void onPositionTick(long position) {
        this.playing = true;
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        ((PracticeScoreView) this.scoreView).clearDrawing();
        this.playing = false;
    }

    @Override
    public void onCountChanged(int count) {
        // Only a count of 2 triggers the switched or failed handlers. Other counts just attempt
        // the switch.
        if (this.scoreView.toggleMode(count)) {
            if (count == 2) {
                onModeSwitched();
            }
        } else if (count == 2) {
            onModeSwitchFailed();
        }
    }

    @Override
    protected void onViewPressed(View v) {
        // Mode 0 enters selection (1) and asks for a start note. Any other mode cancels and clears
        // the selection. Both are refused while recording.
        if (this.selectionMode == 0) {
            if (XSRMService.isRecording()) {
                showWarning("请先停止播放模式，再选择演奏范围", 2500);
                return;
            } else {
                setSelectionMode(1);
                showTipPopup("请选择开始音", 1000);
            }
        } else if (XSRMService.isRecording()) {
            showWarning("请先停止播放模式，再取消演奏范围", 2500);
        } else {
            setSelectionMode(0);
            clearSelection();
        }
    }
}
