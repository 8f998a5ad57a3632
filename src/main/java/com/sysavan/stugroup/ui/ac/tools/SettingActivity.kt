/*
 * Settings screen that shows a fixed version label, checks for app updates, logs out, opens input
 * settings and the privacy policy page, and toggles push notifications. The version row asks the
 * view model for the newest version using code 13000. The answer arrives through
 * newestVersionData, which createObserver turns into a version popup. Push state lives in isPush.
 * It is loaded from the "push_status" cache entry and changed only after confirmation in a
 * two-button popup, which then writes the new value back to the cache and the switch.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.lifecycle.Observer
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActSmartSettingBinding
import com.sysavan.stugroup.ui.ac.web.WebProtolActivity
import com.sysavan.stugroup.ui.impl.OPInterface
import com.sysavan.stugroup.ui.popup.ShowVersionPopup
import com.sysavan.stugroup.ui.popup.TwoBtnPopup
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.UpdateAppUtil
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.util.LogUtils

class SettingActivity : BaseActivity<RequestSmartHomeViewModel, ActSmartSettingBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        // The label is fixed text and should stay in step with the 13000 sent in the update
        // request and used in the comparison in createObserver.
        mDatabind.tvVersionName.text = "1.3.0(13000)"
        oprateBtn()
        setNetStatus(mDatabind.imgWifiStatus)
    }

    private fun oprateBtn() {
        mDatabind.imgForgetBack.setOnClickListener {
            finish()
        }
        //检查更新
        mDatabind.rlVersionStatus.setOnClickListener {
            // There is no direct result here; the response is delivered to the newestVersionData
            // observer.
            mViewModel.getNewestVersion("13000")
        }
        mDatabind.rlOutLogin.setOnClickListener {
            // Logout goes through the base class error-code handling with -1, the same code
            // SmartMyCollectActivity uses when a response asks for login.
            dealErrorCode(-1)
        }
        mDatabind.rlSetInput.setOnClickListener {
            startActivity(Intent(this@SettingActivity,SetInputActivity::class.java))
        }
        mDatabind.rlPrivatePolicy.setOnClickListener {
            val intent = Intent(this, WebProtolActivity::class.java)
            intent.putExtra(
                Constants.WEB_URL,
                "http://www.app.example/wx/prod/#/protocol/spp"
            )
            intent.putExtra(Constants.WEB_title, "隐私政策")
            startActivity(intent)
        }

        // The cache default of true makes push appear enabled when nothing is stored yet; isPush
        // must be loaded before the switch and the click handler read it.
        isPush = CacheUtil.getBooleanCache("push_status", true)!!
        mDatabind.scSetPush.isChecked = isPush
        mDatabind.rlSetPush.setOnClickListener {
            var showPopup = TwoBtnPopup(this)
            showPopup!!.popupGravity = Gravity.CENTER
            if (isPush) {
                showPopup.tvContent.text  = "您将关闭消息推送"
            } else {
                showPopup.tvContent.text = "您将开启消息推送"
            }

            // Choice 0 changes nothing; choice 1 flips isPush, saves it and updates the switch, so
            // the field, the cache and the switch stay in agreement.
            showPopup.listenerBack = {
                when (it) {
                    0 -> {

                    }
                    1 -> {
                        isPush = !isPush
                        CacheUtil.setBooleanCache("push_status", isPush)
                        mDatabind.scSetPush.isChecked = isPush
                    }
                }
            }
            showPopup.showPopupWindow()
        }
    }

    var isPush = true

    override fun createObserver() {
        mViewModel.newestVersionData.observe(this, Observer {
            parseState(it, {
                val showPopup = ShowVersionPopup(this)
                showPopup!!.setPopupGravity(Gravity.CENTER)
                showPopup!!.showPopupWindow()
                var url = it.url
                LogUtils.e("update ... url $url")
                // The popup is shown whatever the version. For example, a server versionCode of
                // 13001 exceeds 13000, so the update button is shown and the download is wired. A
                // code of 13000 or lower hides the button.
                if (it!!.versionCode >  13000){
                showPopup!!.setUpdateVisible(true)
                    showPopup.op = (object : OPInterface {
                        override fun <T> clickOP(ob: T) {
                            // The download uses the url and isForce flag taken from the same
                            // response.
                            UpdateAppUtil.downLoadApk(this@SettingActivity, url ,it!!.isForce)
                        }
                    })


                }else{
                    showPopup!!.setUpdateVisible(false)

                }


            })

        })
    }

    override fun layoutId() = R.layout.act_smart_setting

}
