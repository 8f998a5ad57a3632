/*
 * Binds recent exercise entries into rows that show the item name and its top-level book name. Row
 * taps are routed through DoubleClickHelper to the callback set by setClickBack.
 */
package com.sysavan.stugroup.ui.adapter

import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.DoubleClickHelper

class RecentExerciseAdapter : BaseQuickAdapter<CollectInfo, BaseViewHolder> {
    lateinit var op: AdapterOPInterface
    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    constructor(data: MutableList<CollectInfo>) : super(
        R.layout.item_search_result, data
    )

    override fun convert(holder: BaseViewHolder, item: CollectInfo) {

        val tvSongName = holder.getView<TextView>(R.id.tv_song_name)
        val tvBookName = holder.getView<TextView>(R.id.tv_book_name)
        val rlExerciseBody = holder.getView<RelativeLayout>(R.id.rl_exercise_body)


        tvSongName.text = item.name.toString()
        tvBookName.text = item.topLevelBookName.toString()

        // The handler is attached through DoubleClickHelper.click again on each bind, so a reused
        // row reports the item it currently shows.
        DoubleClickHelper.click(rlExerciseBody) {
            if (op != null) {
                op.clickOP(item)
            }
        }
    }

}
