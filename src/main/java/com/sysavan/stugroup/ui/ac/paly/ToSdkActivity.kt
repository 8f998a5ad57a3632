/*
 * Hosts a practice view from the XSRMService SDK for the lesson passed in the intent, forwarding
 * lifecycle events and back presses to it, and overlays two floating controls. initView reads the
 * LessonPracticeInfo extra. It stops with a toast if the service is not validated; otherwise it
 * creates the practice view inside rlSdk and adds the controls. The movable button opens
 * DoodleLayoutActivity with request code 666 and hides both overlays until that result returns.
 * The image can be moved through onViewMove and opens FFGlodActivity.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo
import com.sysavan.stugroup.data.sdk.XSServiceEnums
import com.sysavan.stugroup.databinding.ToSdkLayoutBinding
import com.sysavan.stugroup.ui.ac.DoodleLayoutActivity
import com.sysavan.stugroup.ui.ac.gdx.FFGlodActivity
import com.sysavan.stugroup.ui.custom.CustomeMoveButton
import com.sysavan.stugroup.ui.custom.TestCycleImageView
import com.sysavan.stugroup.ui.custom.back.OnSpeakListener
import com.sysavan.stugroup.util.CommonTools
import com.sysavan.stugroup.util.DoubleClickHelper
import com.zennolia.xsrmservice.XSPracticeStatus
import com.zennolia.xsrmservice.XSRMPracticeResult
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate
import com.zennolia.xsrmservice.XSRMPracticeViewInterface
import com.zennolia.xsrmservice.XSRMService
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.util.LogUtils

class ToSdkActivity : BaseActivity<BaseViewModel, ToSdkLayoutBinding>(),
    XSRMPracticeResultDelegate, OnSpeakListener, TestCycleImageView.CallBack {
    lateinit var currentPractice: LessonPracticeInfo
    val radiusCustomeMovebutton: Float = 40f
    val customeMovebuttonWDp: Float = 80f

    lateinit var xsrmPracticeView: XSRMPracticeViewInterface
    lateinit var customeMovebutton: CustomeMoveButton
    lateinit var glodImageView: TestCycleImageView
    override fun initView(savedInstanceState: Bundle?) {
        // Requires extras holding a "practice_info" Parcelable. Missing extras throw at the !!,
        // and any other Parcelable type fails the cast.
        val b = intent.extras!!
        currentPractice = b.getParcelable<Parcelable>("practice_info") as LessonPracticeInfo
        if (!XSRMService.isValidated()) {
            Toast.makeText(this, "SDK初始化失败", Toast.LENGTH_LONG).show();
            // Returning here leaves xsrmPracticeView and both overlay controls unset, which is why
            // the lifecycle hooks check isInitialized.
            return
        }
        LogUtils.debugInfo("ssssss-->book_id" + currentPractice.book_id)
        LogUtils.debugInfo("ssssss-->piece_id" + currentPractice.piece_id)
        XSRMService.setLowMemoryMode(true);
        xsrmPracticeView = XSRMService.createScorePlaySvgForTeachingView(
            this, mDatabind.rlSdk, currentPractice.book_id, currentPractice.piece_id
        );
        xsrmPracticeView.setResultDelegate(this)
        xsrmPracticeView.setTitle(currentPractice.title)
        mDatabind.tvSchoolName.visibility = View.VISIBLE
        initFloatButton()
    }

    override fun onPause() {
        super.onPause()
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.onResume()
        }
    }

    override fun onBackPressed() {
        // When the practice view exists, the back press goes only to it, and super.onBackPressed
        // is not called in that branch.
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The practice view is torn down before the activity's own onDestroy runs.
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.onDestroy()
        }
        super.onDestroy()
    }


    override fun onPracticeResult(result: XSRMPracticeResult?) {

    }

    override fun onPracticeStatus(status: XSPracticeStatus?) {

    }

    // logs when the user chose to upgrade the app; always handled
    override fun onPracticeAction(action: Int): Boolean {
        // The int action is compared with the enum ordinal, so it matches only while the values
        // line up with the enum's declaration order.
        if (action == XSServiceEnums.XSPracticeAction.XS_ACT_UPGRAGEAPP.ordinal) {
            android.util.Log.e("SDKDemo", "用户选择了升级软件")
            return true
        }

        return true
    }

    private fun initFloatButton() {
        CommonTools.dip2px(this, radiusCustomeMovebutton)
        customeMovebutton = CustomeMoveButton(this)
        // Makes the button a square of customeMovebuttonWDp (80dp) converted to pixels on each
        // side.
        val params =
            RelativeLayout.LayoutParams(
                CommonTools.dip2px(this, customeMovebuttonWDp),
                CommonTools.dip2px(this, customeMovebuttonWDp)
            )
        glodImageView = TestCycleImageView(this)
        customeMovebutton.setImageResource(R.mipmap.icon_pizhu)
        glodImageView.setImageResource(R.mipmap.bbbb)
        mDatabind.rlAll.addView(customeMovebutton, params)
        mDatabind.rlAll.addView(glodImageView)
        //放置定位
        mDatabind.rlAll.post {
            customeMovebutton.translationX = mDatabind.rlAll.width.toFloat() - 300
            customeMovebutton.translationY = mDatabind.rlAll.height.toFloat() - 300

            glodImageView.translationX = mDatabind.rlAll.width.toFloat() - 300
            glodImageView.translationY = mDatabind.rlAll.height.toFloat() - 300

        }
        // Registers this activity to receive onSpeakListener, which opens the doodle screen.
        customeMovebutton.onSpeakListener = this
        DoubleClickHelper.click(glodImageView) {
            startActivity(
                Intent(
                    this,
                    FFGlodActivity::class.java
                )
            )
        }
        glodImageView.setCallBack(this)
    }

    override fun onSpeakListener() {
        // Both overlays stay hidden while the doodle screen is open, and onActivityResult shows
        // them again.
        customeMovebutton.setVisibility(View.GONE)
        glodImageView.setVisibility(View.GONE)
        startActivityForResult(
            Intent(this, DoodleLayoutActivity::class.java),
            666
        )
    }

    override fun onViewMove(x: Int, y: Int) {
        // The image's translation is set to the given pixel coordinates as they are, replacing its
        // earlier position.
        glodImageView.translationX = x.toFloat()
        glodImageView.translationY = y.toFloat()
    }

    override fun layoutId(): Int {
        return R.layout.to_sdk_layout
    }


    override fun click() {
        // Opens FFGlodActivity, the same screen the click handler on glodImageView opens.
        startActivity(
            Intent(
                this,
                FFGlodActivity::class.java
            )
        )
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The overlays are restored for request 666 whatever the resultCode, so cancelling the
        // doodle screen also brings them back.
        if (requestCode == 666) {
            customeMovebutton.setVisibility(View.VISIBLE)
            glodImageView.setVisibility(View.VISIBLE)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
