/*
 * Runs a five-image guide. Each tap on tvNext1 advances index, swaps the image and moves the
 * button to the matching entry of paramsList. After the last image the button reads 完成, and the
 * next tap closes the screen. paramsList derives every position from rlBody's measured size scaled
 * by oldScale, and tvCloseGuide closes the guide at any step.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.os.Bundle
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActGuidePagerBinding
import com.sysavan.stugroup.util.DipPxUtils
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.util.LogUtils

class GuidePagerActivity : BaseActivity<RequestSmartHomeViewModel, ActGuidePagerBinding>() {

    /**
     * Current step, 0-based; it indexes both imgList and the list from paramsList.
     */
    var index: Int = 0
    override fun layoutId(): Int = R.layout.act_guide_pager

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvCloseGuide.setOnClickListener { finish() }

        var imgList = arrayOf<Int>(
            R.mipmap.smart_guide1,
            R.mipmap.smart_guide2, R.mipmap.smart_guide3, R.mipmap.smart_guide4, R.mipmap.smart_guide5
        )
        // Built once before any tap, so every position comes from the size measured at this point.
        val paramsList = paramsList()
        mDatabind.tvNext1.setLayoutParams(paramsList.get(index))
        //下一步按钮点击事件
        mDatabind.tvNext1.setOnClickListener {
            index++
            if (index < imgList.size - 1) {
                mDatabind.imgGuide.setImageResource(imgList.get(index))
                mDatabind.tvNext1.setLayoutParams(paramsList.get(index))
            } else if (index == imgList.size - 1) {
                Glide.with(this@GuidePagerActivity)
                    .load(imgList.get(index))
                    .into(
                        mDatabind.imgGuide
                    )
                mDatabind.tvNext1.setLayoutParams(paramsList.get(index))
                mDatabind.tvNext1.setText("完成")
            } else {
                finish()
            }
        }
    }

    fun paramsList(): ArrayList<RelativeLayout.LayoutParams> {
        val list = ArrayList<RelativeLayout.LayoutParams>()
        // measure(0, 0) passes UNSPECIFIED specs, so the sizes read next are rlBody's wanted
        // content size rather than a laid-out size, since this runs in initView.
        mDatabind.rlBody.measure(0, 0)
        val width = mDatabind.rlBody.measuredWidth
        val h = mDatabind.rlBody.measuredHeight
        val imgW = 1998
        // Example: a measured width of 999 px gives oldScale = 1998 / 999 = 2.0, and every margin
        // below is a fraction of width or h multiplied by it.
        val oldScale = imgW.toFloat() / width.toFloat()
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // h / 4 and width / 4 are integer divisions done before the float multiply, e.g. h = 1002
        // gives 250 * 2.0 = 500, not 501.
        val viewH = (h / 4 * oldScale)
        val viewW = (width / 4 * oldScale)

        val widthDP = DipPxUtils.px2dip(this@GuidePagerActivity, width.toFloat())
        val hDP = DipPxUtils.px2dip(this@GuidePagerActivity, h.toFloat())
        layoutParams.bottomMargin = viewH.toInt()
        layoutParams.leftMargin = viewW.toInt()
        val params2LeftMargin = layoutParams.leftMargin
        // A 125 x 45 dp box converted to px, used only to offset the third and fifth positions.
        val btnWidth = DipPxUtils.dip2px(this@GuidePagerActivity, 125f)
        val btnHeight = DipPxUtils.dip2px(this@GuidePagerActivity, 45f)
        LogUtils.e("宽带 = $width ; 高度= $h ; viewW = $viewW ;viewH = $viewH ;widthDP=$widthDP;hDP=$hDP;btnWidth=$btnWidth ; scale=$oldScale")

        val layoutParams1 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        val vh = (h / 8 * oldScale)
        val vw = (width / 2 * oldScale)
        layoutParams1.bottomMargin = vh.toInt()
        val params3BtottomMaRGIN = layoutParams1.bottomMargin
        layoutParams1.leftMargin = vw.toInt()
        val layoutParams2 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Moves the point (vw, vh) down and left by half the box, so a 125 x 45 dp button would be
        // centred on it.
        layoutParams2.bottomMargin = (vh - (btnHeight / 2)).toInt()
        layoutParams2.leftMargin =
            (vw - (btnWidth / 2)).toInt()

        val layoutParams3 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The fourth position sits half the height from the top, at the first position's left
        // margin.
        val vhTop = (h / 2 * oldScale).toInt()
        layoutParams3.topMargin = vhTop
        layoutParams3.leftMargin = params2LeftMargin


        val layoutParams4 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams4.bottomMargin = params3BtottomMaRGIN
        // The fifth position shares the second one's bottom margin and starts half a box width
        // right of vw.
        layoutParams4.leftMargin = (vw + (btnWidth / 2)).toInt()

        val layoutParams5 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams5.topMargin = vhTop
        // The sixth entry is anchored to the right edge, at the fourth position's top, an eighth
        // of the scaled width in.
        layoutParams5.rightMargin = (width / 8 * oldScale).toInt()
        list.apply {
            add(layoutParams) //界面1
            add(layoutParams1) //界面2
            add(layoutParams2) //界面3
            add(layoutParams3)  //界面4
            add(layoutParams4)  //界面5
            add(layoutParams5)
        }
        return list
    }

    override fun createObserver() {
        mViewModel.run { }
    }

}
