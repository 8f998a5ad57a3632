/*
 * Binds CollectInfo entries to record rows showing the name and the top-level book name, a
 * selection background, and an action label chosen by one status type shared by all rows. Taps on
 * a row go to the AdapterOPInterface set through setClickBack, which must be called before any row
 * is tapped because op is lateinit.
 */
package com.sysavan.stugroup.ui.adapter

import android.annotation.SuppressLint
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.ui.impl.AdapterOPInterface

@SuppressLint("SetTextI18n")
class ExerciseRecordAdapter(data: List<CollectInfo>) : BaseQuickAdapter<CollectInfo, BaseViewHolder>(R.layout.item_exercise_record) {

    lateinit var op: AdapterOPInterface
    /**
     * Applies to every row: 1 picks the first action label and any other value picks the second. A
     * change affects only rows bound afterwards, so visible rows must be rebound to show it.
     */
    private var statusType = 1

    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    fun setStatusTypes(type: Int) {
        statusType = type
    }

    override fun convert(helper: BaseViewHolder, item: CollectInfo) {
        val name = helper.getView<TextView>(R.id.tv_song_name)
        val toExercise = helper.getView<TextView>(R.id.tv_to_exercise)
        val yName = helper.getView<TextView>(R.id.tv_book_name)
        val rl = helper.getView<RelativeLayout>(R.id.rl_collect_body)

        name.text = item.name
        yName.text = item.topLevelBookName
        if (item.isSelect) {
            rl.background = context.getDrawable(R.drawable.sel_smart_two_level)
        } else {
            rl.background = context.getDrawable(R.drawable.nor_smart_two_level)
        }
        if (statusType == 1) {
            toExercise.text = "去练习"
        } else {
            toExercise.text = "去开通"
        }
        // The listener is replaced on each bind, so it always passes the item currently bound to
        // this row.
        rl.setOnClickListener {
            op.clickOP(item)
        }
    }
}
