package com.zennolia.xsrmservice.holy.guide;

import android.view.View;

/**
 * Sets up a guide: a dark mask over the activity with a rounded hole around one view.
 */
public class GuideBuilder {
    View target;
    int alpha = 150;
    int corner;
    int padding;

    public GuideBuilder setTargetView(View target) {
        this.target = target;
        return this;
    }

    /** Mask opacity, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Corner radius of the hole in pixels. */
    public GuideBuilder setHighlightCorner(int corner) {
        this.corner = corner;
        return this;
    }

    /** Space in pixels between the target's edges and the hole's. */
    public GuideBuilder setHighlightPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideController build() {
        return new GuideController(this);
    }
}
