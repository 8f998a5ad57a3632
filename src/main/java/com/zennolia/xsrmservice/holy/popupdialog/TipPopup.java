/*
 * Shows a message in white text on a card with no buttons. It can close itself after a delay
 * counted from showPopupWindow. A duration of 0 or less, which is what the three-argument
 * constructor passes, leaves it open until it is dismissed elsewhere.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A message on the given background, without buttons. With a duration (ms) it closes itself that
 * long after it is shown.
 */
public class TipPopup extends HintPopup {
    private final int duration;

    public TipPopup(Context context, Drawable background, String message) {
        this(context, 0, background, message);
    }

    public TipPopup(Context context, int duration, Drawable background, String message) {
        super(context);
        this.duration = duration;
        tipText.setText(message);
        tipText.setTextColor(Color.WHITE);
        buttonRow.setVisibility(View.GONE);
        if (background != null) {
            setTipBackground(background);
        }
    }

    @Override
    public void showPopupWindow(View anchorView) {
        super.showPopupWindow(anchorView);
        if (duration > 0) {
            // Posting on the card runs dismiss on the view's thread. With a duration of 2000, the
            // popup closes about two seconds after this call.
            card.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration);
        }
    }
}
