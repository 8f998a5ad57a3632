/*
 * Shows pictures in fixed-size cells. Each bind sizes the image from the width given to setW and
 * then loads the item's path.
 */
package com.sysavan.stugroup.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.ac.paly.PicLookPortraitActivity.PicBean

/**
 * 用来显示图片
 */
class PicShowAapter(data: MutableList<PicBean>) : BaseQuickAdapter<PicBean, BaseViewHolder>(
    R.layout.image_show_item, data
) {

    var ww = 0
    fun setW(w: Int) {
        ww = w
    }

    override fun convert(holder: BaseViewHolder, item: PicBean) {
        val img = holder.getView<ImageView>(R.id.img)

        img.layoutParams.width = ww
        // Height is 1.4 times the width, so 300 px gives 420 px. Call setW before binding, since
        // the default 0 makes a zero-size cell.
        img.layoutParams.height = (ww * 1.4).toInt()

        GlideUtil.display(img, item.path)
    }
}
