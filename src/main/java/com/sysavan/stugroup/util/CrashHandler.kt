/*
 * Sets up CustomActivityOnCrash so that an uncaught exception opens ErrorActivity with error
 * details, even from the background, and visited activities are tracked. getInstance hands out one
 * lazily made instance, and its init does the setup.
 */
package com.sysavan.stugroup.util

import android.content.Context
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.sysavan.stugroup.ui.ac.ErrorActivity

/**
 * 崩溃拦截：未捕获的异常打开 ErrorActivity（CustomActivityOnCrash），由它显示并上报错误
 */
class CrashHandler private constructor() {

    companion object {
        private val handler by lazy { CrashHandler() }

        fun getInstance(): CrashHandler? = handler
    }

    fun init(context: Context) {
        CaocConfig.Builder.create()
            .backgroundMode(CaocConfig.BACKGROUND_MODE_SHOW_CUSTOM)
            .enabled(true)
            .showErrorDetails(true)
            .trackActivities(true)
            .errorActivity(ErrorActivity::class.java)
            .apply()
        // Installs the handler with the configuration applied just above.
        CustomActivityOnCrash.install(context)
    }
}
