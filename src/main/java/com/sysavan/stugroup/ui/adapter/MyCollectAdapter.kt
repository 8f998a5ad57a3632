/*
 * Binds collected items into rows that show the book name and its top-level book name, a selected
 * or normal background, and an action label chosen by one status type shared by all rows. Taps on
 * a row body go to the AdapterOPInterface given through setClickBack.
 */
package com.sysavan.stugroup.ui.adapter

import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.ui.impl.AdapterOPInterface

class MyCollectAdapter : BaseQuickAdapter<CollectInfo, BaseViewHolder> {

    /**
     * Must be set through setClickBack before any row is tapped, since reading an unset lateinit
     * property throws.
     */
    lateinit var op: AdapterOPInterface
    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    /**
     * Defaults to 1 and applies to every row. Changing it affects only rows bound afterwards, so
     * shown rows need a rebind to update their label.
     */
    private var statusType: Int = 1
    fun setStatusTypes(type: Int) {
        this.statusType = type
    }

    constructor(data: MutableList<CollectInfo>) : super(
        R.layout.item_my_collect, data
    )

    override fun convert(holder: BaseViewHolder, item: CollectInfo) {

        val tvSongName = holder.getView<TextView>(R.id.tv_song_name)
        val tvBookName = holder.getView<TextView>(R.id.tv_book_name)
        val rlCollectBody = holder.getView<RelativeLayout>(R.id.rl_collect_body)
        val tvToExercise = holder.getView<TextView>(R.id.tv_to_exercise)

        tvSongName.text = item.bookName
        tvBookName.text = item.topLevelBookName

        if (item.isSelect) {
            rlCollectBody.background = context.getDrawable(R.drawable.sel_smart_two_level)
        } else {
            rlCollectBody.background = context.getDrawable(R.drawable.nor_smart_two_level)
        }

        // Type 1 labels the action "去练习"; any other value gives "去开通".
        if (statusType == 1) {
            tvToExercise.text = "去练习"
        } else {
            tvToExercise.text = "去开通"
        }

        rlCollectBody.setOnClickListener {
            op.clickOP(item)
        }
    }
}
