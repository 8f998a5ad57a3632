/*
 * Holds the state of a username and password login form and makes its server calls. Entered text
 * lives in two observable string fields, and two visibility values are derived from them. Login,
 * teacher-info and date-time requests each publish into their own LiveData.
 */
package com.sysavan.stugroup.viewmodel.login

import android.view.View
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.data.bean.UserInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.databind.StringObservableField
import me.hgj.jetpackmvvm.demo.app.network.apiService
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class LoginSmartViewModel: BaseViewModel() {
    var userName = StringObservableField()
    var password = StringObservableField()

    lateinit var clearVisible: ObservableInt

    lateinit var passwordVisible: ObservableInt

    var loginResult = MutableLiveData<ResultState<LoginInfo>>()
    var userInforesult = MutableLiveData<ResultState<UserInfo>>()
    var dateTimeResult = MutableLiveData<ResultState<String>>()

    init {
        // The value depends on userName, so data binding reads get() again when the name changes.
        // Empty text gives GONE, and any other text gives VISIBLE.
        clearVisible = object : ObservableInt(userName) {
            override fun get(): Int {
                return if (userName.get().isEmpty()) View.GONE else View.VISIBLE
            }
        }
        // Uses the same rule as clearVisible, tied to the password field.
        passwordVisible = object : ObservableInt(password) {
            override fun get(): Int {
                return if (password.get().isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    fun loginRequest(userName: String, password: String) {
        request({ apiService.loginSmart(userName, password)}, loginResult, true, "")
    }

    fun getUserInfo(uid: Int, token:String) {
        request({ apiService.getTeacherInfo(uid, token) }, userInforesult, true, "")
    }

    fun getDateTime() {
        request({ apiService.getDateTime() }, dateTimeResult, true, "获取时间失败")
    }
}
