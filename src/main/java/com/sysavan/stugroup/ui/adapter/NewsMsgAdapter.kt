package com.sysavan.stugroup.ui.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.NewsMsgInfo
import com.sysavan.stugroup.ui.impl.AdapterOPInterface

class NewsMsgAdapter : BaseQuickAdapter<NewsMsgInfo, BaseViewHolder> {
    /**
     * Must be set through setClickBack before a row is tapped. Reading an unset lateinit property
     * throws.
     */
    lateinit var op: AdapterOPInterface
    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    constructor(data: MutableList<NewsMsgInfo>) : super(
        R.layout.item_news_message
    )

    override fun convert(holder: BaseViewHolder, item: NewsMsgInfo) {

        val tvNewsMsg = holder.getView<TextView>(R.id.tv_news_msg)
        val tvNewIntroduce = holder.getView<TextView>(R.id.tv_new_introduce)
        val tvNewTime = holder.getView<TextView>(R.id.tv_new_time)
        val rlNewsBody = holder.getView<RelativeLayout>(R.id.rl_news_body)
        val viewMsgStatus = holder.getView<View>(R.id.view_msg_status)
        tvNewsMsg.text = item.title
        tvNewIntroduce.text = item.name
        tvNewTime.text = item.createdAt
        // Only 1 hides the dot. Every other value shows it, so both visibility states must stay
        // assigned for reused rows.
        if (1 == item.isSee){
            //已读
            viewMsgStatus.visibility = View.GONE
        }else{
            //未读
            viewMsgStatus.visibility = View.VISIBLE
        }
        rlNewsBody.setOnClickListener {
            op.clickOP(item)
        }

    }

}
