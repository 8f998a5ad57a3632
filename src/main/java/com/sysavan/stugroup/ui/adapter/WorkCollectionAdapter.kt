/*
 * Binds each WorkCollectInfo to an item_wrok_collection row with its name and createdAt text. It
 * wires the delete and show controls to op.clickOP with an action code and the item. setClickBack
 * must be called before either control is tapped.
 */
package com.sysavan.stugroup.ui.adapter

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.WorkCollectInfo
import com.sysavan.stugroup.ui.impl.AdapterCallBack

class WorkCollectionAdapter(data: MutableList<WorkCollectInfo>) :
    BaseQuickAdapter<WorkCollectInfo, BaseViewHolder>(R.layout.item_wrok_collection) {

    /**
     * Uninitialized until setClickBack runs, so a tap before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var op: AdapterCallBack

    fun setClickBack(op: AdapterCallBack) {
        this.op = op
    }

    override fun convert(holder: BaseViewHolder, item: WorkCollectInfo) {

        val tvName = holder.getView<TextView>(R.id.tv_song_name)
        val tvCreateTime = holder.getView<TextView>(R.id.tv_create_time)
        val rlBody = holder.getView<RelativeLayout>(R.id.rl_collect_body)
        val llDelete = holder.getView<LinearLayout>(R.id.ll_delete_work_collect)
        val tvShow = holder.getView<TextView>(R.id.tv_to_show)

        tvName.text = item.name
        tvCreateTime.text = item.createdAt

        // 0: 删除, 1: 查看
        llDelete.setOnClickListener { op.clickOP(0, item) }
        // Both listeners are replaced on each bind, so a recycled row reports its current item.
        tvShow.setOnClickListener { op.clickOP(1, item) }


    }


}
