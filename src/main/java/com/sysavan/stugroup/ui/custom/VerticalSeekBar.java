/*
 * Turns a stock horizontal SeekBar upright by swapping width and height wherever the base class
 * measures or sizes, and by rotating the canvas before it draws. Touches are turned into progress
 * here from the vertical position, because the base class would read the swapped axes.
 */
package com.sysavan.stugroup.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 竖直拖动条 (the audio player's volume): a SeekBar turned upright, minimum at the bottom.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, so the bar's length follows the available height; the
        // next line swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        // Rotating by -90 moves the drawing above the origin, and shifting by the height brings it
        // back into view with the track's start at the bottom.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Replaying a size change makes the base bar place the thumb again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int h = getHeight() - getPaddingTop() - getPaddingBottom();
                // This is the distance up from the bottom padding, clamped to 0..h. With height
                // 220, both paddings 10 and a touch at y 60, h is 200 and y is 150, so a max of
                // 100 gives 75.
                float y = Math.max(0, Math.min(h, getHeight() - getPaddingBottom() - event.getY()));
                setProgress(h == 0 ? 0 : Math.round(getMax() * y / h));
                break;
            default:
                break;
        }
        return true;
    }
}
