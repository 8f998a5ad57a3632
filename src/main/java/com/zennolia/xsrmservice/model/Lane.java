/*
 * A Judgement for one channel with switches and ordering values; enabled and selected start true,
 * the rest false or zero.
 */
package com.zennolia.xsrmservice.model;

public class Lane extends Judgement {

    public boolean enabled = true;
    public boolean selected = true;
    public boolean locked;
    public boolean visible;
    public int order;
    public int priority;
    public long timestamp;

    public Lane(int channel) {
        super(channel);
    }
}
