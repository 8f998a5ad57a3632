package com.zennolia.xsrmservice;

/**
 * A mark of an echo-practice result (XSRMPracticeResult.extraData, grouped by type): where it is drawn on the
 * score (x, y), the note's unit and staff, and the mark's type.
 */
public class XSEchoMark {
    public int x;
    public int y;
    public int u;
    public int s;
    public int t;
}
