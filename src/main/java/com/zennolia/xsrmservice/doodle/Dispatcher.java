/*
 * Keeps one shared Dispatcher for the whole process. The first getOrCreate builds a
 * SimpleDispatcher around its listener; later calls return that same object and ignore the
 * listener they pass. releaseAsync posts the reset-and-drop step to the main thread, so a
 * getOrCreate that runs before that task still gets the old dispatcher.
 */
package com.zennolia.xsrmservice.doodle;

import java.util.concurrent.Executor;

public abstract class Dispatcher {

    protected abstract void reset();

    public abstract void dispatch(Glyph glyph);

    private static Dispatcher instance;

    public static void releaseAsync() {
        if (null != instance) {
            Executor executor = MainThreadExecutor.InstanceHolder.INSTANCE;
            ((MainThreadExecutor) executor).execute(new Runnable() {
                @Override
                public void run() {
                    if (null != instance) {
                        instance.reset();
                        instance = null;
                    }
                }
            });
        }
    }

    public static Dispatcher getOrCreate(Listener listener) {
        if (null == instance) {
            instance = new SimpleDispatcher(listener);
        }
        return instance;
    }
}
