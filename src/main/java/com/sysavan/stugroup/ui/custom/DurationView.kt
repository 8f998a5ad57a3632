/*
 * Compound view that inflates duration_item_layout into itself and keeps references to a duration
 * label, a coin label and a selection background. All constructors chain to the three-argument
 * one, which inflates the layout and looks up these children. The lateinit fields are therefore
 * set before any caller can assign m_selected.
 */
package com.sysavan.stugroup.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.RedisPrice

open class DurationView : RelativeLayout {
    private lateinit var mTvDuration: TextView
    private lateinit var mTvCoin: TextView
    private lateinit var selectBg: RelativeLayout
    /**
     * The initial false is stored without running the setter, so selectBg keeps its layout
     * visibility until the first assignment.
     */
    var m_selected: Boolean =false
    set (v){
        field = v
        selectBg.visibility = if (v) View.VISIBLE else View.GONE
    }
    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0){

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Because attachToRoot is true, the returned view is this layout, and initView searches
        // the inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.duration_item_layout, this, true)
        initView(view)
    }

    private fun initView(view: View) {
        mTvDuration = view.findViewById<TextView>(R.id.duration_item_time_tv)
        mTvCoin = view.findViewById<TextView>(R.id.duration_item_count_tv)
        selectBg = view.findViewById<RelativeLayout>(R.id.duration_item_select_bg)
    }

    fun setPrice(price: RedisPrice) {
    }


}
