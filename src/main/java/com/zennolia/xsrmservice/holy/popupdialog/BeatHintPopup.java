package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * The count-in shown before a unison start: one large number, changed with b(String).
 */
public class BeatHintPopup extends HintPopup {

    public BeatHintPopup(Context context, String text) {
        super(context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        buttonRow.setVisibility(View.GONE);
        b(text);
    }

    public void b(String text) {
        tipText.setText(text);
    }
}
