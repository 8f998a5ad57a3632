/*
 * A two-button prompt popup: the left button reports 0 and the right button reports 1 to
 * listenerBack, and then the popup closes. Callers fill tvTitle and tvContent themselves.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.sysavan.stugroup.R

import razerdp.basepopup.BasePopupWindow

class TwoBtnPopup(content: Context) : BasePopupWindow(content) {
    var listenerBack: ((Int) -> Unit)? = null
    var tvTitle: TextView = findViewById(R.id.tv_title)
    var tvContent: TextView = findViewById(R.id.cont)
    var btnLeft: TextView = findViewById(R.id.btn_left)
    var btnRight: TextView = findViewById(R.id.btn_right)

    init {
        btnLeft.setOnClickListener {
            // With listenerBack null, a tap does nothing and the popup stays open, because dismiss
            // runs only inside let.
            listenerBack?.let {
                it(0)
                dismiss()
            }
        }
        btnRight.setOnClickListener {
            listenerBack?.let {
                it(1)
                dismiss()
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.all_tip_popup)
    }

}
