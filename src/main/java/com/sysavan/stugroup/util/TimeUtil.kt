/*
 * Formats and parses timestamps, and builds week and month ranges as "start_end" date strings.
 * Each call uses a new SimpleDateFormat in the default locale and time zone.
 */
package com.sysavan.stugroup.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtil {
    private const val DATE_TIME = "yyyy-MM-dd HH:mm:ss"
    private const val DATE = "yyyy-MM-dd"

    /** 毫秒时间戳 -> "yyyy-MM-dd HH:mm:ss" */
    fun getTime(time: Long): String = SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(Date(time))

    /** "yyyy-MM-dd HH:mm:ss" -> 毫秒时间戳 */
    fun getTime(time: String): Long = SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(time)!!.time

    /**
     * 日期所在周的首尾两天，"起_止"，firstDayOfWeek 取 Calendar 的值（1 为周日）：
     * "2018-09-05", 1 -> "2018-09-02_2018-09-08"
     */
    fun getTheDayInOneWeekStartEnd(ymd: String, firstDayOfWeek: Int): String {
        val format = SimpleDateFormat(DATE, Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(ymd)!!
        calendar.firstDayOfWeek = firstDayOfWeek
        // Counts the days back to the week's first day. For a Wednesday (4) with Monday (2) first,
        // (4 - 2 + 7) % 7 is 2, and the +7 keeps the result non-negative when the day falls before
        // the first.
        val back = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7
        calendar.add(Calendar.DAY_OF_MONTH, -back)
        val start = format.format(calendar.time)
        calendar.add(Calendar.DAY_OF_MONTH, 6)
        return start + "_" + format.format(calendar.time)
    }

    /**
     * 时间戳所在月向前/后偏移 offset 个月后的首尾两天，"起_止"：
     * 2024-03-15, -1 -> "2024-02-01_2024-02-29"
     */
    fun getLastMonthTime(time: Long, offset: Int): String {
        val format = SimpleDateFormat(DATE, Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        // The start is the 1st of the shifted month. From 2024-01-31 with offset 1, the range is
        // "2024-02-01_2024-02-29".
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.add(Calendar.MONTH, offset)
        val start = format.format(calendar.time)
        // getActualMaximum follows the shifted month, leap years included, so February 2023 ends
        // on the 28th.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return start + "_" + format.format(calendar.time)
    }

    /** 从 start 到 end 的整秒数，end 在前时为负 */
    fun secondsBetween(start: Date, end: Date): Long = (end.time - start.time) / 1000

    /** 秒数 -> "mm:ss"，如 125 -> "02:05" */
    fun getMinTimeType00(seconds: Long): String = String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)

    /**
     * Minutes are not capped at 59, so 3725 seconds gives "62:05".
     */
    fun getMinTimeType00(seconds: Int): String = getMinTimeType00(seconds.toLong())
}
