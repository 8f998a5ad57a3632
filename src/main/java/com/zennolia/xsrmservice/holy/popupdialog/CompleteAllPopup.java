/*
 * Ends a set of phrases or passes with an again button and a positive button whose label is given.
 * A press forwards 0 or 1 to the listener before the base closes the popup.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Shown when every phrase or pass is done: again reports 0, the positive button (its text given)
 * reports 1.
 */
public class CompleteAllPopup extends HintPopup {

    public interface CompleteAllListener {
        void onChoice(int choice);
    }

    private final CompleteAllListener listener;
    private final TextView confirmButton;

    public CompleteAllPopup(Context context, String tip, String positiveText, CompleteAllListener listener) {
        super(context);
        this.listener = listener;
        tipText.setText(tip);
        addButton("再练一遍", 0, false);
        // Kept so setConfirmBackground can replace its accent background later. It is added after
        // again, so it sits second and takes half the row width.
        confirmButton = addButton(positiveText, 1, true);
    }

    public void setConfirmBackground(Drawable drawable) {
        confirmButton.setBackground(drawable);
    }

    @Override
    protected void onChoice(int choice) {
        listener.onChoice(choice);
    }
}
