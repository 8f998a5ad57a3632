/*
 * Centred confirm dialog for adding duration, with a settable title, body and confirm label.
 * Cancel only dismisses. Confirm runs the caller's addTime and then dismisses. Taps outside the
 * popup do not close it.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.sysavan.stugroup.R
import razerdp.basepopup.BasePopupWindow

class AlertAddDurationPopup(context: Context) : BasePopupWindow(context) {

    val cancle: Button = findViewById(R.id.cancle)
    val sure: Button = findViewById(R.id.sure)
    var tvTitle: TextView = findViewById(R.id.add_tip)
    var tvPopContent: TextView = findViewById(R.id.tv_pop_content)
    /**
     * Must be assigned before the confirm button is tapped; otherwise the lateinit access throws.
     */
    lateinit var addTime: () -> Unit

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
        cancle.setOnClickListener {
            dismiss()
        }
        sure.setOnClickListener {
            // The callback runs first, so it sees the popup still showing.
            addTime()
            dismiss()
        }
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setPopContent(content: String) {
        tvPopContent.text = content
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.alert_add_duration)
    }

    fun setSubmitText(content: String) {
        sure.text = content
    }


}
