/*
 * Keeps the login form's user name and password as observable text and starts the login-related
 * remote calls through request. Each call method passes a coroutine block to request and gets its
 * ResultState back through its own MutableLiveData. The two ObservableInt fields turn the text
 * fields into view visibility.
 */
package com.sysavan.stugroup.viewmodel.login

import android.view.View
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.databind.StringObservableField
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class LoginViewModel : BaseViewModel() {
    var userName = StringObservableField()
    var password = StringObservableField()

    /**
     * Each LiveData here is filled by only one method below, so an observer can tell which call
     * finished by which LiveData fires.
     */
    var codeData = MutableLiveData<ResultState<Any>>()
    var checkCodeData = MutableLiveData<ResultState<Any>>()
    var addUserData = MutableLiveData<ResultState<Any>>()
    var updatePwdData = MutableLiveData<ResultState<Any>>()

    /**
     * Passing userName as a dependency makes this field notify its observers when userName
     * changes. The overridden get works the value out again on each read: typing "a" gives
     * VISIBLE, and clearing the text gives GONE.
     */
    var clearVisible: ObservableInt = object : ObservableInt(userName) {
        override fun get(): Int {
            return if (userName.get().isEmpty()) View.GONE else View.VISIBLE
        }
    }
    //密码为空时隐藏
    var passwordVisible: ObservableInt = object : ObservableInt(password) {
        override fun get(): Int {
            return if (password.get().isEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun sendLoginCode(phoneNum: String) {
        request({ httpRequestCoroutine.sendLoginCode(phoneNum) }, codeData)
    }

    fun checkCode(phoneNum: String, code: String) {
        request({ httpRequestCoroutine.checkCode(phoneNum, code) }, checkCodeData)
    }

    fun addUser(phoneNum: String, password: String) {
        request({ httpRequestCoroutine.addUser(phoneNum, password) }, addUserData)
    }

    fun updatePassword(phoneNum: String, password: String) {
        request({ httpRequestCoroutine.updatePwdCode(phoneNum, password) }, updatePwdData)
    }
}
