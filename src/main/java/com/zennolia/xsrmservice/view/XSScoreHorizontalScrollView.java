package com.zennolia.xsrmservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView for a score line that tells a listener when it scrolls.
 */
public class XSScoreHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollChangedListener {
        void onScoreScrollChanged(View view, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener listener;

    public XSScoreHorizontalScrollView(Context context) {
        super(context);
    }

    public XSScoreHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXSOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null)
            listener.onScoreScrollChanged(this, l, t, oldl, oldt);
    }
}
