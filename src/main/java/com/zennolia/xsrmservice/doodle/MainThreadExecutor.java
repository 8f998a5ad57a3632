/*
 * Runs tasks on the Android main thread by posting them to a Handler bound to the main Looper. The
 * single shared instance is created lazily, when InstanceHolder is first loaded.
 */
package com.zennolia.xsrmservice.doodle;

import java.util.concurrent.Executor;

import android.os.Handler;
import android.os.Looper;

class MainThreadExecutor implements Executor {

    private Handler handler;

    public void execute(Runnable command) {
        handler.post(command);
    }

    private MainThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    static final class InstanceHolder {
        static final Executor INSTANCE = new MainThreadExecutor();
    }
}
