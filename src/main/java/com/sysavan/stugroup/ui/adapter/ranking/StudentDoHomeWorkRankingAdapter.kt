/*
 * Fills each home_rank_list_item row from one StudentDoHomeworkRankBean: the avatar goes through
 * GlideUtil, and the nickname, assigned count and completed count are written as text. The row's
 * adapter position picks the medal styling used by the school ranking rows: rows 0 to 2 get a
 * medal image and background, and later rows show item.position. Each branch resets both rank
 * views, so recycled rows don't keep stale visibility.
 */
package com.sysavan.stugroup.ui.adapter.ranking

import android.os.Build
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.ranking.StudentDoHomeworkRankBean
import com.sysavan.stugroup.glide.GlideUtil

class StudentDoHomeWorkRankingAdapter: BaseQuickAdapter<StudentDoHomeworkRankBean, BaseViewHolder>(R.layout.home_rank_list_item) {
    /**
     * Context.getDrawable(int), used in the position switch, needs API 21.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun convert(holder: BaseViewHolder, item: StudentDoHomeworkRankBean) {
        val pm = holder.getView<TextView>(R.id.t_pm)
        val ipm = holder.getView<ImageView>(R.id.i_pm)
        val tx = holder.getView<ImageView>(R.id.tx)
        val name = holder.getView<TextView>(R.id.name)
        val counts = holder.getView<TextView>(R.id.lay_num)
        val countQu = holder.getView<TextView>(R.id.do_mun)
        val m = holder.getView<TextView>(R.id.num)
        val item_all = holder.getView<RelativeLayout>(R.id.rl_all)
        GlideUtil.disPlayRoundPic(context,tx,item.avatar)
        name.text = item.nickname
        //布置了多少作业
        counts.text  = item.count.toString()
        //完成了多少条
        countQu.text = item.complete.toString()
        // The completed count is written a second time here, so the do_mun and num views always
        // show the same value.
        m.text = item.complete.toString()
        // Branches depend on holder.adapterPosition, so the top three styling follows list order
        // rather than the rank stored in the item.
        when(holder.adapterPosition){
            0->{
                item_all.background = context.getDrawable(R.drawable.rank_item_one_bg)
                pm.visibility = TextView.GONE
                ipm.visibility = ImageView.VISIBLE
                ipm.setImageResource(R.mipmap.ph_one)
            }
            1->{
                item_all.background = context.getDrawable(R.drawable.rank_item_two_bg)
                pm.visibility = TextView.GONE
                ipm.visibility = ImageView.VISIBLE
                ipm.setImageResource(R.mipmap.ph_two)
            }
            2->{
                item_all.background = context.getDrawable(R.drawable.rank_item_three_bg)
                pm.visibility = TextView.GONE
                ipm.visibility = ImageView.VISIBLE
                ipm.setImageResource(R.mipmap.ph_three)
            }
            else->{
                // Later rows reset the background to the plain drawable, which replaces a medal
                // background left over from recycling.
                item_all.background = context.getDrawable(R.drawable.ru_wirte_bg)
                pm.visibility = TextView.VISIBLE
                ipm.visibility = ImageView.GONE
                pm.text = item.position.toString()
            }
        }

    }
}
