/*
 * Lets layouts bind a no-argument lambda to a view's noRepeatClick attribute by handing it to
 * DoubleClickHelper.click.
 */
package me.hgj.jetpackmvvm.demo.data.bindadapter

import android.view.View
import androidx.databinding.BindingAdapter
import com.sysavan.stugroup.util.DoubleClickHelper

object CustomBindAdapter {

    /** 防连点的点击：app:noRepeatClick="@{() -> click.login()}" */
    @BindingAdapter(value = ["noRepeatClick"])
    @JvmStatic
    fun setOnClick(view: View, onClick: () -> Unit) {
        // The lambda runs only when DoubleClickHelper invokes it.
        DoubleClickHelper.click(view) { onClick() }
    }
}
