/*
 * Callback contract in which only onCountChanged must be implemented; the press, message, seek and
 * value callbacks do nothing by default.
 */
package com.zennolia.xsrmservice.ui;

public interface SpeedListener {

    void onCountChanged(int remaining);

    default void onPressStarted(int direction) {
    }

    default void onPressEnded(int direction) {
    }

    default void onMessage(String message) {
    }

    default void onSeek(long time) {
    }

    default void onValueReported(double progress, long time) {
    }
}
