/*
 * Drives one phone-and-code screen used for both registration and password reset, chosen by the
 * integer LOGIN_TAG extra. Click handlers validate the phone field, then ask LoginViewModel to
 * send or to check a code. Results come back through codeData and checkCodeData, observed in
 * createObserver. A sent code starts a 60-second resend countdown held in countDisposable. A
 * passed check forwards pagerType and the saved phone to CheckCodeActivity, then closes this
 * screen.
 */
package com.sysavan.stugroup.ui.ac

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActSmartRegisterBinding
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.login.LoginViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.ext.parseState

/**
 * 注册账号/忘记密码页面
 */
class RegisterSmartActivity : BaseActivity<LoginViewModel, ActSmartRegisterBinding>() {
    override fun layoutId(): Int = R.layout.act_smart_register

    /**
     * Screen mode from the extra: 0 shows the registration header, 1 the forgot-password header,
     * and any other value leaves both headers as the layout defines them.
     */
    var pagerType = 0
    /**
     * Copied when a check is requested, so the checkCodeData observer can forward the same number
     * after the click listener's local val is gone.
     */
    var phone = ""

    private var countDisposable: Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
        pagerType = intent.getIntExtra(Constants.LOGIN_TAG, 0)
        if (pagerType == 0) {
            mDatabind.tvWelcomeTag.text = "注册账号"
            mDatabind.llToLogin.visibility = View.VISIBLE
            mDatabind.rlLoginTop.visibility = View.VISIBLE
            mDatabind.rlForgetTop.visibility = View.GONE
        } else if (1 == pagerType) {
            mDatabind.tvWelcomeTag.text = "忘记密码"
            mDatabind.llToLogin.visibility = View.GONE
            mDatabind.rlLoginTop.visibility = View.GONE
            mDatabind.rlForgetTop.visibility = View.VISIBLE
        }
        setNetStatus(mDatabind.imgWifiStatus)
        setNetStatus(mDatabind.imgForgetStatus)
        btnOprate()
    }

    fun btnOprate() {
        //忘记密码返回效果
        mDatabind.imgForgetBack.setOnClickListener {
            this@RegisterSmartActivity.finish()
        }
        mDatabind.llToLogin.setOnClickListener {
            this@RegisterSmartActivity.finish()
        }
        mDatabind.tvToCheckPwd.setOnClickListener {
            this@RegisterSmartActivity.startActivity(Intent(this@RegisterSmartActivity, CheckCodeActivity::class.java))
        }
        //获取验证码
        mDatabind.tvGetCode.setOnClickListener {
            val phone = mDatabind.clearEtCounter.text.toString()
            if (TextUtils.isEmpty(phone)) {
                showToastPopup("请输入手机号码")
                return@setOnClickListener
            }
            // Only length and first character are checked: exactly 11 characters starting with
            // "1". A 10-character entry, or one starting with "0", shows the error toast and sends
            // nothing.
            if (phone.length == 11 && phone.startsWith("1")) {
                mViewModel.sendLoginCode(phone)
            } else {
                showToastPopup("请输入正确的手机号码")
            }
        }
        //到验证码校验
        mDatabind.tvToCheckPwd.setOnClickListener {

            val phone = mDatabind.clearEtCounter.text.toString()
            val checkCode = mDatabind.etCheckCode.text.toString()
            if (TextUtils.isEmpty(phone)) {
                showToastPopup("请输入手机号码")
                return@setOnClickListener
            }
            if (phone.length == 11 && phone.startsWith("1")) {
            } else {
                showToastPopup("请输入正确的手机号码")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(checkCode)) {
                showToastPopup("请输入验证码")
                return@setOnClickListener
            }

            this@RegisterSmartActivity.phone = phone



            mViewModel.checkCode(phone, checkCode)

        }
    }

    fun codeTime() {
        // Cancels any running countdown first, so two timers never write the button label at once.
        countDisposable?.dispose()
        mDatabind.tvGetCode.isEnabled = false
        // Emits 0 to 59 one second apart, starting immediately, so the label reads 60s down to 1s.
        // Completion after the 60th tick restores the text and re-enables the button.
        countDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                mDatabind.tvGetCode.text = (60 - it).toString() + "s后可重发"
            }
            .doOnComplete {
                mDatabind.tvGetCode.text = "获取验证码"
                mDatabind.tvGetCode.isEnabled = true
            }
            .subscribe()
    }

    override fun createObserver() {
        mViewModel.codeData.observe(this, Observer {
            parseState(it, {
                // Only a successful send starts the countdown; on failure the button stays enabled
                // for a retry.
                codeTime()
            }, {
                this@RegisterSmartActivity.showMessage(it.errorMsg)
            })
        })
        mViewModel.checkCodeData.observe(this, Observer {
            parseState(it, {
                val intent = Intent(this@RegisterSmartActivity, CheckCodeActivity::class.java)
                intent.putExtra(Constants.LOGIN_TAG, pagerType)
                intent.putExtra(Constants.PHONE_TAG, phone)
                this@RegisterSmartActivity.startActivity(intent)
                this@RegisterSmartActivity.finish()
            }, {
                this@RegisterSmartActivity.showMessage(it.errorMsg)
            })
        })
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks no longer touch the binding after destruction.
        countDisposable?.dispose()
        super.onDestroy()
    }
}
