// Stands in for LoadSir's com.kingja.loadsir.callback.Callback (LoadSir is served by no registry here).
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

/** One status page (loading, empty, error ...): a layout shown in place of a registered view. */
public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    /** Lets the caller fill a status page's views (text, image) before it shows. */
    public interface Transport {
        void order(Context context, View view);
    }

    /** Layout id of the status page. */
    protected abstract int onCreateView();

    /** A tap on the status page reloads unless this returns true. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    public int getLayoutId() {
        return onCreateView();
    }

    public boolean handleReload(Context context, View view) {
        return onReloadEvent(context, view);
    }
}
