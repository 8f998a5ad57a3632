/*
 * Binds one home-screen book card per row: it sets the name, picks one of three card backgrounds
 * by row position, shows or hides the status overlay from the status and role fields, marks
 * selection with a background image, and loads a rounded cover.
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
import com.shehuan.niv.NiceImageView
import net.lucode.hackware.magicindicator.buildins.UIUtil

class HomeBookAdapter : BaseQuickAdapter<HomeBookBeanItem, BaseViewHolder> {

    constructor(data: MutableList<HomeBookBeanItem>?) : super(
        R.layout.home_book_item_layout, data
    )

    override fun convert(holder: BaseViewHolder, item: HomeBookBeanItem) {
        val classBg = holder.getView<ImageView>(R.id.class_bg)
        val bgImg = holder.getView<ImageView>(R.id.bg_img)
        val classImg = holder.getView<NiceImageView>(R.id.class_img)
        val rlSy = holder.getView<RelativeLayout>(R.id.rl_sy)
        val bookStatus = holder.getView<TextView>(R.id.book_status)
        val img_s = holder.getView<ImageView>(R.id.img_s)
        holder.setText(R.id.name, item.name)

        // Backgrounds repeat every three rows: position 0 gives (0+1)%3 = 1 and class_bg2,
        // position 1 gives class_bg1, position 2 gives class_bg3, and position 3 starts the cycle
        // again.
        when ((holder.position + 1) % 3) {
            0 -> classBg.setImageResource(R.mipmap.class_bg3)
            1 -> classBg.setImageResource(R.mipmap.class_bg2)
            2 -> classBg.setImageResource(R.mipmap.class_bg1)
        }

        // Status 0 always shows the overlay with the bookStatus text and hides the img_s icon.
        if (item.status == 0) {
            rlSy.visibility = View.VISIBLE
            img_s.visibility = View.GONE
            bookStatus.visibility = View.VISIBLE
        } else {
            bookStatus.visibility = View.GONE
            // Either role being 0 is enough. The overlay with img_s shows only when attempt is not
            // exactly 0. With status 1, schoolRole 0 and attempt null it shows; with attempt 0 it
            // hides.
            val isTeacherRole = (item.schoolRole == 0 || item.teacherRole == 0)
            val isSheetUp = item.attempt != null && item.attempt == 0

            if (!isSheetUp && isTeacherRole) {
                rlSy.visibility = View.VISIBLE
                img_s.visibility = View.VISIBLE
            } else {
                rlSy.visibility = View.GONE
            }
        }

        if (item.isSelect) {
            bgImg.setImageResource(R.mipmap.home_item_sel_bg)
        } else {
            bgImg.setImageResource(R.mipmap.zhuye_kecheng_bg)
        }

        // A null cover clears the image so a reused row does not keep the previous book's cover.
        // Otherwise the path is appended to a fixed host prefix and drawn with 20dp rounded
        // corners.
        if (item.cover != null)
            GlideUtil.disPlayRoundPic(
                context,
                classImg,
                UIUtil.dip2px(context, 20.0),
                "https://images.example/${item.cover}"
            )
        else
            classImg.setImageDrawable(null)
    }
}
