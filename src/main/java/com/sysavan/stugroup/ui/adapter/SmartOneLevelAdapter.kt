/*
 * Binds each OneLevelInfo to an item_smart_one_level book row: the book name, an optional lesson
 * count, a rounded cover, the rl_no_power layer and a selected or normal background. setTitleType
 * decides for every row whether the count appears. setClickBack must supply op before any row is
 * clicked, since the click passes the item to op.clickOP.
 */
package com.sysavan.stugroup.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.OneLevelInfo
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.DoubleClickHelper

import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * 类的介绍: 智能服务-书目列表显示
 */
class SmartOneLevelAdapter(data: MutableList<OneLevelInfo>) :
    BaseQuickAdapter<OneLevelInfo, BaseViewHolder>(R.layout.item_smart_one_level) {

    lateinit var op: AdapterOPInterface

    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    /**
     * Read on every bind, so a change reaches only rows bound afterwards until the list is
     * refreshed.
     */
    var type = 0

    fun setTitleType(type: Int) {
        this.type = type
    }

    override fun convert(holder: BaseViewHolder, item: OneLevelInfo) {
        val tvBookName = holder.getView<TextView>(R.id.tv_book_name)
        val tvBookCount = holder.getView<TextView>(R.id.tv_book_introduce)
        val rlBody = holder.getView<RelativeLayout>(R.id.rl_smart_one_level)
        val rlNoPower = holder.getView<RelativeLayout>(R.id.rl_no_power)
        val imagePlay = holder.getView<ImageView>(R.id.image_play_one_level)
        tvBookName.text = item.bookName
        // Type 0 shows "共12课" when bookCount is 12. Any other type hides the text with GONE, which
        // frees its space.
        if (type == 0) {
            tvBookCount.text = "共${item.bookCount}课"
            tvBookCount.visibility = View.VISIBLE
        } else {
            tvBookCount.visibility = View.GONE
        }
        DoubleClickHelper.click(rlBody) { op.clickOP(item) }
        // Without a cover the view is cleared, so a recycled holder drops the previous book's
        // image.
        if (!TextUtils.isEmpty(item.cover)) {
            val url: String = "https://media.example/" + item.cover
            GlideUtil.disPlayRoundPic(context, imagePlay, UIUtil.dip2px(context, 20.0), url)
        } else {
            Glide.with(context).clear(imagePlay)
        }

        // Only bookStatus 1 hides the rl_no_power layer. A value of 0, a negative or any other
        // value shows it.
        if (item.bookStatus == 1) {
            rlNoPower.visibility = View.GONE
        } else {
            rlNoPower.visibility = View.VISIBLE
        }
        if (item.isSelect) {
            rlBody.background = context.getDrawable(R.drawable.sel_smart_book)
        } else {
            rlBody.background = context.getDrawable(R.drawable.nor_smart_book)
        }
    }


}
