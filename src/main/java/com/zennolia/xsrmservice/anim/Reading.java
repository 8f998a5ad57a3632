/*
 * A value and a timestamp, both set at construction.
 */
package com.zennolia.xsrmservice.anim;

public class Reading {
    public double value;
    public long timestamp;
    public Reading(double v, long ts) { value = v; timestamp = ts; }
}
