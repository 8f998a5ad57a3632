/*
 * Shows a set of pictures, received as a JSON list in the launching intent, in two linked
 * RecyclerViews: a vertical list showing one picture at a time and a horizontal snapping strip of
 * thumbnails. initView reads the title and the list, initImageList builds two parallel
 * PicGroupBean lists with the first entry selected, and showPic wires both lists, the arrow
 * buttons and the panel toggle. The strip list pis gets four empty entries added on each side, so
 * real pictures sit at strip indexes 4 through size-5 and mCurrentItemPos holds a strip index. The
 * vertical list uses recPics without padding, hence the ±4 conversions. Scrolling either list
 * updates mCurrentItemPos, the selection and the "n/total" counter, and when scrolling stops the
 * other list moves to match.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.content.Intent
import android.graphics.Rect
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
import com.sysavan.stugroup.data.bean.PicGroupBean
import com.sysavan.stugroup.databinding.ActSmartPicPortriatBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.adapter.GroupPicShowAapter
import com.sysavan.stugroup.ui.custom.CustomeMoveButton
import com.sysavan.stugroup.ui.custom.PicScrollSpeedLinearLayoutManager
import com.sysavan.stugroup.ui.custom.TestCycleImageView
import com.sysavan.stugroup.util.AnimationUtils
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.book.RequestBookResourcesViewModel
import com.google.gson.Gson
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import net.lucode.hackware.magicindicator.buildins.UIUtil

class SmartImagePortraitActivity : BaseActivity<BaseViewModel,ActSmartPicPortriatBinding>() ,
    TestCycleImageView.CallBack{


    var pid:Int=0
    lateinit var pName:String;

    val requestBookResourcesViewModel: RequestBookResourcesViewModel by viewModels()

    override fun click() {
    }

    override fun createObserver() {

    }

    override fun layoutId(): Int {
        return R.layout.act_smart_pic_portriat
    }

    override fun initView(savedInstanceState: Bundle?) {
       // pid defaults to 0 when the extra is absent; the "name" extra passes through a string
       // template, so a missing value becomes the text "null", and the title set here is replaced
       // just below.
       pid= intent.getIntExtra("pid",0)
        pName="${intent.getStringExtra("name")}"
        mDatabind.title.text=pName;

        // toString() on a missing extra yields the text "null"; the same holds for the image list
        // string read next.
        pName=intent.getStringExtra(Constants.TITLE_NAME).toString()
        val strPath=intent.getStringExtra(Constants.IMAGE_LIST).toString()
        mDatabind.title.text=pName;
        initImageList(strPath);
    }

    var mCurrentItemOffset = 0
    var mCurrentItemPos = 0
    /**
     * Horizontal margin in pixels on each side of a strip cell (10dp); it stays 0 until the strip
     * has been laid out.
     */
    var itemPind=0
    /**
     * Width one strip cell takes up, including both side margins.
     */
    var mOnePageWidth = 200
    var picAdapter = PicAdapter()


    var mScale = 1.2

    /**
     * 设置itemView的margin值
     */
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }




    /**
     * Horizontal manager for the thumbnail strip; the vertical one below drives the one-picture
     * list.
     */
    val mLineManager = PicScrollSpeedLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    val mLineManagerPic = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    /**
     * Number of real pictures, i.e. pis size minus the eight padding entries; used as the counter
     * total.
     */
    var picSize = 0
    var pis = mutableListOf<PicGroupBean>()
    var recPics = mutableListOf<PicGroupBean>()

    lateinit var glodImageView: TestCycleImageView
    var audioUrl: String = ""

    val radiusCustomeMovebutton = 40f
    val customeMovebuttonWDp = 80f
    lateinit var customeMovebutton: CustomeMoveButton
    /**
     * Request code 666 makes the two views visible again; every other code is only passed on to
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            666 -> {
                customeMovebutton.visibility = View.VISIBLE
                glodImageView.visibility = View.VISIBLE
            }
            else -> {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    private fun initImageList(imageStr: String) {

        val gson = Gson()
        // Parsed as a raw List, so each element's string form is appended to the fixed asset
        // prefix; pis and recPics receive separate but equal beans.
        val lst = gson.fromJson(imageStr,List::class.java)
        for ((index,d) in lst.withIndex()){
            // The first picture starts selected in both lists, matching the starting strip
            // position 4.
            if(index==0){
                pis.add(PicGroupBean("https://assets.example/${d}",true))
                recPics.add(PicGroupBean("https://assets.example/${d}",true))
            }else {
                pis.add(PicGroupBean("https://assets.example/${d}",false))
                recPics.add(PicGroupBean("https://assets.example/${d}",false))
            }
        }
        showPic()
    }

    fun showPic() {
        // With a single picture there is nowhere to step, so both arrows are hidden from the
        // start.
        if(pis.size==1){
            mDatabind.leftBtn!!.visibility = View.GONE
            mDatabind.rightBtn!!.visibility = View.GONE
        }
        // Posted so the list already has its measured width, which is handed to the adapter.
        mDatabind.recImgs.post(Runnable {
            val w = mDatabind.recImgs!!.width
            var aapter=GroupPicShowAapter(recPics)
            aapter.setW(w)
            mDatabind.recImgs.init(mLineManagerPic, aapter).addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        // Turns the vertical list's first visible index into a strip index by
                        // adding 4; e.g. recPics[2] at the top maps to strip 6 and the counter
                        // shows "3/total".
                        val curPos = mLineManagerPic.findFirstVisibleItemPosition() + 4
                        if (mCurrentItemPos != curPos) {
                            if (!TextUtils.isEmpty(pis[curPos].path)) {
                                mCurrentItemPos = curPos

                                // Subtracting 3 gives a 1-based number: strip index 4, the first
                                // real picture, shows as 1.
                                val showPos = this@SmartImagePortraitActivity.mCurrentItemPos - 3
                                mDatabind.tIndex.text = "${showPos}/${picSize}"
                                selectPic(this@SmartImagePortraitActivity.mCurrentItemPos)
                            }
                        }
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Once the vertical list stops, the strip smooth-scrolls to the same
                        // picture.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            leftRightBtnController()
                            mLineManager.smoothScrollToPosition(mDatabind.rec, null, mCurrentItemPos)
                        }
                    }
                })
        })



        mDatabind.rec.init(mLineManager, picAdapter).apply {
            // The snap helper settles the strip so one cell comes to rest in a fixed place after a
            // fling.
            LinearSnapHelper().attachToRecyclerView(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val curPos = getCurrentViewIndex()
                    if (mCurrentItemPos != curPos) {
                        if (!TextUtils.isEmpty(pis[curPos].path)) {
                            mCurrentItemPos = curPos
                            val showPos = mCurrentItemPos - 3
                            mDatabind.tIndex.text = "${showPos}/${picSize}"
                            selectPic(mCurrentItemPos)
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    var mFirstPos = mLineManager.findFirstCompletelyVisibleItemPosition()
                    var mLastPos = mLineManager.findLastCompletelyVisibleItemPosition()


                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {//滚动停止
                            // The strip index minus 4 is the recPics index, so the vertical list
                            // jumps to the picture now current.
                            showOnePic(mCurrentItemPos - 4)
                            leftRightBtnController()
                            onScrolledChangedCallback()


                            // When a padding edge is fully in view, the strip is nudged by half a
                            // cell plus one margin; with itemW 75 and itemPind 30 that is 67 px.
                            if (mFirstPos == 0) {
                                mDatabind.rec.scrollBy((itemW / 2 + itemPind).toInt(), 0)

                            } else if (mLastPos == pis.size - 1) {
                                mDatabind.rec.scrollBy(-(itemW / 2 + itemPind).toInt(), 0)
                            }
                        }
                        else -> {
                        }
                    }
                }
            })


            // Runs after layout so sizes come from the real width; eight cells plus their margins
            // fill it. E.g. width 1080, itemPind 30: itemW = (1080-480)/8 = 75, itemH = 75/9*5 =
            // 40 through integer division, mOnePageWidth = 135.
            post {
                itemPind=UIUtil.dip2px(context, 10.0)

                val w = width
                itemW = (w - itemPind * 8 * 2) / 8
                itemH = itemW / 9 * 5
                mOnePageWidth = itemW + itemPind * 2
                for (p in pis) {
                }
                // Four empty entries go in front and four at the back; the adapter receives data
                // only after this, so cells bind with the computed sizes.
                for (i in 0..3) {
                    pis.add(0, PicGroupBean(""))
                }
                for (i in 0..3) {
                    pis.add(PicGroupBean(""))
                }
                // Index 4 is the first real picture once the front padding is in place.
                mCurrentItemPos = 4
                picAdapter.replaceData(pis)
                // E.g. three pictures give pis size 11 and picSize 3.
                picSize = pis!!.size - 8
                mDatabind.tIndex.text = "1/${picSize}"

                // The first scroll to the current picture waits 500 ms.
                this.postDelayed({
                    mLineManager.smoothScrollToPosition(mDatabind.rec,null, mCurrentItemPos)
                }, 500)
            }
        }

        mDatabind.rlBootomRec.post(Runnable {
            bottomRecH=mDatabind.rlBootomRec.height
        })
        // Only scrolls the strip; mCurrentItemPos and the selection are updated by the scroll
        // listener as the cell arrives.
        picAdapter.setOnItemClickListener { adapter, view, position ->
            mLineManager.smoothScrollToPosition(mDatabind.rec,null, position)
        }


        mDatabind.back.setOnClickListener{
            onBackPressed()
        }


        mDatabind. leftBtn.setOnClickListener{
            // 4 is the lowest index holding a real picture.
            if(mCurrentItemPos>4){
                mCurrentItemPos--
                mLineManager.smoothScrollToPosition(mDatabind.rec,null, mCurrentItemPos)
            }
        }

        mDatabind. rightBtn.setOnClickListener{
            // size-5 is the last real picture; with three pictures (size 11) that is 6.
            if(mCurrentItemPos<pis.size-5){
                mCurrentItemPos++
                mLineManager.smoothScrollToPosition(mDatabind.rec,null, mCurrentItemPos)

            }
        }

        // Both branches animate rlBottom by bottomRecH over 600 ms and differ only in the last
        // argument; the arrow icon is swapped 300 ms in, and isHideRec flips each tap.
        mDatabind.hidePic.setOnClickListener{
                if(isHideRec){
                    AnimationUtils.objTranslateYAni(mDatabind.rlBottom,600,bottomRecH,1)

                    mDatabind.hidePic.postDelayed({
                        mDatabind.hidePic.setImageResource(R.mipmap.icon_xiahua)
                    }, 300)
                    isHideRec=false

                }else{
                    AnimationUtils.objTranslateYAni(mDatabind.rlBottom,600,bottomRecH,0)

                    mDatabind.hidePic.postDelayed({
                        mDatabind.hidePic.setImageResource(R.mipmap.icon_shangla)
                    }, 300)
                    isHideRec=true
                }
        }


    }

    inner class PicAdapter : BaseQuickAdapter<PicGroupBean, BaseViewHolder>(R.layout.pic_p_item_layout) {

        /**
         * Every cell is sized to itemW × itemH with itemPind side margins, so these must be
         * computed before data is bound.
         */
        override fun convert(holder: BaseViewHolder, item: PicGroupBean) {

            val iv = holder.getView<ImageView>(R.id.img);
            val rlall = holder.getView<RelativeLayout>(R.id.rl_all);
            val background = holder.getView<RelativeLayout>(R.id.background);
            rlall.layoutParams.height = itemH
            rlall.layoutParams.width = itemW
            setMargins(rlall, itemPind, 0, itemPind, 0)

            // Padding entries have an empty path and show the tm placeholder instead of loading an
            // image.
            if (TextUtils.isEmpty(item.path)) {
                iv.setImageResource(R.mipmap.tm)
            } else {
                GlideUtil.display(iv, item.path)
            }
            // Selected cells get the selected frame; unselected padding and unselected real
            // pictures get different normal frames.
            if (item.isSelect) {
                background.setBackgroundResource(R.drawable.pic_sel_bg)
            } else {
                if(item.path==null||item.path.length==0){
                    background.setBackgroundResource(R.drawable.pic_nor_bg)
                }else{
                    background.setBackgroundResource(R.drawable.pic_nor_white_bg)
                }
            }
        }

    }

    /**
     * pos is a recPics index; the picture is placed at the top with no offset.
     */
    fun showOnePic(pos: Int) {
        mLineManagerPic.scrollToPositionWithOffset(pos, 0)

    }

    fun leftRightBtnController() {
        // These thresholds match the guards in the arrow click handlers, so a visible arrow always
        // has a step to make.
        if (mCurrentItemPos <= 4) {
            mDatabind.leftBtn!!.visibility = View.GONE
        } else {
            mDatabind.leftBtn!!.visibility = View.VISIBLE
        }
        if (mCurrentItemPos >= pis!!.size - 5) {
            mDatabind.rightBtn!!.visibility = View.GONE
        } else {
            mDatabind.rightBtn!!.visibility = View.VISIBLE
        }
    }

    /**
     * Leaves at most one entry selected (none if pos is out of range); the redraw is posted to the
     * strip's message queue.
     */
    fun selectPic(pos: Int) {
        for ((i, p) in pis.withIndex())
            p.isSelect = i == pos
        mDatabind.rec.post(Runnable { picAdapter!!.notifyDataSetChanged() })
    }

    /**
     * Among visible strip cells, the current one is stretched to 1.2 in height and the rest are
     * reset to 1; positions without an attached view are skipped by the null-safe calls.
     */
    private fun onScrolledChangedCallback() {
        var mFirstPos = mLineManager.findFirstVisibleItemPosition()
        val mLastPos = mLineManager.findLastVisibleItemPosition()
        for (i in mFirstPos..mLastPos) {

            var mCurrentItemView = mDatabind.rec.layoutManager?.findViewByPosition(i)

            if (i == mCurrentItemPos) {
                mCurrentItemView?.scaleY = 1.2f
                mCurrentItemView?.scaleX = 1f
            } else {
                mCurrentItemView?.scaleY = 1f
                mCurrentItemView?.scaleX = 1f
            }
        }
    }


    /**
     * 获取精确的中间显示的view的position
     */
    fun getCurrentViewIndex(): Int {
        // The returned index is the first visible position plus four, the same offset as the
        // padding, so at scroll position zero it yields 4, the first real picture.
        var maxVisibleValue = 0
        //获取第一张和最后一张的View位置
        val firstPosition = mLineManager.findFirstVisibleItemPosition()
        val lastPosition = mLineManager.findLastVisibleItemPosition()

        for (i in firstPosition..lastPosition) {
            val child = mLineManager.getChildAt(i - firstPosition)!!
            val location = IntArray(2)
            child.getLocationOnScreen(location)
            val globalChildRectF = Rect()
            child.getLocalVisibleRect(globalChildRectF)
            val visibleValue = globalChildRectF.height()
            if (visibleValue > maxVisibleValue) {
                maxVisibleValue = visibleValue
            }
        }
        return firstPosition + 4
    }








    /**
     * Filled in after layout with the bottom list's height; it is the distance used by the hide
     * and show animation.
     */
    var bottomRecH=0

    override fun onStop() {
        super.onStop()
    }

    var itemH=0
    var itemW=0

    /**
     * Flipped by each tap on hidePic and chooses which animation and icon come next.
     */
    var isHideRec=false


}
