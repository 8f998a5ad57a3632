/*
 * Hosts a piano practice view created by the XSRMService SDK, chosen by an integer mode from the
 * launching intent, and reports each practice result to the server through the view model.
 * initView reads the practice info, source id and title from the intent extras, creates the SDK
 * view inside rlSdk and registers the activity as its result delegate. Lifecycle and back events
 * are then forwarded to that view only when it was created. createObserver connects view model
 * LiveData to toasts and to shared fields: the OSS token fields that uploadFile needs, isCollected
 * and collectionId. Tutorial videos requested through playVideo play from raw resources in an
 * overlay that initVideo sets up.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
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
 * @Title: 钢琴sdk播放界面
 */
@Deprecated("not user")
class ToTeacherSdkActivity : BaseActivity<RequestSmartResourcesViewModel, ToSdkLayoutBinding>(), XSRMPracticeResultDelegate,
    AndroidFragmentApplication.Callbacks {
    /**
     * Filled by the wxOssCodeToken observer and read by uploadFile, so that observer must have
     * delivered a token before an upload starts, or the lateinit access throws.
     */
    lateinit var accessKeyId: String
    lateinit var accessKeySecret: String
    lateinit var securityToken: String
    /**
     * Set from the TITLE_NAME extra in initView, falling back to "name", and sent as the work name
     * on save and share.
     */
    lateinit var bookName: String

    /**
     * Left unset when the SDK is not validated or the mode creates no view, as in mode 8, so every
     * use checks isInitialized first.
     */
    lateinit var xsrmPracticeView: XSRMPracticeViewInterface
    lateinit var currentPractice: LessonPracticeInfo

    //是否实真弹奏
    var isRealPlay = false

    /**
     * Copy of the SDK_TYPE extra, sent as a string with each savePracticeDetails call.
     */
    var mode = 0

    val radiusCustomeMovebutton = (40.0).toFloat()
    val customeMovebuttonWDp = (80.0).toFloat()

    /**
     * Source id from the SOURCE_ID extra, -1 when absent; it is the first argument of
     * savePracticeDetails.
     */
    var sourceId = -1;

    /**
     * Set true when a collection save succeeds and false when the delete succeeds.
     */
    var isCollected = false//是否采集

    /**
     * Each observer goes through parseState: the first lambda handles success and the second
     * handles the error. Save errors appear in a one-button popup, and the other errors appear as
     * toasts or messages.
     */
    override fun createObserver() {
        //令牌
        mViewModel.wxOssCodeToken.observe(this, Observer { resultState ->
            parseState(resultState, {
                showToastPopup("获取ossToken成功")
                LogUtils.e("token received")
                // Stores the temporary OSS credentials that uploadFile checks and passes to both
                // of its uploads.
                securityToken = it.securityToken
                accessKeyId = it.accessKeyId
                accessKeySecret = it.accessKeySecret
            }, {
                showToastPopup(it.message.toString())
            })
        })
        //保存作品集合
        mViewModel.workCollectData.observe(this, Observer { resultState ->
            parseState(resultState, {
                isCollected = true
                showToastPopup("保存成功")
                // The id returned by the save replaces any earlier collectionId.
                collectionId = it
            }, {
                showTip(it.message.toString())
            })
        })

        //保存单曲 分享作品
        mViewModel.shareData.observe(this, Observer { resultState ->
            parseState(resultState, {
                showToastPopup("分享成功！！$it")
                // The returned share id goes into the code popup.
                shareCodeView(it)
            }, {
                showToastPopup(it.message.toString())
            })
        })

        /**
         * 取消保存
         */
        mViewModel.deleteWorkColletionData.observe(this, Observer { resultState ->
            parseState(resultState, {
                showToastPopup("取消保存成功")
                isCollected = false
            }, {
                showMessage(it.errorMsg)
            })
        })
    }

    //xx分享
    fun shareCodeView(sharedId: String) {
        // Builds a share page address from uid and the share id and shows it as a code image in a
        // centered popup.
        val shareWechatImagePopup = ShowWechatImagePopup(this@ToTeacherSdkActivity)
        var path = String.format(
            "http://ai-piano.example/test-ai-piano-h5/#/ai-piano/sg?uid=%s&shareId=%s",
            uid.toString(),
            sharedId
        )
        LogUtils.e("share path = $path")
        shareWechatImagePopup.setWechatCode(path)
        shareWechatImagePopup.setPopupGravity(Gravity.CENTER)
        shareWechatImagePopup.showPopupWindow()
    }

    /**
     * 上传单个文件，从服务端获取OSSToken后，进行上传，
     * 上传成功 便进行采集  或者 分享 type 0 采集  1 分享
     */
    private fun uploadFile(musicFile: String, imgFile: String, type: Int, scoreStr: String) {
        // The names start as the local file names and may be rewritten below. They form the object
        // keys bookId/name, which are used both for the upload and for the later save or share
        // call.
        lateinit var imageName: String
        lateinit var musicName: String
        val bookId = currentPractice.book_id
        //上传进度popup
        val uploadProgressPopup = UploadProgressPopup(this@ToTeacherSdkActivity)
        uploadProgressPopup.setPopupGravity(Gravity.CENTER)
        uploadProgressPopup.showPopupWindow()

        // Both the token and the key id must be non-empty; otherwise only a log line is written.
        if (!TextUtils.isEmpty(securityToken) && !TextUtils.isEmpty(accessKeyId)) {
            val musicFileUF = File(musicFile)
            val imgFileUF = File(imgFile)
            imageName = imgFileUF.name
            musicName = musicFileUF.name
            // Nothing is uploaded unless both files exist.
            if (musicFileUF.exists() && imgFileUF.exists()) {
                LogUtils.e("musicFile size = ${musicFileUF.length()} ; imgaeName = $imageName ;muscieName = $musicName")
                //修改后缀名
                if (musicName.contains("mp_")) {
                    musicName = musicName.replace("mp_", "mp3")
                }
                if (imageName.contains("pn_")) {
                    imageName = imageName.replace("pn_", "png")
                }

                // One callback object is shared by both uploads below. uploadSuccess acts on
                // backType: 0 saves the collection, 1 shares, and any other value does nothing.
                val aliyunUploadView = object : AliyunUploadFileUtils.AliyunUploadView {
                    override fun uploadSuccess(url: String?, backType: Int) {
                        LogUtils.e("上传成功")
                        when (backType) {
                            0 -> {//集合上传
                                // Sends the same bookId/name keys that were just uploaded, plus
                                // the piece id and the score string.
                                mViewModel.saveWorksCollect(
                                    bookName,
                                    "$bookId/$musicName",
                                    "$bookId",
                                    currentPractice.piece_id.toString(),
                                    "$bookId/$imageName", scoreStr
                                )
                            }

                            1 -> {
                                mViewModel.userShare(
                                    bookName,
                                    "$bookId/$musicName",
                                    "$bookId/$imageName", scoreStr
                                )
                            }
                        }
                    }

                    override fun uploadProgress(progress: Int) {
                        val mainThread: Boolean = Looper.getMainLooper() == Looper.myLooper()
                        LogUtils.e(" 进程 isMainThread   == $mainThread")
                        // Moves the progress value to the main thread, so the popup is updated on
                        // the UI thread whichever thread the upload reports from.
                        val flowable = Observable.just(progress).observeOn(AndroidSchedulers.mainThread())
                        flowable.subscribe {
                            uploadProgressPopup.setProgressTag(it)
                        }
                    }

                    override fun uploaddefeated(error: String?) {
                        showToastPopup("上传失败")
                        LogUtils.e(error.toString())
                        uploadProgressPopup.dismiss()
                    }
                }
                // Starts two uploads on the same helper: first the music file with flag true and
                // the caller's type, then the image with flag false and 3.
                AliyunUploadFileUtils(aliyunUploadView).let {
                    it.UploadFile(
                        this@ToTeacherSdkActivity,
                        accessKeyId,//从服务器获取的AccessKeyId。
                        accessKeySecret,//从服务器获取的AccessKeySecret
                        securityToken,//SecurityToken，从服务器获取。
                        "piano-shifan",//bucketName 你在OSS (对象储存)中创建的 文件夹名称
                        "$bookId/$musicName",
                        musicFile,
                        true,
                        type
                    )
                    it.UploadFile(
                        this@ToTeacherSdkActivity,
                        accessKeyId,//从服务器获取的AccessKeyId。
                        accessKeySecret,//从服务器获取的AccessKeySecret
                        securityToken,//SecurityToken，从服务器获取。
                        "piano-shifan",//bucketName 你在OSS (对象储存)中创建的 文件夹名称
                        "$bookId/$imageName",
                        imgFile,
                        false,
                        3
                    )
                }
            } else {
                LogUtils.e("musicFile = $musicFile or imgFile = $imgFileUF  not find ")
            }
        } else {
            LogUtils.e("securityToken or accessKeyId is null")
        }
    }

    /**
     * Shows content in a one-button popup; it is used for collection save errors.
     */
    fun showTip(content: String) {
        val oneBtnTipPopup = OneBtnTipPopup(this@ToTeacherSdkActivity)
        oneBtnTipPopup.setPopContent(content)
        oneBtnTipPopup.showPopupWindow()
    }


    /**
     * Order matters here: the extras are read first, then the SDK check runs, then initVideo, then
     * the view is created for the mode, and only then is the delegate set.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //判断 弹出的sdk类型
        val bu = intent.extras
        // Requires extras with a PRACTICE_INFO parcelable; a missing bundle throws on !!, and a
        // parcelable of another type fails the cast.
        currentPractice = bu!!.getParcelable<Parcelable>(Constants.PRACTICE_INFO) as LessonPracticeInfo
        sourceId = bu.getInt(Constants.SOURCE_ID, -1)
        bookName = bu.getString(Constants.TITLE_NAME, "name")
        // Chooses which SDK view is created below. It is -1 when absent, which falls through to
        // the final else branch.
        val trackMode = bu.getInt(Constants.SDK_TYPE, -1)//sdk 类型

        // Returns before initVideo and the countdownView assignment, so neither runs when the SDK is not
        // validated.
        if (!XSRMService.isValidated()) {
            Toast.makeText(this@ToTeacherSdkActivity, "SDK初始化失败", Toast.LENGTH_LONG).show()
            return
        }
        XSRMService.setLowMemoryMode(false)
        initVideo()
        mode = trackMode;
        // Modes 1 to 7 and 10 each create a different SDK view in rlSdk. Any other value,
        // including -1, gets the same teaching score view as mode 10.
        if (1 == trackMode) {
            //*****************
            //入门基础
            //*****************
            xsrmPracticeView =
                XSRMService.createNoteLearingSmartView(
                    this@ToTeacherSdkActivity,
                    mDatabind.rlSdk,
                    currentPractice.book_id,
                    currentPractice.piece_id,
                    0
                )
        } else if (2 == trackMode) {
            //**************
            //乐句强化
            //**************
            xsrmPracticeView =
                XSRMService.createPhrasePromoteSmartAIView(
                    this@ToTeacherSdkActivity, mDatabind.rlSdk,
                    currentPractice.book_id, currentPractice.piece_id
                )

        } else if (3 == trackMode) {
            //**************************
            //乐曲演绎
            //**************************
            val harmony = intent.getIntExtra(Constants.MAX_SCORE_TAG, 1);
            // Unlike the other modes, this one reads MAX_SCORE_TAG straight from the intent, with
            // a default of 1, and passes it as the last argument.
            xsrmPracticeView = XSRMService.createMusicPerformSmartAIView(
                this@ToTeacherSdkActivity,
                mDatabind.rlSdk,
                currentPractice.book_id,
                currentPractice.piece_id,
                harmony
            )

        } else if (4 == trackMode) {
            //***********************
            //平台视谱自由弹
            //***********************

            xsrmPracticeView = XSRMService.createScorePlaySvg21JanSmartView(
                this@ToTeacherSdkActivity,
                mDatabind.rlSdk, currentPractice.book_id,
                currentPractice.piece_id, 0
            )


        } else if (5 == trackMode) {
            //***********************
            //独奏瀑布流
            //***********************

            xsrmPracticeView = XSRMService.createSoloPracticeWaterfallView(
                this@ToTeacherSdkActivity,
                mDatabind.rlSdk,
                currentPractice.book_id, currentPractice.piece_id, 60
            )

        } else if (6 == trackMode) {
            //***********************
            //音符学习瀑布流
            //***********************
            xsrmPracticeView = XSRMService.createNoteLearningWaterfallView(
                this@ToTeacherSdkActivity,
                mDatabind.rlSdk,
                currentPractice.book_id, currentPractice.piece_id
            )

        } else if (7 == trackMode) {
            //***********************
            //气泡升学习瀑布流
            //***********************
            xsrmPracticeView = XSRMService.createFreestyleBubbleRiseView(
                this@ToTeacherSdkActivity,
                mDatabind.rlSdk
            )
        } else if (8 == trackMode) {

            val harmony = currentPractice.HighScore;
            // Mode 8 creates no view and only turns on real play, so the isInitialized check below
            // shows the failure toast and finishes the activity.
            isRealPlay = true
        } else if (10 == trackMode) {

            //平台视谱进阶APP
            xsrmPracticeView = XSRMService.createScorePlaySvgForTeachingView(
                this@ToTeacherSdkActivity,
                mDatabind.rlSdk,
                currentPractice.book_id, currentPractice.piece_id
            )

        } else {
            xsrmPracticeView = XSRMService.createScorePlaySvgForTeachingView(
                this@ToTeacherSdkActivity,
                mDatabind.rlSdk,
                currentPractice.book_id, currentPractice.piece_id
            )
        }
        // Guards the modes that assign no view; without this check, the lateinit access below
        // would throw.
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.setResultDelegate(this)
            xsrmPracticeView.setTitle(currentPractice.title)
            mDatabind.tvSchoolName.visibility = View.GONE
        } else {
            Toast.makeText(this@ToTeacherSdkActivity, "SDK初始化失败", Toast.LENGTH_LONG).show()
            finish()
        }
        countdownView = mDatabind.countdown
    }


    /**
     * Forwards pause and resume to the SDK view. The check covers the early return in initView,
     * where no view exists.
     */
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
     * While the SDK view exists, it takes over back presses and the activity itself is not closed
     * here.
     */
    override fun onBackPressed() {
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The SDK view is destroyed before the activity's own teardown runs.
     */
    override fun onDestroy() {
        if (::xsrmPracticeView.isInitialized) {
            xsrmPracticeView.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Start of the current measurement window; it is set when the activity is constructed and
     * reset after each result.
     */
    var markStartTime = System.currentTimeMillis()


    /**
     * 1.练习结果返回
     */
    override fun onPracticeResult(practiceResult: XSRMPracticeResult?) {
        // Corrects the reported time span, converts it to whole seconds and saves it with the
        // scores. A null result throws on !! after this log line.
        LogUtils.e("... 结果。。。 score = ${practiceResult?.total_score?.toInt()}")
        val end_time = System.currentTimeMillis()
        val m_id = practiceResult?.m_Id
        // A zero end time is replaced with the current time.
        if (practiceResult!!.end_time == 0L) {
            practiceResult.end_time = System.currentTimeMillis();
        }
        // If the reported span is longer than the time since the last result, the window is used
        // instead. Example: markStartTime 10000 and now 70000 give 60000 ms, so a reported span of
        // 0 to 100000 is clamped to 10000 to 70000 and 60 seconds are saved.
        if (practiceResult.end_time - practiceResult.start_time > end_time - markStartTime) {
            practiceResult.end_time = end_time
            practiceResult.start_time = markStartTime
        }
        // Resets the window so the next result is measured from this point.
        markStartTime = System.currentTimeMillis()

        val duration = practiceResult.end_time - practiceResult.start_time
        // Integer division truncates, so 1500 ms gives 1 and anything under 1000 ms gives 0; a
        // negative span also gives 0.
        val seconds = if (duration > 0) (duration / 1000).toInt() else 0
        // Zero-second results are dropped unless real play is on, which only mode 8 sets.
        if (seconds == 0 && !isRealPlay) {
            return
        }
        val totalScore = practiceResult.total_score.toInt()
        val pitch_accuracy = practiceResult.pitch_accuracy
        val beat_accuracy = practiceResult.beat_accuracy
        val continuity = practiceResult.continuity
        val completeness = practiceResult.completeness
        val subsection = practiceResult.subsection
        // Sends completeness, continuity, pitch accuracy, seconds, an empty field, the mode and
        // the total score, all as strings.
        mViewModel.savePracticeDetails(
            sourceId,
            completeness.toString(),
            continuity.toString(),
            pitch_accuracy.toString(),
            seconds.toString(),
            "",
            mode.toString(),
            totalScore.toString()
        )
    }

    /**
     * 2.sdk回调
     */
    override fun onPracticeAction(action: Int): Boolean {
        // Returns true for every action, the upgrade action included.
        if (action == XSServiceEnums.XSPracticeAction.XS_ACT_UPGRAGEAPP.ordinal) {
            true
        } else {
            true
        }
        return true
    }

    override fun onPracticeStatus(status: XSPracticeStatus?) {
    }


    override fun exit() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    var collectionId = ""


    /****************************瀑布流教程视频 *************/
    override fun playVideo(type: Int) {
        // Called with a tutorial index; setVideoUri shows the overlay and starts playback.
        setVideoUri(type);
    }

    /**
     * Sets the listeners once. Close hides the overlay and stops playback, and completion shows
     * the OK button and guide background. OK hides all three. An error stops playback and returns
     * true, so the error counts as handled.
     */
    fun initVideo() {
        mDatabind.tvCloseVideo.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            stopPlaybackVideo()
        }
        mDatabind.btnOk.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            mDatabind.btnOk.visibility = View.GONE
            mDatabind.imgGuideBg.visibility = View.GONE
        }
        mDatabind.videoView.setOnPreparedListener {

        }
        mDatabind.videoView.setOnCompletionListener {
            mDatabind.btnOk.visibility = View.VISIBLE
            mDatabind.imgGuideBg.visibility = View.VISIBLE
            stopPlaybackVideo()
        }

        mDatabind.videoView.setOnErrorListener { mediaPlayer, i, i2 ->
            stopPlaybackVideo()
            true
        }
    }

    /**
     * Shows the overlay with the OK button and guide hidden, then plays a raw resource. Types 0 to
     * 3 pick the four tutorials, and any other type keeps the first one.
     */
    fun setVideoUri(type: Int) {
        mDatabind.rlVideoPager.visibility = View.VISIBLE;
        mDatabind.btnOk.visibility = View.GONE
        mDatabind.imgGuideBg.visibility = View.GONE
        // The address is built from the package name followed by the raw resource id.
        var uri = Uri.parse("android.resource://${packageName}/raw/" + R.raw.xs_teaching_1);
        when (type) {
            0 -> {
                uri = Uri.parse("android.resource://${packageName}/raw/" + R.raw.xs_teaching_1)
            }
            1 -> {
                uri = Uri.parse("android.resource://${packageName}/raw/" + R.raw.xs_teaching_2)
            }
            2 -> {
                uri = Uri.parse("android.resource://${packageName}/raw/" + R.raw.xs_teaching_3)
            }
            3 -> {
                uri = Uri.parse("android.resource://${packageName}/raw/" + R.raw.xs_teaching_4)
            }
        }
        mDatabind.videoView.setVideoURI(uri)
        mDatabind.videoView.start()
    }

    /**
     * Any exception from stopPlayback is caught and only printed, so closing or finishing a video
     * never fails the listener that called it.
     */
    private fun stopPlaybackVideo() {
        try {
            mDatabind.videoView.stopPlayback()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun layoutId(): Int = R.layout.to_sdk_layout

}
