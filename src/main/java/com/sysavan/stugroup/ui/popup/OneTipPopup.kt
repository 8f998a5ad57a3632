/*
 * Shows one tip message with a button that dismisses the popup; callers set the message through
 * setTip.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.sysavan.stugroup.R

import razerdp.basepopup.BasePopupWindow

class OneTipPopup(context: Context) : BasePopupWindow(context) {
    val tip = findViewById<TextView>(R.id.tip)
    val sure = findViewById<Button>(R.id.sure)

    init {
        sure.setOnClickListener {
            dismiss()
        }
    }

    fun setTip(s: String){
        tip.text = s
    }

    /**
     * The tip and button views looked up above come from this layout.
     */
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.tip_layout)
    }
}
