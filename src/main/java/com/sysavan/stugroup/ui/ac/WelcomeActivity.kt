/*
 * Shows a splash screen for two seconds, then opens LoginSmartActivity with LOGIN_TAG 1. Meanwhile
 * it asks LoginSmartViewModel for a date-time string. If that time differs from the device clock
 * by more than an hour, it binds an external time-setting service and passes the time through its
 * AIDL interface.
 */
package com.sysavan.stugroup.ui.ac

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import androidx.lifecycle.Observer
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.WelcomeLayoutBinding
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.date.DateTypeEnum
import com.sysavan.stugroup.util.date.TimeAndDateUtils
import com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel
import com.evideostb.timesetting.ISetTimeInterface
import kotlin.math.abs
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.util.LogUtils

class WelcomeActivity : BaseActivity<LoginSmartViewModel, WelcomeLayoutBinding>() {
    override fun layoutId(): Int = R.layout.welcome_layout

    override fun initView(savedInstanceState: Bundle?) {
        mViewModel.getDateTime()

        //启动页面延时2秒跳转
        mDatabind.img.postDelayed({
            val intent = Intent(this@WelcomeActivity, LoginSmartActivity::class.java)
            intent.putExtra(Constants.LOGIN_TAG, 1)
            startActivity(intent)
            finish()
        }, 2000)

    }

    override fun createObserver() {
        mViewModel.dateTimeResult.observe(this, Observer {
            parseState(it, {
                LogUtils.e("时间结果  = " + it)
                //与系统时间做对比
                val date = TimeAndDateUtils.dateStringToDate(it, DateTypeEnum.YYYYMMDD_HHMMSS)
                val dateMili = date.time
                val diffTime = abs(System.currentTimeMillis() - dateMili)

                LogUtils.e("dateReuquest = $it ; system = ${System.currentTimeMillis()} ;diffTime = $diffTime ; result = ${diffTime < 60 * 60 * 1000}")
                // Threshold 3,600,000 ms: a 2-hour gap (7,200,000) triggers a reset, exactly one
                // hour does not.
                if (diffTime > 60 * 60 * 1000) {
                    //设置系统时间
                    setSystemTime(date.time)
                }
            }, {

                LogUtils.e("时间请求失败。。。。${it.errorMsg}")

            })
        })
    }

    //绑定时间服务
    private fun setSystemTime(currentTime: Long) {
        val intent = Intent()
        intent.action = "com.evideostb.timesetting.SetTimeService"
        // Action plus package limits resolution to that package's service.
        intent.setPackage("com.evideostb.timesetting")

        this@WelcomeActivity.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(
                name: ComponentName,
                service: IBinder
            ) {

                val setTimeInterface = ISetTimeInterface.Stub.asInterface(service)
                try {
                    // Sends epoch milliseconds to the other process; a RemoteException is only
                    // printed.
                    setTimeInterface.setTime(currentTime)

                } catch (e: RemoteException) {
                    e.printStackTrace()
                }

            }

            override fun onServiceDisconnected(name: ComponentName) {
            }

        }, Context.BIND_AUTO_CREATE)

    }
}
