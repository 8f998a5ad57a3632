/*
 * Holds two observable results for a recharge screen: the current user's settings and the list of
 * VIP prices. Each is filled by its own network call, which the screen triggers and then observes.
 */
package com.sysavan.stugroup.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.home.RedisPrice
import com.sysavan.stugroup.data.bean.home.UserSettingInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class ChargeCenterViewModel : BaseViewModel(){

    var userInfoData = MutableLiveData<ResultState<UserSettingInfo>>()

    var vipPriceListData = MutableLiveData<ResultState<List<RedisPrice>>>()

    /**
     * Only this call asks request to show a loading state; the price list loads without one.
     */
    fun getUserInfo(){
        request({
            httpRequestCoroutine.getUserInfo()
        }, userInfoData, isShowLoadingState = true)
    }
    fun getGoodsList() {
        request({
            httpRequestCoroutine.getGoodsList()
        }, vipPriceListData)
    }


}
