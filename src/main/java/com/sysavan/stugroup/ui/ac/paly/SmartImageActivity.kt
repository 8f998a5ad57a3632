/*
 * Shows a titled gallery: one large picture above a horizontal strip of thumbnails, built from a
 * JSON list of image paths passed in the intent. initView parses the list into pis, and showPic
 * wires the strip, buttons and full-screen toggle. Once the strip is measured, one hidden
 * ImageView per picture is added to the big view, and four empty placeholders are padded onto each
 * end of pis. Adapter positions therefore run 4 ahead of picture indexes, and that offset is used
 * throughout. Scrolling and arrow taps move mCurrentItemPos, which selects a thumbnail, shows the
 * matching big picture and rescales the visible thumbnails.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActSmartImageBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.custom.CustomeMoveButton
import com.sysavan.stugroup.ui.custom.PicScrollSpeedLinearLayoutManager
import com.sysavan.stugroup.util.AnimationUtils
import com.sysavan.stugroup.util.ArithUtils
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.DipPxUtils
import com.google.gson.Gson
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import net.lucode.hackware.magicindicator.buildins.UIUtil

open class SmartImageActivity<VM : BaseViewModel, DB : ViewDataBinding> :
    BaseActivity<BaseViewModel, ActSmartImageBinding>() {

    /**
     * Slot geometry (margin, item width and height, one slot's width) stays 0 until the strip is
     * measured in showPic's post or reInitAdapter.
     */
    var itemPind = 0
    var itemW = 0
    var itemH = 0
    var mOnePageWidth = 200
    /**
     * Adapter position of the current picture, counting the four leading placeholders, so the
     * first real picture is 4.
     */
    var mCurrentItemPos = 0
    var mCurrentItemOffset = 0
    var bottomRecH = 0
    var isFullScreen = false
    var isHideRec = false
    lateinit var customeMovebutton: CustomeMoveButton

    override fun layoutId(): Int {
        return R.layout.act_smart_image
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra becomes the text "null", because toString on a null String gives that.
        pName = intent.getStringExtra(Constants.TITLE_NAME).toString()
        var imgStr = intent.getStringExtra(Constants.IMAGE_LIST).toString()
        mDatabind.title.text = pName
        initImageList(imgStr)
    }

    /**
     * 初始化pptimage list
     */
    private fun initImageList(imageStr: String) {
        var gson = Gson()
        // Gson returns a raw list here, so each element is joined to the URL prefix as it was
        // parsed; only the first entry starts selected.
        var imgList = gson.fromJson(imageStr, List::class.java)
        for (i in 0 until imgList.size) {
            if (i == 0) {
                pis.add(PicBean("https://media.example/" + imgList[i], true))
            } else {
                pis.add(PicBean("https://media.example/" + imgList[i], false))
            }
        }
        showPic()
    }

    /**
     * 图片列表数据适配器
     */
    var picAdapter = PicAdapter()
    var picSize = 0

    override fun createObserver() {
    }
    var pid = 0
    lateinit var pName: String

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The button is shown on return from request 666 whatever the resultCode is.
        if (requestCode == 666) {
            customeMovebutton.visibility = View.VISIBLE
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * 展示图片 各种初始化操作
     */
    fun showPic() {
        // With a single picture there is nothing to page to, so both arrows are hidden.
        if (pis.size == 1) {
            mDatabind.leftBtn.visibility = View.GONE
            mDatabind.rightBtn.visibility = View.GONE
        }
        // Posted so the body has a measured width; the height is that width divided by 16/9, e.g.
        // 1080 wide gives 607.
        mDatabind.imageBody.post {
            var bodyH = ArithUtils.div(
                mDatabind.imageBody.width.toDouble(),
                16 / 9.toDouble()
            )
            originWidth = mDatabind.imageBody.width
            originHeight = bodyH.toInt()
            setBodyInitStyle()
        }
        var rec = mDatabind.rec.init(mLineManager, picAdapter)
        //滚动控制
        val mLinearSnapHelper = LinearSnapHelper()//用于对齐Item的
        mLinearSnapHelper.attachToRecyclerView(rec)
        //设置滑动的时候item进行一定比例的缩放
        rec.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The index text is 1-based: adapter position 4, the first picture, gives 4 - 3 =
                // 1. Placeholders have empty paths and are never selected.
                var p = getCurrentViewIndex()
                if (mCurrentItemPos != p && !TextUtils.isEmpty(pis[p].path)) {
                    mCurrentItemPos = p
                    var a = mCurrentItemPos - 3
                    mDatabind.tIndex.text = a.toString() + "/" + (picSize)
                    selectPic(mCurrentItemPos)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Read before the idle check, at each state change, so they reflect the settled
                // layout.
                var firIndex = mLineManager.findFirstCompletelyVisibleItemPosition()
                var lasIndex = mLineManager.findLastCompletelyVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Subtracting the four leading placeholders turns the adapter position into an
                    // index in imags.
                    showOnePic(mCurrentItemPos - 4)
                    leftRightBtnController()
                    onScrolledChangedCallback()
                    // When a padded end of the strip is fully visible, the row is moved half a
                    // slot away from that end, e.g. itemW 75 and itemPind 30 move it 67 px.
                    if (firIndex == 0) {
                        mDatabind.rec.scrollBy(itemW / 2 + itemPind, 0)
                    } else if (lasIndex == pis.size - 1) {
                        mDatabind.rec.scrollBy(-(itemW / 2 + itemPind), 0)
                    }
                }
            }
        })
        rec.post {
            // Each slot is itemW plus itemPind on both sides, so eight slots fill the width. For
            // example, 1080 px wide with itemPind 30 gives itemW (1080 - 480) / 8 = 75. itemH is
            // 75 / 9 * 5 = 40, because the integer division runs first.
            itemPind = UIUtil.dip2px(rec.context, 10.0)
            itemW = (rec.width - itemPind * 16) / 8
            itemH = itemW / 9 * 5
            mOnePageWidth = itemW + itemPind * 2
            // Big views are added before padding, so imags index i matches picture i.
            for (i in 0 until pis.size) {
                addPicView(pis[i].path, i)
            }
            //计算一屏幕数第一个和最后一个item的可以显示的距离补齐数量（这样首尾补齐一屏，方可滑到居中位置）
            var addedNum = 4
            for (i in 0 until addedNum) {
                pis.add(0, PicBean("", false))
            }
            addedNum = 4
            for (i in 0 until addedNum) {
                pis.add(PicBean("", false))
            }
            // After padding, position 4 holds the first real picture, and picSize excludes the
            // eight placeholders.
            mCurrentItemPos = 4
            showOnePic(0)
            picAdapter.replaceData(pis)
            picSize = pis.size - 8
            mDatabind.tIndex.text = "1/" + (picSize)
            // Delayed so the scroll runs after replaceData has laid out the padded list.
            rec.postDelayed({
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
        // Tapping a thumbnail only scrolls; selection then follows from the scroll listener.
        picAdapter.setOnItemClickListener { adapter, view, po ->
            mLineManager.smoothScrollToPosition(mDatabind.rec, null, po)
        }
        mDatabind.back.setOnClickListener {
            onBackPressed()
        }
        // Leaving full screen restores the size saved in showPic; entering it calls reInitAdapter
        // from setBodyFullScreen. The flag flips after either branch.
        mDatabind.fullscreen.setOnClickListener {
            if (isFullScreen) {
                setBodyInitStyle()
                reInitAdapter()
                mDatabind.fullscreen.setBackgroundResource(R.mipmap.icon_enlarge_image)
                mDatabind.title.visibility = View.VISIBLE
                mDatabind.imageMarkout.visibility = View.GONE
            } else {
                setBodyFullScreen()
                mDatabind.fullscreen.setBackgroundResource(R.mipmap.icon_reduce_image)
                mDatabind.title.visibility = View.GONE
                mDatabind.imageMarkout.visibility = View.VISIBLE
            }
            isFullScreen = !isFullScreen
        }
        mDatabind.leftBtn.setOnClickListener {
            // 4 is the first real picture, so the left arrow stops there.
            if (mCurrentItemPos > 4) {
                --mCurrentItemPos
                mLineManager.smoothScrollToPosition(mDatabind.rec, null, mCurrentItemPos)
            }
        }
        mDatabind.rightBtn.setOnClickListener {
            // The last real picture sits at pis.size - 5, e.g. 3 pictures give 11 entries and a
            // last index of 6.
            if (mCurrentItemPos < pis.size - 5) {
                ++mCurrentItemPos
                mLineManager.smoothScrollToPosition(mDatabind.rec, null, mCurrentItemPos)
            }
        }
        mDatabind.hidePic.setOnClickListener {
            //隐藏底部图片列表
            if (isHideRec) {
                AnimationUtils.objTranslateYAni(mDatabind.rlBottom, 600, bottomRecH, 1)
                mDatabind.hidePic.postDelayed({
                    mDatabind.hidePic.setImageResource(R.mipmap.icon_xiahua)
                }, 300)
                isHideRec = false
            } else {
                AnimationUtils.objTranslateYAni(mDatabind.rlBottom, 600, bottomRecH, 0)
                mDatabind.hidePic.postDelayed({
                    mDatabind.hidePic.setImageResource(R.mipmap.icon_shangla)
                }, 300)
                isHideRec = true
            }
        }
    }

    /**
     * 列表图片数量改变 切页上页按钮随之变化
     */
    fun leftRightBtnController() {
        // Uses the same bounds as the arrow taps: the left arrow hides at position 4, and the
        // right arrow hides at pis.size - 5 or beyond.
        if (mCurrentItemPos <= 4) {
            mDatabind.leftBtn.visibility = View.GONE
        } else {
            mDatabind.leftBtn.visibility = View.VISIBLE
        }
        if (mCurrentItemPos >= pis.size - 5) {
            mDatabind.rightBtn.visibility = View.GONE
        } else {
            mDatabind.rightBtn.visibility = View.VISIBLE
        }
    }

    /**
     * 添加图片view到主视图
     */
    fun addPicView(path: String, pos: Int) {
        // Each big view fills the pics frame and starts hidden; showOnePic reveals exactly one,
        // chosen by its index in imags.
        var img = ImageView(this)
        var params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        img.scaleType = ImageView.ScaleType.FIT_XY
        img.tag = pos
        mDatabind.pics.addView(img, params)
        GlideUtil.disPlayRoundPic(this, img, UIUtil.dip2px(this, 20.0), path)
        img.visibility = View.GONE
        imags.add(img)
    }

    /**
     * 恢复正常模式
     */
    fun setBodyInitStyle() {
        // Until showPic's post runs, both sizes are -1, which LayoutParams reads as MATCH_PARENT.
        var top = DipPxUtils.dip2px(this, 90f)
        var params = RelativeLayout.LayoutParams(originWidth, originHeight)
        params.topMargin = top
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mDatabind.imageBody.layoutParams = params
    }

    var originWidth = -1
    var originHeight = -1

    /**
     * 全屏模式
     */
    fun setBodyFullScreen() {
        val manager = resources.displayMetrics
        //屏幕宽
        val width = manager.widthPixels
        //屏幕高
        val height = manager.heightPixels
        val ratio: Double = ArithUtils.div(16.toDouble(), 9.toDouble())
        // Narrower than 16:9: keep the screen width and derive the height. Otherwise keep the screen
        // height and derive the width. Example: 1000 high gives about 1777 wide.
        if (ArithUtils.div(width.toDouble(), height.toDouble()) < ratio) {
            var w = ArithUtils.div(width.toDouble(), ratio)
            // Full-screen params sit at top margin 0 and carry no centering rule, unlike
            // setBodyInitStyle.
            var params = RelativeLayout.LayoutParams(width, w.toInt())
            params.topMargin = 0
            mDatabind.imageBody.layoutParams = params
        } else {
            var w = ArithUtils.mul(height.toDouble(), ratio)
            var params = RelativeLayout.LayoutParams(w.toInt(), height)
            params.topMargin = 0
            mDatabind.imageBody.layoutParams = params
        }
        reInitAdapter()
    }
    /**
     * 重新初始化变化后列表
     */
    fun reInitAdapter() {
        // Posted so the new strip width is measured before the slot sizes are recomputed;
        // replaceData then rebinds every row with them.
        mDatabind.rec.post {
            itemPind = UIUtil.dip2px(mDatabind.rec.context, 10.0)
            itemW = (mDatabind.rec.width - itemPind * 16) / 8
            itemH = itemW / 9 * 5
            mOnePageWidth = itemW + itemPind * 2
            picAdapter.replaceData(pis)
        }
    }

    /**
     * 展示哪页图片
     */
    fun showOnePic(pos: Int) {
        // Only the view at pos is shown; a pos outside imags hides them all.
        imags.forEachIndexed { index, it ->
            if (index == pos) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * 选中图片
     */
    fun selectPic(pos: Int) {
        // Exactly one entry, the one at pos, stays selected. changepic runs before the posted
        // refresh redraws the backgrounds.
        pis.forEachIndexed { index, it ->
            it.isSelect = if (index == pos) true else false
        }
        changepic()
        mDatabind.rec.post {
            picAdapter.notifyDataSetChanged()
        }
    }

    var mScale = 1.2
    val mLineManager = PicScrollSpeedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    private fun onScrolledChangedCallback() {
        // Only views inside the visible range are rescaled. The current one grows 1.1x wide and
        // 1.2x high, and the rest return to 1.
        var firstVisibleItem: Int = mLineManager.findFirstVisibleItemPosition()
        var lastVisibleItem: Int = mLineManager.findLastVisibleItemPosition()
        var i: Int = firstVisibleItem
        while (i <= lastVisibleItem) {
            var itemView: View? = mDatabind.rec.layoutManager?.findViewByPosition(i)
            if (i == mCurrentItemPos) {
                //当前项放大
                itemView?.scaleY = 1.2f
                itemView?.scaleX = 1.1f
            } else {
                //其余项还原
                itemView?.scaleY = 1.0f
                itemView?.scaleX = 1.0f
            }
            i++
        }
    }

    /**
     * 获取当前图片位置
     */
    @SuppressLint("WrongConstant")
    fun getCurrentViewIndex(): Int {
        // The result is the first visible position plus the four-placeholder offset, so the strip
        // at its far left gives 4, the first picture.
        var firstVisibleItem: Int = mLineManager.findFirstVisibleItemPosition()
        var lastVisibleItem: Int = mLineManager.findLastVisibleItemPosition()
        var maxArea = 0
        var i: Int = firstVisibleItem
        while (i <= lastVisibleItem) {
            val child: View = mLineManager.getChildAt(i - firstVisibleItem) as View
            val location = IntArray(2)
            child.getLocationOnScreen(location)
            val rect = Rect()
            child.getLocalVisibleRect(rect)
            val height = rect.bottom - rect.top
            if (height > maxArea) {
                maxArea = height
            }
            i++
        }
        return firstVisibleItem + 4
    }
    /**
     * 修改view的margin
     */
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        // Margins change only when the view already has MarginLayoutParams; otherwise the call
        // does nothing.
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            var p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    /**
     * Picture entries: real paths with the URL prefix, then after padding four empty-path entries
     * at each end.
     */
    var pis: MutableList<PicBean> = ArrayList()

    inner class PicAdapter :
        BaseQuickAdapter<PicBean, BaseViewHolder>(R.layout.pic_item_layout) {
        // Each row is sized from the current slot geometry. Empty paths, the placeholders, show a
        // fixed drawable instead of loading a URL, and the background follows isSelect.
        override fun convert(holder: BaseViewHolder, item: PicBean) {
            var img = holder.getView<ImageView>(R.id.img)
            var rl = holder.getView<RelativeLayout>(R.id.rl_all)
            img.layoutParams.height = itemH
            img.layoutParams.width = itemW
            setMargins(rl, itemPind, 0, itemPind, 0)
            if (TextUtils.isEmpty(item.path)) {
                img.setImageResource(R.mipmap.tm)
            } else {
                GlideUtil.display(img, item.path  )
            }
            if (item.isSelect) {
                rl.setBackgroundResource(R.drawable.pic_sel_bg)
            } else {
                rl.setBackgroundResource(R.drawable.pic_nor_bg)
            }
        }
    }

    /**
     * An empty path marks a placeholder row.
     */
    data class PicBean(var path: String, var isSelect: Boolean = false)

    /**
     * Big views in picture order, without placeholders.
     */
    val imags: MutableList<ImageView> = ArrayList()

    /**
     * 选中图片变化后调用，子类可重写
     */
    open fun changepic() {
    }

    override fun onStop() {
        super.onStop()
    }

    val radiusCustomeMovebutton = 40f
    val customeMovebuttonWDp = 80f
}
