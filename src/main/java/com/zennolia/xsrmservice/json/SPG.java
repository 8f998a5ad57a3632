package com.zennolia.xsrmservice.json;

/**
 * Page settings of a piece: scroll smoothness tm (0..1, negative = keep) and side margin sm (negative = default).
 */
public class SPG {
    public double tm = -1;
    public double sm = -1;
}
