package com.zennolia.xsrmservice.ui;

import android.graphics.Color;

/** The colours the recognised pages mark notes with (the style argument of Criteria's setMark/match calls). */
public final class MarkStyles {
    /** A note played right. */
    public static final int correctMark = Color.rgb(46, 184, 92);
    /** A note played wrong. */
    public static final int wrongMark = Color.rgb(230, 60, 60);
    /** The plain colour a mark is reset to (and late/early marks use). */
    public static final int NORMAL = Color.BLACK;
    /** A pitch error. */
    public static final int ERROR = wrongMark;

    private MarkStyles() {
    }
}
