/*
 * Fills each rank_list_item row from one RankingListBean: the avatar goes through GlideUtil, and
 * the nickname, persisted day count and resource count are written as text. A total in seconds is
 * split into hours and minutes. The row's adapter position picks the styling: the first three rows
 * get a medal image and their own background, and every later row shows item.position as text.
 * Each branch sets the background and the visibility of both rank views, so a recycled row keeps
 * no styling from its earlier position.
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
import com.sysavan.stugroup.data.ranking.RankingListBean
import com.sysavan.stugroup.glide.GlideUtil

class SchoolStudentRankingAdapter:
    BaseQuickAdapter<RankingListBean, BaseViewHolder>(R.layout.rank_list_item) {

    /**
     * Context.getDrawable(int), used in the position switch, needs API 21.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun convert(holder: BaseViewHolder, item: RankingListBean) {
        val pm = holder.getView<TextView>(R.id.t_pm)
        val ipm = holder.getView<ImageView>(R.id.i_pm)
        val tx = holder.getView<ImageView>(R.id.tx)
        val name = holder.getView<TextView>(R.id.name)
        val counts = holder.getView<TextView>(R.id.day_num)
        val countQu = holder.getView<TextView>(R.id.qu_mun)
        // m is bound to the h view and gets hours; s is bound to the m view and gets minutes.
        val m = holder.getView<TextView>(R.id.h)
        val s = holder.getView<TextView>(R.id.m)
        val item_all = holder.getView<RelativeLayout>(R.id.rl_all)
        GlideUtil.disPlayRoundPic(context,tx,item.avatar)
        name.text = item.nickname
        //坚持了多少天
        counts.text  = item.dayCount.toString()
        //有效刷了多少趣币
        countQu.text = item.countResource.toString()
        //学习了多少小时
        //item.sumSecnd  本来单位是秒
        val mSecend = item.sumSecnd
        if (mSecend==0){
            m.text = "0"
            s.text = "0"
        }else{
            //是否大于一个小时
            if (mSecend>=3600){
                // Whole hours come from integer division, so 7325 s shows 2 hours and leaves a
                // remainder of 125.
                m.text = (mSecend / 3600).toString()
                val mSecend2 = mSecend % 3600
                //判断还有没有多余的分钟
                if (mSecend2>60){
                    // A remainder over a minute shows truncated minutes, so 125 s shows 2.
                    s.text = (mSecend2 / 60).toString()
                }else{
                    // A remainder from 1 to 60 seconds shows 1 minute, so 3601 s shows 1 h 1 min,
                    // and exactly 3600 shows 1 h 0 min.
                    s.text = if (mSecend2 > 0) "1" else "0"
                }
            }else{
                m.text = "0"
                // Under an hour the minutes are truncated, so 90 s shows 1 and 59 s shows 0.
                val mSecend2 = mSecend / 60
                s.text = mSecend2.toString()
            }
        }
        // The medal is chosen by the row's place in the adapter, not by item.position, which
        // appears only in the else branch.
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
                item_all.background = context.getDrawable(R.drawable.ru_wirte_bg)
                pm.visibility = TextView.VISIBLE
                ipm.visibility = ImageView.GONE
                pm.text = item.position.toString()
            }
        }

    }
}
