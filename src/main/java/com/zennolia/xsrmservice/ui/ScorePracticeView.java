package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.media.SoundPool;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.XSPracticeTask;

import java.util.List;

/**
 * Base of the recognised practice pages (PracticeHost, PracticeScreen, PracticeScreen2,
 * PracticeScreen3, ScoreViewerPage and theirs): the task list a homework page is built with and
 * the prompt sounds the pages load into one SoundPool.
 */
public class ScorePracticeView extends PracticeView {

    /** The homework tasks (setTasks); null or empty outside homework. */
    protected List<XSPracticeTask> tasks;
    /** Prompt sounds; each page loads its own raw clips into it. */
    protected SoundPool soundPool;
    /** Layers the pages create when they first need them: controls over the score, the keyboard. */
    protected RelativeLayout overlayView;
    protected RelativeLayout keyboardContainer;

    public ScorePracticeView(Activity activity) {
        super(activity);
    }

    public void setTasks(List<XSPracticeTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * Index of the first task not yet played its required number of times, or -1 when all are.
     */
    public static int findFirstUnfinished(List<XSPracticeTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isFinished()) {
                return i;
            }
        }
        return -1;
    }
}
