/*
 * Ends one phrase or pass with an again button and a next button, and keeps both so the owner can
 * relabel them. A press forwards 0 or 1 to the listener, and then the base closes the popup.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.widget.TextView;

/**
 * Shown when one phrase or pass is done: again reports 0, next reports 1.
 */
public class CompleteOnePopup extends HintPopup {

    public interface CompleteOneListener {
        void onChoice(int choice);
    }

    private final CompleteOneListener listener;
    private final TextView againButton;
    private final TextView nextButton;

    public CompleteOnePopup(Context context, String tip, CompleteOneListener listener) {
        super(context);
        this.listener = listener;
        tipText.setText(tip);
        againButton = addButton("再练一遍", 0, false);
        nextButton = addButton("下一句", 1, true);
    }

    /**
     * Only the label changes; this button still reports 0. The listener therefore reads the same
     * numbers whatever text is shown.
     */
    public void setNegativeText(String text) {
        againButton.setText(text);
    }

    public void setPositiveText(String text) {
        nextButton.setText(text);
    }

    @Override
    protected void onChoice(int choice) {
        listener.onChoice(choice);
    }
}
