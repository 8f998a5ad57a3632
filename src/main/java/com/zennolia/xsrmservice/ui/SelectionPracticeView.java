/*
 * Score practice screen that lets the user pick a play range on a PracticeScoreView board. It
 * limits loadable extensions to json plus three entries produced by d_2.a. It tracks whether
 * playback is active through a flag that position ticks set and state changes clear. A button
 * toggles range selection, and the toggle is refused while the service is recording.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.model.NoteLayout;

import java.util.List;

import b.a.a.d.d_2;

public class SelectionPracticeView extends ScorePracticeView2 {

    public SelectionPracticeView(Activity activity) {
        super(activity);
        // Clearing first means only these four entries remain, whatever the base constructor
        // added.
        this.supportedExtensions.clear();
        this.supportedExtensions.add("json");
        this.supportedExtensions.add(d_2.a("mp3"));
        this.supportedExtensions.add(d_2.a("svg"));
        this.supportedExtensions.add(d_2.a("syn"));
        this.drawingHandler = new WeakMessageHandler(this);
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        // Removes the drawing handler that createBoard attaches, before the base builds the layout
        // params.
        PracticeScoreView board = (PracticeScoreView) this.scoreView;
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

    @Override
    protected ScoreView createBoard(Activity activity, RelativeLayout parent, int beatCount, int startBeat, int endBeat) {
        // This field is static, so it applies to every ScoreView2. For example, a layout width of
        // 1920 gives 192.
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
        ((PracticeScoreView) this.scoreView).clearPracticeMarks();
        this.playing = false;
    }

    @Override
    public void onCountChanged(int count) {
        // Count 2 enters note mode when the board accepts the toggle, and only refreshes buttons
        // when it does not. Other counts do nothing more.
        if (this.scoreView.toggleMode(count)) {
            if (count == 2) {
                enterNoteMode();
            }
        } else if (count == 2) {
            updateButtons();
        }
    }

    @Override
    protected void onViewPressed(View v) {
        if (this.selectionMode == 0) {
            if (XSRMService.isRecording()) {
                showTipPopup("请先停止播放模式，再选择演奏范围", 2500);
                return;
            } else {
                setSelectionMode(1);
                showTipPopup("请选择开始音", 1000);
            }
        } else if (XSRMService.isRecording()) {
            showTipPopup("请先停止播放模式，再取消演奏范围", 2500);
        } else {
            setSelectionMode(0);
            ((PracticeScoreView) this.scoreView).setSelectRangeMode(0);
        }
    }
}
