/*
 * Shared view model for app-wide login state. userInfo is seeded from CacheUtil at construction
 * and reloaded by reSettingValue, while userData, userStatusType and midiStatusType are observable
 * values set by callers. It keeps a stack of open activities, so toLogin can clear the cached
 * login, start LoginSmartActivity and finish every tracked activity. Price-list and time requests
 * go through request with success and failure callbacks supplied by the caller.
 */
package me.hgj.jetpackmvvm.demo.app.event

import android.app.Activity
import android.content.Intent
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.data.bean.home.RedisPrice
import com.sysavan.stugroup.data.bean.home.UserSettingInfo
import com.sysavan.stugroup.ui.ac.LoginSmartActivity
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import java.util.Stack
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.network.AppException

/**
 * 描述　: 这里是全局的ViewModel，类似于EventBus，Rxbus
 * 目的： 主要用于账户等改变，不限制在某个页面
 */

class AppSmartViewModel : BaseViewModel() {

    //用户信息
    var userInfo: UnPeekLiveData<LoginInfo> = UnPeekLiveData.Builder<LoginInfo>()
        .setAllowNullValue(true)
        .create()

    //用户设置信息
    var userData: UnPeekLiveData<UserSettingInfo> = UnPeekLiveData.Builder<UserSettingInfo>()
            .setAllowNullValue(true)
            .create()

    //用户状态
    var userStatusType: UnPeekLiveData<Int> = UnPeekLiveData.Builder<Int>()
            .setAllowNullValue(true)
            .create()

    //改变主题
    var appColor: EventLiveData<Int> = EventLiveData()

    //改变动画
    var appAnimation: EventLiveData<Int> = EventLiveData()

    // 所有的activity
    var activitys: Stack<Activity> = Stack()

    /**
     * Initialisers run in textual order, so userInfo already exists here, while midiStatusType
     * below is only initialised after this block.
     */
    init {
        userInfo.value = CacheUtil.getUserSmart()
    }

    //midi状态
    var midiStatusType: UnPeekLiveData<Int> = UnPeekLiveData.Builder<Int>()
            .setAllowNullValue(true)
            .create()

    fun setMidiStatusType(statusType: Int) {
        midiStatusType.value = statusType
    }

    fun addActivity(activity: Activity) {
        activitys.add(activity)
    }

    /**
     * Activities stay in the stack until removed here, because clearActivity finishes them without
     * removing them.
     */
    fun removeActivity(activity: Activity) {
        activitys.remove(activity)
    }

    /**
     * 重新赋值loginInfo
     */
    fun reSettingValue() {
        userInfo.value = CacheUtil.getUserSmart()
    }

    fun clearActivity() {
        // This finishes each tracked activity in insertion order, and the stack keeps its entries
        // afterwards.
        for (act in activitys)
            act.finish()
    }

    /**
     * 如果没有登录成功/没有登录 则将用户信息清除为null
     */
    fun toLogin(activity: Activity) {
        //重置用户信息操作
        CacheUtil.setIsLogin(false)
        // The cached login is cleared before the live value is set to null, so observers reacting
        // to null already find the cache empty.
        CacheUtil.setUserSmart(null)
        CacheUtil.clearSaveData()
        appViewModel.userInfo.value = null

        val intent = Intent(activity, LoginSmartActivity::class.java)
        intent.putExtra("error", -1)
        activity.startActivity(intent)
        // The login screen is started first, then every tracked activity is finished, including
        // the passed-in one if it was added.
        clearActivity()
    }

    /**
     * 获取价格列表
     */
    fun getRedisPrice(success: (ArrayList<RedisPrice>) -> Unit, failed: (AppException) -> Unit) {
        request({
            httpRequestCoroutine.getRedisPrice()
        }, success, failed, true)
    }

    /**
     * 按价格项增加时长
     */
    fun addTime(rp: RedisPrice, success: () -> Unit, failed: (AppException) -> Unit) {
        request({
            // Only the price item's id is sent, the response is dropped, and success is called
            // with no arguments.
            httpRequestCoroutine.addTime(rp.id)
        }, { success() }, failed, true)
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo_2() {
        // No failure callback is passed, so userData changes only when the request succeeds.
        request(
            {
                httpRequestCoroutine.getUserInfo()
            },
            {
                userData.value = it
            })
    }

    /**
     * 设置用户状态
     */
    fun setUserStatus(status: Int) {
        userStatusType.value = status
    }

}
