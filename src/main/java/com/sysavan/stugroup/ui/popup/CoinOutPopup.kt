/*
 * Notice popup that lists student names and closes on its acknowledge button.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.sysavan.stugroup.R
import razerdp.basepopup.BasePopupWindow

class CoinOutPopup(content: Context) : BasePopupWindow(content) {
    var sure = findViewById<Button>(R.id.btn_i_know)
    var tvNames = findViewById<TextView>(R.id.tv_students_name)

    init {
        sure.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The names string is shown as given; any joining or formatting must be done by the caller.
     */
    fun setTip(names : String) {
        tvNames.text = names
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.coin_out_popup)
    }
}
