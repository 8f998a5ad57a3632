/*
 * Binds each SmartHomeInfo to an item_smart_main row: its name, a "共N板块" section count, a selected
 * or normal background and a rounded cover. setClickBack must supply op first, because a row click
 * is routed through DoubleClickHelper and passes the bound item to op.clickOP.
 */
package com.sysavan.stugroup.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.DoubleClickHelper

import me.hgj.jetpackmvvm.util.LogUtils

import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * 类的介绍: 智能服务-主列表显示
 */
class SmartMainAdapter(data: MutableList<SmartHomeInfo>) :
    BaseQuickAdapter<SmartHomeInfo, BaseViewHolder>(R.layout.item_smart_main) {

    /**
     * Uninitialized until setClickBack runs, so a click before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var op: AdapterOPInterface

    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    override fun convert(holder: BaseViewHolder, item: SmartHomeInfo) {
        val tvName = holder.getView<TextView>(R.id.tv_course_name)
        val tvCount = holder.getView<TextView>(R.id.tv_course_number)
        val rlBody = holder.getView<RelativeLayout>(R.id.rl_item_body)
        val image = holder.getView<ImageView>(R.id.img_course_flag)
        tvName.text = item.name
        tvCount.text = "共${item.resourceCount}板块"

        DoubleClickHelper.click(rlBody) { op.clickOP(item) }

        // Both branches set a drawable, so a recycled row that was selected loses its highlight.
        if (item.isSelect) {
            rlBody.background = context.getDrawable(R.drawable.sel_smart_main)
        } else {
            rlBody.background = context.getDrawable(R.drawable.nor_smart_main)
        }

        // A null or empty cover clears the view and cancels any load a recycled holder began for
        // another row. Otherwise the path is joined to a fixed media host and drawn with 20dp
        // corners.
        if (!TextUtils.isEmpty(item.cover)) {
            val url: String = "https://media.example/" + item.cover
            LogUtils.e("  ${item.cover}  图片   $url")
            GlideUtil.disPlayRoundPic(context, image, UIUtil.dip2px(context, 20.0), url)
        } else {
            Glide.with(context).clear(image)
        }
    }
}
