/*
 * Binds the entries of a smart-course detail list. Each row shows a 1-based order number, an icon,
 * a name with optional status text, a study marker and a background from the item's own selected
 * or normal drawable ids. Row taps go to the callback from setClickBack and help-button taps to
 * the one from setHelpBack1, and both must be set before rows are tapped.
 */
package com.sysavan.stugroup.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.smart.SmartDetailBean
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.ui.impl.OPInterface
import com.sysavan.stugroup.util.DoubleClickHelper

class SmartDetailAdapter : BaseQuickAdapter<SmartDetailBean, BaseViewHolder> {

    lateinit var op: AdapterOPInterface
    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    /**
     * Kept apart from op so that help-button taps reach a different handler than row taps.
     */
    lateinit var helpBack: OPInterface
    fun setHelpBack1(opHelp: OPInterface) {
        this.helpBack = opHelp
    }

    constructor(data: MutableList<SmartDetailBean>) : super(
        R.layout.item_smart_detail
    )

    override fun convert(holder: BaseViewHolder, item: SmartDetailBean) {

        val tvCourseTypeName = holder.getView<TextView>(R.id.tv_course_type_name)
        val tvStudyStatus = holder.getView<TextView>(R.id.tv_study_status)
        val tvOrderNum = holder.getView<TextView>(R.id.tv_order_num)
        val tvCourseStatusIntroduce = holder.getView<TextView>(R.id.tv_course_status_introduce)
        val rlItemDetailBody = holder.getView<RelativeLayout>(R.id.rl_item_detail_body)
        val imgCourseFlag = holder.getView<ImageView>(R.id.img_course_flag)
        val rlHelpBtn = holder.getView<RelativeLayout>(R.id.rl_help_btn)

        // The number is the item's index in the data list plus one, so the first row shows 1. Two
        // equal items would both show the first one's number.
        tvOrderNum.text = "${(getItemPosition(item) + 1)}"

        DoubleClickHelper.click(rlItemDetailBody) {
            op.clickOP(item)
        }

        imgCourseFlag.setImageResource(item.imgPath)
        tvCourseTypeName.text = item.name
        // Null or blank statusInfo becomes empty text, which also clears any text left from a
        // reused row.
        tvCourseStatusIntroduce.text = if (!item.statusInfo.isNullOrBlank()) item.statusInfo else ""

        rlHelpBtn.setOnClickListener {
            helpBack.clickOP(item)
        }

        // Only items with index 4 through 7 get a help button; index 3 or 8 hides it.
        when (item.index) {
            4, 5, 6, 7 ->{
                rlHelpBtn.visibility = View.VISIBLE
            }
            else->{
                rlHelpBtn.visibility = View.GONE
            }
        }

        if (item.isStudy) {
            tvStudyStatus.visibility = View.VISIBLE
        } else {
            tvStudyStatus.visibility = View.GONE
        }
        //  选择 状态
        if (item.isSelect) {
            // Each item supplies both drawable ids, so different kinds of entry can carry their
            // own pair of backgrounds.
            rlItemDetailBody.background = context.getDrawable(item.selBg)
        } else {
            rlItemDetailBody.background = context.getDrawable(item.norSelBg)
        }
    }
}
