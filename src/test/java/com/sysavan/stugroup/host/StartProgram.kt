package com.sysavan.stugroup.host

import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start (README "Start"): `mvn -B test -Dtest=StartProgram`. Starts the backend stand-in, boots the
 * manifest's App and its launcher under Robolectric, lets the program go on until it rests (splash, then the login or
 * the home screen), and writes what the screen then shows to target/screen/<Activity>.png and .txt. Drives nothing.
 * Its name is outside surefire's test patterns: `mvn -B test` alone does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = ProgramHost.startBackend()
    }

    @Test
    fun start() {
        val front = ProgramHost.run(ProgramHost.launcherIntent())
        val png = ProgramHost.writeScreen(front, File("target/screen"))
        println("${front.javaClass.name} shows ${ProgramHost.shownTexts()}\npicture: $png")
    }
}
