/*
 * Binds purchased courses as tiles: a name, a lesson-count line built from resourceCount, a cover
 * with 6dp rounded corners, and a selection frame on the cover container. Taps on that container
 * go to the callback set through setClickBack, which must be set before the first tap.
 */
package com.sysavan.stugroup.ui.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.MyBookBean
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import net.lucode.hackware.magicindicator.buildins.UIUtil

class MyPurchaseCourseAdapter : BaseQuickAdapter<MyBookBean, BaseViewHolder> {

    lateinit var op: AdapterOPInterface
    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    constructor(data: MutableList<MyBookBean>) : super(
        R.layout.item_my_purchase_course
    )

    override fun convert(holder: BaseViewHolder, item: MyBookBean) {

        val nameText = holder.getView<TextView>(R.id.my_purchase_course_name)
        val desText = holder.getView<TextView>(R.id.my_purchase_course_des)
        val ivBg = holder.getView<RelativeLayout>(R.id.my_purchase_course_iv_bg)
        val iv = holder.getView<ImageView>(R.id.my_purchase_course_iv)

        nameText.text = item.bookName
        // For example, a resourceCount of 12 shows "共12课".
        desText.text = "共${item.resourceCount}课"

        // The cover path is appended to the fixed image host prefix and loaded on every bind,
        // whatever its value.
        GlideUtil.disPlayRoundPic(
            context,
            iv,
            UIUtil.dip2px(context, 6.0),
            "https://images.example/${item.cover}"
        )

        if (item.isSelect) {
            ivBg.background = context.getDrawable(R.drawable.sel_smart_two_level)
        } else {
            // Unselected tiles get no background drawable at all, so only the cover image remains.
            ivBg.background = null
        }

        ivBg.setOnClickListener {
            op.clickOP(item)
        }
    }
}
