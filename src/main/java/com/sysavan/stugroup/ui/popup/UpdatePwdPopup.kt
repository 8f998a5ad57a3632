/*
 * Popup for changing a password: submit reads the old, new and repeated new passwords and hands
 * all three to the OPThreeArgImpl callback, leaving the popup open, while cancel dismisses it. The
 * callback can be set through setClickArgBack or on op directly, and it must be set before submit
 * is tapped.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.ui.custom.ClearEditText
import com.sysavan.stugroup.ui.impl.OPThreeArgImpl

import razerdp.basepopup.BasePopupWindow

class UpdatePwdPopup(context: Context) : BasePopupWindow(context) {
    lateinit var op: OPThreeArgImpl
    val tvCancel = findViewById<TextView>(R.id.tv_cancel)
    val tvSubmit = findViewById<TextView>(R.id.tv_submit)
    val cetOldPwd = findViewById<ClearEditText>(R.id.cet_old_pwd)
    val cetNewpwd = findViewById<ClearEditText>(R.id.cet_new_pwd)
    val cetNewpwd2 = findViewById<ClearEditText>(R.id.cet_new_pwd2)

    fun setClickArgBack(back: OPThreeArgImpl) {
        this.op = back
    }

    init {
        tvCancel.setOnClickListener { dismiss() }
        tvSubmit.setOnClickListener {
            val oldPwd = cetOldPwd.text.toString()
            val newPwd = cetNewpwd.text.toString()
            val newPwd2 = cetNewpwd2.text.toString()
            // No comparison or emptiness check happens here; matching newPwd against newPwd2 is up
            // to the callback.
            op.clickOP(oldPwd, newPwd, newPwd2)
        }
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.pop_update_pwd)
    }
}
