/*
 * Touch listener that, while the owner view is in playback mode, clears its long-press flag when a
 * gesture ends or is cancelled.
 */
package com.zennolia.xsrmservice.ui;

import android.view.MotionEvent;
import android.view.View;

class ActionUpTouchListener implements View.OnTouchListener
{
    final PracticeView owner;

    ActionUpTouchListener(PracticeView owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (!owner.isPlaybackMode())
            return false;

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // Only ACTION_UP or ACTION_CANCEL clears longPressing.
            owner.longPressing = false; // Reset long press state
        }
        // Returning false never consumes the event, so the view's other touch handling still runs.
        return false;
    }
}
