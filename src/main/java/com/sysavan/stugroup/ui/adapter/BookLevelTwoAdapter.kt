/*
 * Binds each HomeBookBeanItem to a second-level row that shows only its name, with a background
 * chosen by the item's isSelect flag.
 */
package com.sysavan.stugroup.ui.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem

class BookLevelTwoAdapter(data: List<HomeBookBeanItem>?) : BaseQuickAdapter<HomeBookBeanItem, BaseViewHolder>(R.layout.book_two_level_item) {
    override fun convert(h: BaseViewHolder, item: HomeBookBeanItem) {
        h.setText(R.id.name, item.name)
        val all = h.getView<RelativeLayout>(R.id.all)
        // Both branches set a background, so a recycled row always shows the look of the item now
        // bound to it.
        if (item.isSelect) {
            all.background = context.getDrawable(R.drawable.book_resource_item_sel)
        } else {
            all.background = context.getDrawable(R.drawable.book_resource_item_nor)
        }
    }
}
