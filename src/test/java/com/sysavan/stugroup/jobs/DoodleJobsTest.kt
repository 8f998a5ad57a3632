/*
 * Drives the pen button and the gold coin image on the older MainActivity screen with synthetic
 * touch events. MainActivity is built with a LOGIN_TAG of "-1". The pen test follows the screen
 * started for a result into DoodleLayoutActivity, draws a stroke there, and backs out. It then
 * hands the doodle screen's result code back to MainActivity by hand and checks that both buttons
 * show again. Each test destroys its MainActivity at the end.
 */
package com.sysavan.stugroup.jobs

import android.content.Intent
import android.view.MotionEvent
import android.view.ViewGroup
import com.sysavan.stugroup.MainActivity
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.ui.ac.DoodleLayoutActivity
import com.zennolia.xsrmservice.doodle.DoodleLayout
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
import org.robolectric.annotation.Config

/** The legacy screen's pen button (批注). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ProgramHost.SCREEN)
class DoodleJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = ProgramHost.startBackend()
    }

    /** The pen button opens the doodle screen, a stroke drawn there by touch is kept, back shows the buttons again. */
    @Test
    fun penButtonOpensTheDoodleScreen() {
        val app = RuntimeEnvironment.getApplication()
        // as BaseFragment.activityToLogin opens it when a request answers -1
        val mainC = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(MainActivity.LOGIN_TAG, "-1")).setup()
        val main = mainC.get()
        // A tap is a down and an up at the same point (10, 10).
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { // a tap
            main.customeMovebutton.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 10f, 10f, 0))
        }
        // The doodle screen must be started for a result; that result is handed back later.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(DoodleLayoutActivity::class.java.name, started.intent.component!!.className)
        // Both buttons are hidden while the doodle screen is open.
        assertFalse(main.customeMovebutton.isShown || main.glodImageView.isShown)
        val doodle = Robolectric.buildActivity(DoodleLayoutActivity::class.java, started.intent).setup().get()
        // The doodle view is the first child of the content frame.
        val view = doodle.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as DoodleLayout
        // One stroke: down at x 100, move to 150, up at 200, all at y 100.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 200f).forEach { (action, x) ->
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
        }
        // The single stroke is kept as exactly one action in getActionsOf(0).
        assertEquals(1, view.getActionsOf(0).size)
        doodle.onBackPressed()
        assertTrue(doodle.isFinishing)
        // Delivers the doodle screen's result code with no data, which must bring both buttons
        // back.
        shadowOf(main).receiveResult(started.intent, shadowOf(doodle).resultCode, null)
        assertTrue(main.customeMovebutton.isShown && main.glodImageView.isShown)
        mainC.pause().stop().destroy() // its requests end with it
    }

    /** The gold coin image beside the pen button follows a finger that drags it. */
    @Test
    fun goldImageFollowsADrag() {
        val app = RuntimeEnvironment.getApplication()
        val mainC = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(MainActivity.LOGIN_TAG, "-1")).setup()
        val gold = mainC.get().glodImageView
        val x = gold.translationX
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f).forEach { (action, at) ->
            gold.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, 10f, 0))
        }
        // The finger moves from x 10 to 60, so the translation must grow by exactly 50, with no
        // tolerance.
        assertEquals(x + 50f, gold.translationX, 0f)
        mainC.pause().stop().destroy()
    }
}
