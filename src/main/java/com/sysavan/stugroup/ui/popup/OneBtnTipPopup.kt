/*
 * Shows a centered tip with a title, a message and a single button whose label callers can change.
 * Touches outside are ignored, so in this code the button is the only way to close it.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.sysavan.stugroup.R

import razerdp.basepopup.BasePopupWindow

class OneBtnTipPopup(context: Context) : BasePopupWindow(context) {
    val sure = findViewById<Button>(R.id.btn_sure)

    var tvTitle = findViewById<TextView>(R.id.add_tip)
    var tvPopContent = findViewById<TextView>(R.id.tv_pop_content)

    init {
        popupGravity = Gravity.CENTER
        isOutSideDismiss = false
        sure.setOnClickListener {
            dismiss()
        }
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setPopContent(content: String){
        tvPopContent.text = content
    }

    /**
     * Only the label changes; pressing the button still just dismisses the popup.
     */
    fun setSubmitText(content: String) {
        sure.text = content
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_one_btn)
    }
}
