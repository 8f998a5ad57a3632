package com.sysavan.stugroup.jobs

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.jobs.JobHost.login
import com.sysavan.stugroup.jobs.JobHost.until
import com.sysavan.stugroup.ui.ac.SmartMainActivity
import com.sysavan.stugroup.ui.ac.tools.SetInputActivity
import com.zennolia.xsrmservice.AppConfig
import com.zennolia.xsrmservice.XSRMService
import com.zennolia.xsrmservice.ui.SdkHost
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** A18: the input, MIDI keyboard or microphone, chosen on its settings screen: the SDK and the store take it, home shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ProgramHost.SCREEN)
class InputJobsTest {
    companion object {
        /** The host's MIDI keyboard (SdkHost.midiService) is given before App creates the SDK's session. */
        @JvmStatic
        @BeforeClass
        fun host() {
            ProgramHost.startBackend()
            SdkHost.midiService()
        }
    }

    /** MIDI input off again (AppConfig outlives the test's App). */
    @After
    fun midiOff() {
        XSRMService.setUseMidiKeyboard(false, null)
        AppConfig.forceRefresh = false
    }

    @Test
    fun microphoneThenMidiKeyboard() {
        login()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        val home = Robolectric.buildActivity(SmartMainActivity::class.java).setup()
        home.get().mDatabind.rlMidiStatus.performClick()
        val input = Robolectric.buildActivity(SetInputActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        choose(input.mDatabind.scVoiceSetting)
        assertFalse(XSRMService.getUseMidiKeyboard() || CacheUtil.getBooleanCache("midi_status_tag", true))
        assertEquals("声音输入", shown(home))
        choose(input.mDatabind.scMidiSetting)
        until { XSRMService.midiIsEnabled() }
        assertTrue(CacheUtil.getBooleanCache("midi_status_tag", false))
        assertEquals(listOf("Host - Keyboard"), input.midiList.filter { it.isSelected }.map { it.name })
        val row = { input.mDatabind.recyclerDevicesList.getChildAt(0)?.findViewById<TextView>(R.id.tv_device_name) }
        until { row()?.let { it.isLaidOut && it.text == "Host - Keyboard" } == true } // the list shows the keyboard's row
        assertEquals("MIDI已连接", shown(home))
        home.pause().stop().destroy() // its requests end with it
    }

    /** Clicks a switch on the screen and confirms its popup. */
    private fun choose(switch: View) {
        switch.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btn_right).performClick()
    }

    /** The input home shows when it comes back to the front. */
    private fun shown(home: ActivityController<SmartMainActivity>) =
        home.pause().stop().restart().resume().get().mDatabind.tvMidiStatus.text.toString()
}
