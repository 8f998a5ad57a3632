/*
 * Orders lists of floats, such as the [index, x, y] points a Glyph builder stores, ascending by
 * their first element; an empty list makes get(0) throw.
 */
package com.zennolia.xsrmservice.doodle;

import java.util.Comparator;
import java.util.List;

class FirstFloatComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        List<Float> n1 = (List<Float>) o1;
        List<Float> n2 = (List<Float>) o2;
        return n1.get(0).compareTo(n2.get(0));
    }

    FirstFloatComparator(Glyph glyph) {}
}
