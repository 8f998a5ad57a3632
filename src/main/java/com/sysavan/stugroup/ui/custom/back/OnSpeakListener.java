/*
 * Callback for a speak action and for a view moved by an offset.
 */
package com.sysavan.stugroup.ui.custom.back;

public interface OnSpeakListener {
    void onSpeakListener();
    void onViewMove(int offsetX, int offsetY);
}
