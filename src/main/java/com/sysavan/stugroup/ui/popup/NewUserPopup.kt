/*
 * Centred welcome popup for new users, with settable tip text. Its button calls getCoin if it was
 * assigned, then closes. Taps outside it do not dismiss it.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.sysavan.stugroup.R
import razerdp.basepopup.BasePopupWindow

class NewUserPopup(context: Context) : BasePopupWindow(context) {

    val tip = findViewById<TextView>(R.id.tip)
    val sure = findViewById<Button>(R.id.sure)

    lateinit var getCoin: () -> Unit

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)

        sure.setOnClickListener {

            // The isInitialized guard means that if getCoin was never assigned, tapping the button
            // simply dismisses the popup without throwing.
            if (::getCoin.isInitialized){

                getCoin()
            }
            dismiss()
        }
    }

    fun setTip(s: String){
        tip.text = s
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.new_user_layout)

    }
}
