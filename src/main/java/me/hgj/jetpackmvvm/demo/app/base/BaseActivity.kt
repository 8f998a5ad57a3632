/*
 * Base class for the app's data-bound activities. It reads the cached user id and login code, and
 * registers each activity with appViewModel from creation until it is destroyed. It also shows a
 * remaining-time countdown, popups for adding time, Wi-Fi and MIDI status views, and toasts. The
 * countdown flow starts with addCountdownObserver. User data updates store a new expiry time and
 * restart eventViewModel's countdown. Each tick updates the text and may raise a one-time
 * last-minute alert, which a successful addTime clears.
 */
package me.hgj.jetpackmvvm.demo.app.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.app.eventViewModel
import com.sysavan.stugroup.data.bean.home.RedisPrice
import com.sysavan.stugroup.ui.ac.ChargeCenterActivity
import com.sysavan.stugroup.ui.ac.tools.SetInputActivity
import com.sysavan.stugroup.ui.custom.popup.ToastPopup
import com.sysavan.stugroup.ui.impl.PopupCallBack
import com.sysavan.stugroup.ui.popup.AlertAddDurationPopup
import com.sysavan.stugroup.ui.popup.AlertChargePopup
import com.sysavan.stugroup.ui.popup.SelectDurationPopup
import com.sysavan.stugroup.ui.popup.TwoButtonPopup
import com.sysavan.stugroup.util.TimeUtil
import com.sysavan.stugroup.util.date.DateTypeEnum
import com.sysavan.stugroup.util.date.DateUtils
import com.sysavan.stugroup.util.date.TimeAndDateUtils
import me.hgj.jetpackmvvm.base.activity.BaseVmDbActivity
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.ext.dismissLoadingExt
import me.hgj.jetpackmvvm.demo.app.ext.showLoadingExt
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.network.NetworkUtil
import me.hgj.jetpackmvvm.util.LogUtils
import kotlin.properties.Delegates

abstract class BaseActivity<VM : BaseViewModel, DB : ViewDataBinding> : BaseVmDbActivity<VM, DB>() {
    /**
     * Subclasses assign this view. Every use first checks isInitialized, so screens without a
     * countdown skip the updates and the click listener.
     */
    lateinit var countdownView: TextView

    /**
     * These are set only when a logged-in user is cached. Reading them otherwise throws
     * IllegalStateException, because of the notNull delegate.
     */
    var uid by Delegates.notNull<Int>()
    var token by Delegates.notNull<String>()
    var isMidiStatus: Boolean = false
    private var selectDurationPopup: SelectDurationPopup? = null
    private var addDurationPopup: AlertAddDurationPopup? = null

    private var haveAlertUserLastMinute: Boolean = false

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are assigned before super.onCreate, so the values exist before the base class's
        // creation work runs.
        if (CacheUtil.isLogin() && CacheUtil.getUserSmart() != null) {
            uid = CacheUtil.getUserSmart()!!.userId
            token = CacheUtil.getUserSmart()!!.loginCode
        }
        super.onCreate(savedInstanceState)
        //添加到堆栈统一管理
        appViewModel.addActivity(this)
        // The click listener is attached only if countdownView was assigned by this point.
        // Assigning it later leaves the countdown without a click action.
        if (::countdownView.isInitialized) {
            countdownView.setOnClickListener {
                alertAddDuration()
            }
        }
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun createObserver() {
    }

    /**
     * 处理错误码：0 为成功，-1 跳转登录
     */
    fun dealErrorCode(error: Int): Boolean {
        // Returns true only for 0. For example, -1 sends the user to login and returns false, and
        // 5 just returns false.
        if (error == -1) {
            activityToLogin()
            return false
        } else if (error == 0) {
            return true
        }
        return false
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the addActivity call in onCreate, so the managed stack does not keep
        // destroyed activities.
        appViewModel.removeActivity(this)
    }

    fun activityToLogin() {
        appViewModel.toLogin(this)
    }

    /**
     * 设置Wifi状态
     */
    fun setNetStatus(img: ImageView) {
        // Only the icon depends on connectivity. Either way, tapping the image opens the Wi-Fi
        // settings.
        if (NetworkUtil.isNetworkAvailable(this)) {
            img.setImageResource(R.mipmap.icon_smart_wifi)
            toWifiPager(img)
        } else {
            img.setImageResource(R.mipmap.smart_wifi_nor)
            toWifiPager(img)
        }
    }


    open fun showToastPopup(msg: String?) {
        val popup = ToastPopup(this, 1500, resources.getDrawable(R.drawable.toast_popup_bg, null), msg, 14)
        popup.popupGravity = Gravity.CENTER
        popup.setBackgroundColor(Color.TRANSPARENT)
        // Taps outside do not dismiss the toast, so it stays until the popup closes it itself.
        popup.setOutSideDismiss(false)
        popup.showPopupWindow()
    }

    /**
     * 进入wifi界面
     */
    protected fun toWifiPager(view: View) {
        view.setOnClickListener {
            // startActivity can throw if no activity handles the Wi-Fi settings action. The
            // exception is printed rather than crashing the app.
            try {
                val intent = Intent("android.settings.WIFI_SETTINGS")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    abstract override fun layoutId(): Int

    abstract override fun initView(savedInstanceState: Bundle?)

    private fun getHaveAlertUserLastMinute(): Boolean {
        return CacheUtil.getAlertLast()
    }

    private fun updateCountdownView(str: String) {
        if (::countdownView.isInitialized) {
            countdownView.text = str
        }
    }

    private fun syncCountdown() {
        // Computes the countdown text from the cached expiry string. If the string does not parse,
        // the text is left unchanged.
        val dateString = CacheUtil.getExpireDateString()
        val targetDate = TimeAndDateUtils.dateStringToDate(dateString, DateTypeEnum.YYYYMMDD_HHMMSS)

        if (targetDate != null) {
            val leavedTime = TimeUtil.secondsBetween(DateUtils.getTodayDate(), targetDate)
            val leavedTimeStr =
                Math.ceil(leavedTime.toDouble() / 60).toInt()
            updateCountdownView("剩余：${leavedTimeStr}分钟")
        }
    }

    fun addCountdownObserver() {
        // The first sync shows the cached expiry right away, before any user data or tick arrives.
        syncCountdown()
        appViewModel.userData.observeInActivity(this, Observer { info ->
            updateUserCoin()
            // The new expiry is stored before syncCountdown reads it back. The countdown then
            // restarts from the refreshed data.
            CacheUtil.setExpireDate(info.expirationTime)
            syncCountdown()
            eventViewModel.startCountdown()
        })
        eventViewModel.countTime.observeInActivity(this, Observer { value ->
            if (value < 60 && !getHaveAlertUserLastMinute()) {
                alertLastMinuteDuration()
            }
            updateCountdownView("剩余：${Math.ceil(value.toDouble() / 60).toInt()}分钟")
        })
    }

    private fun alertLastMinuteDuration() {
        // This guard stops a second alert from stacking on one that is already showing.
        if (addDurationPopup?.isShowing == true) {
            return
        }
        addDurationPopup = AlertAddDurationPopup(this)
        addDurationPopup?.addTime = {
            alertAddDuration()
        }
        addDurationPopup?.showPopupWindow()
        // The flag is set after showing, so later ticks below 60 do not raise the alert again.
        CacheUtil.setAlertLast(true)
    }

    open fun alertAddDuration(allowClose: Boolean = true) {
        // Prices are fetched only when no duration popup is showing. This prevents overlapping
        // requests and popups.
        if (selectDurationPopup?.isShowing == true) {
            return
        }
        appViewModel.getRedisPrice({
            selectDurationPopup = SelectDurationPopup(this)
            selectDurationPopup?.allowClose = allowClose
            // Items with a null RedisPrice are ignored. A non-null choice starts addTime.
            selectDurationPopup?.setItems(it) { rp ->
                rp?.let {
                    addTime(rp)
                }
            }
            selectDurationPopup?.showPopupWindow()
            // When isNew is 0, the alertGetNewUserCoin hook runs right after the duration popup
            // opens. The base version does nothing.
            if (appViewModel.userData.value?.isNew == 0) {
                alertGetNewUserCoin()
            }
        }, {
            showToastPopup(it.errorMsg)
        })
    }

    fun addTime(rp: RedisPrice) {
        appViewModel.addTime(rp, {
            // On success, the user info is refreshed, which may trigger the userData observer's
            // countdown restart. The last-minute flag is reset so the next expiry alerts again.
            selectDurationPopup?.dismiss()
            // 刷新用户信息
            appViewModel.getUserInfo_2()
            // 记录当前已选择时长
            CacheUtil.setHaveSelectDuration()
            // 重置最后一分钟提醒标记
            CacheUtil.setAlertLast(false)
        }, {
            showToastPopup(it.errorMsg.toString())
            // Every failure shows the error text. Error code 91000 also offers a popup that opens
            // ChargeCenterActivity.
            if (it.errCode == 91000) {
                val popup = AlertChargePopup(this)
                popup.action = {
                    startActivity(Intent(this, ChargeCenterActivity::class.java))
                }
                popup.showPopupWindow()
            }
        })
    }

    open fun updateUserCoin() {}

    open fun alertGetNewUserCoin() {}

    open fun showLog(logStr: String) {
        LogUtils.e(logStr)
    }

    fun showBuyPop() {
        /**
         * 按钮点击回调
         */
        val popBack: PopupCallBack = object : PopupCallBack {
            override fun btnCall(btnType: Int, obj: Any?) {
            }
        }
        val popup = TwoButtonPopup(this, popBack)
        popup.popupGravity = Gravity.CENTER
        popup.showPopupWindow()
    }


    /**
     * 设置midi状态
     */
    fun setMidiStatus(
        rlMidiStatus: RelativeLayout,
        imgMidiStatus: ImageView, tvMidiStatus: TextView
    ) {
        // Cached "midi_status_tag" defaults to true, so MIDI input is the assumed mode.
        isMidiStatus = CacheUtil.getBooleanCache("midi_status_tag", true)
        showLog("is midi status = $isMidiStatus ")
        if (isMidiStatus) {
            showLog("is midi status = $isMidiStatus ")
            val value = appViewModel.midiStatusType.value
            // Only a midiStatusType of exactly 1 counts as connected. Null or any other value
            // shows the disconnected icon.
            if (value == null || value != 1) {
                imgMidiStatus.setImageResource(R.mipmap.icon_ljsb)
                tvMidiStatus.text = "MIDI已断开"
            } else {
                imgMidiStatus.setImageResource(R.mipmap.icon_ljcg)
                tvMidiStatus.text = "MIDI已连接"
            }
        } else {
            imgMidiStatus.setImageResource(R.mipmap.icon_sel_vioce)
            tvMidiStatus.text = "声音输入"
        }

        // In both modes, tapping the row opens SetInputActivity to change the input.
        rlMidiStatus.setOnClickListener {
            startActivity(Intent(this@BaseActivity, SetInputActivity::class.java))
        }
    }


}
