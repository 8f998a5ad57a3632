/*
 * Runs a QR-code login screen as a chain of view-model calls. initView asks for parameters, and
 * each observer in createObserver passes a successful result on to the next request. The
 * parameters become a QR image on screen. An emitted code goes to wxLogin, and a login result is
 * cached with its expiry date before the main screen opens. A failure at any step shows its
 * message in a toast popup, and that chain stops there.
 */
package com.sysavan.stugroup.ui.ac

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.databinding.ActSmartLoginCodeBinding
import com.sysavan.stugroup.ui.popup.AgreementPopup
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.date.DateTypeEnum
import com.sysavan.stugroup.util.date.TimeAndDateUtils
import com.sysavan.stugroup.util.upload.OssService
import com.sysavan.stugroup.viewmodel.login.LoginSmartCodeViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.ext.parseState

@Deprecated("二维码登录不使用")
class LoginSmartCodeActivity : BaseActivity<LoginSmartCodeViewModel, ActSmartLoginCodeBinding>() {


    var loginTag = 0

    lateinit var mService: OssService
    override fun layoutId(): Int {
        return R.layout.act_smart_login_code
    }


    override fun initView(savedInstanceState: Bundle?) {
        // loginTag falls back to 0 when the launching intent carries no LOGIN_TAG extra.
        loginTag = intent.getIntExtra(Constants.LOGIN_TAG, 0)

        // A user already cached as logged in goes straight to the main screen, and this screen is
        // finished so Back does not return to it.
        if (CacheUtil.isLogin()) {
            startActivity(Intent(this, SmartMainActivity::class.java))
            finish()

        }

        mDatabind.tvTipAgreement.setOnClickListener {
            AgreementPopup(this).apply {
                this.setPopupGravity(Gravity.CENTER)
                this.showPopupWindow()
            }
        }

        // Refreshing requests new parameters, which reruns the chain, so the wxParams observer
        // builds a new QR image that replaces the current one.
        mDatabind.refreshCode.setOnClickListener {
            mViewModel.getWXParams()
        }



        setNetStatus(mDatabind.imgWifiStatus)


        // Starts the chain on entry, so a QR image appears without any tap.
        mViewModel.getWXParams()


        mDatabind.tvLoginTime.setOnClickListener {
        }

    }

    override fun createObserver() {

        mViewModel.wxParams.observe(this) {
            parseState(it, {
                mViewModel.getLoginCodeURL(it)
            }, {
                showToastPopup(it.message.toString())
            })
        }

        mViewModel.qrBitmap.observe(this) {
            parseState(it, {
                mDatabind.loginWxImgCode.setImageBitmap(it)
            }, {
                showToastPopup(it.message.toString())
            })
        }


        // Each code that wxCode emits triggers a login request, whose outcome arrives through
        // loginResult below.
        mViewModel.wxCode.observe(this) {
            parseState(it, {
                mViewModel.wxLogin(it)
            }, {
                showToastPopup(it.message.toString())
            })

        }


        mViewModel.loginResult.observe(this) {
            parseState(it, {

                // The user and the expiry date are stored before the main screen starts, and this
                // activity then finishes so it leaves the back stack.
                CacheUtil.setUserSmart(it)
                appViewModel.reSettingValue()


                TimeAndDateUtils.dateStringToDate(it.expiredAt, DateTypeEnum.YYYYMMDD_HHMMSS)
                CacheUtil.setExpireDate(it.expiredAt)
                val intent = Intent(this, SmartMainActivity::class.java)
                startActivity(intent)
                this.finish()
            }, {
                showToastPopup(it.message.toString())
            })

        }


    }
}
