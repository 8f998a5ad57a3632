/*
 * Hands dp-to-pixel conversion to DipPxUtils, rounded to the nearest pixel.
 */
package com.sysavan.stugroup.util

import android.content.Context

object CommonTools {
    /** dp -> px，四舍五入 */
    fun dip2px(context: Context, dp: Float): Int = DipPxUtils.dip2px(context, dp)
}
