/*
 * Shows a settings screen with back navigation, a logout confirmation, a usage-guide web page and
 * an app version check. initView starts a version request whose result is posted to appVersion.
 * createObserver reads that result, and when the server build is newer it stores the force flag,
 * download url and notes in fields. Tapping the version row opens the update popup only after
 * those fields are filled. The popup passes them to UpdateAppUtil to download.
 */
package com.sysavan.stugroup.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.AppVersion
import com.sysavan.stugroup.databinding.SettingLayoutBinding
import com.sysavan.stugroup.ui.ac.web.WebActivity
import com.sysavan.stugroup.ui.popup.ExitLoginPopup
import com.sysavan.stugroup.ui.popup.UpDataVersionPopup
import com.sysavan.stugroup.util.DoubleClickHelper
import com.sysavan.stugroup.util.UpdateAppUtil
import com.sysavan.stugroup.viewmodel.SettingViewmodel
import me.hgj.jetpackmvvm.demo.app.base.BaseFragment
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.demo.app.network.apiService
import me.hgj.jetpackmvvm.ext.nav
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class SettingFragment : BaseFragment<SettingViewmodel,SettingLayoutBinding>() {
    val appVersion = MutableLiveData<ResultState<AppVersion>>()
    private lateinit var upDataVersionPopup: UpDataVersionPopup
    /**
     * Set true only when the server reports a newer build; while it is false, taps on the version
     * row do nothing.
     */
    var isGetNetVersion = false
    override fun layoutId(): Int = R.layout.setting_layout

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.btnBack.setOnClickListener { nav().navigateUp() }
        mDatabind.rlExit.setOnClickListener {
            context?.let {
                var popup=ExitLoginPopup(it)
                // Logout happens only after the user confirms in the popup.
                popup.setOkClick {
                    activity?.let {
                        appViewModel.toLogin(it)
                    }
                }
                popup.popupGravity = Gravity.CENTER
                popup.showPopupWindow()
            }
        }
        // The outcome, success or error, is posted to appVersion and handled in createObserver.
        mViewModel.request({ apiService.getSsDpVersionUp() },appVersion)

        // The local build label; its number 13000 is the same value the observer compares against.
        mDatabind.version.text = "1.3.0(" + "13000" + ")"

        DoubleClickHelper.click(mDatabind.rlVersion) {
            activity?.let {
                if(isGetNetVersion){
                    popwindowUpdate(isForce, url)
                }
            }
        }
        DoubleClickHelper.click(mDatabind.rlShuoming) {
            var intent= Intent(activity, WebActivity::class.java)
            intent.putExtra(WebActivity.WEB_URL,"http://www.doc.example/app/guide")
            intent.putExtra(WebActivity.WEB_title,"AI使用说明")
            startActivity(intent)
        }
    }
    var versionContents=""
    var isForce=0
    var url=""
    override fun createObserver() {
        appVersion.observe(this) {
            parseState(it,
                {
                    // only versions newer than this build (13000) offer an update
                    if (it.versionCode > 13000) {
                        isForce=it.isForce
                        url=it.url
                        isGetNetVersion=true
                        // Server notes use @@ as a line separator, so "a@@b" shows as two lines in
                        // the popup.
                        versionContents=it.contents.replace("@@","\n")
                        mDatabind.newVersion.text = it.versionName + "(" + it.versionCode + ")"
                    }else{
                        mDatabind.newVersion.text="您已是最新版本"
                    }
                },
                {
                    showMessage(it.errorMsg)
                }
            )
        }
    }

    fun popwindowUpdate(isForce:Int,url:String) {
        // A new popup is built on each tap, so it always shows the latest versionContents.
        upDataVersionPopup = context?.let { UpDataVersionPopup(it as Activity,versionContents) }!!
        upDataVersionPopup.setUpVersionClickListener {
            UpdateAppUtil.downLoadApk(activity, url,isForce)
            upDataVersionPopup.dismiss()
        }
        // Taps outside do not close the popup; it closes after the download is started from its
        // button.
        upDataVersionPopup.setOutSideDismiss(false)
        upDataVersionPopup.popupGravity = Gravity.CENTER
        upDataVersionPopup.showPopupWindow()
    }
}
