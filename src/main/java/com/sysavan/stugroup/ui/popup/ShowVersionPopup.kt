/*
 * Shows a version popup built from pop_show_version. The close icon dismisses it, and the update
 * text sends a fixed string to the op callback. setUpdateVisible shows exactly one of the update
 * button and the new-version text.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.ui.impl.OPInterface

import razerdp.basepopup.BasePopupWindow

class ShowVersionPopup(context: Context) : BasePopupWindow(context) {
    /**
     * This is lateinit, so tapping the update text before op is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var op: OPInterface
    val imgClose = findViewById<ImageView>(R.id.img_close_dialog)
    val tvUpdateApp = findViewById<TextView>(R.id.tv_update_app)
    val tvVersionNew = findViewById<TextView>(R.id.tv_version_new)

    init {
        imgClose.setOnClickListener { dismiss() }
        tvUpdateApp.setOnClickListener { op.clickOP("udpate") }
    }

    fun setUpdateVisible(isUpdate: Boolean) {
        if (isUpdate) {
            tvUpdateApp.visibility = View.VISIBLE
            tvVersionNew.visibility = View.GONE
        } else {
            tvUpdateApp.visibility = View.GONE
            tvVersionNew.visibility = View.VISIBLE
        }
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.pop_show_version)
    }
}
