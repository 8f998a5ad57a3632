/*
 * Shows a charge screen with the user's avatar, nickname and coin count from a view-model request,
 * plus a payment QR code. initView builds a load-state wrapper, marks it as loading and asks for
 * user info. createObserver then fills the views on success, or shows a toast and an error page on
 * failure, and retrying from that page repeats the request.
 */
package com.sysavan.stugroup.ui.ac

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer

import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.databinding.ActChargeCenterBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.viewmodel.ChargeCenterViewModel
import com.king.zxing.util.CodeUtils
import com.kingja.loadsir.core.LoadService

import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showError
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.ext.parseState

import net.lucode.hackware.magicindicator.buildins.UIUtil

class ChargeCenterActivity : BaseActivity<ChargeCenterViewModel, ActChargeCenterBinding>() {
    lateinit var loadsir: LoadService<Any>

    override fun layoutId(): Int {
        return R.layout.act_charge_center
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.viewModel = mViewModel
        addLoadingObserve(mViewModel)
        // Retry from the error page goes back to the loading state and repeats the same request
        // that the first load makes.
        loadsir = loadServiceInit(mDatabind.rlBg) {
            //点击重试时触发的操作
            showLoading(loadsir)
            mViewModel.getUserInfo()
        }
        mDatabind.viewModel = mViewModel
        mDatabind.imgBack.setOnClickListener { finish() }
        mDatabind.chargeHistory.setOnClickListener {
            startActivity(Intent(this, ChargeHistoryActivity::class.java))
        }
        countdownView = mDatabind.countdown
        addCountdownObserver()
        showLoading(loadsir)
        mViewModel.getUserInfo()
        // Taken from the app-wide model at setup, not from this screen's request, so the QR code
        // uses whatever user is held there at this moment.
        val userInfo = appViewModel.userInfo.value
        // QR code for the payment page, carrying the user id
        val mBitmap = CodeUtils.createQRCode(
            "${me.hgj.jetpackmvvm.demo.app.network.payPageUrl("/test-h5/", "http://pay.example/test-h5/")}#/charge?uid=${userInfo?.userId}",
            600
        )
        mDatabind.payCode.setImageBitmap(mBitmap)
    }

    override fun createObserver() {
        mViewModel.userInfoData.observe(this, Observer { resultState ->
            parseState(resultState, {
                GlideUtil.disPlayRoundPic(
                    this,
                    mDatabind.chargeUserPoster,
                    UIUtil.dip2px(this, 22.0),
                    it.avatar
                )
                mDatabind.chargeUserName.text = it.nickname
                mDatabind.chargeCount.text = it.coins.toString()
            }, {
                // On failure the toast shows the message, the wrapped layout switches to its error
                // page, and the error code is passed to dealErrorCode.
                showToastPopup(it.errorMsg)
                showError(loadsir)
                dealErrorCode(it.errCode)
            })
        })
    }

}
