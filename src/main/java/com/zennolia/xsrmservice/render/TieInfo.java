/*
 * Per-note tie record: group index, position in the group, vertical gap and the owning Measure.
 */
package com.zennolia.xsrmservice.render;

public class TieInfo{

    public int startIndex, count;
    public double gap;
    public Measure owner;

}
