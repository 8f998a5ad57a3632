/*
 * Shows a horizontal card list of practice resources for one book and routes a tapped card to an
 * image viewer, a video or audio player, or a piano practice session. Each time the activity
 * starts it fetches the list with resourceId, which initView reads from the intent. The
 * resourceData observer passes results to parseListData, which builds SmartDetailBean cards. Each
 * card's index drives both toWhenDetailPager and the help-video button. The collect toggle, the
 * MIDI indicator and an in-page help video overlay share the activity fields and the data binding,
 * and hightScore from maxScoreData is copied into each practice launch.
 */
package com.sysavan.stugroup.ui.ac.level

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo
import com.sysavan.stugroup.data.sdk.XSServiceEnums
import com.sysavan.stugroup.data.smart.SmartDetailBean
import com.sysavan.stugroup.data.bean.home.PresourceInfo
import com.sysavan.stugroup.databinding.ActSmartDetailBinding
import com.sysavan.stugroup.ui.ac.paly.MptActivity
import com.sysavan.stugroup.ui.ac.paly.SmartImageActivity
import com.sysavan.stugroup.ui.ac.paly.SmartImagePortraitActivity
import com.sysavan.stugroup.ui.ac.paly.ToSdkStuActivity
import com.sysavan.stugroup.ui.ac.paly.VideoPlayerActivity
import com.sysavan.stugroup.ui.adapter.SmartDetailAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.ui.impl.OPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import com.google.gson.Gson
import com.zennolia.xsrmservice.XSRMService
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.util.LogUtils

@Deprecated(message = "备用")
class SmartDetailActivity : BaseActivity<RequestSmartResourcesViewModel, ActSmartDetailBinding>() {
    override fun layoutId() = R.layout.act_smart_detail
    /**
     * Starts empty; parseListData replaces its whole contents with setList on each successful
     * load.
     */
    private val smartDetailAdapter: SmartDetailAdapter = SmartDetailAdapter(ArrayList())
    lateinit var bookName: String
    lateinit var resourceInfo: PresourceInfo
    /**
     * Stays -1 when the intent has no SOURCE_INFO extra, and onStart then requests resource "-1".
     */
    var resourceId = -1 //资源来源Id
    /**
     * Copy of resourceId used only by the collect button's save and delete calls.
     */
    var collectId = -1
    /**
     * Remains 0 until maxScoreData delivers a value, and is copied into practiceInfo.HighScore on
     * every SDK launch.
     */
    var hightScore = 0           //最高分
    /**
     * Starts false and is flipped only by the collect click handler, so the first tap always calls
     * saveResource.
     */
    var isCollected = false

    override fun initView(savedInstanceState: Bundle?) {
        // When the extra is missing, getStringExtra returns null and toString() turns it into the
        // literal text "null", so the title is never empty.
        bookName = intent.getStringExtra(Constants.ACTIVITY_INTENT_TAG).toString()
        resourceId = intent.getIntExtra(Constants.SOURCE_INFO, -1)
        collectId = resourceId
        mDatabind.tvOneLevelName.text = bookName
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mDatabind.rcSmartDetail.init(linearLayoutManager, smartDetailAdapter, true)
        //详情按钮
        smartDetailAdapter.setClickBack(object : AdapterOPInterface {
            override fun <T> clickOP(ob: T) {
                val bean = ob as SmartDetailBean
                // The tapped bean's position is compared with every index, so exactly that row
                // ends with isSelect true and all others false, before the whole list redraws and
                // the detail opens.
                val select = smartDetailAdapter.getItemPosition(bean)    //依次遍历是否选中的item
                smartDetailAdapter.data.forEachIndexed { index, any -> (any as SmartDetailBean).isSelect = select == index }
                smartDetailAdapter.notifyDataSetChanged()
                toWhenDetailPager(bean)
            }
        })
        //帮助按钮
        smartDetailAdapter.setHelpBack1(object : OPInterface {
            override fun <T> clickOP(ob: T) {
                val bean = ob as SmartDetailBean
                // Maps the SDK cards' index 4 to 7 onto help videos 0 to 3; for example the
                // promote card (index 5) calls setVideoUri(1) and plays help2. Image, audio and
                // video cards fall through and play nothing.
                when (bean.index) {
                    4 -> {
                        setVideoUri(0)
                    }
                    5 -> {   //分句提升
                        setVideoUri(1)
                    }
                    6 -> {   //全曲评测
                        setVideoUri(2)
                    }
                    7 -> {   //自由练习
                        setVideoUri(3)

                    }
                }
            }
        })
        // With pull-to-refresh off, the list reloads only through the getResource call in onStart.
        mDatabind.swipeRefreshSmartDetail.isEnabled = false
        //返回
        mDatabind.imgBack.setOnClickListener { finish() }
        //收藏
        mDatabind.rlCollectStatus.setOnClickListener {
            // The request is chosen from the current flag, and then the flag and icon flip at once
            // without waiting for the result; the observers in createObserver only show toasts
            // when the save or delete data arrives.
            if (isCollected) {
                mViewModel.deleteResource(collectId)
            } else {
                mViewModel.saveResource(collectId)
            }
            isCollected = !isCollected
            setCollectStatus(isCollected)

        }
        //wifi状态
        val imgWifiStatus = mDatabind.imgWifiStatus
        setNetStatus(imgWifiStatus)
        // initVideo
        initVideo()
        val rlMidiStatus = mDatabind.rlMidiStatus
        val imgMidiStatus = mDatabind.imgMidiStatus
        val tvMidiStatus = mDatabind.tvMidiStatus

        // The MIDI indicator is set here once and again in every onResume; onMidiStatusListener
        // then follows live changes.
        setMidiStatus(rlMidiStatus, imgMidiStatus, tvMidiStatus)
        onMidiStatusListener()
    }


    /**
     * midi 状态切换
     */
    private fun onMidiStatusListener() {
        // Only 0 (disconnected) and 1 (connected) are handled; null and other values are ignored.
        // The toast shows even when isMidiStatus leaves the indicator untouched.
        appViewModel.midiStatusType.observeInActivity(this, Observer { it ->
            if (it == null) return@Observer
            when (it) {
                0 -> {
                    if (isMidiStatus) {
                        mDatabind.imgMidiStatus.setImageResource(R.mipmap.icon_ljsb)
                        mDatabind.tvMidiStatus.text = "MIDI已断开"
                    }
                    showToastPopup("MIDI已断开")
                }
                1 -> {
                    if (isMidiStatus) {
                        mDatabind.imgMidiStatus.setImageResource(R.mipmap.icon_ljcg)
                        mDatabind.tvMidiStatus.text = "MIDI已连接"
                    }
                    showToastPopup("MIDI已连接")
                }
            }
        })

    }

    /**
     * Sets the selected or normal star and its label; the collect click handler is the only caller
     * in this class.
     */
    fun setCollectStatus(collectedStatus: Boolean) {
        if (collectedStatus) {
            mDatabind.imgCollectStatus.setImageResource(R.mipmap.icon_shoucang_sel)
            mDatabind.tvCollectStatus.text = "已收藏"
        } else {
            mDatabind.imgCollectStatus.setImageResource(R.mipmap.icon_shoucang_nor)
            mDatabind.tvCollectStatus.text = "收藏"
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from a player or practice screen, so the card
        // list is rebuilt each time.
        mViewModel.getResource(resourceId.toString())    //获取资源列表
    }

    override fun onResume() {
        super.onResume()
        //midi状态
        val rlMidiStatus = mDatabind.rlMidiStatus
        val imgMidiStatus = mDatabind.imgMidiStatus
        val tvMidiStatus = mDatabind.tvMidiStatus
        // Re-reads the MIDI state on each resume, in addition to the one-time setup in initView.
        setMidiStatus(rlMidiStatus, imgMidiStatus, tvMidiStatus)
    }

    override fun createObserver() {
        // Both collect observers only toast; the returned payload is not read.
        mViewModel.saveResourceData.observe(this@SmartDetailActivity) {
            showToastPopup("收藏成功")
        }
        mViewModel.deleteResourceData.observe(this@SmartDetailActivity) {
            showToastPopup("取消收藏成功")
        }
        /**
         * 添加到练习记录
         */
        mViewModel.practiceRecordAllData.observe(this@SmartDetailActivity) {
            LogUtils.debugInfo("添加到练习记录 .... ")
        }


        // On success the value is converted with toInt() into hightScore for later SDK launches;
        // on failure only the error message is toasted.
        mViewModel.maxScoreData.observe(this@SmartDetailActivity) {
            parseState(it, { it ->
                hightScore = it.toInt()
                LogUtils.e("最高分  = $it ; hightScore = $hightScore }")

            }, {
                showToastPopup(it.message.toString())
            })
        }

        // A non-empty list hides the empty view and rebuilds the cards. An empty list shows the
        // empty view but leaves the previous cards in the adapter.
        mViewModel.resourceData.observe(this@SmartDetailActivity) {
            parseState(it, {
                if (it.isNotEmpty()) {
                    mDatabind.includeEmptyBody.visibility = View.GONE
                    parseListData(it)
                } else {
                    mDatabind.includeEmptyBody.visibility = View.VISIBLE
                }
            }, {
                LogUtils.e("resourceData 资源 = ${it.message}  ; it.errCode = ${it.errCode}")
                // Only errCode -1 or the USER_NOT_LOGIN message reach dealErrorCode(-1); any other
                // failure is only logged.
                if (it.errCode == -1 || it.message == ("USER_NOT_LOGIN")) {
                    dealErrorCode(-1)
                }
            })
        }
    }


    /**
     *  type: image: 图片
     *                 audio: 音频
     *                 video: 视频
     *                  promote,free,evaluating,know：sdk
     */
    fun parseListData(listData: List<PresourceInfo>) {
        // One resource can yield several cards. For example, type "know,free" passes isSdkType,
        // splits into "know" and "free", and adds cards with index 4 and 7 that share the same
        // sdkId, pieceId, name and title. Card order follows the input order.
        val data = arrayListOf<SmartDetailBean>()
        listData.forEach {
            when (it.type) {
                "image" -> {                                // image: 图片
                    data.add(getImageDetail().also { bean ->
                        bean.name = it.name
                        bean.statusInfo = it.title
                        // When images is empty, imgList is left unset here, and toWhenDetailPager
                        // then shows its no-image toast.
                        if (it.images.isNotEmpty()) {
                            bean.imgList = it.images
                        }
                    })
                }
                "pimage" -> {                                // image: 图片
                    data.add(getImageDetail().also { bean ->
                        bean.index = 10
                        bean.name = it.name
                        bean.statusInfo = it.title
                        if (it.images.isNotEmpty()) {
                            bean.imgList = it.images
                        }
                    })
                }
                "notes" -> {                                // image: 图片
                    data.add(getImageDetail().also { bean ->
                        bean.index = 11
                        bean.name = it.name
                        bean.statusInfo = it.title
                        if (it.images.isNotEmpty()) {
                            bean.imgList = it.images
                        }
                    })
                }
                "audio" -> {                                // audio: 音频
                    data.add(getAudioDetail().also { bean ->
                        bean.name = it.name
                        bean.statusInfo = it.title
                        if (it.audios.isNotEmpty()) {
                            // The audio path is stored in videoUrl, and only the first audio is
                            // kept; toWhenDetailPager case 3 reads it from there.
                            bean.videoUrl = it.audios[0]
                        }
                    })
                }
                "video" -> {                                // video: 视频
                    data.add(getVideoDetail().also { bean ->
                        bean.name = it.name
                        bean.statusInfo = it.title
                        if (it.videos.isNotEmpty()) {
                            // Only the first video's path is kept; case 2 of toWhenDetailPager
                            // prefixes it with the host before playing.
                            bean.videoUrl = it.videos[0].video
                        }
                    })
                }
                else -> {                                 // promote,free,evaluating,know：sdk
                    // 判断sdk类型
                    if (isSdkType(it.type)) {
                        val sdkType = it.type
                        // 判断sdk 类型 是否存在
                        val split = sdkType!!.split(",")
                        if (split.isNotEmpty()) {
                            split.forEach { sdkStr ->
                                val sdkType1 = getSdkType(sdkStr)
                                if (sdkType1 != null) {
                                    sdkType1.bookId = it.sdkId
                                    sdkType1.pieceId = it.pieceId
                                    sdkType1.name = it.name
                                    sdkType1.statusInfo = it.title   // 详情 的状态显示
                                    data.add(sdkType1)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Replaces the adapter data with the new card list, so cards from the previous load are
        // removed.
        smartDetailAdapter.setList(data)
        smartDetailAdapter.notifyDataSetChanged()
    }


    //判断是必须是SDK的类型
    fun isSdkType(type: String): Boolean {
        // A substring test on the whole string, so "free,promote" and "knowledge" both return
        // true; exact matching happens later in getSdkType.
        if (type.contains("know") || type.contains("promote") || type.contains("evaluating") || type.contains("free")) {
            return true
        }
        return false
    }

    //获取具体的SDK类型
    fun getSdkType(sdkStr: String): SmartDetailBean? {
        // Each call builds a new bean, so parseListData can set ids and names on it without
        // affecting other cards.
        return when (sdkStr) {
            "know" -> {
                getSDKknow()
            }
            "promote" -> {
                getSDKpromote()
            }
            "evaluating" -> {
                getSDKevaluating()
            }
            "free" -> {
                getSDKfree()
            }
            else -> {
                null

            }
        }
    }

    //详情按钮点击事件
    fun toWhenDetailPager(bean: SmartDetailBean) {
        when (bean.index) {
            1 -> {                       //查看图片
                // The list must be non-null and non-empty. It is passed to the viewer as a Gson
                // JSON string rather than as a list extra.
                if (bean.imgList != null && bean.imgList!!.isNotEmpty() && bean.imgList!!.size > 0) {
                    val intent = Intent(this@SmartDetailActivity, SmartImageActivity::class.java)
                    intent.putExtra(Constants.TITLE_NAME, bean.name)
                    val img = Gson().toJson(bean.imgList)
                    intent.putExtra(Constants.IMAGE_LIST, img)
                    startActivity(intent)
                } else {
                    showToastPopup("暂无图片")
                }
            }
            2 -> {                   //视频
                if (TextUtils.isEmpty(bean.videoUrl)) {
                    showToastPopup("暂无视频")
                } else {
                    val intent = Intent(this@SmartDetailActivity, VideoPlayerActivity::class.java)
                    // videoUrl holds a relative path that is appended to a fixed host prefix
                    // before it is passed to the player.
                    val videoUrl = "https://video-store.example/" + bean.videoUrl
                    intent.putExtra(Constants.PATH_TAG, videoUrl)
                    intent.putExtra(Constants.MTITLE_TAG, bean.name)
                    startActivity(intent)
                }

            }
            3 -> {           //音频
                if (TextUtils.isEmpty(bean.videoUrl)) {
                    showToastPopup("暂无音频")
                } else {
                    val intent = Intent(this@SmartDetailActivity, MptActivity::class.java)
                    // Audio uses the same prefix and the same extras as video, but opens
                    // MptActivity.
                    val videoUrl = "https://video-store.example/" + bean.videoUrl
                    intent.putExtra(Constants.PATH_TAG, videoUrl)
                    intent.putExtra(Constants.MTITLE_TAG, bean.name)
                    startActivity(intent)
                }
            }
            4 -> {           //慢弹识谱
                // Card index maps to SDK type as 4→1, 5→2, 6→3, 7→4 and 8→8; toSdkPager then picks
                // the play mode from that type.
                toSdkPager(bean, 1)
            }
            5 -> {           //分句提升
                toSdkPager(bean, 2)
            }
            6 -> {           //全曲评测
                toSdkPager(bean, 3)
            }
            7 -> {           //自由练习
                toSdkPager(bean, 4)
            }
            8 -> {
                toSdkPager(bean, 8)
            }

            // The intent is built before the check; an empty list toasts and returns without
            // starting anything.
            10 -> {                       //查看图片  竖屏的
                val intent = Intent(this@SmartDetailActivity, SmartImagePortraitActivity::class.java)
                intent.putExtra(Constants.TITLE_NAME, bean.name)
                if (bean.imgList == null || bean.imgList!!.isEmpty() || bean.imgList!!.size <= 0) {
                    showToastPopup("暂无图片")
                    return
                }
                val img = Gson().toJson(bean.imgList)
                intent.putExtra(Constants.IMAGE_LIST, img)
                startActivity(intent)
            }
            11 -> {                       //notes 查看图片
                val intent = Intent(this@SmartDetailActivity, SmartImagePortraitActivity::class.java)
                intent.putExtra(Constants.TITLE_NAME, bean.name)
                if (bean.imgList == null || bean.imgList!!.isEmpty() || bean.imgList!!.size <= 0) {
                    showToastPopup("暂无图片")
                    return
                }
                val img = Gson().toJson(bean.imgList)
                intent.putExtra(Constants.IMAGE_LIST, img)
                startActivity(intent)
            }
            else -> showToastPopup("功能暂无开放，请等待")
        }
    }

    // type
    // 1 慢弹识谱
    // 2 分句提升
    // 3 全曲评测
    // 4 自由练习
    fun toSdkPager(bean: SmartDetailBean, type: Int) {
        // Only SDK cards get bookId and pieceId, copied from sdkId and pieceId in parseListData. A
        // zero or negative value in either one blocks the launch and shows the no-material toast.
        if (bean.bookId > 0 && bean.pieceId > 0) {   //能否练习  id   课程id  piece_id
            val practiceInfo = LessonPracticeInfo()
            practiceInfo.book_id = bean.bookId
            practiceInfo.piece_id = bean.pieceId
            practiceInfo.count = 1

            // Each branch sets the global instrument mode on XSRMService and the session play
            // mode. For example, type 3 sets Acoustic_Piano_POST with MUSIC_PERFORM_AI, and type 8
            // repeats type 1's settings.
            when (type) {
                1 -> {              //慢弹识谱
                    // The enum ordinal is what gets passed, so the value sent depends on the
                    // declaration order of XSInstrumentMode.
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL.ordinal)
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.NOTE_LEARNING_AI
                }
                2 -> {        //分句提升
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL.ordinal)
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.PHRASE_PROMOTE_AI
                }
                3 -> {          //全曲评测
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_POST.ordinal)
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.MUSIC_PERFORM_AI
                }
                4 -> {                         //自由练习
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.SCORE_PLAY_FOR_TEACH
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_NO_INSTRUMENT.ordinal)
                }
                5 -> {  //瀑布流模式
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL.ordinal)
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.SOLO_PRACTICE_WATERFALL
                }
                6 -> {  //识谱  瀑布流模式
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.NOTE_LEARNING_WATERFALL
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL.ordinal)
                }
                7 -> {
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.FREESTYLE_BUBBLE_RISE
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Electronic_Piano_REAL.ordinal)
                }
                8 -> {
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL.ordinal)
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.NOTE_LEARNING_AI
                }
                else ->  //不能识别的模式
                {
                    practiceInfo.play_mode = XSServiceEnums.PlayMode.SCORE_PLAY_FOR_TEACH  //不能识别的练习模式
                    XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_NO_INSTRUMENT.ordinal)
                }
            }
            // Carries the last score from maxScoreData, or 0 if none has arrived yet.
            practiceInfo.HighScore = hightScore  //最高分
            // The practice record is saved with resourceId before the session starts, whatever
            // happens inside the session.
            mViewModel.savePractice(resourceId)   //保存到播放记录里面来
            val intent = Intent(this@SmartDetailActivity, ToSdkStuActivity::class.java)
            val bundle = Bundle()
            // The SDK screen receives the parcelable practice info, the numeric SDK type, the book
            // name as title and the source id in a single bundle.
            bundle.putParcelable(Constants.PRACTICE_INFO, practiceInfo)
            bundle.putInt(Constants.SDK_TYPE, type)
            bundle.putString(Constants.TITLE_NAME, bookName)
            bundle.putInt(Constants.SOURCE_ID, resourceId)    //来源id
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            showToastPopup("暂无素材")
        }
    }

    /**
     * Wires the help overlay. setVideoUri shows it with OK hidden. Completion stops playback and
     * reveals OK and the guide image. OK hides all three views, and close hides the overlay and
     * stops playback.
     */
    fun initVideo() {
        //close video
        mDatabind.tvCloseVideo.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            stopPlaybackVideo()
        }
        //确定
        mDatabind.btnOk.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            mDatabind.btnOk.visibility = View.GONE
            mDatabind.imgGuideBg.visibility = View.GONE

        }
        //准备
        mDatabind.videoView.setOnPreparedListener { }
        //监听播放完毕
        mDatabind.videoView.setOnCompletionListener {
            mDatabind.btnOk.visibility = View.VISIBLE
            mDatabind.imgGuideBg.visibility = View.VISIBLE
            stopPlaybackVideo()
        }
        // Returning true marks the error as handled, so the completion listener does not run and
        // the OK button stays hidden.
        mDatabind.videoView.setOnErrorListener { _, _, _ ->
            stopPlaybackVideo()
            true
        }
    }

    fun setVideoUri(type: Int) {
        mDatabind.rlVideoPager.visibility = View.VISIBLE
        mDatabind.btnOk.visibility = View.GONE
        mDatabind.imgGuideBg.visibility = View.GONE
        // help1 is the default for type 0 and for any value without a branch. The URI is built
        // from the package name and the raw resource id.
        var uri: Uri = Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.help1) //slow
        when (type) {
            1 -> {
                uri = Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.help2)
            }
            2 -> {
                uri = Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.help3)
            }
            3 -> {
                uri = Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.help4)
            }
        }
        mDatabind.videoView.setVideoURI(uri)
        mDatabind.videoView.start()
    }

    /**
     * Any exception from stopPlayback is only printed, so closing the overlay never fails.
     */
    private fun stopPlaybackVideo() {
        try {
            mDatabind.videoView.stopPlayback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 数据如下：
     *  图片教程
     *  演奏视频
     *  示范音频
     */

    fun getImageDetail(): SmartDetailBean {
        // Each factory returns a fresh bean. The leading number is the index that
        // toWhenDetailPager and the help button switch on, and the last string is the type key
        // that parseListData matches.
        return SmartDetailBean(
                1,
                "图片教程",
                "课件学习",
                "通过课件帮助消化内容"
                , R.mipmap.icon_smart_tp
                , R.drawable.sel_smart_detail1
                , R.drawable.nor_smart_detail1
                , "image"
        )
    }

    fun getVideoDetail(): SmartDetailBean {
        return SmartDetailBean(
                2,
                "演奏视频",
                "初始阶段",
                "视频演示帮助熟悉乐曲"
                , R.mipmap.icon_smart_sp
                , R.drawable.sel_smart_detail2
                , R.drawable.nor_smart_detail2
                , "video"
        )
    }

    fun getAudioDetail(): SmartDetailBean {
        return SmartDetailBean(
                3,
                "MP3音频",
                "示范音频",
                "通过音频学习课程内容",
                R.mipmap.icon_smart_yp,
                R.drawable.sel_smart_detail3,
                R.drawable.nor_smart_detail3,
                "audio"
        )
    }

    fun getSDKknow(): SmartDetailBean {
        // Index 4 (know) opens SDK type 1 and plays help video 0.
        return SmartDetailBean(
                4,
                "慢弹识谱",
                "识谱阶段",
                " 慢速跟弹帮助读懂乐谱",
                R.mipmap.icon_smart_mtsp,
                R.drawable.sel_smart_detail4,
                R.drawable.nor_smart_detail4,
                "know"
        )
    }

    fun getSDKpromote(): SmartDetailBean {
        // Index 5 (promote) opens SDK type 2 and plays help video 1.
        return SmartDetailBean(
                5,
                "分句提升",
                "练习阶段",
                "分句纠错辅助弹奏提升",
                R.mipmap.icon_smart_fjts,
                R.drawable.sel_smart_detail5,
                R.drawable.nor_smart_detail5,
                "promote"
        )
    }

    fun getSDKevaluating(): SmartDetailBean {
        // Index 6 (evaluating) opens SDK type 3 and plays help video 2.
        return SmartDetailBean(
                6,
                "全曲评测",
                "熟练阶段",
                "评测回听改善弹奏问题",
                R.mipmap.icon_smart_qqpc,
                R.drawable.sel_smart_detail6,
                R.drawable.nor_smart_detail6,
                "evaluating"
        )
    }

    fun getSDKfree(): SmartDetailBean {
        // Index 7 (free) opens SDK type 4 and plays help video 3.
        return SmartDetailBean(
                7,
                "自由练习",
                "畅弹阶段",
                "节拍调速引导多遍弹奏",
                R.mipmap.icon_smart_zylx
                , R.drawable.sel_smart_detail7
                , R.drawable.nor_smart_detail7
                , "free"
        )
    }
}
