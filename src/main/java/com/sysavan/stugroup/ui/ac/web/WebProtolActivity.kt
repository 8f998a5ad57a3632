/*
 * Shows a web page in a WebView on a screen with a back button and a title bar. initView reads the
 * page URL and the title from the launching intent's extras under Constants.WEB_URL and
 * WebActivity.WEB_title, then enables JavaScript, wide-viewport layout fitted to the screen and
 * pinch zoom before loading the URL.
 */
package com.sysavan.stugroup.ui.ac.web

import android.os.Bundle
import android.view.View
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActWebProtocolBinding
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity

class WebProtolActivity : BaseActivity<RequestSmartHomeViewModel, ActWebProtocolBinding>() {


    override fun layoutId(): Int {
        return R.layout.act_web_protocol
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.imgBack.setOnClickListener(View.OnClickListener { finish() })
        val url = intent.getStringExtra(Constants.WEB_URL)
        val extra = intent.getStringExtra(WebActivity.WEB_title)
        mDatabind.tvOneLevelName.setText(extra.toString())

        // The settings are applied before loadUrl so that the first page load already uses them.
        val webSetting = mDatabind.webViewSample.getSettings()
        webSetting.setJavaScriptEnabled(true)
        webSetting.setUseWideViewPort(true)
        webSetting.setLoadWithOverviewMode(true)
        webSetting.setSupportZoom(true)
        webSetting.setBuiltInZoomControls(true)
        mDatabind.webViewSample.loadUrl(url)
    }

}
