/*
 * Pairs a position with an ElementGroup that each holder creates for itself.
 */
package com.zennolia.xsrmservice.anim;

import com.zennolia.xsrmservice.detect.IntPair;
import com.zennolia.xsrmservice.render.ElementGroup;

public class Holder {
    public IntPair position;
    public ElementGroup transform = new ElementGroup();
}
