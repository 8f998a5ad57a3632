package com.zennolia.xsrmservice;

/** A point of the cursor's path: BallCursorView keeps them in order and steps through them as beats pass. */
public class BallPoint {
}
