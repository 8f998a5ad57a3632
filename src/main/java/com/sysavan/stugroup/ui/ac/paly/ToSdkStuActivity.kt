/*
 * Hosts one practice exercise from the XSRMService library, picks which practice view to build
 * from the SDK type passed in the launching intent, and forwards lifecycle and back-press events
 * to that view. The view reports finished attempts through onPracticeResult, which clamps the
 * reported duration to this page's own timer before sending scores to
 * RequestSmartResourcesViewModel. The same screen also plays a guide video chosen by type,
 * observes view-model results for OSS tokens, saving, sharing and removing a saved work, and can
 * upload a recording and image and then save or share them. The token observer must have filled
 * the credential fields before uploadFile runs.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo
import com.sysavan.stugroup.data.sdk.XSServiceEnums
import com.sysavan.stugroup.databinding.ToSdkLayoutBinding
import com.sysavan.stugroup.ui.popup.OneBtnTipPopup
import com.sysavan.stugroup.ui.popup.ShowWechatImagePopup
import com.sysavan.stugroup.ui.popup.UploadProgressPopup
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.upload.AliyunUploadFileUtils
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import com.zennolia.xsrmservice.XSPracticeStatus
import com.zennolia.xsrmservice.XSRMPracticeResult
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate
import com.zennolia.xsrmservice.XSRMPracticeViewInterface
import com.zennolia.xsrmservice.XSRMService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.util.LogUtils

/**
 * Acts as the practice view's result delegate, and implements
 * AndroidFragmentApplication.Callbacks, whose exit() is left empty.
 */
class ToSdkStuActivity : BaseActivity<RequestSmartResourcesViewModel, ToSdkLayoutBinding>(),
    XSRMPracticeResultDelegate, AndroidFragmentApplication.Callbacks {

    /**
     * Filled by the wxOssCodeToken observer and read by uploadFile; reading any of these before
     * that observer has run throws, because they are lateinit.
     */
    lateinit var securityToken: String
    lateinit var accessKeyId: String
    lateinit var accessKeySecret: String

    /**
     * Comes from the PRACTICE_INFO extra; its book_id and piece_id feed both the view factories
     * and the upload paths.
     */
    lateinit var currentPractice: LessonPracticeInfo
    /**
     * Assigned only inside initView's when block, so it stays unset when SDK validation fails or
     * the type is 9; every use is guarded by isInitialized.
     */
    lateinit var xsrmPracticeView: XSRMPracticeViewInterface

    /**
     * Sent as the first argument of savePracticeDetails; -1 when the intent lacks SOURCE_ID.
     */
    var sourceId: Int = -1
    var mode: Int = 0
    /**
     * Start of the page timer that caps each result's duration; onPracticeResult resets it after
     * every result.
     */
    var markStartTime: Long = System.currentTimeMillis()


    /**
     * When true, a result that rounds to zero seconds is still submitted.
     */
    var isRealPlay: Boolean = false

    /**
     * Set true with collectionId when a save succeeds and set false when the removal succeeds.
     */
    var isCollected: Boolean = false
    var collectionId: String = ""

    lateinit var bookName: String

    val radiusCustomeMovebutton = 40.0f;
    val customeMovebuttonWDp = 80.0f;

    override fun layoutId(): Int {
        return R.layout.to_sdk_layout
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The double-bang operators make the activity throw if the extras or the parcelable
        // practice info are absent.
        currentPractice =
            intent.extras!!.getParcelable<LessonPracticeInfo>(Constants.PRACTICE_INFO)!!
        sourceId = intent.extras!!.getInt(Constants.SOURCE_ID, -1)
        bookName = intent.extras!!.getString(Constants.TITLE_NAME, "name")
        val sdKType = intent.extras!!.getInt(Constants.SDK_TYPE, -1)
        // On failure this returns before initVideo, before the view is created and before
        // countdownView is set, so the lifecycle guards below skip the view.
        if (!XSRMService.isValidated()) {
            Toast.makeText(this, "SDK初始化失败", Toast.LENGTH_LONG).show()
            return
        } else {
            XSRMService.setLowMemoryMode(false)

        }
        initVideo();
        // Kept so savePracticeDetails can report which exercise type produced the score.
        mode = sdKType

        // 根据 SDK 类型创建对应的练习视图
        when (sdKType) {
            // Each branch passes this activity, the rlSdk container and, for most types, the book
            // and piece ids; the trailing numbers go to the library unchanged.
            5 -> {
                xsrmPracticeView = XSRMService.createSoloPracticeWaterfallView(
                    this,
                    mDatabind.rlSdk,
                    currentPractice.book_id,
                    currentPractice.piece_id,
                    60
                )
            }

            3 -> {
                // Falls back to 1 when the launching intent has no MAX_SCORE_TAG extra.
                val maxScore = intent.getIntExtra(Constants.MAX_SCORE_TAG, 1)
                xsrmPracticeView = XSRMService.createMusicPerformAIView(
                    this, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id,
                    maxScore
                )
            }

            10 -> {
                xsrmPracticeView = XSRMService.createScorePlaySvgForTeachingView(
                    this, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id
                )
            }

            6 -> {
                xsrmPracticeView = XSRMService.createNoteLearningWaterfallView(
                    this, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id
                )
            }


            2 -> {
                xsrmPracticeView = XSRMService.createPhraseAdvanceAIView(
                    this, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id,
                    0
                )
            }

            1 -> {
                xsrmPracticeView = XSRMService.createNoteLearningRangeAIView(
                    this, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id,
                    0

                )
            }

            4 -> {
                xsrmPracticeView = XSRMService.createScorePlaySvg21JanView(
                    this, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id,
                    0
                )
            }

            11 -> {
                showLog("bookid = ${currentPractice.book_id} ; pieceid = ${currentPractice.piece_id}")
                xsrmPracticeView = XSRMService.createNoteLearningSingleView(
                    this, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id
                )
            }

            7 -> {
                xsrmPracticeView = XSRMService.createFreestyleBubbleRiseView(
                    this, mDatabind.rlSdk
                )
            }

            // Type 9 creates no view, so the isInitialized check below shows the failure toast and
            // finishes the activity.
            9 -> {
            }


            else -> {
                // Any type not listed, including the -1 default, gets the same teaching view as
                // type 10.
                xsrmPracticeView = XSRMService.createScorePlaySvgForTeachingView(
                    this, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id
                )

            }


        }

        // A view was built, so register this activity for results and hide the school name.
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.setResultDelegate(this)
            xsrmPracticeView.setTitle(currentPractice.title)
            mDatabind.tvSchoolName.visibility = View.GONE

        } else {
            Toast.makeText(this, "SDK初始化失败", Toast.LENGTH_LONG).show()
            finish()
        }


        // Reached only when validation passed, including when the activity has just been told to
        // finish.
        countdownView = mDatabind.countdown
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

    /**
     * When a practice view exists, super is not called, so the view alone handles the key.
     */
    override fun onBackPressed() {
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The SDK view is torn down before super.onDestroy so it is released while the activity is
        // still valid.
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Status updates are ignored; only final results are handled.
     */
    override fun onPracticeStatus(p0: XSPracticeStatus?) {
    }

    override fun onPracticeResult(practiceResult: XSRMPracticeResult?) {
        LogUtils.e("... 结果。。。 score = ${practiceResult?.total_score?.toInt()}")
        var currentTime = System.currentTimeMillis()
        var fileName = practiceResult?.m_Id

        // A null result throws here; an end_time of 0 is treated as still running and replaced
        // with now.
        if (practiceResult!!.end_time == 0L) practiceResult.end_time = System.currentTimeMillis()
        // 结果用时超过本页计时时，以本页计时为准
        if ((practiceResult.end_time - practiceResult.start_time) > (currentTime - markStartTime)) {
            practiceResult.end_time = currentTime
            practiceResult.start_time = markStartTime

        }

        // Restarting the page timer means the next result is measured only from this point.
        markStartTime = System.currentTimeMillis()
        var time = practiceResult.end_time - practiceResult.start_time
        var usedTime = 0

        if (time > 0) {
            // Integer division truncates, so 999 ms becomes 0 s, and 2500 ms becomes 2.
            usedTime = (time / 1000).toInt()
        }

        // 用时为0且未实际演奏时不提交结果
        if (usedTime == 0 && !isRealPlay) return
        var score = practiceResult.total_score.toInt()
        var pitchAccuracy = practiceResult.pitch_accuracy
        var beatAccuracy = practiceResult.beat_accuracy
        var continuity = practiceResult.continuity
        var completeness = practiceResult.completeness
        var subTime = practiceResult.subsection;

        // Argument order is completeness, continuity, pitch accuracy, seconds, an empty string,
        // the SDK type, then the integer score.
        mViewModel.savePracticeDetails(
            sourceId,
            completeness.toString(), continuity.toString(), pitchAccuracy.toString(),
            usedTime.toString(), "", mode.toString(), score.toString()
        )


    }

    /**
     * Every action, including the XS_ACT_UPGRAGEAPP ordinal, returns true.
     */
    override fun onPracticeAction(p0: Int): Boolean {
        when (p0.toLong()) {
            XSServiceEnums.XSPracticeAction.XS_ACT_UPGRAGEAPP.ordinal.toLong() -> {
                return true
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * Called through the base activity; shows the overlay and starts the video for the given type.
     */
    override fun playVideo(type: Int) {
        setVideoUri(type)

    }

    fun initVideo() {
        mDatabind.tvCloseVideo.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            stopPlaybackVideo()

        }
        // The OK button hides the video overlay, itself and the guide background together.
        mDatabind.btnOk.setOnClickListener { mDatabind.rlVideoPager.visibility = View.GONE;mDatabind.btnOk.visibility= View.GONE;mDatabind.imgGuideBg.visibility= View.GONE }

        mDatabind.videoView.setOnPreparedListener {
        }

        // When playback finishes, the OK button and guide background are shown so the user can
        // dismiss the overlay.
        mDatabind.videoView.setOnCompletionListener {
            mDatabind.btnOk.setVisibility(View.VISIBLE)
            mDatabind.imgGuideBg.setVisibility(View.VISIBLE)
            stopPlaybackVideo()
        }

        // 当播放视频的源文件出现错误时回调
        mDatabind.videoView.setOnErrorListener { mp, what, extra ->
            stopPlaybackVideo()
            // Returning true marks the error as handled, so the completion listener is not invoked
            // and the OK button stays hidden.
            return@setOnErrorListener true
        }
    }

    /**
     * Types 0 to 3 map to four raw videos; any other type keeps the md_free default set first.
     */
    fun setVideoUri(type: Int) {
        mDatabind.rlVideoPager.visibility = View.VISIBLE
        mDatabind.btnOk.setVisibility(View.GONE)
        mDatabind.imgGuideBg.setVisibility(View.GONE)
        // The path uses the numeric resource id, which the android.resource scheme resolves for
        // this package.
        var uri: Uri = Uri.parse("android.resource://${packageName}/raw/${R.raw.md_free}")
        when (type) {
            0 -> {
                uri = Uri.parse("android.resource://${packageName}/raw/${R.raw.md_free}")
            }
            1 -> {
                uri = Uri.parse("android.resource://${packageName}/raw/${R.raw.md_performance}")
            }
            2 -> {
                uri = Uri.parse("android.resource://${packageName}/raw/${R.raw.md_teach}")
            }
            3 -> {
                uri = Uri.parse("android.resource://${packageName}/raw/${R.raw.md_solo}")
            }
        }


        mDatabind.videoView.setVideoURI(uri)
        mDatabind.videoView.start()
    }

    private fun stopPlaybackVideo() {
        // stopPlayback can be reached from several listeners, so any exception is only printed,
        // never propagated.
        try {
            mDatabind.videoView.stopPlayback()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun exit() {
    }


    override fun createObserver() {
        // On success the three credential fields needed by uploadFile are stored; on failure only
        // a toast is shown.
        mViewModel.wxOssCodeToken.observe(this, {
            parseState(it, {
                showToastPopup("获取ossToken成功")
                LogUtils.e("token = $it")
                securityToken = it.securityToken
                accessKeyId = it.accessKeyId
                accessKeySecret = it.accessKeySecret
            }, {
                showToastPopup(it.message.toString())
            })
        })

        mViewModel.workCollectData.observe(this, {
            parseState(it, {
                isCollected = true
                showToastPopup("保存成功")
                // Keeps the returned id so the saved work can be referred to after saving.
                collectionId = it


            }, {
                showTip(it.message.toString())
            })
        })

        mViewModel.shareData.observe(this, {
            parseState(it, {

                showToastPopup("分享成功！！" + it)

                // The id returned by userShare becomes the shareId in the link shown by
                // shareCodeView.
                shareCodeView(it)


            }, {
                showToastPopup(it.message.toString())
            })
        })

        mViewModel.deleteWorkColletionData.observe(this, {
            parseState(it, {

                showToastPopup("取消保存成功")
                isCollected = false

            }, {
                showMessage(it.errorMsg)
            })
        })
    }

    /**
     * Builds the share link from the base activity's uid and the share id, then shows it centred
     * in ShowWechatImagePopup.
     */
    fun shareCodeView(sharedId: String) {
        var popup = ShowWechatImagePopup(this@ToSdkStuActivity)
        var path = String.format(
            "http://share.example/test-ai-piano-h5/#/ai-piano/sg?uid=%s&shareId=%s",
            uid.toString(),
            sharedId
        )
        LogUtils.e("share path = $path")
        popup.setWechatCode(path)
        popup.popupGravity = Gravity.CENTER
        popup.showPopupWindow()
    }

    /**
     * Shows an upload popup, checks credentials and files, then uploads the recording and the
     * image under the folder bookId to the piano-shifan bucket.
     */
    private fun uploadFile(
        musicFilepath: String,
        imgFilepath: String,
        type: Int,
        scoreStr: String,
    ) {
        val bookId = currentPractice.book_id
        val uploadPop = UploadProgressPopup(this@ToSdkStuActivity)
        uploadPop.popupGravity = Gravity.CENTER
        uploadPop.showPopupWindow()

        var musicName: String
        var imageName: String
        // Empty credentials stop the upload; lateinit fields that were never assigned throw
        // instead of reaching this check.
        if (TextUtils.isEmpty(securityToken) || TextUtils.isEmpty(accessKeyId)) {
            LogUtils.e("securityToken or accessKeyId is null")
            return
        }
        val musicFile = File(musicFilepath)
        val imgFile = File(imgFilepath)
        imageName = imgFile.name
        musicName = musicFile.name
        if (!musicFile.exists() || !imgFile.exists()) {
            LogUtils.e("musicFile = $musicFilepath or imgFile = $imgFile  not find ")
            return
        }
        LogUtils.e("musicFile size = ${musicFile.length()} ; imgaeName = $imageName ;muscieName = $musicName")

        // Every mp_ in the name becomes mp3 and every pn_ becomes png, for example song.mp_
        // becomes song.mp3; the local paths passed to UploadFile are left unchanged.
        if (musicName.contains("mp_")) {
            musicName = musicName.replace("mp_", "mp3")
        }
        if (imageName.contains("pn_")) {
            imageName = imageName.replace("pn_", "png")
        }
        // The success callback branches on backType: 0 saves the work to the collection, 1 shares
        // it, and any other value does nothing.
        var upload = AliyunUploadFileUtils(object : AliyunUploadFileUtils.AliyunUploadView {
            override fun uploadSuccess(url: String?, backType: Int) {
                LogUtils.e("上传成功")
                when (backType) {
                    0 -> {
                        // The keys match the object keys used in the uploads below, so the saved
                        // record names the same bookId/name paths.
                        mViewModel.saveWorksCollect(
                            bookName,
                            "$bookId/$musicName",
                            bookId.toString(),
                            currentPractice.piece_id.toString(),
                            "$bookId/$imageName",
                            scoreStr
                        )
                    }


                    1 -> {
                        mViewModel.userShare(
                            bookName,
                            "$bookId/$musicName",
                            "$bookId/$imageName",
                            scoreStr
                        )
                    }
                }
            }

            override fun uploadProgress(progress: Int) {
                // Progress may arrive on any thread, so each value is re-emitted on the Android
                // main thread before the popup is updated.
                var isMainThread = Looper.myLooper() == Looper.getMainLooper();
                LogUtils.e(" 进程 isMainThread   == $isMainThread")
                var ob = Observable.just(progress)
                    .observeOn(AndroidSchedulers.mainThread())
                ob.subscribe { p_Int ->
                    p_Int?.let {
                        uploadPop!!.setProgressTag(p_Int)
                    }
                }
            }

            // A failed upload shows a toast and closes the progress popup.
            override fun uploaddefeated(error: String?) {
                showToastPopup("上传失败")
                LogUtils.e(error.toString())
                uploadPop!!.dismiss()
            }


        })

        // The recording goes first with the caller's type and the true flag.
        upload.UploadFile(
            this@ToSdkStuActivity,
            accessKeyId,
            accessKeySecret,
            securityToken,
            "piano-shifan",
            "$bookId/$musicName",
            musicFilepath,
            true,
            type
        )

        // The image upload passes false and type 3.
        upload.UploadFile(
            this@ToSdkStuActivity,
            accessKeyId,
            accessKeySecret,
            securityToken,
            "piano-shifan",
            "$bookId/$imageName",
            imgFilepath,
            false,
            3
        )


    }


    /**
     * Shows a one-button popup, used for errors when saving a work fails.
     */
    fun showTip(content: String) {
        val popup = OneBtnTipPopup(this@ToSdkStuActivity)
        popup.setPopContent(content)
        popup.showPopupWindow()

    }

}
