/*
 * Callback for a popup button, given the button's index and an extra value.
 */
package com.sysavan.stugroup.ui.impl;

public interface PopupCallBack {
    void btnCall(int index,Object param);
}
