package com.sysavan.stugroup.ui.ac

import android.app.Activity
import android.os.Bundle
import com.zennolia.xsrmservice.XSPracticeStatus
import com.zennolia.xsrmservice.XSRMPracticeResult
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate
import com.zennolia.xsrmservice.XSRMService

/**
 * 批注: a see-through screen over the one that opened it (started for result 666), on which the
 * SDK's doodle view draws. Back closes it and the caller shows its floating buttons again.
 */
class DoodleLayoutActivity : Activity(), XSRMPracticeResultDelegate {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(XSRMService.createDoodleView(this, "doodle", this))
    }

    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onPracticeResult(result: XSRMPracticeResult?) {}

    override fun onPracticeStatus(status: XSPracticeStatus?) {}
}
