/*
 * Popup for entering a new name: submit passes the edit text's content to op.clickOP without
 * closing, and cancel dismisses. op is lateinit and must be set before submit is tapped.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.ui.custom.ClearEditText
import com.sysavan.stugroup.ui.impl.OPInterface

import razerdp.basepopup.BasePopupWindow

class UpdateNamePopup(context: Context) : BasePopupWindow(context) {
    lateinit var op: OPInterface
    val tvCancel = findViewById<TextView>(R.id.tv_cancel)
    val tvSubmit = findViewById<TextView>(R.id.tv_submit)
    val cetName = findViewById<ClearEditText>(R.id.cet_name)

    init {
        tvCancel.setOnClickListener { dismiss() }
        tvSubmit.setOnClickListener {
            // Text is passed as typed, and empty input is sent too, so checking it is left to the
            // callback.
            val newName = cetName.text.toString()
            op.clickOP(newName)
        }
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.pop_update_name)
    }
}
