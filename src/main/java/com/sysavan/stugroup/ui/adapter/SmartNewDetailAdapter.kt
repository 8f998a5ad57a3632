/*
 * Binds each SmartDetailBean to an item_smart_n_detail row with a title, a drawable resource icon
 * and a selected or normal background. A click goes straight to op.clickOP with the bound item, so
 * setClickBack must be called before the first click.
 */
package com.sysavan.stugroup.ui.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.smart.SmartDetailBean
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.ui.impl.OPInterface

/**
 * 类的介绍: 智能服务-详情各模块的Item
 */
class SmartNewDetailAdapter(data: MutableList<SmartDetailBean>) :
    BaseQuickAdapter<SmartDetailBean, BaseViewHolder>(R.layout.item_smart_n_detail) {

    lateinit var op: AdapterOPInterface
    lateinit var helpBack: OPInterface

    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    fun setHelpsBack(opHelp: OPInterface) {
        this.helpBack = opHelp
    }

    override fun convert(holder: BaseViewHolder, item: SmartDetailBean) {
        val rlBody = holder.getView<RelativeLayout>(R.id.rl_item_detail_body)
        val tvName = holder.getView<TextView>(R.id.tv_course_type_name)
        val image = holder.getView<ImageView>(R.id.img_course_flag)
        // This is a plain listener, not DoubleClickHelper. It is replaced on each bind, so it
        // always carries this row's item.
        rlBody.setOnClickListener { op.clickOP(item) }
        item.apply {
            // A non-empty statusInfo is added after a hyphen: name "Unit 1" with status "done"
            // shows "Unit 1-done". A null or empty status shows the name alone.
            tvName.text =
                if (!statusInfo.isNullOrEmpty()) "${name}-${statusInfo}" else name
            // imgPath is a drawable resource id, not a URL.
            image.setImageResource(imgPath)
            if (item.isSelect) {
                rlBody.background = context.getDrawable(R.drawable.sel_smart_detail_new)
            } else {
                rlBody.background = context.getDrawable(R.drawable.nor_smart_detail_new)
            }
        }
    }

}
