/*
 * Renders a gold-coin leaderboard row with avatar, nickname, phone, remaining coins and total
 * coins, then styles the row by its adapter position. The first three positions each get their own
 * background and a medal image in place of the text rank. Every later row uses a plain background
 * and shows the item's own position value as text.
 */
package com.sysavan.stugroup.ui.adapter.glod

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.glod.GlodRankStudentBean
import com.sysavan.stugroup.glide.GlideUtil

class GoldRankAdapter : BaseQuickAdapter<GlodRankStudentBean, BaseViewHolder>(R.layout.glod_rank_stu_item_layout){

    override fun convert(holder: BaseViewHolder, item: GlodRankStudentBean) {

        val t_pm = holder.getView<TextView>(R.id.t_pm)
        val i_pm = holder.getView<ImageView>(R.id.i_pm)
        val tx = holder.getView<ImageView>(R.id.tx)
        val name = holder.getView<TextView>(R.id.name)
        val phone = holder.getView<TextView>(R.id.phone)
        val num = holder.getView<TextView>(R.id.num)
        val rl_all = holder.getView<RelativeLayout>(R.id.rl_all)
        val coinssy = holder.getView<TextView>(R.id.coinssy)

        GlideUtil.disPlayRoundPic(context,tx,item.avatar)
        name.text = item.nickname
        // Calling toString on a null phone gives the text "null" instead of throwing.
        phone.text = item.phone.toString()
        coinssy.text = "当前金币剩余：${item.coins}"
        num.text = "${item.sumCoins?:0}"


        // Styling is keyed on the holder's adapter position, not on item.position, so medals
        // follow list order. Every branch sets the background and the visibility of both rank
        // views, because recycled holders keep their old state.
        when(holder.adapterPosition){
            0 -> {
                rl_all.background = context.getDrawable(R.drawable.rank_item_one_bg)
                t_pm.visibility = View.GONE
                i_pm.visibility = View.VISIBLE
                i_pm.setImageResource(R.mipmap.ph_one)
            }
            1 -> {
                rl_all.background = context.getDrawable(R.drawable.rank_item_two_bg)
                t_pm.visibility = View.GONE
                i_pm.visibility = View.VISIBLE
                i_pm.setImageResource(R.mipmap.ph_two)
            }
            2 -> {
                rl_all.background = context.getDrawable(R.drawable.rank_item_three_bg)
                t_pm.visibility = View.GONE
                i_pm.visibility = View.VISIBLE
                i_pm.setImageResource(R.mipmap.ph_three)
            }
            else -> {
                rl_all.background = context.getDrawable(R.drawable.ru_wirte_bg)
                t_pm.visibility = View.VISIBLE
                i_pm.visibility = View.GONE
                // From the fourth row on, the rank text comes from item.position, so it matches
                // the row index only if the data is ordered to match.
                t_pm.text = item.position.toString()
            }
        }

    }

}
