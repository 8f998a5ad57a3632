/*
 * Tests a string for any character in the range U+4E00 to U+9FA5.
 */
package com.sysavan.stugroup.util

object MyTextUtils {
    private val CHINESE = Regex("[\u4e00-\u9fa5]")

    /** 是否含有汉字 */
    fun isContainChinese(str: String): Boolean = CHINESE.containsMatchIn(str)
}
