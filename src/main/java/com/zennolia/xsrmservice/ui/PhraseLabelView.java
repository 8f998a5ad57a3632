/*
 * A note view for phrase practice that places each playback label as a black, centred TextView on
 * a phrase background, sized and positioned from ScoreView2's static label values.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.model.SoloPiece;

/** 乐句标签视图 */
public class PhraseLabelView extends PracticeNoteView {
    public PhraseLabelView(Context ctx, int width, int noteSize, SoloPiece piece) {
        super(ctx, width, noteSize, piece);
    }

    @Override
    public void setPlaybackLabel(double xPos, String label) {
        // The text size is labelSize / 4.5: a labelSize of 90 gives 20 px, and the label's top
        // sits 10 px below labelTop. -2 is WRAP_CONTENT.
        double textSize = ScoreView2.labelSize / 3.0 / 1.5;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.leftMargin = (int)xPos;
        lp.topMargin = (int)(ScoreView2.labelTop + textSize / 2.0);
        TextView tv = new TextView(context);
        tv.setText(label);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, and gravity 17 below is Gravity.CENTER.
        tv.setTextSize(0, (int)textSize);
        tv.setTextColor(Color.BLACK);
        tv.setBackground(getResources().getDrawable(R.drawable.h_phrase_label_bg));
        tv.setGravity(17);
        tv.setPadding(10, 5, 10, 5);
        parentLayout.addView(tv, lp);
    }

    @Override
    protected double getIndicatorWidthRatio() {
        return 1.5;
    }
}
