/*
 * Handler that forwards messages to a SpeedListener held only through a WeakReference, so queued
 * messages do not keep the listener alive. Once the listener is collected, each message is
 * dropped. The message's what picks the callback, and arg1 or obj carries its data.
 */
package com.zennolia.xsrmservice.ui;

import android.os.Handler;
import android.os.Message;

import com.zennolia.xsrmservice.anim.Reading;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {
    private WeakReference<SpeedListener> activityRef = null;

    public WeakMessageHandler(SpeedListener speedListener) {
        this.activityRef = new WeakReference<>(speedListener);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // what 12 calls onMessage with a String obj, 30 onPressEnded with an Integer obj, 17
        // onSeek with a Long obj, 18 onCountChanged with arg1, 21 onValueReported from a Reading
        // obj, and 22 onPressStarted with arg1; any other what is ignored.
        int i = message.what;
        if (i != 12) {
            if (i != 30) {
                if (i != 17) {
                    if (i != 18) {
                        if (i != 21) {
                            if (i == 22) {
                                SpeedListener speedListener = this.activityRef.get();
                                if (speedListener != null) {
                                    speedListener.onPressStarted(message.arg1);
                                }
                            }
                        } else {
                            SpeedListener speedListener2 = this.activityRef.get();
                            if (speedListener2 != null) {
                                // obj must be a Reading; any other type throws ClassCastException.
                                Reading reading = (Reading) message.obj;
                                speedListener2.onValueReported(reading.value, reading.timestamp);
                            }
                        }
                    } else {
                        SpeedListener speedListener3 = this.activityRef.get();
                        if (speedListener3 != null) {
                            speedListener3.onCountChanged(message.arg1);
                        }
                    }
                } else if (message.obj instanceof Long) {
                    SpeedListener speedListener4 = this.activityRef.get();
                    if (speedListener4 != null) {
                        speedListener4.onSeek(((Long) message.obj).longValue());
                    }
                }
            } else {
                SpeedListener speedListener5 = this.activityRef.get();
                if (speedListener5 != null) {
                    // obj must be an Integer here, or the cast throws ClassCastException.
                    speedListener5.onPressEnded((Integer) message.obj);
                }
            }
        } else {
            SpeedListener speedListener6 = this.activityRef.get();
            if (speedListener6 != null) {
                // obj must be a String (or null) for this cast to succeed.
                speedListener6.onMessage((String) message.obj);
            }
        }
    }
}
