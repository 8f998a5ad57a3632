/*
 * Contract for tone settings: fixed frequency, decay, limit and count values, an enabled flag, and
 * index and offset lookups by integer.
 */
package com.zennolia.xsrmservice.metrics;

public interface ToneCurve
{

    public abstract double getDecay();

    public abstract double getFrequency();

    public abstract int getCount();

    public abstract int getOffset(int i);

    public abstract boolean isEnabled();

    public abstract int getIndex(int i);

    public abstract double getLimit();
}
