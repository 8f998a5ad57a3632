package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;

/**
 * A practice score with the best score so far and a hint: again reports 0, the report button 1.
 */
public class EvaluationPopup extends HintPopup {

    public interface EvaluationListener {
        void onSelect(int index);
    }

    private final EvaluationListener listener;

    public EvaluationPopup(Context context, int level, int score, int maxScore, String hint, EvaluationListener listener) {
        super(context);
        this.listener = listener;
        titleText.setText(score + "分");
        titleText.setVisibility(View.VISIBLE);
        tipText.setText("最高分 " + maxScore + "\n" + hint);
        addButton("再练一遍", 0, false);
        addButton("查看报告", 1, true);
    }

    @Override
    protected void onChoice(int choice) {
        listener.onSelect(choice);
    }
}
