/*
 * Shows an exam paper's pages as a large vertical list synced with a horizontal thumbnail strip,
 * plus an optional audio track and two floating shortcut views. initView requests the paper by
 * pid, and createObserver turns the first result's urls into the picBean lists before calling
 * showPic and initAudio. The strip's list pis is padded with four blank entries at each end, so
 * real pictures sit at indices 4..size-5, and mCurrentItemPos is always an index into that padded
 * list. Scrolling either list updates mCurrentItemPos, the counter and the selection, and then
 * scrolls the other list to match once it goes idle.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.databinding.PicLookPortaitLayoutBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.ac.DoodleLayoutActivity
import com.sysavan.stugroup.ui.ac.gdx.FFGlodActivity
import com.sysavan.stugroup.ui.adapter.PicShowAapter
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

/**
 * Description:怼题 图片预览-竖屏
 */
class PicLookPortraitActivity : BaseActivity<BaseViewModel, PicLookPortaitLayoutBinding>(),OnSpeakListener, TestCycleImageView.CallBack {

    /**
     * Thumbnail cell width, height and horizontal margin in pixels; they stay 0 until the strip's
     * post block measures the RecyclerView, so cells bound earlier get zero size.
     */
    var itemW = 0
    var itemH = 0
    var itemPind = 0


    /**
     * Drives the horizontal thumbnail strip; every position here indexes the padded pis list.
     */
    val mLineManager =
        PicScrollSpeedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    /**
     * Drives the vertical list of full-size pictures, which uses the unpadded recPics, so its
     * position equals the strip position minus 4.
     */
    val mLineManagerPic =
        LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

    var picAdapter = PicAdapter()
    var audioPlayer:AudioPlayer? = null

    /**
     * True while the bottom panel is slid away; bottomRecH is the panel height in pixels used as
     * the slide distance.
     */
    var isHideRec = false
    var bottomRecH = 0
    /**
     * One picture URL plus whether its thumbnail shows the selected background; an empty path
     * marks a padding cell.
     */
    data class PicBean(var path: String, var isSelect: Boolean = false)

    var mOnePageWidth = 200

    var mScale = 1.2


    lateinit var pName:String

    /**
     * Number of real pictures, that is pis.size minus the eight padding entries, used as the
     * denominator of the counter.
     */
    var picSize = 0


    /**
     * The paper id defaults to 0 when the extra is missing, and the title gets the text "null"
     * when the name extra is absent because of the string concatenation.
     */
    override fun initView(savedInstanceState: Bundle?) {
        pid = intent.getIntExtra("pid",0)
        pName = intent.getStringExtra("name")+""
        mDatabind.title.text = pName
        requestBookResourcesViewModel.getExaminationPaper(pid)
        initFloatButton()
    }


    val radiusCustomeMovebutton = 40f
    val customeMovebuttonWDp = 80f

    lateinit var customeMovebutton: CustomeMoveButton
    lateinit var glodImageView: TestCycleImageView
    /**
     * Adds an 80dp move button and a second image view to the root layout; both are placed 300px
     * in from the right and bottom edges only after layout, since width and height are 0 before
     * the posted block runs.
     */
    private fun initFloatButton() {
        val context = this
        CommonTools.dip2px(context, radiusCustomeMovebutton)
        customeMovebutton = CustomeMoveButton(context)
         var params = RelativeLayout.LayoutParams(
            CommonTools.dip2px(context, customeMovebuttonWDp),CommonTools.dip2px(context,customeMovebuttonWDp))
        glodImageView = TestCycleImageView(context)
        customeMovebutton.setImageResource(R.mipmap.icon_pizhu)
        glodImageView.setImageResource(R.mipmap.bbbb)
        mDatabind.rlAll.addView(customeMovebutton, params)
        mDatabind.rlAll.addView(glodImageView)
        mDatabind.rlAll.post {
            customeMovebutton.translationX = (mDatabind.rlAll.width - 300).toFloat()
            customeMovebutton.translationY = (mDatabind.rlAll.height - 300).toFloat()
            glodImageView.translationX = (mDatabind.rlAll.width - 300).toFloat()
            glodImageView.translationY = (mDatabind.rlAll.height - 300).toFloat()
        }
        customeMovebutton.setOnSpeakListener(this)
        // A double click on the floating image opens FFGlodActivity.
        DoubleClickHelper.click(glodImageView) {
            startActivity(Intent(this@PicLookPortraitActivity, FFGlodActivity::class.java))
        }
        glodImageView.setCallBack(this)
    }

    override fun layoutId(): Int {
        return R.layout.pic_look_portait_layout
    }

    /**
     * Pauses running audio and swaps the play/playing icons before opening FFGlodActivity, so the
     * sound does not carry over into the next screen.
     */
    override fun click() {
        audioPlayer?.let {
            if(it.isPlaying)
            {
                mDatabind.palyImg.visibility = View.VISIBLE
                mDatabind.platAudioGif.visibility =View.GONE
                it.pause()
            }
        }
        startActivity(Intent(this@PicLookPortraitActivity, FFGlodActivity::class.java))
    }

    /**
     * Hides both floating views while the doodle screen is open; request code 666 ties this launch
     * to onActivityResult, which shows them again.
     */
    override fun onSpeakListener() {
        customeMovebutton.visibility = View.GONE
        glodImageView.visibility = View.GONE
        audioPlayer?.let {
            if(it.isPlaying)
            {
                mDatabind.palyImg.visibility = View.VISIBLE
                mDatabind.platAudioGif.visibility =View.GONE
                it.pause()
            }
        }
        startActivityForResult(Intent(this@PicLookPortraitActivity, DoodleLayoutActivity::class.java),666)
    }

    /**
     * The floating views come back for any result code, including a cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 666) {
            customeMovebutton.visibility = View.VISIBLE
            glodImageView.visibility = View.VISIBLE
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Moves the floating image to the given coordinates so it follows the dragged position.
     */
    override fun onViewMove(moveX: Int, moveY: Int) {
        glodImageView.translationX = moveX.toFloat()
        glodImageView.translationY = moveY.toFloat()
    }
    var isPlayComplete = true
    val requestBookResourcesViewModel: RequestBookResourcesViewModel by viewModels()
    var pis = mutableListOf<PicBean>()
    var recPics = mutableListOf<PicBean>()
    var pid = 0
    var audioUrl = ""
    /**
     * Only the first element of the result list is used; its urls become the pictures and its
     * titleUrl the audio. On failure errCode -1 sends the user to login, and any other code only
     * shows the message.
     */
    override fun createObserver() {
        requestBookResourcesViewModel.exData.observe(this){
            parseState(it, {
                val list = it
                list[0].urls?.let {
                    it.forEachIndexed { index, s ->
                        if(index==0)
                        {
                            // The first picture starts selected in the strip, so the highlight
                            // matches the initial counter of 1.
                            pis.add(PicBean("https://assets.example/$s",true))
                            recPics.add(PicBean("https://assets.example/$s",true))
                        }
                        else
                        {
                            pis.add(PicBean("https://assets.example/$s",false))
                            recPics.add(PicBean("https://assets.example/$s",true))
                        }

                    }
                }

                // showPic must run after both lists are filled, because it hands recPics to the
                // vertical adapter and pads pis.
                showPic()
                initAudio(list[0].titleUrl)
            }, {
                showMessage(it.errorMsg)
                if (it.errCode == -1) {
                    appViewModel.toLogin(this)
                }
            })
        }
    }

    /**
     * Wires both lists and every control. The vertical adapter is built after a post so it can be
     * given the measured list width, and the strip's sizes and padding are set in a post for the
     * same reason.
     */
    fun showPic()
    {

        // With a single picture there is nowhere to step, so the arrows are hidden from the start.
        if(pis.size==1)
        {
            mDatabind.leftBtn.visibility = View.GONE
            mDatabind.rightBtn.visibility = View.GONE
        }
         mDatabind.recImgs.post {
             val width = mDatabind.recImgs.width
             val aapter = PicShowAapter(recPics)
             aapter.setW(width)
             mDatabind.recImgs.init(mLineManagerPic,aapter).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                     override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                         super.onScrolled(recyclerView, dx, dy)
                          // Vertical position p maps to strip index p+4. For example, the first
                          // full picture (p=0) maps to index 4, and the counter shows 4-3 = 1.
                          val i = mLineManagerPic.findFirstVisibleItemPosition()+4

                          if (mCurrentItemPos != i) {
                              // A blank path means a padding cell, and the current position stays
                              // unchanged in that case.
                              if (!TextUtils.isEmpty(pis[i].path)) {
                                  mCurrentItemPos = i
                                  mDatabind.tIndex.text = "${i - 3}/$picSize"
                                  selectPic(mCurrentItemPos)
                              }
                          }
                     }

                     override fun onScrollStateChanged(
                         recyclerView: RecyclerView,
                         newState: Int
                     ) {
                         super.onScrollStateChanged(recyclerView, newState)
                         // After the vertical list settles, the strip is scrolled so the matching
                         // thumbnail comes into view.
                         if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                             leftRightBtnController()
                             mLineManager.smoothScrollToPosition(
                                 mDatabind.rec, null, mCurrentItemPos
                             )
                         }
                     }

                 })
         }
        //设置水平滚动的列表RecycleView
        mDatabind.rec
            .init(mLineManager, picAdapter)
            .also {
                // Makes the strip settle with one item snapped into place after a fling.
                LinearSnapHelper().attachToRecyclerView(it)
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        // The strip's current index is taken as the first visible position plus 4,
                        // the same offset the four leading blanks introduce.
                        var currentViewIndex = getCurrentViewIndex();
                        if (mCurrentItemPos != currentViewIndex)
                        {
                            if(!TextUtils.isEmpty(pis[currentViewIndex].path)) {
                                mCurrentItemPos = currentViewIndex
                                mDatabind.tIndex.text = "${mCurrentItemPos - 3}/$picSize"
                                selectPic(mCurrentItemPos)
                            }
                        }
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                        super.onScrollStateChanged(recyclerView, newState)
                        val firstCompletelyVisibleItemPosition = mLineManager.findFirstCompletelyVisibleItemPosition()
                        val lastCompletelyVisibleItemPosition = mLineManager.findLastCompletelyVisibleItemPosition()
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Subtracting 4 converts the padded strip index back to a recPics
                            // position, so the large list jumps to that picture.
                            showOnePic(mCurrentItemPos - 4)
                            leftRightBtnController()
                            //缩放回调
                            onScrolledChangedCallback()
                            // When a blank end cell is fully in view, the strip is nudged by half
                            // a cell plus one margin toward the pictures. For example, with itemW
                            // 75 and itemPind 30 that is 67px.
                            if (firstCompletelyVisibleItemPosition == 0) {
                                mDatabind.rec.scrollBy((itemW/2+itemPind), 0)

                            }
                            else   if (lastCompletelyVisibleItemPosition == pis.size-1) {
                                mDatabind.rec.scrollBy( -(itemW/2+itemPind), 0)
                            }
                        }
                    }

                })
            }.apply {
                post {
                    itemPind = UIUtil.dip2px(context,10.0)
                    // Eight cells fill the width, and each cell has a margin on both sides, hence
                    // 16 margins. For example, width 1080 and itemPind 30 give (1080-480)/8 = 75.
                    itemW = (width- itemPind*16)/8
                    // Integer division runs first: 75/9 = 8, and 8*5 = 40, so the height comes out
                    // slightly below 5/9 of the width.
                    itemH = (itemW/9*5)
                    mOnePageWidth = (itemW+(itemPind*2)) * 1
                    (0 until pis.size).forEach {
                    }
                    // 前后各补4个空位，让首尾图片也能滚到中间
                    for(i in 0 until 4)
                    {
                        pis.add(0,PicBean(""))
                    }
                    for(i in 0 until 4)
                    {
                        pis.add(PicBean(""))
                    }
                    // Index 4 is the first real picture after the four leading blanks.
                    mCurrentItemPos = 4
                    picAdapter.replaceData(pis)
                    // Once the padding is added, removing the eight blanks leaves the real picture
                    // count.
                    picSize = pis.size-8
                    mDatabind.tIndex.text = "1/$picSize"
                    // The initial scroll to the first picture is delayed 500ms, giving the
                    // replaced data time to lay out before scrolling.
                    postDelayed( {
                        mLineManager.smoothScrollToPosition(
                            mDatabind.rec, null, mCurrentItemPos
                        )
                    },500)
                }
            }
        mDatabind.rlBootomRec.post {
            bottomRecH = mDatabind.rlBootomRec.height
        }
        // Tapping a thumbnail only scrolls the strip; the current index and selection then update
        // through the scroll listener.
        picAdapter.setOnItemClickListener { adapter, view, position ->
            mLineManager.smoothScrollToPosition(
                mDatabind.rec, null, position
            )
        }
        mDatabind.back.setOnClickListener {
            onBackPressed()
        }
        mDatabind.leftBtn.setOnClickListener {
            // Index 4 is the first real picture, so the left arrow does not step into the padding.
            if(mCurrentItemPos>4)
            {
                mCurrentItemPos--
                mLineManager.smoothScrollToPosition(
                    mDatabind.rec, null, mCurrentItemPos)
            }

        }
        mDatabind.rightBtn.setOnClickListener {
            // The last real picture is at pis.size-5. For example, three pictures give size 11 and
            // real indices 4..6.
            if(mCurrentItemPos<pis.size-5)
            {
                mCurrentItemPos++
                mLineManager.smoothScrollToPosition(
                    mDatabind.rec, null, mCurrentItemPos)
            }

        }
        // Toggles the bottom panel by animating it over bottomRecH. The arrow icon is swapped
        // 300ms into the 600ms animation, and isHideRec flips to match.
        mDatabind.hidePic.setOnClickListener{
            if (isHideRec) {
                AnimationUtils.objTranslateYAni(
                    mDatabind.rlBottom,
                    600,
                    bottomRecH,
                    1
                )
                mDatabind.hidePic.postDelayed({  mDatabind.hidePic.setImageResource(R.mipmap.icon_xiahua)},300)
                isHideRec = false
            } else {
                AnimationUtils.objTranslateYAni(
                    mDatabind.rlBottom,
                    600,
                    bottomRecH,
                    0
                )
                mDatabind.hidePic.postDelayed({ mDatabind.hidePic.setImageResource(R.mipmap.icon_shangla)},300)
                isHideRec = true
            }

        }
    }
    /**
     * Current index into the padded pis list, shared by both scroll listeners, the arrows and the
     * selection.
     */
    var mCurrentItemPos = 0
    var mCurrentItemOffset = 0
    fun showOnePic(position: Int)
    {
        mLineManagerPic.scrollToPositionWithOffset(position, 0)
    }
    /**
     * Shows each arrow only when a real picture exists in that direction, using the same bounds of
     * 4 and pis.size-5 as the click handlers.
     */
    fun leftRightBtnController()
    {
        if(mCurrentItemPos<=4)
        {
            mDatabind.leftBtn.visibility = View.GONE
        }
        else
            mDatabind.leftBtn.visibility = View.VISIBLE
        if(mCurrentItemPos>=pis.size-5)
        {
            mDatabind.rightBtn.visibility = View.GONE
        }
        else
            mDatabind.rightBtn.visibility = View.VISIBLE
    }
    /**
     * Exactly one entry (pos) ends up selected, and all items are rebound so the old highlight
     * clears.
     */
    fun selectPic(pos:Int)
    {
        pis.forEachIndexed { index, picBean -> picBean.isSelect = index==pos }
        picAdapter.notifyDataSetChanged()
    }
    /**
     * Only the laid-out visible range is rescaled; views scrolled off keep whatever scale they had
     * until they come back into this range.
     */
    private fun onScrolledChangedCallback() {
        val firstItem = mLineManager.findFirstVisibleItemPosition()
        val lastItem = mLineManager.findLastVisibleItemPosition()
        for (i in firstItem..lastItem) {
            val view = mDatabind.rec.layoutManager?.findViewByPosition(i)
            //当前项纵向放大，其余项复原
            if (i == mCurrentItemPos) {
                view?.scaleY = 1.2f
                view?.scaleX = 1f
            } else {
                view?.scaleY = 1f
                view?.scaleX = 1f
            }
        }
    }

    /**
     * The loop measures each visible child's drawn height but does not affect the result; the
     * return value is always the first visible position plus 4.
     */
    fun getCurrentViewIndex(): Int {
        var firstItem = mLineManager.findFirstVisibleItemPosition()
        var lastItem = mLineManager.findLastVisibleItemPosition()
        var maxLength = 0
        for (i in firstItem..lastItem) {
            var childView = mLineManager.getChildAt(i - firstItem) as View
            var locationOnScreen = IntArray(2)
            childView.getLocationOnScreen(locationOnScreen)
            var rect = Rect()
            childView.getLocalVisibleRect(rect)
            var drawRect = rect.bottom - rect.top
            if (drawRect > maxLength) {
                maxLength = drawRect
            }
        }
        return firstItem+4
    }
    /**
     * Leaves the view unchanged when its layout params carry no margins.
     */
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    /**
     * Binds strip cells using the measured itemW, itemH and itemPind, so cells bound before
     * measuring are sized 0.
     */
    inner class PicAdapter : BaseQuickAdapter<PicBean, BaseViewHolder>(R.layout.pic_p_item_layout) {
        override fun convert(holder: BaseViewHolder, item: PicBean) {
            val img = holder.getView<ImageView>(R.id.img)
            val allLl = holder.getView<RelativeLayout>(R.id.rl_all)
            val spe = holder.getView<RelativeLayout>(R.id.background)
            allLl.layoutParams.width = itemW
            allLl.layoutParams.height = itemH
            setMargins(allLl,itemPind,0,itemPind,0)
                // Padding cells show a fixed placeholder image instead of loading a URL.
                if(TextUtils.isEmpty(item.path))
                    img.setImageResource(R.mipmap.tm)
                else
                    GlideUtil.display(img, item.path)
            if(item.isSelect)
            {
                spe.setBackgroundResource(R.drawable.pic_sel_bg)
            }
            else
            {
                spe.setBackgroundResource(R.drawable.pic_nor_bg)
            }


        }

    }

    /**
     * Clicking the playing-state view runs the same pause handler as a manual tap, so icons, label
     * and player stay consistent.
     */
    override fun onStop() {
        super.onStop()
        // Playback is only paused if it is currently playing.
        audioPlayer?.let { player ->
            if (player.isPlaying) {
                mDatabind.platAudioGif.performClick()
            }
        }
    }

    /**
     * Called once per successful load with the paper's titleUrl; the playback player is created
     * lazily on the first play tap, not here.
     */
    fun initAudio(titleUrl:String?) {

        // The audio controls are only wired up when titleUrl is non-empty. Otherwise the audio
        // views are hidden.
        if(!TextUtils.isEmpty(titleUrl)) {
            audioUrl="https://assets.example/$titleUrl"
           // A throwaway player, prepared only to read the track length for the total-time label
           // and then released.
           var player = MediaPlayer()
            player.setDataSource(this, Uri.parse(audioUrl))
            player.prepareAsync()

            // duration is in milliseconds, and dividing by 1000 gives whole seconds for the
            // formatter.
            player.setOnPreparedListener {
                mDatabind.timeY.text = "/" + TimeUtil.getMinTimeType00(player.duration/1000)
                player.release()


            }
            // The first tap creates and starts the AudioPlayer from 0; later taps, including after
            // completion, only call resume on the existing player.
            mDatabind.palyImg.setOnClickListener {


                it.visibility = View.GONE
                mDatabind.platAudioGif.visibility = View.VISIBLE
                if (audioPlayer != null) {
                    audioPlayer?.resume()
                } else {
                    audioPlayer = AudioPlayer(this@PicLookPortraitActivity)
                    audioPlayer?.let {
                        it.target = audioUrl
                        // The progress callback may arrive off the main thread, so view updates
                        // are posted with runOnUiThread.
                        it.setTextProgressCall { i, s ->
                            runOnUiThread {
                                mDatabind.progress.progress = i
                                mDatabind.time.text = s
                            }
                        }

                        // On completion the player is stopped and the UI is reset to 0 progress
                        // and 00:00, while the AudioPlayer object is kept.
                        it.setOnCompletionListener {
                            it.stop()
                             isPlayComplete = true
                            mDatabind.palyImg.visibility = View.VISIBLE
                            mDatabind.platAudioGif.visibility = View.GONE
                            mDatabind.playStates.text = "开始"
                            mDatabind.progress.progress = 0
                            mDatabind.time.text = "00:00"
                        }
                        it.start(0)

                    }
                    isPlayComplete = false
                }
                mDatabind.playStates.text = "暂停"
            }

            //暂停
            mDatabind.platAudioGif.setOnClickListener {
                mDatabind.palyImg.visibility = View.VISIBLE
                it.visibility = View.GONE
                // Does nothing to playback if play was never tapped, but still swaps the icons and
                // label.
                audioPlayer?.pause()
                mDatabind.playStates.text = "开始"
            }
        }
        else
        {
            // Without an audio URL, both the audio controls and the state label are removed from
            // the layout.
            mDatabind.llAudioView.visibility = View.GONE
            mDatabind.playStates.visibility = View.GONE
        }
    }


}
