/*
 * Shows an update prompt from the version_code layout, with the update notes set at construction.
 * setCloseHideOrShow chooses between a dismissible weak-update layout and a lone strong-update
 * button. setUpVersionClickListener attaches one listener to both update buttons through
 * DoubleClickHelper.
 */
package com.sysavan.stugroup.ui.popup

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.util.DoubleClickHelper

import razerdp.basepopup.BasePopupWindow

class UpDataVersionPopup(context: Activity, upContent: String) : BasePopupWindow(context) {
    var weakUpdate: TextView = findViewById(R.id.version_update)
    var cancel: TextView = findViewById(R.id.tv_version_cancel)
    var imgCancel: ImageView = findViewById(R.id.img_close_dialog)
    var versionContentsEx: TextView = findViewById(R.id.version_contentsEx)
    var tvStrongUpdate: TextView = findViewById(R.id.tv_strong_update)
    var rlWeakUpdate: RelativeLayout = findViewById(R.id.rl_weak_update)

    init {
        versionContentsEx.text = upContent
        imgCancel.setOnClickListener { dismiss() }
        cancel.setOnClickListener { dismiss() }
    }

    /**
     * Both buttons share this listener, so it can tell a weak click from a strong one only by
     * checking the view it receives.
     */
    fun setUpVersionClickListener(upClickListener: View.OnClickListener) {
        DoubleClickHelper.click(weakUpdate, upClickListener)
        DoubleClickHelper.click(tvStrongUpdate, upClickListener)
    }

    fun setCloseHideOrShow (isForce: Int) {
        // Only 0 means the update is optional. Any other value, such as 1, hides the close icon
        // and rlWeakUpdate, which leaves just the strong-update button.
        if (isForce == 0) {
            imgCancel.visibility = View.VISIBLE
            rlWeakUpdate.visibility = View.VISIBLE
            tvStrongUpdate.visibility = View.GONE
        } else {
            imgCancel.visibility = View.GONE
            rlWeakUpdate.visibility = View.GONE
            tvStrongUpdate.visibility = View.VISIBLE
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.version_code)
    }
}
