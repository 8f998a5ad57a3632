package com.sysavan.stugroup.util

import android.content.Context

object DipPxUtils {
    /** dp -> px，四舍五入：20dp 在 density 3 时为 60px */
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** px -> dp，四舍五入 */
    fun px2dip(context: Context, px: Float): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
