/*
 * A value paired with an index; both default to zero.
 */
package com.zennolia.xsrmservice.anim;

public class Slot {
    public double value;
    public int index;
}
