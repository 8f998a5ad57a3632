/*
 * Shows a list of pictures loaded from PicGroupBean paths, sizing each row to the bitmap's aspect
 * ratio at the row's measured width. Glide loads each bitmap into a CustomTarget that is stored in
 * the image view's tag, so a recycled view clears its previous request before starting a new one.
 * The row width is read in a post callback into the shared itemW field, and the load callback then
 * reads that field.
 */
package com.sysavan.stugroup.ui.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.PicGroupBean

class GroupPicShowAapter(data: MutableList<PicGroupBean>) : BaseQuickAdapter<PicGroupBean, BaseViewHolder>(R.layout.image_show_item, data) {

    var ww = 0
    /**
     * Last width measured from any row's rlImgBody; it is shared across rows and stays 0 until the
     * first posted measurement runs.
     */
    var itemW = 0
    fun setW(w: Int) {
        this.ww = w
    }

    override fun convert(helper: BaseViewHolder, item: PicGroupBean) {
        var imgs = helper.getView<ImageView>(R.id.img)
        val rlImgBody = helper.getView<RelativeLayout>(R.id.rlImgBody)
        rlImgBody.post {
            itemW = rlImgBody.width
        }
        (imgs.tag as? CustomTarget<*>)?.let { Glide.with(context).clear(it) }
        val target = Glide.with(context)
            .asBitmap()
            .load(item.path)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val width = resource.width
                    val height = resource.height

                    // Scales to fit the row width but never below 1. With itemW 1080, a 540x300
                    // bitmap gives s = 2, an image of 1080x600 and a row of 620. A 2160x1200
                    // bitmap gives s = 0.5, raised to 1, so the image is 1200 high. An itemW of 0
                    // also ends up as 1.
                    var s = (itemW * 1.0f / width)
                    if (s < 1) {
                        s = 1.0f
                    }
                    // The row is 20 px taller than the image, which leaves a margin below it.
                    val toInt = (height * s + 20).toInt()
                    rlImgBody.layoutParams.height = toInt


                    imgs.layoutParams.width = itemW
                    imgs.layoutParams.height = (height * s).toInt()
                    imgs.setImageBitmap(resource)
                }

                // Called when Glide clears the target, including the clear above, so the view
                // drops a bitmap it no longer owns.
                override fun onLoadCleared(placeholder: Drawable?) {
                    imgs.setImageDrawable(placeholder)
                }
            })
        imgs.tag = target


    }
}
