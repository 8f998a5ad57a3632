/*
 * Builds its content view from the select_homework_task_popup layout. Only subclasses or classes
 * in this package can create it, through the protected constructor, which passes a null Object and
 * two zeros to the base class.
 */
package com.zennolia.xsrmservice.holy.popupdialog.homework;

import android.view.View;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

public class SelectHomeworkTaskPhrasePopup extends BasePopupWindow {

    /**
     * 返回一个用于展示PopupWindow的View,会被设置给PopupWindow
     */
    @Override
    public View h() {
        return a(R.layout.select_homework_task_popup);
    }

    protected SelectHomeworkTaskPhrasePopup() {
        super((Object) null, 0, 0);
    }
}
