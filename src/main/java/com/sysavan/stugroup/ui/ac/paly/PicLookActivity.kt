/*
 * Shows a set of exam-paper images fetched by id. One large image sits above a horizontal,
 * snapping thumbnail strip, with optional playback of a title audio track and two floating buttons
 * over the page. initView reads the id and title from the intent, requests the data and adds the
 * floating buttons; createObserver then turns the first result into PicBean entries and calls
 * showPic and initAudio. showPic pads the list with four blank entries at each end so the first
 * and last real thumbnails can reach the middle of the strip, which makes adapter positions run
 * four ahead of indexes into imags. Scroll, arrow and click handlers all move mCurrentItemPos and
 * keep the large image, the "n/total" label and the selection in step with it.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.content.Intent
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.databinding.PicLookLayoutBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.ac.DoodleLayoutActivity
import com.sysavan.stugroup.ui.ac.gdx.FFGlodActivity
import com.sysavan.stugroup.ui.custom.CustomeMoveButton
import com.sysavan.stugroup.ui.custom.PicScrollSpeedLinearLayoutManager
import com.sysavan.stugroup.ui.custom.TestCycleImageView
import com.sysavan.stugroup.ui.custom.back.OnSpeakListener
import com.sysavan.stugroup.util.AnimationUtils
import com.sysavan.stugroup.util.ArithUtils
import com.sysavan.stugroup.util.AudioPlayer
import com.sysavan.stugroup.util.CommonTools
import com.sysavan.stugroup.util.DipPxUtils
import com.sysavan.stugroup.util.DoubleClickHelper
import com.sysavan.stugroup.util.TimeUtil
import com.sysavan.stugroup.viewmodel.book.RequestBookResourcesViewModel
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.ext.parseState
import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * Implements OnSpeakListener for the movable annotation button and TestCycleImageView.CallBack for
 * the gold image; subclasses can override changepic and initAudio.
 */
open class PicLookActivity<VM : BaseViewModel, DB : ViewDataBinding>  : BaseActivity<BaseViewModel,PicLookLayoutBinding>()
    ,OnSpeakListener,TestCycleImageView.CallBack{
    /**
     * Id read from the intent extra "pid" (0 when absent) and passed to getExaminationPaper.
     */
    var pid = 0
    /**
     * Number of real pictures, set once padding is added as pis.size - 8.
     */
    var picSize = 0
    /**
     * Horizontal margin of each thumbnail in px, 10dp, set after the strip is measured.
     */
    var itemPind = 0
    lateinit var pName : String


    /**
     * Builds the movable button (80dp square) and the gold image, adds both to rlAll, and places
     * them once rlAll has a size.
     */
    private fun initFloatButton() {
        val radius: Int = CommonTools.dip2px(this, radiusCustomeMovebutton)
        val buttonWidth: Int = CommonTools.dip2px(this, customeMovebuttonWDp)
        customeMovebutton = CustomeMoveButton(this)
        val lp = RelativeLayout.LayoutParams(buttonWidth, buttonWidth)
        glodImageView = TestCycleImageView(this)
        customeMovebutton.setImageResource(R.mipmap.icon_pizhu)
        glodImageView.setImageResource(R.mipmap.bbbb)

        mDatabind.rlAll.addView(customeMovebutton, lp)
        mDatabind.rlAll.addView(glodImageView)
        // Posted because getWidth and getHeight are 0 before layout; both views then start 300px
        // in from the right and bottom edges of rlAll.
        mDatabind.rlAll.post {
            customeMovebutton.setTranslationX((mDatabind.rlAll.getWidth() - 300).toFloat())
            customeMovebutton.setTranslationY((mDatabind.rlAll.getHeight() - 300).toFloat())


            //设置金币图片的位置
            glodImageView.setTranslationX((mDatabind.rlAll.getWidth() - 300).toFloat())
            glodImageView.setTranslationY((mDatabind.rlAll.getHeight() - 300).toFloat())

        }
        customeMovebutton.setOnSpeakListener(this)
        DoubleClickHelper.click(glodImageView) {
            startActivity(Intent(this@PicLookActivity, FFGlodActivity::class.java))
        }
        glodImageView.setCallBack(this)
    }

    /**
     * Called by the gold image; pauses audio first and switches the play icon back, so the track
     * does not keep playing behind the opened screen.
     */
    override fun click() {
        if (audioPlayer != null&& audioPlayer!!.isPlaying) {
            mDatabind.palyImg.isVisible = true
            mDatabind.platAudioGif.isVisible = false
            audioPlayer!!.pause()
        }
        startActivity(Intent(this@PicLookActivity, FFGlodActivity::class.java))
    }
    var mCurrentItemOffset = 0



    /**
     * Hides both floating views while the doodle screen is open and pauses audio the same way;
     * request code 666 ties this to onActivityResult.
     */
    override fun onSpeakListener() {
        customeMovebutton.visibility = View.GONE
        glodImageView.visibility = View.GONE
        if (audioPlayer != null&&audioPlayer!!.isPlaying) {
            mDatabind.palyImg.isVisible = true
            mDatabind.platAudioGif.isVisible = false
            audioPlayer!!.pause()
        }
        startActivityForResult(Intent(this@PicLookActivity, DoodleLayoutActivity::class.java), 666)
    }

    /**
     * Restores the floating views for request 666 whatever the result code, including a cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 666) {
            customeMovebutton.visibility = View.VISIBLE
            glodImageView.visibility = View.VISIBLE
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Moves the gold image to the given translation, so it follows the coordinates reported
     * through this callback.
     */
    override fun onViewMove(x: Int, y: Int) {
        glodImageView.translationX = x.toFloat()
        glodImageView.translationY = y.toFloat()
    }

    override fun layoutId(): Int = R.layout.pic_look_layout

    /**
     * Adapter position of the current thumbnail, counted in the padded list: 4 is the first real
     * picture and pis.size - 5 the last.
     */
    var mCurrentItemPos = 0
    /**
     * Width of one thumbnail plus both margins; the initial 200 is replaced after measuring.
     */
    var mOnePageWidth = 200
    var picAdapter: PicAdapter = PicAdapter()
    var mScale = 1.2
    val mLineManager: PicScrollSpeedLinearLayoutManager = PicScrollSpeedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    var isFullScreen = false
    var itemW = 0
    var itemH = 0
    /**
     * -1 until showPic measures imageBody; then the width and the 16:9 height used by
     * setBodyInitStyle.
     */
    var originWidth = -1
    var originHeight = -1
    var bottomRecH = 0
    var isHideRec = false
    /**
     * Real pictures from the server; after showPic it also holds four blank PicBean entries at
     * each end.
     */
    var pis: MutableList<PicBean> = ArrayList()
    /**
     * Created on the first play tap and reused for resume until playback completes.
     */
    var audioPlayer: AudioPlayer? = null

    lateinit var customeMovebutton: CustomeMoveButton
    lateinit var glodImageView // 金币图片
            : TestCycleImageView
    val radiusCustomeMovebutton = 40f
    val customeMovebuttonWDp = 80f


    /**
     * True before the first play and after completion, so the next play tap builds a new player
     * from position 0 instead of resuming.
     */
    var isPlayComplete = true

    /**
     * With a non-empty titleUrl, a throwaway MediaPlayer reads the track length, and the play and
     * animation views act as a play/pause pair; an empty or null titleUrl hides the audio controls
     * instead.
     */
    open fun initAudio(titleUrl: String?) {
        if (!TextUtils.isEmpty(titleUrl)) {
            // This player is only prepared to read the duration, shown as "/" plus minutes and
            // seconds, and is released in the prepared callback without playing.
            val mediaPlayer = MediaPlayer()
            val dataPath = "https://cdn.example/" + titleUrl
            val uri = Uri.parse(dataPath)
            mediaPlayer.setDataSource(this, uri)
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener {
                val duration = mediaPlayer.duration
                mDatabind.timeY.text = "/" + TimeUtil.getMinTimeType00(duration / 1000)
                mediaPlayer.release()
            }
            mDatabind.palyImg.setOnClickListener {
                mDatabind.palyImg.isVisible = false
                mDatabind.platAudioGif.isVisible = true
                // Resumes only when a player exists and has not finished; otherwise a new
                // AudioPlayer starts at 0.
                if (audioPlayer != null && !isPlayComplete) {
                    audioPlayer!!.resume()
                } else {
                    audioPlayer = AudioPlayer(this)
                    audioPlayer!!.setTarget(dataPath)
                    // The progress callback is posted through runOnUiThread because it updates
                    // views.
                    audioPlayer!!.setTextProgressCall { i, s ->
                        runOnUiThread {
                            mDatabind.progress.progress = i
                            mDatabind.time.text = s
                        }
                    }
                    // On completion the player is stopped, the progress bar, time and icons are
                    // reset, and isPlayComplete makes the next tap start a fresh player.
                    audioPlayer!!.setOnCompletionListener {
                        it.stop()
                        isPlayComplete = true
                        mDatabind.palyImg.isVisible = true
                        mDatabind.platAudioGif.isVisible = false
                        mDatabind.playStates.setText("开始")
                        mDatabind.progress.progress = 0
                        mDatabind.time.text = "00:00"
                    }
                    audioPlayer!!.start(0)
                    isPlayComplete = false
                }
                mDatabind.playStates.setText("暂停")
            }
            // The animated view doubles as the pause button; onStop triggers it through
            // performClick.
            mDatabind.platAudioGif.setOnClickListener {
                mDatabind.palyImg.isVisible = true
                mDatabind.platAudioGif.isVisible = false
                audioPlayer?.pause()
                mDatabind.playStates.setText("开始")
            }
        } else {
            mDatabind.llAudioView.isVisible = false
            mDatabind.playStates.isVisible = false
        }
    }

    /**
     * One full-size ImageView per real picture, in server order; imags[i] matches pis[i + 4].
     */
    val imags: MutableList<ImageView> = ArrayList()
    /**
     * Sets up the large image area, the thumbnail strip and all button handlers; pis must hold
     * only real pictures when this is called, since it pads the list itself.
     */
    fun showPic() {
        if (pis.size == 1) {
            mDatabind.leftBtn.isVisible = false
            mDatabind.rightBtn.isVisible = false
        }
        // After layout the large area height is width / (16/9); for example, 1080px wide gives
        // 607.5, stored as 607.
        mDatabind.imageBody.post {
            val bodyH = ArithUtils.div(
                mDatabind.imageBody.width.toDouble(),
                16.0 / 9
            )
            LogUtils.i(
                "look-->",
                "setBodyInitStyle->",
                bodyH
            )
            originWidth = mDatabind.imageBody.width
            originHeight = bodyH.toInt()
            setBodyInitStyle()
        }
        val recyclerView: RecyclerView = mDatabind.rec.init(
            mLineManager,
            picAdapter
        )
        // LinearSnapHelper settles a fling on a single thumbnail.
        LinearSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val v = getCurrentViewIndex()
                // Padding entries have an empty path, so scrolling onto them never changes the
                // current item.
                if (mCurrentItemPos != v && !TextUtils.isEmpty(pis[v].path)) {
                    mCurrentItemPos = v
                    // The label is 1-based: position 4 shows 1, position 5 shows 2.
                    mDatabind.tIndex.text = "${mCurrentItemPos - 3}/$picSize"
                    selectPic(v)
                }
            }

            // Acts only once scrolling stops: it shows the matching large image, updates the
            // arrows and scaling, and nudges the strip back if a leading or trailing padding entry
            // is fully in view.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val firstItemPos = mLineManager.findFirstCompletelyVisibleItemPosition()
                val lastItemPos = mLineManager.findLastCompletelyVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //当mRecyclerView停止滑动时
                    showOnePic(mCurrentItemPos - 4)
                    leftRightBtnController()
                    onScrolledChangedCallback()
                    // Scrolling by half a thumbnail plus one margin pulls the strip away from the
                    // padding at that end.
                    if (firstItemPos == 0) {
                        mDatabind.rec.scrollBy(itemW / 2 + itemPind, 0)
                    } else if (lastItemPos == pis.size - 1) {
                        mDatabind.rec.scrollBy(-(itemW / 2 + itemPind), 0)
                    }
                }
            }
        })
        // Posted so the strip width is known. Eight slots fit the width, each with itemPind on
        // both sides: a 1080px strip with 30px margins gives itemW = (1080 - 480) / 8 = 75.
        recyclerView.post {
            itemPind = (UIUtil.dip2px(recyclerView.context, 10.0)).toInt()
            itemW = (recyclerView.width - 8 * 2 * itemPind) / 8
            // Integer division runs first: 75 / 9 = 8, times 5 gives 40, not 41.
            itemH = itemW / 9 * 5
             mOnePageWidth = itemW + 2 * itemPind
            // Large views are created before padding, so their indexes are the real picture
            // indexes.
            for ((i, p) in pis.withIndex()) {
                addPicView(p.path, i)
            }
            repeat(4) {
                pis.add(0, PicBean(""))
            }
            repeat(4) {
                pis.add(PicBean(""))
            }
            // Position 4 is the first real picture, shown large as imags[0]; the delayed smooth
            // scroll moves the strip to it after the adapter has laid out.
            mCurrentItemPos = 4
            showOnePic(0)
            picAdapter.replaceData(pis)
            picSize = pis.size - 8
            mDatabind.tIndex.text = "1/$picSize"
            recyclerView.postDelayed({
                mLineManager.smoothScrollToPosition(
                    mDatabind.rec,
                    null,
                    mCurrentItemPos
                )
            }, 500)
        }
        mDatabind.rlBootomRec.post {
            bottomRecH = mDatabind.rlBootomRec.height
        }
        // Tapping a thumbnail only scrolls; selection follows from the scroll listener.
        picAdapter.setOnItemClickListener { _, view, position ->
            mLineManager.smoothScrollToPosition(
                mDatabind.rec,
                null,
                position
            )
        }
        mDatabind.back.setOnClickListener { onBackPressed() }
        // Toggles between the 90dp-offset 16:9 layout and a screen-sized one; both paths recompute
        // the thumbnail sizes after the layout change, and isFullScreen flips last.
        mDatabind.fullscreen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isFullScreen) {
                    setBodyInitStyle()

                    reInitAdapter()
                    mDatabind.fullscreen.setBackgroundResource(R.mipmap.icon_enlarge_image)
                    mDatabind.title.isVisible = true
                    mDatabind.imageMarkout.isVisible = false
                } else {
                    setBodyFullScreen()

                    mDatabind.fullscreen.setBackgroundResource(R.mipmap.icon_reduce_image)
                    mDatabind.title.isVisible = false
                    mDatabind.imageMarkout.isVisible = true
                }
                isFullScreen = !isFullScreen
            }
        })
        mDatabind.leftBtn.setOnClickListener {
            // Stops at the first real picture; the resulting scroll drives the listener that
            // updates the large image and arrows.
            if (mCurrentItemPos > 4) {
                mCurrentItemPos--
                mLineManager.smoothScrollToPosition(
                    mDatabind.rec,
                    null,
                    mCurrentItemPos
                )
            }
        }
        mDatabind.rightBtn.setOnClickListener {
            // pis.size - 5 is the last real picture: with 3 pictures the size is 11 and the last
            // real position is 6.
            if (mCurrentItemPos < pis.size - 5) {
                mCurrentItemPos++
                mLineManager.smoothScrollToPosition(
                    mDatabind.rec,
                    null,
                    mCurrentItemPos
                )
            }
        }
        // Toggles the bottom panel through AnimationUtils.objTranslateYAni with bottomRecH,
        // passing 1 when showing it again and 0 when hiding; the icon swaps 300ms later while
        // isHideRec flips at once.
        mDatabind.hidePic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isHideRec) {
                    AnimationUtils.objTranslateYAni(
                        mDatabind.rlBottom,
                        600,
                        bottomRecH,
                        1
                    )
                    mDatabind.hidePic.postDelayed(
                        {
                            mDatabind.hidePic.setImageResource(R.mipmap.icon_xiahua)
                        }, 300
                    )
                    isHideRec = false
                } else {
                    AnimationUtils.objTranslateYAni(
                        mDatabind.rlBottom,
                        600,
                        bottomRecH,
                        0
                    )
                    mDatabind.hidePic.postDelayed(
                        {
                            mDatabind.hidePic.setImageResource(R.mipmap.icon_shangla)
                        }, 300
                    )
                    isHideRec = true
                }
            }
        })
    }

    /**
     * Arrows vanish at the ends of the real range, positions 4 and pis.size - 5, matching the
     * limits in the arrow handlers.
     */
    fun leftRightBtnController() {
        if (mCurrentItemPos <= 4) {
            mDatabind.leftBtn.isVisible = false
        } else {
            mDatabind.leftBtn.isVisible = true
        }
        if (mCurrentItemPos >= pis.size - 5) {
            mDatabind.rightBtn.isVisible = false
        } else {
            mDatabind.rightBtn.isVisible = true
        }
    }


    /**
     * Adds a hidden, parent-filling large image for picture i, loaded with 20dp rounded corners;
     * the tag holds i.
     */
    fun addPicView(path: String, i: Int) {
        val view = ImageView(this)
        val layoutParams =
            FrameLayout.LayoutParams(-1, -1)
        view.scaleType =
            ImageView.ScaleType.FIT_XY
        view.tag = i
        mDatabind.pics.addView(view, layoutParams)
        GlideUtil.disPlayRoundPic(
            this,
            view,
            UIUtil.dip2px(this, 20.0),
            path
        )
        view.visibility = View.GONE
        imags.add(view)
    }

    /*设置初始大小*/
    fun setBodyInitStyle() {
        // Restores the measured 16:9 size, 90dp below the top and centred horizontally.
        val topMargin = DipPxUtils.dip2px(this, 90f)
        val lp = RelativeLayout.LayoutParams(originWidth, originHeight)
        lp.topMargin = topMargin
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mDatabind.imageBody.layoutParams = lp
    }

    /*设置全屏大小*/
    fun setBodyFullScreen() {
        //屏幕的宽度和高度
        val windowWidth = this.resources.displayMetrics.widthPixels
        //屏幕的宽度和高度
        val windowHeight = this.resources.displayMetrics.heightPixels
        // When the screen is narrower than 16:9, the body takes the full width. Otherwise it takes
        // the full height. Example: 2400x1080 gives 2.22 > 1.78, so the width is 1080 * 1.78 = 1920.
        val p = ArithUtils.div(16.0, 9.0)
        //屏幕比例
        if (ArithUtils.div(
                windowWidth.toDouble(),
                windowHeight.toDouble()
            ) < p
        ) {
            // Example of this branch: 1600x1200 is 1.33 < 1.78, so the body is 1600 wide and about
            // 900 high.
            val tmpH =
                ArithUtils.div(windowWidth.toDouble(), p)
            val lp =
                RelativeLayout.LayoutParams(windowWidth, tmpH.toInt())
            lp.topMargin = 0
            mDatabind.imageBody.layoutParams = lp
        } else {
            val tmpW = ArithUtils.mul(windowHeight.toDouble(), p)
            val lp =
                RelativeLayout.LayoutParams(tmpW.toInt(), windowHeight)
            lp.topMargin = 0
            mDatabind.imageBody.layoutParams = lp
        }
        // The strip width may change with the new layout, so thumbnail sizes are recomputed.
        reInitAdapter()
    }

    /**
     * Repeats the size calculation from showPic once the strip is laid out, then replaceData
     * rebinds every item so convert applies the new itemW and itemH.
     */
    fun reInitAdapter() {
        mDatabind.rec.post {
            itemPind = (UIUtil.dip2px(mDatabind.rec.context, 10.0)).toInt()
            itemW = (mDatabind.rec.width - 8 * 2 * itemPind) / 8
            itemH = itemW / 9 * 5
            mOnePageWidth = itemW + 2 * itemPind
            picAdapter.replaceData(pis)
        }
    }

    /**
     * Shows only imags[pos] and hides the rest; a pos outside the list hides all of them.
     */
    fun showOnePic(pos: Int) {
        imags.forEachIndexed { index, imageView ->
            if (index == pos) {
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    /**
     * Marks exactly one entry selected, by padded position, runs the changepic hook, then rebinds
     * all items so the backgrounds update.
     */
    fun selectPic(pos: Int) {
        pis.forEachIndexed { index, picBean ->
            if (index == pos) {
                picBean.isSelect = true
            } else {
                picBean.isSelect = false
            }
        }
        changepic()
        picAdapter.notifyDataSetChanged()
    }

    /**
     * 当Item改变之后的回调
     */
    open fun changepic() {
    }

    /**
     * Enlarges the current thumbnail 1.1x wide and 1.2x high and resets every other visible one to
     * 1; views not laid out are skipped by the null checks.
     */
    private fun onScrolledChangedCallback() {
        val layoutManager = mLineManager
        val firstItemPos = layoutManager.findFirstVisibleItemPosition()
        val lastItemPos = layoutManager.findLastVisibleItemPosition()
        for (i in firstItemPos..lastItemPos) {
            val childAt = mDatabind.rec.layoutManager?.findViewByPosition(i)
            if (i == mCurrentItemPos) {
                childAt?.scaleY=1.2f
                childAt?.scaleX =1.1f
            } else {
                childAt?.scaleY =1f
                childAt?.scaleX =1f
            }
        }
    }

    /**
     * The result is the first visible adapter position plus 4, so it points four slots past the
     * leftmost visible one.
     */
    fun getCurrentViewIndex():Int{
        val layoutManager = mLineManager
        val firstItemPos = layoutManager.findFirstVisibleItemPosition()
        val lastItemPos = layoutManager.findLastVisibleItemPosition()
        var maxH = 0
        var currentItemPos = firstItemPos
        for (i in firstItemPos..lastItemPos) {
            val childAt = layoutManager.getChildAt(i - firstItemPos) as View
            val location = IntArray(2)
            childAt.getLocationOnScreen(location)
            val media = Rect()
            childAt.getLocalVisibleRect(media)
            val mediaH = media.bottom - media.top
            if (mediaH > maxH) {
                maxH = mediaH
            }
        }
        // 前面补了4个空白项，所以加4
        currentItemPos = currentItemPos + 4

        return currentItemPos
    }


    /**
     * Changes margins only when the view already has MarginLayoutParams; otherwise nothing
     * happens.
     */
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    /**
     * Playback pauses when the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        if (audioPlayer != null && audioPlayer!!.isPlaying) {
            // Goes through the pause view's click listener so the icons and label change along
            // with the pause.
            mDatabind.platAudioGif.performClick()
        }
    }

    val requestBookResourcesViewModel: RequestBookResourcesViewModel by viewModels()


    /**
     * The title comes from the "name" extra; a missing extra yields the text "null" through
     * toString.
     */
    override fun initView(savedInstanceState: Bundle?) {
        pid = intent.getIntExtra("pid", 0)
        pName = intent.getStringExtra("name").toString()
        mDatabind.title.text=pName
        mDatabind.tvSchoolName.isVisible=true
        getExaminData()
        initFloatButton()
    }

    fun getExaminData(){
        requestBookResourcesViewModel.getExaminationPaper(pid)
    }

    /**
     * On success only the first returned entry is used; its urls become pictures with the first
     * one pre-selected, then showPic and initAudio run in that order.
     */
    override fun createObserver() {
        requestBookResourcesViewModel.exData.observe(this) { state ->
            parseState(state, {
                // Each relative path is prefixed with a fixed base; a null urls list adds nothing.
                it[0].urls?.forEachIndexed { index, s ->
                    if (index == 0) {
                        pis.add(PicBean("https://cdn.example/" + s, true))
                    } else {
                        pis.add(PicBean("https://cdn.example/" + s, false))
                    }
                }
                showPic()
                initAudio(it[0].titleUrl)
            }, {
                    error->
                showMessage(error.errorMsg)
                // Error code -1 sends the user to login through appViewModel.
                if (error.errCode==-1){
                    appViewModel.toLogin(this@PicLookActivity)
                }
            })
        }
    }
    /**
     * An empty path marks a padding entry; isSelect drives the thumbnail background.
     */
    data class PicBean(var path: String, var isSelect: Boolean = false)

    inner class PicAdapter :
        BaseQuickAdapter<PicBean, BaseViewHolder>(R.layout.pic_item_layout) {
        /**
         * Size and margins are set on every bind, so a reInitAdapter after a layout change resizes
         * all thumbnails; empty paths get a placeholder image.
         */
        override fun convert(holder: BaseViewHolder, item: PicBean) {
            val img: ImageView = holder.getView(R.id.img)
            val rlAll: RelativeLayout = holder.getView(R.id.rl_all)
            img.layoutParams.height = itemH
            img.layoutParams.width = itemW
            setMargins(rlAll, itemPind, 0, itemPind, 0)
            if (TextUtils.isEmpty(item.path)) {
                img.setImageResource(R.mipmap.tm)
            } else {
                GlideUtil.display(img, item.path)
            }
            if (item.isSelect) {
                rlAll.setBackgroundResource(R.drawable.pic_sel_bg)
            } else {
                rlAll.setBackgroundResource(R.drawable.pic_nor_bg)
            }
        }
    }


}
