/*
 * Sends the user name and password to apiService.login through request, and puts the ResultState
 * in loginResult for the screen to observe.
 */
package com.sysavan.stugroup.viewmodel.login

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.UserInfo
import com.sysavan.stugroup.data.bean.UserToken
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.network.apiService
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestLoginViewModel : BaseViewModel() {
    /**
     * Typed with UserToken, so a successful login reports the token object returned by
     * apiService.login.
     */
    var loginResult = MutableLiveData<ResultState<UserToken>>()

    var userInforesult = MutableLiveData<ResultState<UserInfo>>()

    //登录
    fun loginReq(userName: String, password: String) {
        request({ apiService.login(userName,password) }, loginResult,true,"")
    }

    fun getUserInfo(uid: Int, token: String) {

    }

}
