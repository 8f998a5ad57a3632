/*
 * Orders objects by String.compareTo after casting both, so a non-String argument throws
 * ClassCastException. The constructor's session is not stored.
 */
package com.zennolia.xsrmservice;

import java.util.Comparator;

class StringComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return ((String) lhs).compareTo((String) rhs);
    }

    StringComparator(PracticeSession owner) {}
}
