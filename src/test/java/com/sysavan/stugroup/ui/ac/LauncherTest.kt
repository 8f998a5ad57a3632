package com.sysavan.stugroup.ui.ac

import backend.BackendServer
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.util.Constants
import java.net.HttpURLConnection
import java.net.URL
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Issue 12: from the launcher the program reaches the login screen; with a stored login, the home screen. On the same
 * host as the start command (host.StartProgram).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = ProgramHost.startBackend()
    }

    @Test
    fun launcherReachesTheLoginScreen() {
        val front = ProgramHost.run(ProgramHost.launcherIntent())
        assertEquals("com.sysavan.stugroup.ui.ac.LoginSmartActivity", front.javaClass.name)
        assertEquals(1, front.intent.getIntExtra(Constants.LOGIN_TAG, 0))
        assertFalse(front.isFinishing)
    }

    @Test
    fun storedLoginGoesOnToTheHomeScreen() {
        // A returning user: the login stored, the first-run guide seen.
        CacheUtil.setUserSmart(login("13800000001", "123456"))
        CacheUtil.setFirst(false)
        val front = ProgramHost.run(ProgramHost.launcherIntent())
        assertEquals("com.sysavan.stugroup.ui.ac.SmartMainActivity", front.javaClass.name)
        assertFalse(front.isFinishing)
    }

    /** A login the backend stand-in issued, as the login screen would store it. */
    private fun login(phone: String, password: String): LoginInfo {
        val http = URL(BackendServer.baseUrl() + "student/user/login").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        http.outputStream.use { it.write("phone=$phone&password=$password".toByteArray()) }
        val answer = http.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
        return Gson().fromJson(answer.get("resultData"), LoginInfo::class.java)
    }
}
