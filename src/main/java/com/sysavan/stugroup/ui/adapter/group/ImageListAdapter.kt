/*
 * Loads each image path, prefixed with a fixed host, as a bitmap and sizes the row to the image's
 * aspect ratio at the measured row width. convert queues a measurement of the container width into
 * itemW. Glide's callback then posts the resize onto the same view and uses the view tag to drop
 * bitmaps that arrive after the row was rebound.
 */
package com.sysavan.stugroup.ui.adapter.group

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
import com.sysavan.stugroup.ui.impl.AdapterOPInterface

import me.hgj.jetpackmvvm.util.LogUtils

class ImageListAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img_list_old) {

    /**
     * This holds the width in pixels of the last container measured. It is shared by all rows and
     * stays 0 until the first posted measurement runs.
     */
    var itemW = 0

    /**
     * 点击事件的实现类
     */
    lateinit var op: AdapterOPInterface

    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val img=holder.getView<ImageView>(R.id.img_list_item)
        val rlImgBody=holder.getView<RelativeLayout>(R.id.rlImgBody)

       val url = "https://oss.example/"+item

        LogUtils.e(url)

        rlImgBody.post(Runnable {
            LogUtils.e("item  rlImgBody 宽  width = " + rlImgBody.width + " ; 高 = " + rlImgBody.height)
            itemW=rlImgBody.width

        })


        // The tag records which url this row currently shows, and the callback compares it so a
        // late bitmap for a recycled row is ignored.
        rlImgBody.tag = url
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap?>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap?>?
            ) {
                rlImgBody.post(Runnable {
                if (rlImgBody.tag != url) return@Runnable
                val imgWidth = resource.width
                val imgHeight = resource.height
                LogUtils.e("gilde内部的  item 宽  imgWidth = " + imgWidth + " ; 高  imgHeight= " + imgHeight)

                // The scale is fixed-point in thousandths. With itemW 500 and imgWidth 250, scaleW
                // is 2000, so imgHeight 100 gives later 200, and the container gets 220 with 20 px
                // extra.
                val scaleW = itemW*1000/imgWidth
                val scaleH = itemW


                val later = imgHeight*scaleW/1000

                rlImgBody.layoutParams.height =later+20
                img.layoutParams.width = scaleH
                img.layoutParams.height = later

                LogUtils.e("放缩比例 = scaleW =" + scaleW +" ；" + " later = " + later + " ")

                img.setImageBitmap(resource)
                })
            }

            override fun onLoadCleared(placeholder: Drawable?) {

            }
        })


    }
}
