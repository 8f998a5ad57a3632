/*
 * Holds a list of tiles, a target position, and a count field kept apart from the list size.
 */
package com.zennolia.xsrmservice.anim;

import com.zennolia.xsrmservice.detect.IntPair;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public List<Tile> children = new ArrayList<>();
    public IntPair target;
    public int count;
}
