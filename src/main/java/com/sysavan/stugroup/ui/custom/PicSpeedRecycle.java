package com.sysavan.stugroup.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 缩略图条: a RecyclerView that flings at half speed, so a swipe moves a few pictures, not the
 * whole strip.
 */
public class PicSpeedRecycle extends RecyclerView {

    private static final float FLING_SCALE = 0.5f;

    public PicSpeedRecycle(Context context) {
        super(context);
    }

    public PicSpeedRecycle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PicSpeedRecycle(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * FLING_SCALE), (int) (velocityY * FLING_SCALE));
    }
}
