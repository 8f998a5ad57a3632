package com.zennolia.xsrmservice.model;

/**
 * What pushing a frame gave: whether a cell joined an existing path, whether the frame matched, and the best path.
 */
public class Match {
    public boolean attached;
    public boolean matched;
    public Path2 path;
}
