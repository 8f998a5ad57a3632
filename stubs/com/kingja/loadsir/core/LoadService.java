// Stands in for LoadSir's com.kingja.loadsir.core.LoadService (served by no registry here): a
// registered view, put in a frame in its parent, whose status pages are swapped by callback class.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.HashMap;
import java.util.Map;

public class LoadService<T> {

    private final LoadSir loadSir;
    private final View target;
    private final FrameLayout frame;
    private final Callback.OnReloadListener listener;
    private final Map<Class<? extends Callback>, View> pages = new HashMap<>();

    LoadService(LoadSir loadSir, View target, Callback.OnReloadListener listener) {
        this.loadSir = loadSir;
        this.target = target;
        this.listener = listener;
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeViewAt(index);
        frame = new FrameLayout(target.getContext());
        frame.setId(View.generateViewId());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, lp);
        showCallback(loadSir.defaultCallback != null ? loadSir.defaultCallback : SuccessCallback.class);
    }

    public void showSuccess() {
        showCallback(SuccessCallback.class);
    }

    /** Shows the status page of that class (SuccessCallback: the registered view) and hides the rest. */
    public void showCallback(Class<? extends Callback> callback) {
        // The views are switched on the caller's thread, whereas the library's layout posts the
        // switch to the main thread when it is called from another thread.
        View shown = SuccessCallback.class.equals(callback) ? target : page(callback);
        for (View page : pages.values()) {
            if (page != shown) page.setVisibility(View.GONE);
        }
        target.setVisibility(shown == target ? View.VISIBLE : View.INVISIBLE);
        shown.setVisibility(View.VISIBLE);
    }

    /** Hands the status page of that class to transport, e.g. to set its message. */
    public LoadService<T> setCallBack(Class<? extends Callback> callback, Callback.Transport transport) {
        View view = SuccessCallback.class.equals(callback) ? target : page(callback);
        transport.order(view.getContext(), view);
        return this;
    }

    private View page(Class<? extends Callback> type) {
        View page = pages.get(type);
        if (page != null) return page;
        Callback callback = null;
        for (Callback c : loadSir.callbacks) {
            if (c.getClass().equals(type)) callback = c;
        }
        if (callback == null) {
            throw new IllegalArgumentException(type.getSimpleName() + " was not added to LoadSir");
        }
        final Callback owner = callback;
        final Context context = target.getContext();
        page = LayoutInflater.from(context).inflate(owner.getLayoutId(), frame, false);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!owner.handleReload(context, v) && listener != null) listener.onReload(v);
            }
        });
        page.setVisibility(View.GONE);
        frame.addView(page);
        pages.put(type, page);
        return page;
    }
}
