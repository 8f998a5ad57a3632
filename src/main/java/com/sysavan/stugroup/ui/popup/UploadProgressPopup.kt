/*
 * setProgressTag drives the bar and percent label of an upload progress popup.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.sysavan.stugroup.R

import razerdp.basepopup.BasePopupWindow

class UploadProgressPopup(content: Context) : BasePopupWindow(content) {

    var progressBar = findViewById<ProgressBar>(R.id.progress_bar_view_show)
    var tvProgressNum = findViewById<TextView>(R.id.tv_progress_number)

    fun setProgressTag(progressTag: Int = 0){
        // For example, 45 shows 45%. 100, 0 or the default argument dismiss the popup instead, so
        // both completion and a call with no argument close it.
        if(progressTag in 1..99) {
            progressBar.progress = progressTag
            tvProgressNum.text = "$progressTag%"
        } else {
            dismiss()
        }
    }

    override fun onCreateContentView(): View? = createPopupById(R.layout.pop_upload_progress)
}
