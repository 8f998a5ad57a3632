/*
 * Writes an array of values as one debug log line, joined by Arrays.toString under a fixed tag.
 */
package com.zennolia.xsrmservice.common.util.window.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Debug log of the window utilities.
 */
public class LogUtils2 {
    private static final String TAG = "XSRMService";

    public static void log(Object[] values) {
        Log.d(TAG, Arrays.toString(values));
    }
}
