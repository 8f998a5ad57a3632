/*
 * Holds a tie group's TieInfo members and the shared x threshold Measure aligns them to.
 */
package com.zennolia.xsrmservice.render;

import java.util.ArrayList;
import java.util.List;

public class TieGroup {

    public List<TieInfo> ties;
    public double threshold;

    public TieGroup() {
        ties = new ArrayList<TieInfo>();
    }

}
