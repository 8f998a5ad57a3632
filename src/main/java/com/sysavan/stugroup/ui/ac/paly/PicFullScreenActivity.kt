/*
 * Shows a full-screen picture viewer for one exam paper, requested by the pid extra, whose result
 * fills a horizontal thumbnail strip and a stack of full-size image views, one per picture. The
 * strip is padded with four empty entries at each end so every real picture can reach the center.
 * Scrolling, item taps and the left/right buttons all move mCurrentItemPos, which drives the
 * selected thumbnail, the index text and which full-size view is visible. An optional audio track
 * gets a play/pause pair of views backed by AudioPlayer. Two floating views open a doodle screen
 * or FFGlodActivity, pausing playing audio first.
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
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.databinding.PicFullScreenLayoutBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.ac.DoodleLayoutActivity
import com.sysavan.stugroup.ui.ac.gdx.FFGlodActivity
import com.sysavan.stugroup.ui.custom.CustomeMoveButton
import com.sysavan.stugroup.ui.custom.PicScrollSpeedLinearLayoutManager
import com.sysavan.stugroup.ui.custom.TestCycleImageView
import com.sysavan.stugroup.ui.custom.back.OnSpeakListener
import com.sysavan.stugroup.util.AnimationUtils
import com.sysavan.stugroup.util.AudioPlayer
import com.sysavan.stugroup.util.CommonTools
import com.sysavan.stugroup.util.DoubleClickHelper
import com.sysavan.stugroup.util.TimeUtil
import com.sysavan.stugroup.viewmodel.book.RequestBookResourcesViewModel

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.ext.parseState

import net.lucode.hackware.magicindicator.buildins.UIUtil

class PicFullScreenActivity : BaseActivity<BaseViewModel, PicFullScreenLayoutBinding>(),
    OnSpeakListener, TestCycleImageView.CallBack {
    /**
     * Number of real pictures, set in showPic as the padded list size minus the eight placeholder
     * entries.
     */
    var picSize: Int = 0
    /**
     * Height of the bottom strip container, read after layout and used as the slide distance when
     * hiding or showing it.
     */
    var bottomRecH: Int = 0
    var itemW: Int = 0//控件整个item的宽
    var itemH: Int = 0//控件整个item的高

    var itemPind: Int = 0//控件整个item的Padding值

    val requestBookResourcesViewModel: RequestBookResourcesViewModel by viewModels()
    var pid: Int = 0
    lateinit var pName: String
    var isHideRec: Boolean = false//隐藏控制
    var audioPlayer: AudioPlayer? = null

    /**
     * Starts the paper request here; the result arrives through the observer set up in
     * createObserver, which then builds the strip and the audio controls.
     */
    override fun initView(savedInstanceState: Bundle?) {
        pid = intent.getIntExtra("pid", 0)
        pName = intent.getStringExtra("name").toString()

        requestBookResourcesViewModel.getExaminationPaper(pid)
        initFloatButton()
        mDatabind.tvSchoolName.visibility = View.VISIBLE

    }

    /**
     * Adds the two floating views to rlAll in code. The move button gets an 80dp square size, and
     * the glod image uses default layout params.
     */
    private fun initFloatButton() {
        val context = this@PicFullScreenActivity
        CommonTools.dip2px(context, radiusCustomeMovebutton)
        customeMovebutton = CustomeMoveButton(context)
        val lps = RelativeLayout.LayoutParams(
            CommonTools.dip2px(
                context,
                customeMovebuttonWDp
            ),
            CommonTools.dip2px(
                context,
                customeMovebuttonWDp
            )
        )
        glodImageView = TestCycleImageView(context)
        customeMovebutton.setImageResource(R.mipmap.icon_pizhu)
        glodImageView.setImageResource(R.mipmap.bbbb)
        mDatabind.rlAll.addView(
            customeMovebutton, lps
        )
        mDatabind.rlAll.addView(
            glodImageView
        )
        // Positions are set inside post because rlAll has no width or height until its first
        // layout pass, so both views would otherwise land at -300.
        mDatabind.rlAll.post {
            customeMovebutton.setTranslationX(
                (mDatabind.rlAll.getWidth() - 300).toFloat()
            )
            customeMovebutton.setTranslationY(
                (mDatabind.rlAll.getHeight() - 300).toFloat()
            )
            glodImageView.setTranslationX(
                (mDatabind.rlAll.getWidth() - 300).toFloat()
            )
            glodImageView.setTranslationY(
                (mDatabind.rlAll.getHeight() - 300).toFloat()
            )
        }

        customeMovebutton.setOnSpeakListener(this)
        // A double tap on the glod image opens the same screen as the callback's click.
        DoubleClickHelper.click(glodImageView) {
            startActivity(Intent(this@PicFullScreenActivity, FFGlodActivity::class.java))
        }

        glodImageView.setCallBack(this@PicFullScreenActivity)
    }

    /**
     * Pauses any playing audio and swaps the gif back to the play icon, so the audio state stays
     * consistent while FFGlodActivity is on top.
     */
    override fun click() {
        if (audioPlayer != null) {
            if (audioPlayer?.isPlaying()!!) {
                mDatabind.palyImg.setVisibility(View.VISIBLE)
                mDatabind.platAudioGif.setVisibility(View.GONE)
                audioPlayer?.pause()
            }
        }
        startActivity(Intent(this@PicFullScreenActivity, FFGlodActivity::class.java))
    }


    /**
     * Hides both floating views while the doodle screen is open; onActivityResult shows them again
     * when request 666 returns, whatever the result code.
     */
    override fun onSpeakListener() {
        customeMovebutton.setVisibility(View.GONE)
        glodImageView.setVisibility(View.GONE)
        if (audioPlayer != null) {
            if (audioPlayer?.isPlaying()!!) {
                mDatabind.palyImg.setVisibility(View.VISIBLE)
                mDatabind.platAudioGif.setVisibility(View.GONE)
                audioPlayer?.pause()
            }
        }
        startActivityForResult(Intent(this, DoodleLayoutActivity::class.java), 666)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 666) {
            customeMovebutton.setVisibility(View.VISIBLE)
            glodImageView.setVisibility(View.VISIBLE)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Moves the glod image to the reported coordinates, so it follows the position the callback
     * reports.
     */
    override fun onViewMove(x: Int, y: Int) {
        glodImageView.setTranslationX(x.toFloat())
        glodImageView.setTranslationY(y.toFloat())
    }

    /**
     * On success only the first entry is read. Each of its urls gets the media host prefix and the
     * first becomes the initially selected picture, and pis must be filled before showPic lays out
     * the strip. An error code of -1 sends the user to login.
     */
    override fun createObserver() {
        requestBookResourcesViewModel.exData.observe(this, {
            parseState(it, {
                it[0].urls?.forEachIndexed { index, s ->
                    pis.add(
                        PicBean(
                            "https://media.example/" + s,
                            index == 0
                        )
                    )
                }
                showPic()
                initAudio(it.get(0).titleUrl)
            }, {
                showMessage(it.errorMsg)
                if (it.errCode == -1) {
                    appViewModel.toLogin(this)
                }
            })
        })
    }

    /**
     * An empty or null titleUrl hides the whole audio row. Otherwise a throwaway MediaPlayer is
     * prepared only to read the duration for the "/total" label and is released once prepared,
     * while playback itself goes through a separate AudioPlayer created on the first tap.
     */
    fun initAudio(titleUrl: String?) {
        if (!TextUtils.isEmpty(titleUrl)) {
            var player = MediaPlayer()
            var url = "https://media.example/" + titleUrl
            player.setDataSource(this, Uri.parse(url))
            player.prepareAsync()
            player.setOnPreparedListener {
                // Duration comes in milliseconds; for example 95000 becomes 95 seconds before
                // formatting.
                val m = player.getDuration() / 1000
                val minTimeType00 = TimeUtil.getMinTimeType00(m.toLong())
                mDatabind.timeY.setText("/" + minTimeType00)
                player.release()
            }
            //音频的透明view
            mDatabind.palyImg.setOnClickListener {
                it.visibility = View.GONE
                mDatabind.platAudioGif.visibility = View.VISIBLE
                // A paused, unfinished player is resumed. After completion, or before any play,
                // isPlayComplete is true, so a fresh AudioPlayer is built and started from 0.
                if (audioPlayer != null && !isPlayComplete) {
                    audioPlayer!!.resume()
                } else {
                    audioPlayer = AudioPlayer(this)
                    audioPlayer?.setTarget(url)
                    audioPlayer?.setTextProgressCall { progress, str ->
                        runOnUiThread {
                            mDatabind.progress.progress = progress
                            mDatabind.time.text = str
                        }
                    }
                    // Completion stops the player, marks it finished so the next tap restarts from
                    // the beginning, and resets icon, label, progress bar and time text.
                    audioPlayer?.setOnCompletionListener {
                        it.stop()
                        isPlayComplete = true
                        mDatabind.palyImg.visibility = View.VISIBLE
                        mDatabind.platAudioGif.visibility = View.GONE
                        mDatabind.playStates.text = "开始"
                        mDatabind.progress.progress = 0
                        mDatabind.time.text = "00:00"
                    }
                    audioPlayer?.start(0)
                    isPlayComplete = false
                }
                mDatabind.playStates.text = "暂停"
            }
            //音频播放的Gif
            mDatabind.platAudioGif.setOnClickListener {
                mDatabind.palyImg.visibility = View.VISIBLE
                it.visibility = View.GONE
                audioPlayer?.pause()
                mDatabind.playStates.text = "开始"
            }
        } else {
            mDatabind.llAudioView.visibility = View.GONE
            mDatabind.playStates.visibility = View.GONE
        }
    }

    /**
     * Starts true so the first tap on the play view creates the player instead of calling resume
     * on null.
     */
    var isPlayComplete: Boolean = true

    val mLineManager = PicScrollSpeedLinearLayoutManager(
        this@PicFullScreenActivity,
        RecyclerView.HORIZONTAL,
        false
    )

    var mScale = 1.2

    /**
     * Adapter position in the padded list; real pictures occupy positions 4 to pis.size - 5.
     */
    var mCurrentItemPos = 0 // 当前选中项位置

    var mCurrentItemOffset: Int = 0 // 滑动的偏移量

    var mOnePageWidth: Int = 200 // 一页滑动的长度


    /**
     * An empty path marks a padding placeholder: the adapter draws it with a blank image, and
     * scrolling never selects it.
     */
    data class PicBean(var path: String, var isSelect: Boolean = false)

    var picAdapter: PicAdapter = PicAdapter()

    var pis: MutableList<PicBean> = mutableListOf()

    /**
     * Full-size views in the same order as the real pictures, so an index here equals adapter
     * position minus 4.
     */
    val imags: MutableList<ImageView> = mutableListOf()

    val radiusCustomeMovebutton = 40f
    val customeMovebuttonWDp = 80f
    lateinit var customeMovebutton: CustomeMoveButton
    lateinit var glodImageView: TestCycleImageView

    inner class PicAdapter :
        BaseQuickAdapter<PicBean, BaseViewHolder>(R.layout.pic_item_layout) {
        /**
         * Every thumbnail is sized from itemW, itemH and itemPind, which are computed in showPic's
         * post block before replaceData fills the adapter, so bound items already see real sizes.
         */
        override fun convert(holder: BaseViewHolder, item: PicBean) {
            val img = holder.getView<ImageView>(R.id.img)
            img
                .layoutParams.height =
                itemH

            img
                .layoutParams.width =
                itemW
            val rlAll = holder.getView<RelativeLayout>(R.id.rl_all)

            rlAll.apply {
                setMargins(this, itemPind, 0, itemPind, 0)
            }
            if (TextUtils.isEmpty(item.path))
                img.setImageResource(R.mipmap.tm)
            else
                GlideUtil.display(img, item.path)
            if (item.isSelect) {
                rlAll.setBackgroundResource(R.drawable.pic_sel_bg)
            } else
                rlAll.setBackgroundResource(R.drawable.pic_nor_bg)
        }

    }

    /**
     * Layout-dependent setup runs in post blocks because sizes come from measured widths and
     * heights. Navigation is bounded to positions 4 to pis.size - 5 so the placeholders are never
     * selected.
     */
    fun showPic() {
        //当只有一张的时候隐藏左右按钮
        if (pis.size == 1) {
            mDatabind.leftBtn.visibility = View.GONE
            mDatabind.rightBtn.visibility = View.GONE
        }

        val rec = mDatabind.rec.init(
            mLineManager, picAdapter
        )
        val snapHelper = LinearSnapHelper()
        // The snap helper settles the strip with one item centered after each fling or drag.
        snapHelper.attachToRecyclerView(rec)
        rec.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The index text shows position minus 3, so position 4, the first real picture,
                // reads as 1.
                val cur = getCurrentViewIndex()
                //只有中间的item滚动的时候才会更新整体页面
                if (mCurrentItemPos != cur && !TextUtils.isEmpty(pis[cur].path)) {
                    mCurrentItemPos = cur
                    mDatabind.tIndex.text = "${mCurrentItemPos - 3}/${picSize}"
                    selectPic(mCurrentItemPos)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val firstPos = mLineManager.findFirstCompletelyVisibleItemPosition()
                val lastPos = mLineManager.findLastCompletelyVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Position minus 4 maps the adapter position to the matching full-size view in
                    // imags.
                    showOnePic(mCurrentItemPos - 4)
                    //控制左右按钮的显示
                    leftRightBtnController()
                    onScrolledChangedCallback()
                    // 到达第一项和最后一项时，往回滚动
                    if (firstPos == 0) {
                        //手指滑出界
                        mDatabind.rec.scrollBy(itemW / 2 + itemPind, 0)
                    } else if (lastPos == pis.size - 1) {
                        //手指滑出界
                        mDatabind.rec.scrollBy(-(itemW / 2 + itemPind), 0)
                    }

                }
            }
        })
        rec.post {
            itemPind = UIUtil.dip2px(rec.context, 10.0)
            // Eight items fit across, each with itemPind margin on both sides. For example a
            // 1600px width with itemPind 20 gives (1600 - 320) / 8 = 160, itemH = 5 * (160 / 9) =
            // 85 with integer division first, and a page width of 200.
            itemW = (rec.width - 8 * 2 * itemPind) / 8
            itemH = 5 * (itemW / 9)
            mOnePageWidth = itemW + (2 * itemPind)
            // The full-size views are created before placeholders are inserted, so imags indices
            // match the real pictures only.
            for (i in 0 until pis.size) {
                addPicView(pis[i].path, i)
            }
            //头尾添加一页假数据方便加载底部的图片组
            repeat(4) {
                pis.add(0, PicBean(""))
            }

            repeat(4) {
                pis.add(PicBean(""))
            }
            //初始化设置第一张为选择状态
            mCurrentItemPos = 4
            showOnePic(0)
            picAdapter.replaceData(pis)
            picSize = pis.size - 8
            mDatabind.tIndex.text = "1/${picSize}"
            rec.postDelayed({
                mLineManager.smoothScrollToPosition(
                    mDatabind.rec, null, mCurrentItemPos
                )
            }, 500)
        }

        mDatabind.rlBootomRec.post {
            bottomRecH = mDatabind.rlBootomRec.height
        }

        // A tapped thumbnail is scrolled toward center; the scroll listener then updates the
        // selection, the counter and the full-size view.
        picAdapter.setOnItemClickListener { adapter, view, position ->
            mLineManager.smoothScrollToPosition(
                mDatabind.rec, null, position
            )
        }
        mDatabind.btnReduce.setOnClickListener {
            onBackPressed()
        }
        //左右按钮
        //向左滑动图片减一
        //当滑动数 > 左边end之后才可移动
        mDatabind.leftBtn.setOnClickListener {
            // Position 4 is the first real picture, so the left button stops there.
            if (mCurrentItemPos > 4) {
                mCurrentItemPos -= 1
                mLineManager.smoothScrollToPosition(mDatabind.rec, null, mCurrentItemPos)
            }
        }
        mDatabind.rightBtn.setOnClickListener {
            // The last real picture is at pis.size - 5; for three pictures the list has 11 entries
            // and real positions run 4 to 6.
            if (mCurrentItemPos < pis.size - 5) {
                mCurrentItemPos += 1
                mLineManager.smoothScrollToPosition(mDatabind.rec, null, mCurrentItemPos);
            }
        }
        //下滑图片
        mDatabind.hidePic.setOnClickListener {
            //隐藏图片组
            if (isHideRec) {
                AnimationUtils.objTranslateYAni(
                    mDatabind.rlBottom,
                    600,
                    bottomRecH, 1
                )
                it.postDelayed({
                    mDatabind.hidePic.setImageResource(R.mipmap.icon_xiahua)
                }, 300)
                isHideRec = false
            } else {
                AnimationUtils.objTranslateYAni(
                    mDatabind.rlBottom,
                    600,
                    bottomRecH,
                    0
                )
                it.postDelayed({
                    mDatabind.hidePic.setImageResource(R.mipmap.icon_shangla)
                }, 300)
                isHideRec = true
            }
        }
    }

    /**
     * Uses the same bounds as the button handlers, so a button disappears exactly when pressing it
     * would do nothing.
     */
    fun leftRightBtnController() {
        if (mCurrentItemPos <= 4) {
            mDatabind.leftBtn.visibility = View.GONE
        } else
            mDatabind.leftBtn.visibility = View.VISIBLE
        if (mCurrentItemPos >= pis.size - 5) {
            mDatabind.rightBtn.visibility = View.GONE
        } else
            mDatabind.rightBtn.visibility = View.VISIBLE
    }

    /**
     * Each full-size view fills the pics container, is tagged with its picture index and starts
     * hidden; showOnePic later reveals just one of them.
     */
    fun addPicView(path: String, pos: Int) {
        val context = this@PicFullScreenActivity
        val img = ImageView(context)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        img.scaleType = ImageView.ScaleType.FIT_CENTER
        img.tag = pos
        mDatabind.pics.addView(img, params)

        GlideUtil.disPlayRoundPic(
            context,
            img,
            UIUtil.dip2px(context, 20.0),
            path
        )
        img.visibility = View.GONE
        imags.add(img)
    }

    /**
     * Any pos outside imags, for instance a placeholder mapped below 0, leaves all full-size views
     * hidden.
     */
    fun showOnePic(pos: Int) {
        imags.forEachIndexed { index, imageView ->
            imageView
                .apply {
                    if (index == pos) {
                        visibility = View.VISIBLE
                    } else
                        visibility = View.GONE
                }
        }
    }

    /**
     * Clears every other selection so only one thumbnail has the selected background, then rebinds
     * the whole list.
     */
    fun selectPic(pos: Int) {
        pis.forEachIndexed { index, picBean ->
            picBean.isSelect = index == pos
        }
        picAdapter.notifyDataSetChanged()
    }


    /**
     * 滚动改变的回调
     */
    private fun onScrolledChangedCallback() {
        // Only views currently laid out are touched; findViewByPosition can return null, which the
        // let calls skip. The centered item is enlarged to 1.1x wide and 1.2x tall, and the others
        // are reset to normal size.
        val position = mLineManager.findFirstVisibleItemPosition()
        //获取最后一页可见视图位置
        val lastpos = mLineManager.findLastVisibleItemPosition()

        //循环判断每个item是否为选中位置的item
        for (i in position..lastpos) {
            val view = mDatabind.rec.layoutManager?.findViewByPosition(i)
            if (i == mCurrentItemPos) {
                view?.let {
                    it.scaleY = 1.2f
                    it.scaleX = 1.1f
                }
            } else {
                view?.let {
                    it.scaleY = 1.0f
                    it.scaleX = 1.0f
                }
            }
        }
    }

    /**
     * 获取当前中间的item
     */
    fun getCurrentViewIndex(): Int {
        val screenY = IntArray(2)
        var itemHeight = 0
        val firstPos: Int = mLineManager.findFirstVisibleItemPosition()
        val lastPos: Int = mLineManager.findLastVisibleItemPosition()
        if (firstPos <= lastPos) {
            for (i in firstPos..lastPos) {
                val view: View = mLineManager.getChildAt(i - firstPos) as View
                view.getLocationOnScreen(screenY)
                val r = Rect()
                view.getLocalVisibleRect(r)
                val h = r.bottom - r.top
                if (h > itemHeight) {
                    itemHeight = h
                }
            }
        }

        return firstPos + 4
    }

    /**
     * Does nothing when the view's params do not support margins.
     */
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    override fun onStop() {
        super.onStop()
        // Playback pauses when the screen is no longer visible.
        if (audioPlayer != null && audioPlayer!!.isPlaying()) {
            // Going through the gif's click handler pauses the audio and also swaps the icons and
            // the label, just like a manual pause.
            mDatabind.platAudioGif.performClick()
        }
    }

    override fun layoutId() = R.layout.pic_full_screen_layout

}
