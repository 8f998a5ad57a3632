/*
 * A PhraseLabelView built from a SoloPiece that adds title and subtitle TextView fields; the
 * constructor leaves both null.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.widget.TextView;

import com.zennolia.xsrmservice.model.SoloPiece;

public class SheetImageView extends PhraseLabelView {
    protected TextView titleView;
    protected TextView subtitleView;

    public SheetImageView(Context context, int systemIndex, int pageIndex, SoloPiece piece) {
        super(context, systemIndex, pageIndex, piece);
    }
}
