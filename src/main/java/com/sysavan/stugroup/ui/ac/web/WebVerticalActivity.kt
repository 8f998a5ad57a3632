package com.sysavan.stugroup.ui.ac.web

import android.content.pm.ActivityInfo
import android.os.Bundle

/** The H5 pay page, held upright: WebActivity in portrait. */
class WebVerticalActivity : WebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
    }
}
