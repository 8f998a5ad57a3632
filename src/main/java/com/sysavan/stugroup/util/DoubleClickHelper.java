/*
 * Installs one throttled click listener per call.
 */
package com.sysavan.stugroup.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连点：同一个 View 两次点击间隔不足 MIN_INTERVAL 毫秒时，后一次被忽略
 */
public class DoubleClickHelper {

    private static final long MIN_INTERVAL = 800;

    public static void click(View view, View.OnClickListener listener) {
        final long[] last = {0};
        view.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            // Ignored taps don't update last. Taps at 0, 500 and 900 ms run the first and the
            // third.
            if (now - last[0] < MIN_INTERVAL) {
                return;
            }
            last[0] = now;
            listener.onClick(v);
        });
    }
}
