/*
 * Popup that only inflates a fixed layout and has no behaviour.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import com.sysavan.stugroup.R
import razerdp.basepopup.BasePopupWindow

class ExPopup(context: Context) : BasePopupWindow(context) {

    override fun onCreateContentView(): View {

        return createPopupById(R.layout.ex_popup)
    }
}
