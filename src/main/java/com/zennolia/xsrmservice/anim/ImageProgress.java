package com.zennolia.xsrmservice.anim;

import android.view.View;

/**
 * An icon bound to a slot of the game scene (GameFragment.bindIcon): the view and its slot.
 */
public class ImageProgress {
    public final View icon;
    public final int slot;

    public ImageProgress(View icon, int slot) {
        this.icon = icon;
        this.slot = slot;
    }
}
