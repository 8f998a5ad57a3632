/*
 * Shows a QR code popup: setWechatCode encodes its argument into a bitmap for imgShowWechat, and
 * the close icon dismisses the popup.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.sysavan.stugroup.R
import com.king.zxing.util.CodeUtils

import razerdp.basepopup.BasePopupWindow

class ShowWechatImagePopup(context: Context) : BasePopupWindow(context) {
    val imgClose = findViewById<ImageView>(R.id.img_close_dialog)
    val imgShowWechat = findViewById<ImageView>(R.id.img_show_wechat)

    init {
        imgClose.setOnClickListener { dismiss() }
    }

    fun setWechatCode(imagePath: String) {
        // The argument becomes the QR content itself; nothing is read from that path.
        val bitmap = CodeUtils.createQRCode(imagePath, 600)
        imgShowWechat.setImageBitmap(bitmap)
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.pop_show_wechat_image)
    }
}
