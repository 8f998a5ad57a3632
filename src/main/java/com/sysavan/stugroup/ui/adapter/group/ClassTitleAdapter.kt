/*
 * Shows class type names in a list, and tapping a row passes its OldClassBean to the registered
 * AdapterOPInterface. The entry whose isSelect flag is set gets a highlighted background.
 */
package com.sysavan.stugroup.ui.adapter.group

import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.OldClassBean
import com.sysavan.stugroup.ui.impl.AdapterOPInterface

class ClassTitleAdapter(data: List<OldClassBean>) : BaseQuickAdapter<OldClassBean, BaseViewHolder>(R.layout.item_class_title) {

    /**
     * 点击事件的实现类
     */
    lateinit var op: AdapterOPInterface

    /**
     * This must be called before any row is tapped, because op is lateinit and the click listener
     * reads it.
     */
    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }
    override fun convert(holder: BaseViewHolder, item: OldClassBean) {
        val rl_item_body = holder.getView<RelativeLayout>(R.id.rl_item_body)
        val tv_class_name = holder.getView<TextView>(R.id.tv_class_name)

        tv_class_name.text=item.typeName

        rl_item_body.setOnClickListener {
            op.clickOP(item)
        }

        // The background is set in both branches, so a recycled row does not keep another item's
        // highlight.
        if (item.isSelect){
            rl_item_body.background=context.getDrawable(R.drawable.shape_class_bg)
        }else{
            rl_item_body.background=context.getDrawable(R.drawable.md_transparent)
        }
    }
}
