package com.sysavan.stugroup.ui.ac.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActWebProtocolBinding
import com.sysavan.stugroup.ui.popup.ShowWechatImagePopup
import com.sysavan.stugroup.util.Constants
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity

/**
 * H5 page (识谱答题, AI guide, pay pages): the address under WEB_URL, the title under WEB_title.
 * The page talks back through JSCallAndroid, registered as "android".
 */
open class WebActivity : BaseActivity<BaseViewModel, ActWebProtocolBinding>(), JSCallAndroid.JsCallInterface {

    companion object {
        val WEB_URL = Constants.WEB_URL
        val WEB_title = Constants.WEB_title
    }

    override fun layoutId(): Int = R.layout.act_web_protocol

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.imgBack.setOnClickListener(View.OnClickListener { goBack() })
        mDatabind.tvOneLevelName.text = intent.getStringExtra(WEB_title) ?: ""
        val web = mDatabind.webViewSample
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.useWideViewPort = true
        web.settings.loadWithOverviewMode = true
        // Links open in this page, not in a browser.
        web.webViewClient = WebViewClient()
        web.addJavascriptInterface(JSCallAndroid(this, this), "android")
        // The pay addresses are written with a leading space.
        web.loadUrl(intent.getStringExtra(WEB_URL)?.trim() ?: "")
    }

    override fun onBackPressed() = goBack()

    // The page calls these on its JavaBridge thread.
    override fun jsCall() = runOnUiThread { finish() }

    override fun share(reportid: String?) = showShareCode(reportid)

    override fun jsShareData(shareTitle: String?, reportId: String?) = showShareCode(reportId)

    override fun jsCallBack() = runOnUiThread { finish() }

    override fun jsCallLoginError() = runOnUiThread { dealErrorCode(-1); Unit }

    override fun goBack() = runOnUiThread {
        if (mDatabind.webViewSample.canGoBack()) mDatabind.webViewSample.goBack() else finish()
    }

    /** Shares as the app does elsewhere: a QR code of the address for a phone to scan. */
    private fun showShareCode(url: String?) = runOnUiThread {
        if (!url.isNullOrEmpty()) {
            val popup = ShowWechatImagePopup(this)
            popup.setWechatCode(url)
            popup.showPopupWindow()
        }
    }

    override fun onDestroy() {
        mDatabind.webViewSample.destroy()
        super.onDestroy()
    }
}
