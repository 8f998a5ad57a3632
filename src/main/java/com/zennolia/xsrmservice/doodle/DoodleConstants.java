package com.zennolia.xsrmservice.doodle;

import android.graphics.Color;

/**
 * The doodle palette and pen widths (pixels) that DoodleLayout and the pen preview index into.
 * penColors and penWidths are the same arrays under the preview's names.
 */
public class DoodleConstants {
    public static final int[] COLORS = {
            Color.RED, Color.BLUE, Color.BLACK, Color.rgb(0, 160, 0), Color.rgb(255, 140, 0)
    };
    public static final int[] PEN_WIDTHS = {3, 6, 10, 16};

    public static final int[] penColors = COLORS;
    public static final int[] penWidths = PEN_WIDTHS;
}
