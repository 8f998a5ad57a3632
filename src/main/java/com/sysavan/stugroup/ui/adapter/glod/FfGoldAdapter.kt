/*
 * Binds each gold-ranking student into a row with avatar, nickname, a selection icon and one coin
 * figure, and the item's coinType decides which coin field that figure comes from.
 */
package com.sysavan.stugroup.ui.adapter.glod

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.glod.GlodRankStudentBean
import com.sysavan.stugroup.glide.GlideUtil

class FfGoldAdapter :  BaseQuickAdapter<GlodRankStudentBean,BaseViewHolder>(R.layout.ff_glod_item_layout){

    override fun convert(holder: BaseViewHolder, item: GlodRankStudentBean) {

        val tx =holder.getView<ImageView>(R.id.tx)
        val name =holder.getView<TextView>(R.id.name)
        val phone =holder.getView<TextView>(R.id.phone)
        val select =holder.getView<ImageView>(R.id.select)


        // Both branches set an icon, so a recycled row never keeps the previous item's selection
        // image.
        if (item.isSelect){
            select.setImageResource(R.mipmap.tianjia_icon_pre)
        }else{
            select.setImageResource(R.mipmap.tianjia_icon_nor)
        }

        GlideUtil.disPlayRoundPic(context,tx,item.avatar)
        name.text = item.nickname

        // A coinType of 0 shows coins, and any other value shows sumCoins; a null count is shown
        // as 0.
        if (item.coinType == 0){
            phone.text = "${item.coins?:0}"
        }else{
            phone.text = "${item.sumCoins?:0}"
        }

    }

}
