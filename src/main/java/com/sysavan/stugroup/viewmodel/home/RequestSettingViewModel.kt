/*
 * Wraps four account calls, each feeding its own ResultState LiveData through request. Observers
 * must watch the field that matches the call they make, since no field is shared between calls.
 */
package com.sysavan.stugroup.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.home.UserSettingInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestSettingViewModel :BaseViewModel() {
    var pageNo = 1
    var pageSize = 100
    var userInfoData = MutableLiveData<ResultState<UserSettingInfo>>()
    var updateUserInfoData = MutableLiveData<ResultState<Any>>()
    /**
     * The old-password check reports here, separately from updatepwdData, so a screen can check
     * the old password before sending the new one.
     */
    var checkOldpwd = MutableLiveData<ResultState<Any>>()
    var updatepwdData = MutableLiveData<ResultState<Any>>()

    //用户信息
    fun getUserInfo(){
        request({ httpRequestCoroutine.getUserInfo()}, userInfoData)
    }
    //更新用户信息
    fun updateUser(name:String,avatar:String){
        request({ httpRequestCoroutine.updateUser(name,avatar)}, updateUserInfoData)
    }
    //判断旧密码
    fun checkOldPassword(pwd:String){
        request({ httpRequestCoroutine.checkOldPassword(pwd)}, checkOldpwd)
    }
    //更新密码
    fun updatePasswordCode(pwd:String,phone:String){
        // The extra true and empty string are request's show-loading-dialog flag and its dialog
        // message.
        request({ httpRequestCoroutine.updatePasswordCode(pwd,phone)}, updatepwdData,true,"")
    }


}
