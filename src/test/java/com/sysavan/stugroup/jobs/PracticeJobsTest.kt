package com.sysavan.stugroup.jobs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.jobs.JobHost.login
import com.sysavan.stugroup.jobs.JobHost.until
import com.sysavan.stugroup.ui.ac.group.PriceVipCenterActivity
import com.sysavan.stugroup.ui.ac.level.ResourceListDetailActivity
import com.sysavan.stugroup.ui.ac.level.SmartDetailActivity
import com.sysavan.stugroup.ui.ac.paly.ToSdkStuActivity
import com.sysavan.stugroup.data.sdk.XSServiceEnums.XSInstrumentMode
import com.sysavan.stugroup.util.Constants
import com.zennolia.xsrmservice.XSRMService
import com.zennolia.xsrmservice.holy.hview.NewKeyBoardView
import com.zennolia.xsrmservice.ui.HostMicrophone
import com.zennolia.xsrmservice.ui.PerformJobsTest
import com.zennolia.xsrmservice.ui.SdkHost
import java.time.Duration
import me.hgj.jetpackmvvm.state.ResultState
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
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.util.ReflectionHelpers.getField

/** A lesson's practice opens the SDK page; the VIP centre's screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ProgramHost.SCREEN)
class PracticeJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            ProgramHost.startBackend()
            SdkHost.midiService()
        }
    }

    /** 视奏 (type 2): the piece played to its end on the MIDI keyboard ends the take in a saved result. */
    @Test
    fun sightReadingSavesItsResult() {
        val p = JobHost.Practice(2, 1, XSInstrumentMode.XS_Acoustic_Piano_REAL, true)
        val keys = { p.screen.get().findViewById<NewKeyBoardView>(com.zennolia.xsrmservice.R.id.h_keyboard) }
        SdkHost.until("middle C lit") { keys()?.let { getField<List<Int>>(it, "correctWhiteIndices") } == listOf(39) }
        SdkHost.play(2000, 60, 62, 64, 60) // at a learner's pace: the screen saves no take under a second of wall time
        SdkHost.until("result saved") { p.saved().isNotEmpty() }
        assertEquals(listOf("2", "100"), p.saved().first().let { listOf(it["type"].asString, it["score"].asString) })
        p.leave()
    }

    /** 全曲评测 from the piece screen (我的已购, a search): its card opens the 演奏 page with the screen's own instrument
     *  and intent; a take on the MIDI keyboard, 开始弹奏, the keys, 结束弹奏, is judged and saved. */
    @Test
    fun performanceFromThePieceScreenSavesItsTake() {
        val app = RuntimeEnvironment.getApplication()
        lateinit var piece: ActivityController<SmartDetailActivity>
        val p = JobHost.Practice(true) {
            piece = Robolectric.buildActivity(SmartDetailActivity::class.java, Intent(app, SmartDetailActivity::class.java)
                .putExtra(Constants.ACTIVITY_INTENT_TAG, "小星星").putExtra(Constants.SOURCE_INFO, 112)).setup()
            until { piece.get().mViewModel.resourceData.value is ResultState.Success }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the card's double-click guard
            piece.get().mDatabind.rcSmartDetail.findViewHolderForAdapterPosition(0)!!.itemView
                .findViewById<View>(R.id.rl_item_detail_body).performClick()
            shadowOf(app).nextStartedActivity
        }
        PerformJobsTest.take(p, { SdkHost.play(400, it) }, 60, 62, 64, 60) // waits for the take saved
        p.leave()
        piece.pause().stop().destroy()
    }

    /** The keyboard lit before its first draw: the piece comes in while the screen is laid out but not yet drawn (the
     *  main looper turned, no frame drawn); 视奏 lights middle C, which the keyboard then draws lit. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun keyboardLitBeforeItsFirstDraw() {
        val p = JobHost.Practice(2, 1, XSInstrumentMode.XS_Acoustic_Piano_REAL, false)
        val keys = { p.screen.get().findViewById<NewKeyBoardView>(com.zennolia.xsrmservice.R.id.h_keyboard) }
        until { keys()?.let { getField<List<Int>>(it, "correctWhiteIndices") } == listOf(39) }
        val board = Bitmap.createBitmap(keys()!!.width, keys()!!.height, Bitmap.Config.ARGB_8888)
        keys()!!.draw(Canvas(board))
        val lit = getField<Paint>(keys(), "correctWhitePaint").color
        assertEquals(true, (0 until board.width).count { board.getPixel(it, board.height * 3 / 4) == lit } > 10)
        p.leave()
    }

    /** The lesson's practice row (promote) opens the practice screen on its piece; the SDK page goes in its place,
     *  full size, and lights the piece's first key once the piece is in. */
    @Test
    fun practiceFromTheLessonList() {
        login()
        val app = RuntimeEnvironment.getApplication()
        val lesson = Robolectric.buildActivity(ResourceListDetailActivity::class.java,
            Intent(app, ResourceListDetailActivity::class.java)
                .putExtra(Constants.ACTIVITY_INTENT_TAG, "中央C").putExtra(Constants.SOURCE_INFO, 111)).setup().get()
        until { lesson.mViewModel.resourceData.value is ResultState.Success }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the row's double-click guard
        lesson.mDatabind.rcSmartDetail.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<android.view.View>(R.id.rl_item_detail_body).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ToSdkStuActivity::class.java.name, next.component!!.className)
        val info = next.extras!!.getParcelable<LessonPracticeInfo>(Constants.PRACTICE_INFO)!!
        assertEquals(listOf(9001, 1, 2, 111), listOf(info.book_id, info.piece_id,
            next.extras!!.getInt(Constants.SDK_TYPE), next.extras!!.getInt(Constants.SOURCE_ID)))
        ShadowAudioRecord.setSourceProvider { HostMicrophone() } // the page listens on the microphone (the default input)
        val screenC = Robolectric.buildActivity(ToSdkStuActivity::class.java, next).setup()
        val practice = screenC.get()
        val keys = { practice.findViewById<NewKeyBoardView>(com.zennolia.xsrmservice.R.id.h_keyboard) }
        // The screen drawn each step as the device does; the piece's first note (middle C) lit on the keyboard.
        SdkHost.until("middle C lit") { keys()?.let { getField<List<Int>>(it, "correctWhiteIndices") } == listOf(39) }
        assertEquals(true, keys()!!.isShown && keys()!!.height > 100)
        XSRMService.stopRecognize(false) // the page is left
        shadowOf(Looper.getMainLooper()).idle()
        screenC.pause().stop().destroy() // with the SDK page (its countdown's calls would outlive the test)
        SdkHost.idle(300)
    }

    /** The VIP centre shows the user and the four goods' prices on its cards. */
    @Test
    fun vipCentreShowsTheGoods() {
        login()
        val screen = Robolectric.buildActivity(PriceVipCenterActivity::class.java).setup().get()
        until { screen.mViewModel.vipPriceListData.value is ResultState.Success && screen.mDatabind.chargeUserName.text.isNotEmpty() }
        val cards = listOf(screen.mDatabind.vipPrice1, screen.mDatabind.vipPrice2, screen.mDatabind.vipPrice3, screen.mDatabind.vipPrice4)
        assertEquals(listOf("30", "80", "298", "538"), cards.map { it.findViewById<TextView>(R.id.tv_price_vip).text.toString() })
        assertEquals(true, cards.all { it.isShown } && screen.mDatabind.chargeUserName.isShown)
    }
}
