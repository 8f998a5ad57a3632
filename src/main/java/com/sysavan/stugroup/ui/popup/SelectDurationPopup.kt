/*
 * Lets the user pick one of up to three price options, shown in DurationView items, and hands the
 * choice to a callback. setItems must run before sure is pressed, because it supplies both the
 * list and the callback, and it preselects the first option. Taps change currentIndex, and
 * updateSelect copies that index onto the views.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.RedisPrice
import com.sysavan.stugroup.ui.custom.DurationView

import razerdp.basepopup.BasePopupWindow

class SelectDurationPopup(context: Context) : BasePopupWindow(context) {
    /**
     * Setting this also shows or hides the close icon. When it is true, sure may report null for
     * no selection.
     */
    var allowClose: Boolean = false
        set(value) {
            field = value
            close.visibility = if (value) View.VISIBLE else View.GONE
        }
    private lateinit var datas: ArrayList<RedisPrice>
    private lateinit var finish : ((RedisPrice?)->Unit)

    private val sure = findViewById<Button>(R.id.sure)
    private val close = findViewById<ImageView>(R.id.img_close_dialog)
    private var currentIndex = -1

    private val item = findViewById<DurationView>(R.id.durationView)
    private val item2 = findViewById<DurationView>(R.id.durationView2)
    private val item3 = findViewById<DurationView>(R.id.durationView3)
    /**
     * This is built after the three lookups above because properties initialize in order.
     */
    private val durationViews = arrayOf(item, item2, item3)
    init {
        popupGravity = Gravity.CENTER
        isOutSideDismiss = false
        durationViews.forEachIndexed { index, view ->
            view.setOnClickListener {
                // Tapping the selected item clears the selection (-1); tapping another item moves
                // the selection there.
                currentIndex = if (currentIndex == index) -1
                else index
                updateSelect()
            }
        }
        sure.setOnClickListener {
            if(allowClose){
                // getOrNull returns null for -1, or for a view with no matching item, e.g. the
                // third view when only two items were given. Sure does not dismiss the popup
                // itself.
                finish(datas.getOrNull(currentIndex))
            } else if(currentIndex != -1){
                finish(datas.getOrNull(currentIndex))
            }
        }
        close.setOnClickListener {
            dismiss()
        }
    }
    fun setItems(items: ArrayList<RedisPrice>, finish : ((RedisPrice?)->Unit)){
        datas = items
        this.finish = finish
        // Only the first three items are shown; a view with no item keeps its previous price.
        durationViews.forEachIndexed { index, durationView ->
            items.getOrNull(index)?.run {
                durationView.setPrice(this)
            }
        }
        currentIndex = 0
        updateSelect()
    }

    private fun updateSelect(){
        durationViews.forEachIndexed { index, durationView ->
            durationView.m_selected = currentIndex == index
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.select_duration_layout)
    }
}
