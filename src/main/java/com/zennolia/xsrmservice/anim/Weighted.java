/*
 * An index paired with a weight, both set at construction.
 */
package com.zennolia.xsrmservice.anim;

public class Weighted {
    public int index;
    public double weight;
    public Weighted(int i, double w) { index = i; weight = w; }
}
