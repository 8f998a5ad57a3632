/*
 * An image view that follows a dragging finger and reports each move and each tap to its
 * OnSpeakListener. A drag adds the raw-coordinate change since the last event to the view's
 * translation, so the view moves from where layout put it without changing the layout itself. A
 * release counts as a tap only when it is quick and close to the touch-down point. Every touch
 * event is consumed here, so click listeners set on the view are not called.
 */
package com.sysavan.stugroup.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.sysavan.stugroup.ui.custom.back.OnSpeakListener;

/**
 * 可拖动的悬浮按钮: a drag moves it (and tells the listener where it now stands, so the gold
 * button can follow), a tap calls onSpeakListener().
 */
public class CustomeMoveButton extends AppCompatImageView {

    /**
     * downX/downY follow the finger through the drag, while startX/startY stay at the touch-down
     * point for the tap test.
     */
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private long downTime;
    private OnSpeakListener onSpeakListener;

    public CustomeMoveButton(Context context) {
        super(context);
    }

    public CustomeMoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnSpeakListener getOnSpeakListener() {
        return onSpeakListener;
    }

    public void setOnSpeakListener(OnSpeakListener onSpeakListener) {
        this.onSpeakListener = onSpeakListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so they do not shift as the view moves under
                // the finger.
                downX = startX = event.getRawX();
                downY = startY = event.getRawY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: translationX 50, last raw x 300, new raw x 310 gives translationX 60.
                setTranslationX(getTranslationX() + event.getRawX() - downX);
                setTranslationY(getTranslationY() + event.getRawY() - downY);
                downX = event.getRawX();
                downY = event.getRawY();
                if (onSpeakListener != null) {
                    // Translations are cast to int, so fractions of a pixel are dropped.
                    onSpeakListener.onViewMove((int) getTranslationX(), (int) getTranslationY());
                }
                break;
            case MotionEvent.ACTION_UP:
                // 短时间内且移动距离很小时视为单击, as TestCycleImageView does
                if (System.currentTimeMillis() - downTime < 500
                        && Math.abs(event.getRawX() - startX) < 20 && Math.abs(event.getRawY() - startY) < 20
                        && onSpeakListener != null) {
                    onSpeakListener.onSpeakListener();
                }
                break;
        }
        // Returns true for every action, so this view keeps the whole gesture.
        return true;
    }
}
