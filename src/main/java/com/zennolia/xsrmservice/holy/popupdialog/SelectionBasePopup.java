/*
 * Base for selection popups with empty defaults: h() returns no view, getSelectedText returns null
 * and onSelectionClear does nothing, so subclasses override what they need.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;

import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class SelectionBasePopup extends BasePopupWindow {

    public void onSelectionClear() {}

    public SelectionBasePopup(Context context) {
        super(context);
    }

    @Override
    public View h() {
        return null;
    }

    public String getSelectedText() {
        return null;
    }
}
