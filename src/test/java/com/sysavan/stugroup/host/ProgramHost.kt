package com.sysavan.stugroup.host

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import backend.BackendServer
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/**
 * Runs the program on the Robolectric host the way the system would: from its launcher, each activity it starts in
 * turn, the main looper in step with real time; and records what the screen then shows.
 */
object ProgramHost {
    /** The screen: a landscape tablet (the app's screens are landscape; only its web page asks for portrait). */
    const val SCREEN = "w1280dp-h800dp-land-mdpi"
    private const val STEP_MS = 100L

    /**
     * Starts the backend stand-in (once per sandbox) and points the app's settings at it. Call it from @BeforeClass:
     * App.onCreate, run before each test, may read the settings already. The settings are the JVM's and each sandbox
     * (graphics mode) has a stand-in of its own, so they are set anew whenever a sandbox's class starts: the app in a
     * sandbox reads them once, and then from its own stand-in.
     */
    fun startBackend() {
        if (BackendServer.port() < 0) BackendServer.start(0)
        System.setProperty("stugroup.base_url", BackendServer.baseUrl())
        System.setProperty("stugroup.res_url", BackendServer.resUrl())
    }

    /** The manifest's MAIN/LAUNCHER activity. */
    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    /**
     * Starts the activity of [intent] and lets the program go on: whatever it starts is started in turn, a finished
     * activity is destroyed. Returns the activity in front once nothing new has started for [quietMs].
     */
    fun run(intent: Intent, quietMs: Long = 3000, maxMs: Long = 30000): Activity {
        val app = RuntimeEnvironment.getApplication()
        val started = shadowOf(app)
        var front = launch(intent)
        var quiet = 0L
        var total = 0L
        while (quiet < quietMs && total < maxMs) {
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            total += STEP_MS
            quiet += STEP_MS
            val next = started.nextStartedActivity ?: continue
            // A screen of the system's (settings, installer) is not the program's: the program stays in front.
            val target = (next.component ?: next.resolveActivity(app.packageManager))
                ?.takeIf { it.packageName == app.packageName } ?: continue
            val previous = front
            if (previous.shown) previous.controller.pause()
            front = launch(Intent(next).setComponent(target))
            if (previous.shown) {
                previous.controller.stop()
                previous.controller.get().window.decorView.visibility = View.INVISIBLE
            }
            if (previous.controller.get().isFinishing) {
                previous.controller.destroy()
                closeWindows(previous.controller.get())
            }
            quiet = 0
        }
        return front.controller.get()
    }

    private class Launched(val controller: ActivityController<Activity>, val shown: Boolean)

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Launched {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).create()
        // An activity that finishes in onCreate is never started (as on a device).
        val shown = !controller.get().isFinishing
        if (shown) controller.start().postCreate(null).resume().visible()
        return Launched(controller, shown)
    }

    /** As the system does when an activity is destroyed: windows it left open (a dialog, a popup) are removed. */
    private fun closeWindows(activity: Activity) {
        for (view in ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").toList()) {
            var context = view.context
            while (context is ContextWrapper && context !== activity) context = context.baseContext
            if (context === activity) activity.windowManager.removeViewImmediate(view)
        }
    }

    /** The shown windows, bottom first: the activity's and any dialog or popup over it. */
    private fun windows(): List<Pair<View, WindowManager.LayoutParams>> {
        val global = WindowManagerGlobal.getInstance()
        val views = ReflectionHelpers.getField<List<View>>(global, "mViews")
        val params = ReflectionHelpers.getField<List<WindowManager.LayoutParams>>(global, "mParams")
        return views.zip(params).filter { it.first.isShown }
            .sortedBy { if (it.second.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) 0 else 1 }
    }

    /** Writes [dir]/<Activity>.png (the windows as drawn) and .txt (the texts shown, one a line); returns the PNG. */
    fun writeScreen(activity: Activity, dir: File): File {
        dir.mkdirs()
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val screen = Rect(0, 0, bitmap.width, bitmap.height)
        for ((view, params) in windows()) {
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // Placed as the window manager places it: by gravity and offset on the screen.
            val frame = Rect()
            Gravity.apply(params.gravity, view.width, view.height, screen, params.x, params.y, frame)
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        val name = activity.javaClass.simpleName
        val png = File(dir, "$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(dir, "$name.txt").writeText(shownTexts().joinToString("\n", postfix = "\n"))
        return png
    }

    /** The texts a person sees: shown TextViews' text, or their hint while empty. */
    fun shownTexts(): List<String> = ArrayList<String>().also { list -> windows().forEach { collectTexts(it.first, list) } }

    private fun collectTexts(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text?.takeIf { it.isNotEmpty() } ?: view.hint
            if (!text.isNullOrBlank()) into.add(text.toString())
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }
}
