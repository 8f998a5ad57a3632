/*
 * Runs the login screen. It binds the click handler and view model to the layout, and jumps to the
 * main screen when a login is already cached. The login button checks the user name, the password
 * and the policy checkbox before asking the view model for a request. Observing loginResult either
 * caches the user and opens the main screen, or shows the error in a popup. A policy popup appears
 * until agreement is stored.
 */
package com.sysavan.stugroup.ui.ac

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.databinding.ActSmartLoginBinding
import com.sysavan.stugroup.ui.ac.web.WebProtolActivity
import com.sysavan.stugroup.ui.impl.PopupCallBack
import com.sysavan.stugroup.ui.popup.PolicyPopup
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.util.LogUtils

/**
 * 登录页面
 */
class LoginSmartActivity : BaseActivity<LoginSmartViewModel, ActSmartLoginBinding>() {

    /**
     * Read from the launching intent, 0 when that extra is missing.
     */
    var loginTag = 0
    override fun layoutId() = R.layout.act_smart_login

    override fun initView(savedInstanceState: Bundle?) {
        loginTag = intent.getIntExtra(Constants.LOGIN_TAG, 0)
        //如果要在xml中使用data,必须实例化
        mDatabind.click = ProxyClick()
        mDatabind.viewmodel = mViewModel

        // finish() does not end initView, so the listeners below are still set before the activity
        // closes.
        if (CacheUtil.isLogin()) {
            startActivity(Intent(this, SmartMainActivity::class.java))
            finish()
        }
        mDatabind.tvForgetPwd.setOnClickListener {
            val intent = Intent(this, RegisterSmartActivity::class.java)
            // The forget-password link opens the register screen with tag 1.
            intent.putExtra(Constants.LOGIN_TAG, 1)
            startActivity(intent)
        }

        val imgWifiStatus: ImageView = mDatabind!!.imgWifiStatus
        setNetStatus(imgWifiStatus)


        // Shown on every launch until the popup's agree button has stored true.
        if (!CacheUtil.getIsAgreePolicy()) {
            showPolicyPop()
        }

        mDatabind.tvUserAgreement.setOnClickListener {
            val intent = Intent(this, WebProtolActivity::class.java)
            intent.putExtra(
                Constants.WEB_URL,
                "http://www.app.example/wx/prod/#/protocol/up"
            );
            intent.putExtra(
                Constants.WEB_title,
                "用户协议"
            )
            startActivity(intent)
        }
        mDatabind.tvPrivatePolicy.setOnClickListener {
            val intent = Intent(this, WebProtolActivity::class.java)
            intent.putExtra(
                Constants.WEB_URL,
                "http://www.app.example/wx/prod/#/protocol/spp"
            );
            intent.putExtra(
                Constants.WEB_title,
                "隐私政策"
            )
            startActivity(intent)

        }
        // Only logs the state; login() reads isChecked directly at click time.
        mDatabind.checkboxReadPolicy.setOnCheckedChangeListener { buttonView, isChecked ->
            LogUtils.e("is Checked = ${isChecked.toString()}")
        }
    }

    override fun createObserver() {
        //登录结果的观察者
        mViewModel.loginResult.observe(this, Observer { resultState ->

            parseState(resultState, {
                // The user is cached and the shared view model reset before the main screen opens,
                // and this screen is then closed.
                CacheUtil.setUserSmart(it)
                appViewModel.reSettingValue()
                val intent = Intent(this, SmartMainActivity::class.java)
                startActivity(intent)
                finish()
            }, {
                // The message goes through toString(), so a null message shows as the text "null".
                showToastPopup(it.message.toString())
            })
        })
    }

    fun showPolicyPop() {
        var back: PopupCallBack = object : PopupCallBack {
            override fun btnCall(btnType: Int, item: Any?) {
                // Type 0 (decline) stores false and closes this screen, 1 stores agreement, and
                // any other value stores nothing, so the popup shows again next launch.
                when (btnType) {
                    0 -> {
                        CacheUtil.setAgreePolicy(false)
                        finish()
                    }
                    1 -> {
                        CacheUtil.setAgreePolicy(true)
                    }
                }
            }


        }

        val policyPopup = PolicyPopup(this, back)
        policyPopup.popupGravity = Gravity.CENTER
        policyPopup.showPopupWindow()
    }

    //处理一些 按钮 点击事件
    inner class ProxyClick {

        //清除密码 或者 用户名
        fun clear(type: Int) {
            // Type 1 clears the user name, 2 the password, and other values do nothing.
            when (type) {
                1 -> mViewModel.userName.set("")
                2 -> mViewModel.password.set("")
            }
        }


        //登录
        fun login() {
            // The checks run in order and only the first failing one is reported, e.g. an empty
            // name and password show only the account prompt; the request is sent only when all
            // pass.
            when {
                mViewModel.userName.get().isEmpty() -> showMessage("请输入账号")
                mViewModel.password.get().isEmpty() -> showMessage("请输入密码")
                !mDatabind.checkboxReadPolicy.isChecked -> showToastPopup("请勾选同意下方用户协议及隐私政策")
                else -> mViewModel.loginRequest(mViewModel.userName.get(), mViewModel.password.get())
            }
        }


    }
}
