package com.zennolia.xsrmservice.holy.hview;

import android.widget.RelativeLayout;

/**
 * Ties the star views of a score system to the layout that holds that system's view.
 */
public class StarViewControl {
    public final RelativeLayout layout;

    public StarViewControl(RelativeLayout layout) {
        this.layout = layout;
    }
}
