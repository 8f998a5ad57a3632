package com.sysavan.stugroup.ui.ac

import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.jobs.JobHost
import com.sysavan.stugroup.util.Constants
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
 * From the launcher the program reaches the login screen; with a stored login, the home screen. On the same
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
        // A returning user: the login stored (the app-wide user from it, as the login screen leaves it), the first-run guide seen.
        JobHost.login("13800000001", "123456")
        CacheUtil.setFirst(false)
        val front = ProgramHost.run(ProgramHost.launcherIntent())
        assertEquals("com.sysavan.stugroup.ui.ac.SmartMainActivity", front.javaClass.name)
        assertFalse(front.isFinishing)
    }
}
