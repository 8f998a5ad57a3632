/*
 * Forwards touch events to a TouchListener as start, move and abort calls while the mode is 0,
 * remembering the last position so each move also carries the previous point.
 */
package com.zennolia.xsrmservice.doodle;

import android.view.MotionEvent;

/**
 * Turns touch events into stroke calls. Mode 0 draws; in any other mode touches are ignored.
 */
public class TouchHandler {

    public interface TouchListener {
        void startAction(float x, float y);

        void moveAction(float x, float y, float px, float py);

        void abortAction();
    }

    private TouchListener listener;
    private int mode;
    private float lastX, lastY;

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** moveAction gets the previous point, then the new one. */
    public void handleTouch(MotionEvent event) {
        // With no listener or a non-drawing mode, events are dropped and the remembered point is
        // left as it was.
        if (mode != 0 || listener == null) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.startAction(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.moveAction(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.abortAction();
                break;
            default:
                // Other actions, such as a second pointer going down, return here so they do not
                // replace the remembered point.
                return;
        }
        lastX = x;
        lastY = y;
    }
}
