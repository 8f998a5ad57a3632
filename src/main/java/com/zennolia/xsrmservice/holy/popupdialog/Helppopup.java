package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * The help text of a practice task: a title and a body; a touch beside it closes it.
 */
public class Helppopup extends HintPopup {

    public Helppopup(Context context, String title, String body) {
        super(context);
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        tipText.setText(body);
        tipText.setGravity(Gravity.START);
        buttonRow.setVisibility(View.GONE);
    }
}
