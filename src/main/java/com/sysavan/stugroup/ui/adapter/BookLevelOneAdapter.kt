/*
 * Binds each HomeBookBeanItem to a top-level book row showing its name, title, a status label, a
 * rounded cover image and a background that marks the selected row.
 */
package com.sysavan.stugroup.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem
import com.sysavan.stugroup.glide.GlideUtil

class BookLevelOneAdapter(data: List<HomeBookBeanItem>?) : BaseQuickAdapter<HomeBookBeanItem, BaseViewHolder>(R.layout.book_one_level_item) {

    override fun convert(helper: BaseViewHolder, item: HomeBookBeanItem) {
        val iv = helper.getView<ImageView>(R.id.image_play_one_level)
        val name = helper.getView<TextView>(R.id.name)
        val dis = helper.getView<TextView>(R.id.dis)
        val all = helper.getView<RelativeLayout>(R.id.rl_layout_one_level)
        val status = helper.getView<TextView>(R.id.status)
        name.text = item.name
        dis.text = item.title
        // The status label is shown only when status equals 0; any other value hides it.
        if (item.status == 0) {
            status.visibility = View.VISIBLE
        } else {
            status.visibility = View.GONE
        }

        // The cover path is appended to a fixed host prefix and drawn with a corner radius of 20;
        // a null cover skips loading entirely.
        if (item.cover != null) {
            GlideUtil.disPlayRoundPic(context, iv, 20, "https://cdn.example/" + item.cover)
        }
        // Selection is read from the item's isSelect flag, so changing it means updating the item
        // and rebinding the row; both branches set a background, so a recycled row never keeps the
        // previous item's look.
        if (item.isSelect) {
            all.background = context.getDrawable(R.drawable.book_resource_item_sel)
        } else {
            all.background = context.getDrawable(R.drawable.book_resource_item_nor)
        }
    }
}
