/*
 * Binds each OneLevelInfo to a numbered item_smart_two_level row: bookName, an optional title, a
 * selected or normal background and an exercise label. The number adds pagerCurrent pages of 50 to
 * the row's position, so the host sets pagerCurrent before binding a page. Row clicks reach
 * op.clickOP only after setClickBack has supplied op.
 */
package com.sysavan.stugroup.ui.adapter

import android.text.TextUtils
import android.view.View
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
 * 类的介绍: 智能服务-二级列表显示
 */
class SmartTwoLevelAdapter(data: MutableList<OneLevelInfo>) :
    BaseQuickAdapter<OneLevelInfo, BaseViewHolder>(R.layout.item_smart_two_level) {

    lateinit var op: AdapterOPInterface

    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    /**
     * A zero-based page index read at bind time. A change shows only on rows bound afterwards.
     */
    var pagerCurrent: Int = 0

    override fun convert(holder: BaseViewHolder, item: OneLevelInfo) {
        val tvIndex = holder.getView<TextView>(R.id.tv_index_tag)
        val tvTwoName = holder.getView<TextView>(R.id.tv_song_name)
        val tvTwoUserName = holder.getView<TextView>(R.id.tv_song_user_name)
        val rlBody = holder.getView<RelativeLayout>(R.id.rl_two_level)
        val tvExercise = holder.getView<TextView>(R.id.tv_to_exercise)
        val tvTry = holder.getView<TextView>(R.id.tv_to_try)
        tvTwoName.text = item.bookName

        // A null title turns into the text "null", so both that and empty clear the subtitle.
        val showName = item.title.toString()
        if (!TextUtils.isEmpty(showName) && !"null".equals(showName)) {
            tvTwoUserName.text = showName
        } else {
            tvTwoUserName.text = ""
        }


        // Routed through DoubleClickHelper and replaced on every bind, so the listener carries
        // this row's item.
        DoubleClickHelper.click(rlBody) { op.clickOP(item) }
        if (item.isSelect) {
            rlBody.background = context.getDrawable(R.drawable.sel_smart_two_level)
        } else {
            rlBody.background = context.getDrawable(R.drawable.nor_smart_two_level)
        }

        // Every row shows tv_to_exercise with "去练习" and hides tv_to_try, whatever the item holds.
        tvExercise.visibility = View.VISIBLE
        tvExercise.text = "去练习"
        tvTry.visibility = View.GONE
        tvExercise.text = "去练习"
        tvExercise.visibility = View.VISIBLE

        // 每页 50 条，序号按页累加
        val itemIndex = getItemPosition(item) + pagerCurrent * 50
        // Position 0 on page 2 gives index 100, shown as "101". Position 4 on page 0 shows "05".
        if (itemIndex >= 9) {
            tvIndex.text = "${itemIndex + 1}"
        } else {
            tvIndex.text = "0${itemIndex + 1}"
        }
        LogUtils.e("show index = $itemIndex ; pagerCurrent = $pagerCurrent")
    }


}
