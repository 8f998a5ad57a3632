/*
 * Shows one VIP price option as a card by inflating the item_vip_price layout into this
 * RelativeLayout and caching its child views. The init block inflates and binds the views, so the
 * lateinit fields are set before any setter or method uses them. Callers fill the price with
 * setPrice, toggle the badge with setImgVisiable, and assign m_selected, whose setter switches the
 * card body and open button between two palettes.
 */
package com.sysavan.aistupaino.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.RedisPrice
import com.sysavan.stugroup.util.DipPxUtils
import com.noober.background.drawable.DrawableCreator

open class VipPriceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var imgRecomment:ImageView
    private lateinit var tvLongTime:TextView
    private lateinit var tvStopTime:TextView
    private lateinit var tvPriceVip:TextView
    private lateinit var rlBody:RelativeLayout
    private lateinit var tvOpenVip: TextView

    /**
     * Every assignment, even of the value already held, builds new drawables and replaces both
     * backgrounds and the button text color, so the look always follows the last value set.
     */
    var m_selected = false
        set(value) {
            field = value
            // The 2 dp value is the stroke width of the body border, and the button corners use
            // half the 20 dp body radius.
            val radius_big = DipPxUtils.dip2px(context, 20f)
            val radius_small = DipPxUtils.dip2px(context, 2f)
            if (value) {
                val vipDrawable= DrawableCreator.Builder()
                    .setCornersRadius(radius_big)
                    .setSolidColor(Color.parseColor("#FFD78D")) // 设置内填充颜色
                    .setStrokeColor(Color.parseColor("#F4CB7E"))
                    .setStrokeWidth(radius_small)
                    .build()
                val openVipDrawable= DrawableCreator.Builder()
                    .setCornersRadius(radius_big/2)
                    .setSolidColor(Color.parseColor("#FD540B")) // 设置内填充颜色
                    .build()
                rlBody.background=vipDrawable
                tvOpenVip.background=openVipDrawable
                tvOpenVip.setTextColor(Color.parseColor("#ffffff"))
            } else {
                val vipDrawable= DrawableCreator.Builder()
                    .setCornersRadius(radius_big)
                    .setSolidColor(Color.parseColor("#FDF8F6")) // 设置内填充颜色
                    .setStrokeColor(Color.parseColor("#FFE7D8"))
                    .setStrokeWidth(radius_small)
                    .build()
                val openVipDrawable= DrawableCreator.Builder()
                    .setCornersRadius(radius_big/2)
                    .setSolidColor(Color.parseColor("#FECC6C")) // 设置内填充颜色
                    .build()
                rlBody.background=vipDrawable
                tvOpenVip.background=openVipDrawable
                tvOpenVip.setTextColor(Color.parseColor("#9C6433"))
            }
        }
    init {
        // With attachToRoot true the inflated children are added to this view and the returned
        // view is this view itself.
        var view = LayoutInflater.from(context).inflate(R.layout.item_vip_price, this, true)
        initView(view);
    }

    fun setPrice(price: RedisPrice){
        // The amount is shown in its plain toString form, with no formatting added here.
        tvPriceVip.text=price.amount.toString()

    }

    fun setImgVisiable(isVisable:Boolean){
        // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
        imgRecomment.visibility=if(isVisable) View.VISIBLE else View.GONE
    }

    private fun initView(view: View) {
        imgRecomment=view.findViewById(R.id.img_recommend_price)
        tvLongTime=view.findViewById(R.id.tv_vip_long_time)
        tvPriceVip=view.findViewById(R.id.tv_price_vip)
        rlBody=view.findViewById(R.id.rl_item_body)
        tvStopTime=view.findViewById(R.id.tv_vip_stop_time)
        tvOpenVip=view.findViewById(R.id.tv_open_vip)
    }

}
