package com.sysavan.stugroup.jobs

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel
import com.sysavan.stugroup.viewmodel.login.LoginViewModel
import backend.BackendServer
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.state.ResultState
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the app's own requests on the Robolectric host against the backend stand-in (host.ProgramHost starts it). */
object JobHost {
    /** Clears [live], runs [start] and turns the main looper until [live] holds a value other than Loading. */
    fun <T> await(live: LiveData<T>, start: () -> Unit): T {
        (live as MutableLiveData<T>).value = null
        start()
        until { live.value.let { it != null && it !is ResultState.Loading } }
        return live.value!!
    }

    /** Waits for a request that answers through callbacks: [start] gets the function to hand the answer to. */
    fun <T> answer(start: ((T) -> Unit) -> Unit): T {
        val live = MutableLiveData<T>()
        return await(live) { start { live.value = it } }
    }

    /** Turns the main looper until [done] holds. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("not reached")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Registers [phone] as the register screens do: SMS code (read from the stand-in), code check, new user. */
    fun register(phone: String, password: String) {
        val vm = LoginViewModel()
        success(await(vm.codeData) { vm.sendLoginCode(phone) })
        success(await(vm.checkCodeData) { vm.checkCode(phone, BackendServer.smsCode(phone)) })
        success(await(vm.addUserData) { vm.addUser(phone, password) })
    }

    fun <T> success(state: ResultState<T>): T =
        (state as? ResultState.Success)?.data ?: throw AssertionError("not a success: " + (state as? ResultState.Error)?.error?.errorMsg)

    /** Logs in as the login screen does: the answer stored, the app-wide user reset from it. */
    fun login(phone: String = "13800000001", password: String = "123456"): LoginInfo {
        val vm = LoginSmartViewModel()
        val info = success(await(vm.loginResult) { vm.loginRequest(phone, password) })
        CacheUtil.setUserSmart(info)
        appViewModel.reSettingValue()
        return info
    }
}
