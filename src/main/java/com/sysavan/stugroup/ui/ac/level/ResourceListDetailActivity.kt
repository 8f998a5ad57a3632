/*
 * Shows the courseware entries of one resource as a selectable list and opens the matching viewer
 * for each entry. initView reads the level name and resource id from the launching intent, wires
 * the adapter and buttons, then asks the view model for the resource; createObserver turns the
 * returned PresourceInfo list into SmartDetailBean rows through parseListData. Each row's index
 * decides, in toWhenDetailPager, between the image, video, audio and practice screens, and
 * toSdkPager sets the XSRMService instrument mode before it starts the practice screen. The
 * collect button flips isCollected at once, and the save and delete observers put it back when the
 * request fails. A bundled guide video can be played in an overlay through setVideoUri.
 */
package com.sysavan.stugroup.ui.ac.level

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.PresourceInfo
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo
import com.sysavan.stugroup.data.sdk.XSServiceEnums
import com.sysavan.stugroup.data.smart.SmartDetailBean
import com.sysavan.stugroup.databinding.ActSmartOldDetailBinding
import com.sysavan.stugroup.ui.ac.paly.MptActivity
import com.sysavan.stugroup.ui.ac.paly.SmartImageActivity
import com.sysavan.stugroup.ui.ac.paly.SmartImagePortraitActivity
import com.sysavan.stugroup.ui.ac.paly.ToSdkStuActivity
import com.sysavan.stugroup.ui.ac.paly.VideoPlayerActivity
import com.sysavan.stugroup.ui.adapter.SmartNewDetailAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.ui.impl.OPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import com.google.gson.Gson
import com.zennolia.xsrmservice.XSRMService
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.ext.parseState

/**
 * 课件列表页
 */
class ResourceListDetailActivity : BaseActivity<RequestSmartResourcesViewModel, ActSmartOldDetailBinding>() {

    /**
     * Starts with no rows; parseListData replaces its whole list once the resource arrives.
     */
    private val smartDetailAdapter:SmartNewDetailAdapter =
        SmartNewDetailAdapter(arrayListOf())

    /**
     * Mirrors what the collect button shows. parseListData sets it from server data, a click flips
     * it before the request returns, and the failure branches in createObserver restore it.
     */
    var isCollected = false

    /**
     * Stays -1 until initView reads the intent. It is then used for the fetch, for save and
     * delete, for practice records, and as SOURCE_ID for the practice screen.
     */
    var resourceId = -1

    var bookId =-1
    var pieceId =-1

    override fun layoutId(): Int {
      return R.layout.act_smart_old_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        val levelName = intent.getStringExtra(Constants.ACTIVITY_INTENT_TAG)
        // If the extra is missing, the id stays -1 and the fetch below is still sent with "-1".
        resourceId = intent.getIntExtra(Constants.SOURCE_INFO,-1)
        // getStringExtra can return null, and toString on a null String? gives the text "null".
        mDatabind.tvOneLevelName.text = levelName.toString()
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mDatabind.rcSmartDetail.init(layoutManager, smartDetailAdapter, true)

        smartDetailAdapter.setClickBack(object : AdapterOPInterface {
            override fun <T : Any?> clickOP(ob: T) {
                val item = ob as SmartDetailBean
                // The tapped row's position is looked up from the bean itself, and every other row
                // is cleared, so exactly one row is highlighted. notifyDataSetChanged then redraws
                // all rows.
                val selectIndex = smartDetailAdapter.getItemPosition(item)
                smartDetailAdapter.data.forEachIndexed { index, smartDetailBean ->
                    smartDetailBean.isSelect = selectIndex == index
                }
                smartDetailAdapter.notifyDataSetChanged()
                toWhenDetailPager(item)
            }

        })

        smartDetailAdapter.setHelpsBack(object : OPInterface {
            override fun <T : Any?> clickOP(ob: T) {
                // The help button maps practice rows to guide videos. For example, a row with
                // index 5 calls setVideoUri(1), which plays help2. Any other index does nothing.
                when((ob as SmartDetailBean).index){
                    4->setVideoUri(0)
                    5->setVideoUri(1)
                    6->setVideoUri(2)
                    7->setVideoUri(3)
                }
            }

        })

        // Pull-to-refresh is off, so the list is loaded only by the request in initView.
        mDatabind.swipeRefreshSmartDetail.isEnabled = false

        mDatabind.imgBack.setOnClickListener {
            finish()
        }

        // Updates the UI before the server answers. If saveResource or deleteResource fails, its
        // observer sets isCollected back and redraws the button.
        mDatabind.rlCollectStatus.setOnClickListener {
            if (isCollected) {
                mViewModel.deleteResource(resourceId)
            } else {
                mViewModel.saveResource(resourceId)
            }
            isCollected = !isCollected
            setCollectStatus(isCollected)
        }

        setNetStatus(mDatabind.imgWifiStatus)
        initVideo()

        // The result arrives through resourceData, which createObserver observes.
        mViewModel.getResource(resourceId.toString())
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the activity returns to the front, for example after a practice screen
        // closes, so the MIDI indicator matches the current connection.
        setMidiStatus(
            mDatabind.rlMidiStatus,
            mDatabind.imgMidiStatus,
            mDatabind.tvMidiStatus
        )
    }

    override fun createObserver() {
        mViewModel.resourceData.observe(this) { resultState ->
            parseState(resultState, {

                // An empty list only shows the empty view. The rows already present and the
                // collect state are left as they were.
                if (it.isNotEmpty()) {
                    mDatabind.includeEmptyBody.visibility = View.GONE
                    parseListData(it)
                } else {
                    mDatabind.includeEmptyBody.visibility = View.VISIBLE
                }

            }, {
                showToastPopup(it.message.toString())
            })
        }


        mViewModel.saveResourceData.observe(this) {resultState->
            parseState(resultState, {
                showToastPopup("收藏成功")
            }, {
                // This path is reached only after a click set isCollected to true, so a failed
                // save turns it back to false.
                isCollected = false
                setCollectStatus(isCollected)
                showToastPopup(it.message.toString())
            })
        }

        mViewModel.deleteResourceData.observe(this) {resultState->
            parseState(resultState, {
                showToastPopup("取消收藏成功")
            }, {
                // Mirror of the save case: a failed delete turns the flag back to true.
                isCollected = true
                setCollectStatus(isCollected)
                showToastPopup(it.message.toString())
            })
        }


    }



    /**
     * Changes only the icon and label. Callers must keep isCollected in step with what they pass
     * here.
     */
    fun setCollectStatus(collectStatus: Boolean) {
        if (collectStatus) {
            mDatabind.imgCollectStatus.setImageResource(R.mipmap.icon_shoucang_sel)
            mDatabind.tvCollectStatus.text = "已收藏"
        } else {
            mDatabind.imgCollectStatus.setImageResource(R.mipmap.icon_shoucang_nor)
            mDatabind.tvCollectStatus.text = "收藏"
        }
    }

    /**
     * Builds one row per media item, or one row per recognized practice type, in server order. It
     * then replaces the adapter list and takes the collect state from the data.
     */
    fun parseListData(listData: List<PresourceInfo>) {
        val listDetails = arrayListOf<SmartDetailBean>()
        var collectStatus = false
        listData.forEach { lessonInfo ->
            if (!collectStatus) {
                collectStatus = lessonInfo.collectionStatus == 1
            }
            val resourceTypeStr = lessonInfo.type
            if (Constants.image == resourceTypeStr) {
                val imageDetail = getImageDetail()
                imageDetail.name = lessonInfo.name
                imageDetail.statusInfo = lessonInfo.title
                val imageList = lessonInfo.imageList

                if (imageList.isNotEmpty()) {
                    imageDetail.imageList = imageList
                }
                listDetails.add(imageDetail)
            }  else if (Constants.pimage == resourceTypeStr) {
                val imageDetail = getImageDetail()
                imageDetail.index = 10
                imageDetail.name = lessonInfo.name
                imageDetail.statusInfo = lessonInfo.title
                val imageList = lessonInfo.imageList
                if (imageList.isNotEmpty()) {
                    imageDetail.imageList = imageList
                }
                listDetails.add(imageDetail)
            } else if (Constants.notes == resourceTypeStr) {
                val imageDetail = getImageDetail()
                imageDetail.index = 11
                imageDetail.name = lessonInfo.name
                imageDetail.statusInfo = lessonInfo.title
                val imageList = lessonInfo.imageList
                if (imageList.isNotEmpty()) {
                    imageDetail.imageList = imageList
                }
                listDetails.add(imageDetail)
            } else if (Constants.video == resourceTypeStr) {
                val videoDetail = getVideoDetail()
                videoDetail.name = lessonInfo.name
                videoDetail.statusInfo = lessonInfo.title
                // Only the first video is kept. An empty list leaves videoUrl unset, and tapping
                // the row then shows the no-video toast.
                val videos = lessonInfo.videos

                if (videos.isNotEmpty()) {
                    val videoUrl = videos.get(0).video
                    videoDetail.videoUrl = videoUrl
                }

                listDetails.add(videoDetail)
            }  else if (Constants.audio == resourceTypeStr) {
                val videoDetail = getAudioDetail()
                videoDetail.name = lessonInfo.name
                videoDetail.statusInfo = lessonInfo.title
                val audios = lessonInfo.audios

                // audios holds the path strings directly. The first one is stored in videoUrl,
                // which branch 3 of toWhenDetailPager reads.
                if (audios.isNotEmpty()) {
                    val videoUrl = audios.get(0)
                    videoDetail.videoUrl = videoUrl
                }

                listDetails.add(videoDetail)
            } else if (isSdkType(resourceTypeStr)) {
                // Each comma-separated piece is matched exactly by getSdkType, and pieces it does
                // not recognize return null and are skipped. A type naming two known practice
                // kinds gives two rows that share the same sdkId, pieceId, name and title.
                val resourceTypeSplit = resourceTypeStr.split(",")
                if (resourceTypeSplit.isNotEmpty()) {
                    resourceTypeSplit.forEach {
                        var sdkType = getSdkType(it)
                        if (sdkType != null) {
                            sdkType.bookId = lessonInfo.sdkId
                            sdkType.pieceId = lessonInfo.pieceId
                            sdkType.name = lessonInfo.name
                            sdkType.statusInfo = lessonInfo.title


                            listDetails.add(sdkType)
                        }

                    }
                }

            }
        }

        smartDetailAdapter.setList(listDetails)
        smartDetailAdapter.notifyDataSetChanged()
        // The collect state is set after the rows, from the value gathered in the loop above.
        isCollected = collectStatus
        setCollectStatus(isCollected)

    }

    fun isSdkType(resourceTypeStr: String): Boolean {
        // Uses contains rather than equality, so a comma-joined string holding any of the six
        // names passes. The exact per-piece match happens later in getSdkType.
        return resourceTypeStr.contains(Constants.know)||
                resourceTypeStr.contains(Constants.promote)||
                resourceTypeStr.contains(Constants.evaluating)||
                resourceTypeStr.contains(Constants.free) ||
                resourceTypeStr.contains(Constants.single) ||
                resourceTypeStr.contains(Constants.enhance)
    }

    /**
     * 进入详情页
     */
    fun toWhenDetailPager(bean: SmartDetailBean) {
        val index = bean.index
        // A practice record is sent for every tap, before the dispatch below, including taps that
        // end only in a toast.
        mViewModel.practiceRecordAll(bean.type,resourceId,bean.videoId)
        when (index) {
            1 -> {
                val imageList = bean.imageList
                // Only the image field of each entry is passed on, as a JSON array string, so the
                // viewer receives plain strings rather than the entry objects.
                if (!imageList.isNullOrEmpty()) {
                    val intent = Intent(this@ResourceListDetailActivity, SmartImageActivity::class.java)
                    intent.putExtra(Constants.TITLE_NAME,bean.name)
                    val mList = imageList.map { it.image }
                    val json = Gson().toJson(mList)
                    intent.putExtra(Constants.IMAGE_LIST,json)
                    startActivity(intent)
                } else showToastPopup("暂无图片")
            }

            2 -> {
                if(TextUtils.isEmpty(bean.videoUrl)){
                    showToastPopup("暂无视频")
                } else {
                    val intent =  Intent(this@ResourceListDetailActivity, VideoPlayerActivity::class.java)
                    // The stored path is relative. A fixed storage base is put in front of it to
                    // form the full address that the player receives.
                    val videoUrl = "https://media-storage.example/" + bean.videoUrl
                    intent.putExtra(Constants.PATH_TAG,videoUrl)
                    intent.putExtra(Constants.MTITLE_TAG,bean.name)
                    startActivity(intent)
                }
            }

            3 -> {
                if(TextUtils.isEmpty(bean.videoUrl)){
                    showToastPopup("暂无音频")
                } else {
                    val intent =  Intent(this@ResourceListDetailActivity, MptActivity::class.java)
                    // Audio rows use the same base address but open MptActivity instead of the
                    // video player.
                    val videoUrl = "https://media-storage.example/" + bean.videoUrl
                    intent.putExtra(Constants.PATH_TAG,videoUrl)
                    intent.putExtra(Constants.MTITLE_TAG,bean.name)
                    startActivity(intent)
                }
            }

            4 -> {
                // Indexes 4 to 8 become sourceIds 1, 2, 3, 4 and 11. toSdkPager uses that id to
                // choose the modes and passes it on as SDK_TYPE.
                toSdkPager(bean,1)
            }
            5 -> {
                toSdkPager(bean,2)
            }
            6 -> {
                toSdkPager(bean,3)
            }
            7 -> {
                toSdkPager(bean,4)
            }
            8 -> {
                toSdkPager(bean,11)
            }

            // Index 10 comes from pimage rows and index 11 from notes rows; both are shown in the
            // portrait viewer.
            10,11 -> {
                val imageList = bean.imageList
                if (!imageList.isNullOrEmpty()) {
                    val intent = Intent(this@ResourceListDetailActivity, SmartImagePortraitActivity::class.java)
                    intent.putExtra(Constants.TITLE_NAME,bean.name)
                    val mList = imageList.map { it.image }
                    val json = Gson().toJson(mList)
                    intent.putExtra(Constants.IMAGE_LIST,json)
                    startActivity(intent)
                } else showToastPopup("暂无图片")
            }
            else -> {
                showToastPopup("功能暂无开放，请等待")
            }
        }
    }

    fun toSdkPager(bean: SmartDetailBean,sourceId:Int) {
        // Both ids come from the row's sdkId and pieceId and must be positive. Otherwise only a
        // toast is shown, and the instrument mode is left untouched.
        if(bean.bookId>0&&bean.pieceId>0){
            var lessonPracticeInfo = LessonPracticeInfo()
            lessonPracticeInfo.book_id = bean.bookId
            lessonPracticeInfo.piece_id = bean.pieceId
            lessonPracticeInfo.count = 1
            // The instrument mode is set on XSRMService before the practice screen starts. Ids 1,
            // 2 and 11 use the real piano mode, 3 uses the post mode, and 4 uses no instrument
            // with teaching score playback.
            if(1 == sourceId){
                XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL.ordinal)
                lessonPracticeInfo.play_mode =XSServiceEnums.PlayMode.NOTE_LEARNING_AI
            }else if(2 == sourceId){
                XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL.ordinal)
                lessonPracticeInfo.play_mode =XSServiceEnums.PlayMode.PHRASE_PROMOTE_AI
            }else if(3 == sourceId){
                XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_POST.ordinal)
                lessonPracticeInfo.play_mode =XSServiceEnums.PlayMode.MUSIC_PERFORM_AI
            }else if(4 == sourceId){
                lessonPracticeInfo.play_mode =XSServiceEnums.PlayMode.SCORE_PLAY_FOR_TEACH
                XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_NO_INSTRUMENT.ordinal)
            } else if(11 == sourceId){
                XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL.ordinal)
                lessonPracticeInfo.play_mode =XSServiceEnums.PlayMode.NOTE_LEARNING_SINGLE
            }
            val intent = Intent(this@ResourceListDetailActivity, ToSdkStuActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(Constants.PRACTICE_INFO,lessonPracticeInfo)
            bundle.putInt(Constants.SDK_TYPE,sourceId)
            // SOURCE_ID is the resource the practice details are saved under, as in SmartDetailActivity.
            bundle.putInt(Constants.SOURCE_ID,resourceId)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        else {
            showToastPopup("暂无素材")
        }

    }

    /**
     * Matches one piece exactly. enhance returns the same bean as promote (index 5), so both open
     * the phrase practice mode and the same guide video.
     */
    fun getSdkType(sdkStr: String): SmartDetailBean? {
        return if (sdkStr == Constants.know) {
            getSDKknow()
        } else if (sdkStr == Constants.promote) {
            getSDKpromote()
        } else if (sdkStr == Constants.enhance) {
            getSDKpromote()
        }  else if (sdkStr == Constants.evaluating) {
            getSDKevaluating()
        } else if (sdkStr == Constants.free) {
            getSDKfree()
        }else if (sdkStr == Constants.single) {
            getSDKSingle()
        }
        else {
            null
        }

    }

    /**
     * Wires the guide-video overlay. The close button hides it and stops playback.
     */
    fun initVideo() {
        mDatabind.tvCloseVideo.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            stopPlaybackVideo()
        }

        // The OK button only appears after a video finishes. Pressing it hides the overlay along
        // with the button and its background.
        mDatabind.btnOk.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            mDatabind.btnOk.visibility = View.GONE
            mDatabind.imgGuideBg.visibility = View.GONE
        }

        mDatabind.videoView.setOnPreparedListener {

        }

        // When a video finishes, playback stops and the OK button and guide background are shown,
        // leaving the overlay open until the user dismisses it.
        mDatabind.videoView.setOnCompletionListener {
            mDatabind.btnOk.visibility = View.VISIBLE
            mDatabind.imgGuideBg.visibility = View.VISIBLE
            stopPlaybackVideo()
        }

        // Returning true marks the error as handled. VideoView then shows no default error dialog
        // and does not call the completion listener, so the OK button stays hidden.
        mDatabind.videoView.setOnErrorListener { mp, what, extra ->
            stopPlaybackVideo()
            true
        }
    }

    fun setVideoUri(type: Int) {
        // The OK button and background are hidden again first, because a previous completion may
        // have left them visible.
        mDatabind.rlVideoPager.visibility = View.VISIBLE
        mDatabind.btnOk.visibility = View.GONE
        mDatabind.imgGuideBg.visibility = View.GONE
        // raw resource ids of the guide videos
        var rawId = when (type) {
            1 -> R.raw.help2
            2 -> R.raw.help3
            3 -> R.raw.help4
            else -> R.raw.help1
        }
        // Builds an android.resource URI from this app's package name and the numeric resource id.
        val uri = Uri.parse("android.resource://" + packageName + "/raw/" + rawId)
        mDatabind.videoView.setVideoURI(uri)
        mDatabind.videoView.start()
    }

    /**
     * 停止视频播放
     */
    private fun stopPlaybackVideo() {
        // Any exception from stopping is printed and swallowed, so closing the overlay or
        // finishing a video cannot crash the screen.
        try {
            mDatabind.videoView.stopPlayback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call returns a new bean. parseListData then sets name, statusInfo and sometimes index
     * on it, so a shared instance would make rows overwrite each other. The first argument is the
     * index that toWhenDetailPager dispatches on, and the last is the type constant.
     */
    fun getImageDetail(): SmartDetailBean {
        return SmartDetailBean(
            1,
            "图片教程",
            "课件学习",
            "通过课件帮助消化内容",
            R.mipmap.kecheng_icon_tupian,
            R.drawable.sel_smart_detail1,
            R.drawable.nor_smart_detail1,
            Constants.image
        )
    }

    /**
     * Index 2 opens VideoPlayerActivity with the row's videoUrl.
     */
    fun getVideoDetail(): SmartDetailBean {
        return SmartDetailBean(
            2,
            "演奏视频",
            "初始阶段",
            "视频演示帮助熟悉乐曲",
            R.mipmap.kecheng_icon_shipin,
            R.drawable.sel_smart_detail2,
            R.drawable.nor_smart_detail2,
            Constants.video
        )
    }

    /**
     * Index 3 opens MptActivity, even though the path is kept in the videoUrl field.
     */
    fun getAudioDetail(): SmartDetailBean {
        return SmartDetailBean(
            3,
            "MP3音频",
            "示范音频",
            "通过音频学习课程内容",
            R.mipmap.kecheng_icon_yinpin,
            R.drawable.sel_smart_detail3,
            R.drawable.nor_smart_detail3,
            Constants.audio
        )
    }

    /**
     * Index 4 leads to sourceId 1 and guide video help1.
     */
    fun getSDKknow(): SmartDetailBean {
        return SmartDetailBean(
            4,
            "慢弹识谱",
            "识谱阶段",
            " 慢速跟弹帮助读懂乐谱",
            R.mipmap.kecheng_icon_sdk,
            R.drawable.sel_smart_detail4,
            R.drawable.nor_smart_detail4,
            Constants.know
        )
    }


    /**
     * Index 5 serves both promote and enhance, and leads to sourceId 2.
     */
    fun getSDKpromote(): SmartDetailBean {
        return SmartDetailBean(
            5,
            "分句提升",
            "练习阶段",
            "分句纠错辅助弹奏提升",
            R.mipmap.kecheng_icon_sdk,
            R.drawable.sel_smart_detail5,
            R.drawable.nor_smart_detail5,
            Constants.promote
        )
    }

    /**
     * Index 6 leads to sourceId 3, the only mode that uses the post piano instrument mode.
     */
    fun getSDKevaluating(): SmartDetailBean {
        return SmartDetailBean(
            6,
            "全曲评测",
            "熟练阶段",
            "评测回听改善弹奏问题",
            R.mipmap.kecheng_icon_sdk,
            R.drawable.sel_smart_detail6,
            R.drawable.nor_smart_detail6,
            Constants.evaluating
        )
    }

    /**
     * Index 7 leads to sourceId 4, which sets no instrument.
     */
    fun getSDKfree(): SmartDetailBean {
        return SmartDetailBean(
            7,
            "自由练习",
            "畅弹阶段",
            "节拍调速引导多遍弹奏",
            R.mipmap.kecheng_icon_sdk,
            R.drawable.sel_smart_detail7,
            R.drawable.nor_smart_detail7,
            Constants.free
        )
    }

    /**
     * Index 8 leads to sourceId 11. No guide video is mapped to it in the help callback.
     */
    fun getSDKSingle(): SmartDetailBean {
        return SmartDetailBean(
            8,
            "单音识谱",
            "畅弹阶段",
            "节拍调速引导多遍弹奏",
            R.mipmap.kecheng_icon_sp,
            R.drawable.sel_smart_detail2,
            R.drawable.nor_smart_detail2,
            Constants.single
        )
    }



}
