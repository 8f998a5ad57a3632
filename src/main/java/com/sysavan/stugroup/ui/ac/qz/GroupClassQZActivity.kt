/*
 * Screen for a group unison class: it signs in to XSRMService and then reacts to commands the
 * service pushes while the class runs. initView registers this activity as the app delegate and
 * validates the app key. On success it builds a StuInfo from the shared user data and turns on
 * broadcast reception. setCallTimeLeft receives JSON commands, moves them to the main thread and
 * updates the teacher and song header or closes the room. startPlayInUnison opens the score screen
 * for one piece. pageStatus is shared by these paths: it is 1 once initView runs and -1 after a
 * close command, and header updates happen only while it is positive.
 */
package com.sysavan.stugroup.ui.ac.qz

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.TitleTimeCmd
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo
import com.sysavan.stugroup.data.sdk.XSServiceEnums
import com.sysavan.stugroup.databinding.ActGroupClassQzBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.impl.PopupCallBack
import com.sysavan.stugroup.ui.popup.TwoButtonPopup
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.google.gson.GsonBuilder
import com.zennolia.xsrmservice.UnisonStudentDelegate
import com.zennolia.xsrmservice.XSRMService
import com.zennolia.xsrmservice.XSRMServiceAppDelegate
import com.zennolia.xsrmservice.XSValidateListener
import com.zennolia.xsrmservice.json.StuInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.util.LogUtils

/***群组联奏界面*/
class GroupClassQZActivity : BaseActivity<RequestSmartHomeViewModel, ActGroupClassQzBinding>()
    , XSRMServiceAppDelegate,
    UnisonStudentDelegate {
    /**
     * -1 before initView and after a tp 3 command, 1 while the room is active; every check
     * compares against zero.
     */
    var pageStatus: Int = -1

    override fun layoutId(): Int {
        return R.layout.act_group_class_qz
    }

    override fun initView(savedInstanceState: Bundle?) {
        pageStatus = 1
        // The delegate is set before validate so the service has a receiver once broadcasts are
        // enabled.
        XSRMService.setAppDelegate(this)
        val appKey = "YOUR_XSRM_APP_KEY"
        XSRMService.validate(appKey, object : XSValidateListener {
            override fun onSuccess(successMessage: String) {
                XSRMService.enableDebug(false)
                val stuInfo: StuInfo = StuInfo()
                // Nickname and avatar are null if userData has no value yet, and they are passed
                // on as null.
                stuInfo.name = appViewModel.userData.value?.nickname
                stuInfo.id = uid
                stuInfo.pic = appViewModel.userData.value?.avatar
                stuInfo.type = "0"
                showLog("BWServiceSDK  $successMessage ; name = ${stuInfo.name}; id = ${stuInfo.id}" +
                    ";pic = ${stuInfo.pic} ")
                // The same 1269 is passed in onDestroy when reception is turned off.
                XSRMService.enableReceiveBroadcast(true, stuInfo, 1269)
            }

            override fun onFailure(failureMessage: String) {
                showLog("BWServiceSDK " + " " + failureMessage)
            }

        })
        // Both back controls go through the confirmation popup rather than finishing directly.
        mDatabind.imgBack.setOnClickListener {
            showCloseTip()
        }
        mDatabind.includeSelectModeSong.findViewById<ImageView>(R.id.img_group_back)
            .setOnClickListener {
                showCloseTip()
            }
    }

    override fun createObserver() {
        mViewModel.run { }
    }

    //联奏
    override fun startPlayInUnison(playMode: Int, book_id: Int, piece_id: Int) {
        // Only the SVG unison mode is handled; any other playMode is ignored.
        if (playMode == XSServiceEnums.PlayMode.SCORE_PLAY_SVG_UNISON.ordinal) {
            showLog("进入齐奏模式 。。。 ")
            XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_NO_INSTRUMENT.ordinal)
            val intent = Intent(this, ScorePlaySvgUnisonActivity::class.java)
            val practiceInfo = LessonPracticeInfo()
            practiceInfo.book_id = book_id
            practiceInfo.piece_id = piece_id
            // The enum is rebuilt by ordinal lookup; playMode already equals
            // SCORE_PLAY_SVG_UNISON's ordinal here, so it maps back to that constant.
            practiceInfo.play_mode = XSServiceEnums.PlayMode.values()[playMode]
           val  bundle = Bundle()
            bundle.putParcelable("practice_info", practiceInfo)
            intent.putExtras(bundle)
            // onActivityResult checks resultCode, not this request code 100.
            startActivityForResult(intent, 100)
        }
    }

    override fun onResume() {
        // Re-registered on every resume, before super, so this screen is the unison delegate
        // whenever it is in front again.
        XSRMService.setUnisonStudentDelegate(this)
        super.onResume()
    }

    override fun onDestroy() {
        XSRMService.enableReceiveBroadcast(false, "", 1269)
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 返回标记为1时，直接关闭该页面。
        if (resultCode == 201 && null != data) {
            val fromType = data.getIntExtra("intent_back_tag", -1)
            if (fromType == 1) {
                finish()
            }
        }
    }

    //退出提示
    fun showCloseTip() {
        val tipPop = TwoButtonPopup(this, object : PopupCallBack {
            override fun btnCall(btnType: Int, obj: Any?) {
                // Only btnType 1 finishes; any other button leaves the room open.
                if (btnType == 1) {
                    finish()
                }
            }
        })
        tipPop.setTitle("退出提醒")
        tipPop.setContent("您确定要退出教室吗？\n退出后需重进哦")
        tipPop.setBtnRight("退出")
        tipPop.setPopupGravity(Gravity.CENTER)
        tipPop.showPopupWindow()
    }

    override fun setCallTimeLeft(timeLeft: String) {
        LogUtils.e(" 同步时间主线程 = ${Thread.currentThread() == Looper.getMainLooper().thread};pageStatus=${pageStatus} ; time left = $timeLeft  ")
        // Observable.just moves handling onto the main thread, because this callback may run on
        // another thread, as the log line above checks, and the block touches views.
        Observable.just(timeLeft).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Every occurrence of the xs_book_info marker is removed before Gson parses the rest,
            // so "xs_book_info{...}" is parsed as "{...}".
            val time = it.replace("xs_book_info", "")
            val titleTimeInfo =
                GsonBuilder().create().fromJson(time, TitleTimeCmd::class.java)
            // Any parsed command, including tp 3, first shows the connect view and hides the wait
            // view.
            mDatabind.rlConnectView.visibility = View.VISIBLE;
            mDatabind.rlWaitView.visibility = View.GONE;

            // tp 1 updates only the teacher name and photo, and only when tn is not blank and the
            // room is active.
            if (titleTimeInfo.tp == 1 && pageStatus > 0) {
                if (!titleTimeInfo.tn.isNullOrBlank()) {
                    mDatabind.rlConnectView.visibility = View.VISIBLE;
                    mDatabind.includeSelectModeSong.findViewById<TextView>(R.id.tv_teacher_name).text =
                        titleTimeInfo.tn;
                    GlideUtil.disPlayRoundDefaultPic(this, mDatabind.includeSelectModeSong.findViewById(R.id.img_teacher_pic),
                        titleTimeInfo.tpc, R.mipmap.wode_img_laoshitx1)
                }
            }
            // tp 2 needs a non-blank book name; the teacher fields are refreshed as well only if
            // tn is present.
            if (titleTimeInfo.tp == 2) { // 更新曲目
                if (!titleTimeInfo.bn.isNullOrBlank()) {
                    if (pageStatus > 0) {
                        mDatabind.includeSelectModeSong.findViewById<TextView>(R.id.tv_select_song_name).text =
                            titleTimeInfo.bn;
                        if (!titleTimeInfo.tn.isNullOrBlank()) {
                            mDatabind.rlConnectView.visibility = View.VISIBLE;
                            mDatabind.includeSelectModeSong.findViewById<TextView>(R.id.tv_teacher_name).text =
                                titleTimeInfo.tn;
                            GlideUtil.disPlayRoundDefaultPic(this, mDatabind.includeSelectModeSong.findViewById(R.id.img_teacher_pic),
                                titleTimeInfo.tpc, R.mipmap.wode_img_laoshitx1)
                        }
                    }
                }
            }
            if (titleTimeInfo.tp == 3) {
                if (pageStatus > 0) {
                    // pageStatus is reset before finish, so a repeated tp 3 does not finish again
                    // and later tp 1 or tp 2 commands skip their header updates.
                    pageStatus = -1
                    finish()
                }
            }
        }
    }
}
