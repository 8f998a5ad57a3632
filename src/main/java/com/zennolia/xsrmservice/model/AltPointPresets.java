/*
 * Keeps one shared preset point at coordinates 50, 210.
 */
package com.zennolia.xsrmservice.model;

import android.graphics.Point;

public class AltPointPresets {

    public final static Point ALT_POINT = new Point(50, 210);
}
