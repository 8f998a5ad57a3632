package com.sysavan.stugroup.jobs

import com.sysavan.stugroup.data.sdk.XSServiceEnums
import com.sysavan.stugroup.data.sdk.XSServiceEnums.XSInstrumentMode
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.jobs.JobHost.login
import com.sysavan.stugroup.jobs.JobHost.until
import com.sysavan.stugroup.ui.ac.SmartMainActivity
import com.sysavan.stugroup.ui.ac.qz.GroupClassQZActivity
import com.sysavan.stugroup.ui.ac.qz.ScorePlaySvgUnisonActivity
import com.zennolia.xsrmservice.XSRMService
import com.zennolia.xsrmservice.json.BCUnisonCmd
import com.zennolia.xsrmservice.ui.SdkHost
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The group class after a lesson's practice page was opened and left. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ProgramHost.SCREEN)
class GroupClassJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun host() {
            ProgramHost.startBackend()
            SdkHost.midiService()
        }
    }

    /** The lesson's 演奏 page (type 3) on the microphone, left; then home's 集体课 receives the teacher's unison command. */
    @Test
    fun groupClassAfterThePerformPage() {
        JobHost.Practice(3, 1, XSInstrumentMode.XS_Acoustic_Piano_POST, false).leave()
        classReceivesTheUnisonCommand()
    }

    /** The lesson's know/range page (type 1) listening on the microphone, left; then the class receives the command too. */
    @Test
    fun groupClassAfterTheRangePage() {
        val range = JobHost.Practice(1, 1, XSInstrumentMode.XS_Acoustic_Piano_REAL, false)
        until { XSRMService.isListening() } // the piece in, its first phrase heard
        range.leave()
        classReceivesTheUnisonCommand()
    }

    /** Home's 集体课 as 13800000002: the teacher's unison command opens the unison page; then the class is left. */
    private fun classReceivesTheUnisonCommand() {
        login("13800000002")
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(SmartMainActivity::class.java).setup()
        generateSequence { shadowOf(app).nextStartedActivity }.count() // the home screen's own
        home.get().mDatabind.imgQZplay.performClick()
        val room = Robolectric.buildActivity(GroupClassQZActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        XSRMService.setTeacherTicket(3, 1, 3, 0)
        XSRMService.enableBroadcastCommand(true, "teacher", 1269)
        Thread.sleep(300) // real time: the class's receiving sockets are opened by threads of their own
        XSRMService.sendBroadcastCmd(BCUnisonCmd().apply { tk = 3; pm = XSServiceEnums.PlayMode.SCORE_PLAY_SVG_UNISON.ordinal; bd = 9001; pd = 1 }, 0)
        until { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(ScorePlaySvgUnisonActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        XSRMService.enableBroadcastCommand(false, "teacher", 1269)
        for (screen in listOf(room, home)) screen.pause().stop().destroy() // the class stops receiving
    }
}
