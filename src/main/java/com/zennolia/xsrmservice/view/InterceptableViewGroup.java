package com.zennolia.xsrmservice.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can keep touches from its children (setIntercept(true)).
 */
public class InterceptableViewGroup extends FrameLayout {
    private boolean intercept;

    public InterceptableViewGroup(Context context) {
        super(context);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept || super.onInterceptTouchEvent(ev);
    }
}
