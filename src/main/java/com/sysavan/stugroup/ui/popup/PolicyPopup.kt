/*
 * Asks the user to accept the service terms. The body text has two tappable, red bracketed names,
 * and each one opens a web page. The exit and agree buttons report the user's choice to the
 * caller's PopupCallBack, then close the popup. All setup runs in init, so the popup is ready once
 * it is constructed.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.ui.ac.web.WebProtolActivity
import com.sysavan.stugroup.ui.impl.PopupCallBack
import com.sysavan.stugroup.util.Constants

import razerdp.basepopup.BasePopupWindow

class PolicyPopup(context: Context, call: PopupCallBack) : BasePopupWindow(context) {
    var callBack: PopupCallBack
    val tvBody = findViewById<TextView>(R.id.txt3_policy)

    val tvExit = findViewById<TextView>(R.id.exit_policy)
    val tvOk = findViewById<TextView>(R.id.policy_ok)

    init {

        callBack = call

        var span1 = "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"
        val builder = SpannableStringBuilder(span1)

        // star与end在str中第几位开始，到第几位结束,一个中文字符记做一个字符
        val span2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Each link starts WebProtolActivity with a page address, a title and a
                // web_title_statue flag of 1 as extras; span3 does the same for the second page.
                val intent = Intent(context, WebProtolActivity::class.java)
                intent.putExtra(Constants.WEB_URL, "http://www.app-host.example/wx/prod/#/protocol/up")
                intent.putExtra(Constants.WEB_title, "用户协议")
                intent.putExtra("web_title_statue", 1)
                context.startActivity(intent)
            }
        }

        val span3: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebProtolActivity::class.java)
                intent.putExtra(Constants.WEB_URL, "http://www.app-host.example/wx/prod/#/protocol/spp")
                intent.putExtra(Constants.WEB_title, "隐私政策")
                intent.putExtra("web_title_statue", 1)
                context.startActivity(intent)
            }
        }
        // Link ranges are end-exclusive. 5..10 covers the first name and its closing bracket, and
        // 12..17 covers the second name and its closing bracket. The opening brackets at 4 and 11
        // are therefore not tappable.
        builder.setSpan(span2, 5, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(span3, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val colorSpan = ForegroundColorSpan(Color.parseColor("#ffff4d4f"))
        val colorSpan1 = ForegroundColorSpan(Color.parseColor("#ffff4d4f"))

        // The color ranges start one character earlier, at 4 and 11, so each whole bracketed name,
        // both brackets included, turns red.
        builder.setSpan(colorSpan, 4, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(colorSpan1, 11, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tvBody.text = builder
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvBody.movementMethod = LinkMovementMethod.getInstance()

        tvExit.setOnClickListener {
            // Exit reports (0, 0) and agree reports (1, 1); in both cases the callback runs before
            // dismiss.
            call.btnCall(0,0)
            dismiss()
        }
        tvOk.setOnClickListener {
            call.btnCall(1,1)
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popwindow_policy)
    }
}
