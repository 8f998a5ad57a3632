package com.zennolia.xsrmservice.holy.popup.basepopup;

import android.content.Context;

/**
 * The application context for popup helpers that have no view at hand (KeyboardUtils2). The
 * first popup created registers it.
 */
public class ContextHolder {

    private static Context context;

    static void init(Context c) {
        if (context == null && c != null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    public static Context getContext() {
        return context;
    }
}
