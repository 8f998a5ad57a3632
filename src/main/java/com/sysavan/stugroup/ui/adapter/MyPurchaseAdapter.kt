/*
 * Binds purchased items into rows that show the book name, a subtitle joining topLevelName and
 * parentName with " · ", and a selected or normal background. Row-body taps are forwarded to the
 * callback set through setClickBack, which must run before the first tap.
 */
package com.sysavan.stugroup.ui.adapter

import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import com.sysavan.stugroup.ui.impl.AdapterOPInterface

class MyPurchaseAdapter : BaseQuickAdapter<SmartHomeInfo, BaseViewHolder> {

    lateinit var op: AdapterOPInterface
    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    constructor(data: MutableList<SmartHomeInfo>) : super(
        R.layout.item_exercise_record, data
    )

    override fun convert(holder: BaseViewHolder, item: SmartHomeInfo) {

        val tvSongName = holder.getView<TextView>(R.id.tv_song_name)
        val tvBookName = holder.getView<TextView>(R.id.tv_book_name)
        val rlCollectBody = holder.getView<RelativeLayout>(R.id.rl_collect_body)


        tvSongName.text = item.bookName
        // For example, topLevelName "A" and parentName "B" give the subtitle "A · B".
        tvBookName.text = "${item.topLevelName} · ${item.parentName}"

        if (item.isSelect) {
            rlCollectBody.background = context.getDrawable(R.drawable.sel_smart_two_level)
        } else {
            rlCollectBody.background = context.getDrawable(R.drawable.nor_smart_two_level)
        }

        // The listener is set again on every bind, so a reused row reports the item it currently
        // shows.
        rlCollectBody.setOnClickListener {
            op.clickOP(item)
        }
    }
}
