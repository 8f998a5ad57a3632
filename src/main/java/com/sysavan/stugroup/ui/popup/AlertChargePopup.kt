/*
 * Centred dialog prompting a recharge; the confirm button runs the caller's action and then
 * closes, and the close icon only dismisses.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.sysavan.stugroup.R
import razerdp.basepopup.BasePopupWindow

class AlertChargePopup(context: Context) : BasePopupWindow(context) {

    val close = findViewById<ImageView>(R.id.img_close_dialog)
    val sure = findViewById<Button>(R.id.toCharge)
    /**
     * Must be set before the recharge button is tapped, or reading this lateinit throws.
     */
    lateinit var action: () -> Unit

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)

        close.setOnClickListener {
            dismiss()
        }

        sure.setOnClickListener {
            action()
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.alert_charge_layout)
    }
}
