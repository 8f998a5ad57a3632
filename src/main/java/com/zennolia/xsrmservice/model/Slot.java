package com.zennolia.xsrmservice.model;

/**
 * A path's span (startPos, endPos), anchor (depth) and the path itself (target), compared when a window is solved.
 */
public class Slot extends NotePair {
}
