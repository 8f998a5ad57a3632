/*
 * Orders lists of track nodes by size, smaller lists first, and breaks ties by the beat index of
 * each list's first node.
 */
package com.zennolia.xsrmservice.ui;

import java.util.Comparator;
import java.util.List;

class ListSizeComparator implements Comparator {

    ListSizeComparator(PracticeScreen screen) {

    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object obj1, Object obj2) {

        List<PracticeScreen.TrackNode> track1 = (List<PracticeScreen.TrackNode>) obj1;
        List<PracticeScreen.TrackNode> track2 = (List<PracticeScreen.TrackNode>) obj2;

        int count1 = track1.size();
        int count2 = track2.size();

        if (count1 != count2) {
            return count1 - count2;
        }
        else {

            // Only lists of equal size reach this branch, so each must hold at least one node for
            // get(0).
            int index1 = track1.get(0).beatIndex;
            int index2 = track2.get(0).beatIndex;

            // For example, two three-node lists starting at beats 8 and 5 give 3, so the one
            // starting at beat 5 sorts first.
            return (index1 - index2);
        }
    }
}
