/*
 * Binds theme cards showing a name, a block count and an optional cover picture, with a selected
 * or normal background chosen by each item's isSelect flag. Taps go through DoubleClickHelper to
 * the AdapterOPInterface set by setClickBack. That must happen before the first tap, because op is
 * lateinit.
 */
package com.sysavan.stugroup.ui.adapter.group

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.ThemeInfo
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.DoubleClickHelper

import me.hgj.jetpackmvvm.util.LogUtils

import net.lucode.hackware.magicindicator.buildins.UIUtil

class SmartMainGroupAdapter(data: MutableList<ThemeInfo>) :
    BaseQuickAdapter<ThemeInfo, BaseViewHolder>(R.layout.item_smart_main) {

    /**
     * 点击事件的实现类
     */
    lateinit var op: AdapterOPInterface

    fun setClickBack(op: AdapterOPInterface) {
        this.op = op
    }

    override fun convert(holder: BaseViewHolder, item: ThemeInfo) {
        val tvCourseName = holder.getView<TextView>(R.id.tv_course_name)
        val tvCourseNumber = holder.getView<TextView>(R.id.tv_course_number)
        val rlItemBody = holder.getView<RelativeLayout>(R.id.rl_item_body)
        val imgCourseFlag=holder.getView<ImageView>(R.id.img_course_flag)

        tvCourseName.text = item.themeName
        tvCourseNumber.text = "共${item.bookCount}个板块"
        DoubleClickHelper.click(rlItemBody) {
            op.clickOP(item)
        }

        // Both branches set a drawable, so a recycled card drops the previous item's selection
        // style.
        if (item.isSelect){
            rlItemBody.background=context.getDrawable(R.drawable.sel_smart_main)

        }else{
            rlItemBody.background=context.getDrawable(R.drawable.nor_smart_main)

        }

        // A null or empty cover clears the image, so a recycled card does not show the previous
        // theme's picture. Otherwise the cover path is prefixed with a fixed host and loaded
        // through GlideUtil, which also receives 20 dp converted to pixels.
        if (!TextUtils.isEmpty(item.cover)){
            val url = "https://oss.example/" + item.cover
            LogUtils.e("  "+item.cover+ "  图片   "+url)
            GlideUtil.disPlayRoundPic(context, imgCourseFlag, UIUtil.dip2px(context, 20.0),url)
        } else {
            imgCourseFlag.setImageDrawable(null)
        }


    }
}
