/*
 * Runs the account flows against the backend, which is started once before the class's tests. Some
 * steps drive real screens built by Robolectric: text fields, clicks and the activities they
 * start. Others call the view models directly and wait on their results through JobHost's await
 * and success. The registration test uses numbers not used by the other tests, so each one starts
 * from a new backend user. Backend state written by one step, such as a changed password, is what
 * the next step checks.
 */
package com.sysavan.stugroup.jobs

import android.widget.CheckBox
import android.widget.TextView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.jobs.JobHost.await
import com.sysavan.stugroup.jobs.JobHost.login
import com.sysavan.stugroup.jobs.JobHost.register
import com.sysavan.stugroup.jobs.JobHost.success
import com.sysavan.stugroup.jobs.JobHost.until
import com.sysavan.stugroup.ui.ac.CheckCodeActivity
import com.sysavan.stugroup.ui.ac.LoginSmartActivity
import com.sysavan.stugroup.ui.ac.RegisterSmartActivity
import com.sysavan.stugroup.ui.ac.SmartMainActivity
import com.sysavan.stugroup.ui.ac.tools.SettingActivity
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel
import com.sysavan.stugroup.viewmodel.login.LoginViewModel
import backend.BackendServer
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.state.ResultState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Log in, register, reset the password, log out, new-user coins. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = ProgramHost.startBackend()
    }

    /** The login screen with the policy ticked; a refused password stays there, the right one opens the home screen. */
    @Test
    fun logInWithPhoneAndPassword() {
        // The agreement is stored before the screen is built, and the checkbox is also ticked on
        // the built screen.
        CacheUtil.setAgreePolicy(true)
        val screen = Robolectric.buildActivity(LoginSmartActivity::class.java).setup().get()
        screen.findViewById<CheckBox>(R.id.checkbox_read_policy).isChecked = true
        screen.mViewModel.userName.set("13800000001")
        screen.mViewModel.password.set("wrong")
        // bindings run on the next frame; the button takes no second click within 800 ms
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        screen.findViewById<TextView>(R.id.tv_login_app).performClick()
        // The wrong password must end in an Error result, and the stored login flag must still be
        // false.
        until { screen.mViewModel.loginResult.value is ResultState.Error }
        assertFalse(CacheUtil.isLogin())
        screen.mViewModel.password.set("123456")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        screen.findViewById<TextView>(R.id.tv_login_app).performClick()
        // peek only looks at the started activity; nextStartedActivity on the next line consumes
        // it.
        until { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(SmartMainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(CacheUtil.isLogin())
        // The cached user and the app-wide view model must hold the same loginCode after a
        // successful login.
        assertEquals(CacheUtil.getUserSmart()!!.loginCode, appViewModel.userInfo.value!!.loginCode)
    }

    /** Register on the register screens' own fields, reset the password with an SMS code, log in with the new one. */
    @Test
    fun registerThenResetThePassword() {
        val register = Robolectric.buildActivity(RegisterSmartActivity::class.java).setup().get()
        val form = register.mDatabind
        // Confirms the register screen's own title, not another layout's, is showing.
        assertEquals("注册账号", form.tvWelcomeTag.text.toString())
        form.clearEtCounter.setText("13900000004")
        form.tvGetCode.performClick()
        until { register.mViewModel.codeData.value is ResultState.Success }
        // The code typed is the one the backend recorded for this number.
        form.etCheckCode.setText(BackendServer.smsCode("13900000004"))
        assertTrue(form.clearEtCounter.isShown && form.etCheckCode.isShown)
        form.tvToCheckPwd.performClick()
        // The check screen's start is read from the application's shadow, where it is recorded.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        until { app.peekNextStartedActivity() != null }
        // Built from the started intent, so the check screen gets whatever extras the register
        // screen put in it.
        val check = Robolectric.buildActivity(CheckCodeActivity::class.java, app.nextStartedActivity).setup().get()
        // Both fields take "abcde", the password that the login on the following lines expects.
        listOf(check.mDatabind.clearEtCounter, check.mDatabind.clearEtPwd).forEach { it.setText("abcde"); assertTrue(it.isShown) }
        assertEquals("完成", check.mDatabind.tvLoginApp.text.toString())
        check.mDatabind.tvLoginApp.performClick()
        until { check.isFinishing }
        // A successful login with "abcde" shows that registration stored the new account.
        login("13900000004", "abcde")
        val vm = LoginViewModel()
        // The reset goes through the view model in order: send a code, check the code the backend
        // recorded, then set "fghij".
        success(await(vm.codeData) { vm.sendLoginCode("13900000004") })
        success(await(vm.checkCodeData) { vm.checkCode("13900000004", BackendServer.smsCode("13900000004")) })
        success(await(vm.updatePwdData) { vm.updatePassword("13900000004", "fghij") })
        val refused = LoginSmartViewModel()
        // After the reset, the old password must give an Error.
        assertTrue(await(refused.loginResult) { refused.loginRequest("13900000004", "abcde") } is ResultState.Error)
        login("13900000004", "fghij")
    }

    /** "退出登录" in the settings clears the login and opens the login screen. */
    @Test
    fun logOutFromTheSettings() {
        login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The assertions follow the click directly with no waiting, so logging out must finish
        // within the click.
        settings.findViewById<android.view.View>(R.id.rl_out_login).performClick()
        assertFalse(CacheUtil.isLogin())
        assertNull(appViewModel.userInfo.value)
        assertEquals(LoginSmartActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)
    }

    /** A new user (isNew 0) takes the gift once; the user info then shows the coins. */
    @Test
    fun newUserTakesTheCoinGift() {
        // A number used by no other test, so the user is new and has not yet taken the gift.
        register("13900000024", "abcde")
        login("13900000024", "abcde")
        val home = RequestSmartHomeViewModel()
        assertEquals(0, success(await(home.userInfoData) { home.getUserInfo() }).isNew)
        // The success callback reports "ok" and the failure callback passes its own argument, so a
        // failure shows up in the assertion's message.
        JobHost.answer<Any> { done -> home.getNewUserCoin({ done("ok") }, { done(it) }) }.let { assertEquals("ok", it) }
        val user = success(await(home.userInfoData) { home.getUserInfo() })
        // After the gift the backend reports 50 coins and isNew changes from 0 to 1.
        assertEquals(50, user.coins)
        assertEquals(1, user.isNew)
    }
}
