/*
 * Popup showing agreement text that the user can scroll through, closed only by its close icon.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sysavan.stugroup.R
import razerdp.basepopup.BasePopupWindow

class AgreementPopup(context: Context) : BasePopupWindow(context) {

    val tip = findViewById<TextView>(R.id.tip)
    val sure = findViewById<ImageView>(R.id.img_close_dialog)

    init {
        // Lets the text view scroll its own content when the agreement is longer than the visible
        // area.
        tip.movementMethod = ScrollingMovementMethod.getInstance()
        sure.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.agreement_layout)
    }
}
