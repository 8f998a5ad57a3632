// Stands in for badoo's com.badoo.mobile.util.WeakHandler (served by no registry here): a main-thread
// Handler that holds its posted runnables only weakly, so a pending post does not keep its owner alive.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class WeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    // The caller's runnables are kept strongly here until they run, like Handler keeps them; the
    // message queue itself only sees a wrapper holding them weakly.
    private final Set<Runnable> pending = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Runnable, Boolean>()));

    public final boolean post(Runnable r) {
        pending.add(r);
        final WeakReference<Runnable> ref = new WeakReference<>(r);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                Runnable target = ref.get();
                if (target != null) {
                    pending.remove(target);
                    target.run();
                }
            }
        });
    }
}
