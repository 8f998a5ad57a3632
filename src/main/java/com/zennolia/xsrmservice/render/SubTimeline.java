/*
 * Timeline2 with no members of its own; extractSubset returns one.
 */
package com.zennolia.xsrmservice.render;

public class SubTimeline extends Timeline2 {

    public SubTimeline(int capacity) {
        super(capacity);
    }
}
