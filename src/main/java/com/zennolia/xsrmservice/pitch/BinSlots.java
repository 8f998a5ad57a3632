/*
 * Holds fifteen Weight slots for one 32 ms frame, one slot per low spectral bin.
 */
package com.zennolia.xsrmservice.pitch;

import java.util.Set;

public class BinSlots {
    public static Set<Integer> sharedIds;

    public Weight[] slots = new Weight[15];

    @Override
    public String toString() {
        return super.toString();
    }
}
