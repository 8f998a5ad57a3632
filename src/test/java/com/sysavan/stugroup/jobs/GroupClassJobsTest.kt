package com.sysavan.stugroup.jobs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.sysavan.stugroup.app.appViewModel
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
import com.zennolia.xsrmservice.ui.PracticeScoreView
import com.zennolia.xsrmservice.ui.SdkHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The group class: the teacher's piece, also after a lesson's practice page was opened and left. */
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

    /** The screens the test opened, left after it (the last first). */
    private val opened = mutableListOf<ActivityController<*>>()

    /** The class stops receiving. */
    @After
    fun leave() {
        XSRMService.enableBroadcastCommand(false, "teacher", 1269)
        for (screen in opened.asReversed()) screen.pause().stop().destroy()
    }

    /** Home's group-class button opens the class; the teacher's unison command (UDP on 127.0.0.1) opens the
     *  unison page, which draws the piece's score across its board and closes on the teacher's close (tp 3). */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun groupClassShowsTheTeachersPiece() {
        val unisonC = Robolectric.buildActivity(ScorePlaySvgUnisonActivity::class.java, teachersUnisonCommand()).setup()
        opened += unisonC
        val unison = unisonC.get()
        val board = { SdkHost.find(unison.window.decorView, PracticeScoreView::class.java) }
        val screen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)
        // The screen drawn each step; the staves' ink spans most of the board (the board itself near full screen).
        until {
            unison.window.decorView.draw(Canvas(screen))
            val at = IntArray(2).also { board()?.getLocationInWindow(it) }
            (at[0] until at[0] + (board()?.width ?: 0)).count { x -> (at[1] until at[1] + board()!!.height).any { Color.red(screen.getPixel(x, it)) < 80 } } > 1000
        }
        assertEquals(true, board()!!.height > 500)
        XSRMService.broadcastCommand("xs_book_info{\"tp\":3}")
        until { unison.isFinishing }
    }

    /** The lesson's 演奏 page (type 3) on the microphone, left; then home's 集体课 receives the teacher's unison command. */
    @Test
    fun groupClassAfterThePerformPage() {
        JobHost.Practice(3, 1, XSInstrumentMode.XS_Acoustic_Piano_POST, false).leave()
        assertEquals(ScorePlaySvgUnisonActivity::class.java.name, teachersUnisonCommand().component!!.className)
    }

    /** The lesson's know/range page (type 1) listening on the microphone, left; then the class receives the command too. */
    @Test
    fun groupClassAfterTheRangePage() {
        val range = JobHost.Practice(1, 1, XSInstrumentMode.XS_Acoustic_Piano_REAL, false)
        until { XSRMService.isListening() } // the piece in, its first phrase heard
        range.leave()
        assertEquals(ScorePlaySvgUnisonActivity::class.java.name, teachersUnisonCommand().component!!.className)
    }

    /**
     * Home's 集体课 as 13800000002 (the other seeded user: the launcher test logs the first in anew, which ends its
     * login), then the teacher's unison command for book 9001 piece 1: the intent of the page the class starts.
     */
    private fun teachersUnisonCommand(): Intent {
        login("13800000002")
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(SmartMainActivity::class.java).setup()
        opened += home
        until { appViewModel.userData.value?.nickname == "小红" }
        generateSequence { shadowOf(app).nextStartedActivity }.count() // the home screen's own (its permission request)
        home.get().mDatabind.imgQZplay.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(GroupClassQZActivity::class.java.name, next.component!!.className)
        opened += Robolectric.buildActivity(GroupClassQZActivity::class.java, next).setup()
        XSRMService.setTeacherTicket(3, 1, 3, 0)
        XSRMService.enableBroadcastCommand(true, "teacher", 1269)
        Thread.sleep(300) // real time: the class's receiving sockets are opened by threads of their own
        XSRMService.sendBroadcastCmd(BCUnisonCmd().apply { tk = 3; pm = XSServiceEnums.PlayMode.SCORE_PLAY_SVG_UNISON.ordinal; bd = 9001; pd = 1 }, 0)
        until { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }
}
