/*
 * Orders boxed Integers ascending for a raw Comparator; the constructor ignores its owner
 * argument.
 */
package com.zennolia.xsrmservice.ui;

import java.util.Comparator;

class IntegerComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return ((Integer)first).compareTo((Integer)second);
    }

    IntegerComparator(MidiAdjustmentView owner) {
    }
}
