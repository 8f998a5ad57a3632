package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The end of a free-play round: the message on the given background and one confirm button (on
 * the accent drawable) that reports 1.
 */
public class FreeCompleteAllPopup extends HintPopup {

    public interface OnCompleteListener {
        void onComplete(int choice);
    }

    private final OnCompleteListener listener;

    public FreeCompleteAllPopup(Context context, String tip, Drawable tipBackground, Drawable accent, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        tipText.setText(tip);
        if (tipBackground != null) {
            setTipBackground(tipBackground);
        }
        android.widget.TextView confirm = addButton("确定", 1, true);
        if (accent != null) {
            confirm.setBackground(accent);
        }
    }

    @Override
    protected void onChoice(int choice) {
        listener.onComplete(choice);
    }
}
