/*
 * Binds each OneLevelInfo to a numbered item_smart_three_level row with bookName, an optional
 * title and a selected or normal background. The row number continues across pages through
 * pagerCurrent, which the host sets before a page's rows are bound. Clicks pass the item to
 * op.clickOP once setClickBack has run.
 */
package com.sysavan.stugroup.ui.adapter

import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.OneLevelInfo
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.DoubleClickHelper

import me.hgj.jetpackmvvm.util.LogUtils

/**
 * 类的介绍: 智能服务-三级列表显示
 */
class SmartThreeLevelAdapter(data: MutableList<OneLevelInfo>) :
    BaseQuickAdapter<OneLevelInfo, BaseViewHolder>(R.layout.item_smart_three_level) {

    lateinit var op: AdapterOPInterface

    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    /**
     * A zero-based page index. Rows keep the number they were bound with until they are bound
     * again.
     */
    var pagerCurrent: Int = 0

    override fun convert(holder: BaseViewHolder, item: OneLevelInfo) {
        val tvIndex = holder.getView<TextView>(R.id.tv_index_tag)
        val tvTwoName = holder.getView<TextView>(R.id.tv_song_name)
        val tvTwoUserName = holder.getView<TextView>(R.id.tv_song_user_name)
        val rlBody = holder.getView<RelativeLayout>(R.id.rl_two_level)
        tvTwoName.text = item.bookName

        // toString turns a null title into the text "null". That text, like an empty title, leaves
        // the subtitle blank.
        val showName = item.title.toString()
        if (!TextUtils.isEmpty(showName) && !"null".equals(showName)) {
            tvTwoUserName.text = showName
        } else {
            tvTwoUserName.text = ""
        }

        DoubleClickHelper.click(rlBody) { op.clickOP(item) }

        if (item.isSelect) {
            rlBody.background = context.getDrawable(R.drawable.sel_smart_two_level)
        } else {
            rlBody.background = context.getDrawable(R.drawable.nor_smart_two_level)
        }
        // 每页 50 条，序号按页累加
        val itemIndex = getItemPosition(item) + pagerCurrent * 50
        // Page 0, position 8 gives index 8, shown as "09". Page 1, position 3 gives 53, shown as
        // "54". Only indexes below 9 get the leading zero, so labels run 01 to 09 and then 10
        // upward.
        if (itemIndex >= 9) {
            tvIndex.text = "${itemIndex + 1}"
        } else {
            tvIndex.text = "0${itemIndex + 1}"
        }
        LogUtils.e("show index = $itemIndex ; pagerCurrent = $pagerCurrent")
    }


}
