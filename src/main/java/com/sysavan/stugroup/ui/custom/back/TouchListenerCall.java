/*
 * Callback that receives a touch position, with its y value passed as a string.
 */
package com.sysavan.stugroup.ui.custom.back;

/*
    首页滑动 界面Call
 */
public interface TouchListenerCall{
    void onTouchCall(int downX, String downY);
}
