package com.zennolia.xsrmservice.anim;

import android.graphics.RectF;

import com.zennolia.xsrmservice.detect.IntPair;
import com.zennolia.xsrmservice.render.ElementGroup;

/**
 * All fields are public; tracks, rects, item and anchor start null, flags false, numbers 0.
 */
public class Tile {
    public int row, col;
    public IntPair item;
    public int level;
    public int state;
    public boolean selected;
    public boolean locked;
    public boolean visible;
    public boolean dirty;
    public Track upTrack, downTrack, leftTrack, rightTrack;
    public RectF topRect, bottomRect, leftRect, rightRect;
    public ElementGroup anchor;
    /** A falling note's pieces: its head (only head tiles have one), body and tail. */
    public Track anchor2, bodyTrack, topTrack;
}
