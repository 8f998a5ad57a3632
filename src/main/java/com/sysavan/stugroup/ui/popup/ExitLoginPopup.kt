/*
 * Logout confirmation popup: cancel only closes, and the confirm action is supplied later through
 * setOkClick.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.Button
import com.sysavan.stugroup.R
import razerdp.basepopup.BasePopupWindow

class ExitLoginPopup(content: Context) : BasePopupWindow(content) {

    var sure = findViewById<Button>(R.id.sure)
    val cacel = findViewById<Button>(R.id.cancel)


    init {
        cacel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Until this is called the confirm button has no listener. Each call replaces the previous
     * one. The click runs the given action and then dismisses.
     */
    fun setOkClick(click :()->Unit) {
        sure.setOnClickListener {
            click()
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.exit_login_popup)
    }
}
