/*
 * Multiplies and divides doubles through BigDecimal, and a zero divisor throws
 * ArithmeticException.
 */
package com.sysavan.stugroup.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 精确的小数运算（BigDecimal），避免 double 直接运算的误差
 */
object ArithUtils {
    private const val DIV_SCALE = 10

    /**
     * Going through toString keeps 0.1 as exactly 0.1, so mul(0.1, 3.0) gives 0.3 rather than
     * 0.30000000000000004.
     */
    fun mul(a: Double, b: Double): Double = BigDecimal(a.toString()).multiply(BigDecimal(b.toString())).toDouble()

    /** 除法，保留 10 位小数（四舍五入） */
    fun div(a: Double, b: Double): Double =
        BigDecimal(a.toString()).divide(BigDecimal(b.toString()), DIV_SCALE, RoundingMode.HALF_UP).toDouble()
}
