/*
 * Shows a news message popup: callers set a title and a body, and tapping the close icon dismisses
 * it.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sysavan.stugroup.R

import razerdp.basepopup.BasePopupWindow

class NewsMsgPopup(context: Context) : BasePopupWindow(context) {

    val tvTitle: TextView = findViewById(R.id.tv_pop_title)
    val tvContent: TextView = findViewById(R.id.tv_pop_content)
    val imgClose: ImageView = findViewById(R.id.img_close_dialog)

    init {
        imgClose.setOnClickListener { dismiss() }
    }

    fun setTitle(s: String) {
        tvTitle.text = s
    }

    fun setContent(str: String) {
        val s = if (str.contains("@@")) {
            str.replace("@@", "\n")
        } else str
        tvContent.text = s
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_news_msg)
    }

}
