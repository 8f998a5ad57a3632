package com.sysavan.stugroup.jobs

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo
import com.sysavan.stugroup.data.sdk.XSServiceEnums.XSInstrumentMode
import com.sysavan.stugroup.ui.ac.SmartMainActivity
import com.sysavan.stugroup.ui.ac.paly.ToSdkStuActivity
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel
import com.sysavan.stugroup.viewmodel.login.LoginViewModel
import backend.BackendServer
import com.google.gson.JsonObject
import com.zennolia.xsrmservice.XSRMService
import com.zennolia.xsrmservice.ui.HostMicrophone
import com.zennolia.xsrmservice.ui.SdkHost
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.state.ResultState
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord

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

    /**
     * A lesson's practice screen as a user reaches it: logged in, home on a MIDI tablet (it turns the host's keyboard
     * on when [midi] is the stored input; else the page listens on [microphone]), the instrument set as the lesson
     * lists' toSdkPager sets it, then ToSdkStuActivity with their intent (book 9001, [piece], SDK_TYPE [type],
     * SOURCE_ID [SOURCE]); or, on home, [open] gives the intent as another screen opens the page. Needs
     * SdkHost.midiService() in @BeforeClass; [leave] ends it.
     */
    class Practice(midi: Boolean, open: () -> Intent) {
        constructor(type: Int, piece: Int, instrument: XSInstrumentMode, midi: Boolean) : this(midi, {
            XSRMService.setInstrumentMode(instrument.ordinal)
            val info = LessonPracticeInfo().apply { book_id = SdkHost.BOOK; piece_id = piece; count = 1 }
            Intent(RuntimeEnvironment.getApplication(), ToSdkStuActivity::class.java).putExtra(Constants.PRACTICE_INFO, info)
                .putExtra(Constants.SDK_TYPE, type).putExtra(Constants.SOURCE_ID, SOURCE)
        })
        val user = login().id
        val microphone = HostMicrophone()
        val home: ActivityController<SmartMainActivity>
        val screen: ActivityController<ToSdkStuActivity>

        init {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
            CacheUtil.setBooleanCache("midi_status_tag", midi)
            ShadowAudioRecord.setSourceProvider { microphone }
            home = Robolectric.buildActivity(SmartMainActivity::class.java).setup()
            if (midi) SdkHost.connectKeyboard()
            screen = Robolectric.buildActivity(ToSdkStuActivity::class.java, open()).setup()
        }

        /** The practice details the screen has saved on the backend, newest first. */
        fun saved(): List<JsonObject> = BackendServer.practiceDetails(user)

        /** Leaves the page and home as a user does; MIDI input off again (the SDK's setting outlives the test's App). */
        fun leave() {
            XSRMService.stopRecognize(false)
            shadowOf(Looper.getMainLooper()).idle() // what the page posted before it was left runs before the lifecycle's own messages
            screen.pause().stop().destroy()
            home.pause().stop().destroy()
            XSRMService.setUseMidiKeyboard(false, null)
            SdkHost.idle(300)
        }

        companion object {
            const val SOURCE = 111
        }
    }
}
