package com.zennolia.xsrmservice;

import android.content.Context;

/**
 * What PracticeSession.initialize registers when the SDK starts: the context it was started with.
 */
public class Stroke {
    public final Context context;

    public Stroke(Context context) {
        this.context = context;
    }
}
