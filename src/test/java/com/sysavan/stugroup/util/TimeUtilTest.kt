/*
 * Checks TimeUtil's date-range strings, written as start_end in yyyy-MM-dd, for weeks that run
 * Sunday to Saturday and for whole months shifted by a month offset.
 */
package com.sysavan.stugroup.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class TimeUtilTest {

    @Test
    fun weekRangeStartsOnSundayAndCrossesMonths() {
        // 2018-09-05 is a Wednesday, so its week runs back to Sunday the 2nd and on to Saturday
        // the 8th.
        assertEquals("2018-09-02_2018-09-08", TimeUtil.getTheDayInOneWeekStartEnd("2018-09-05", 1))
        // A Sunday is the first day of its own week.
        assertEquals("2018-09-02_2018-09-08", TimeUtil.getTheDayInOneWeekStartEnd("2018-09-02", 1))
        // Friday 2024-03-01 reaches back into February; the week ends Saturday 2 March.
        assertEquals("2024-02-25_2024-03-02", TimeUtil.getTheDayInOneWeekStartEnd("2024-03-01", 1))
    }

    @Test
    fun monthRangeFollowsOffsetAcrossYearAndLeapFebruary() {
        val endOfMarch = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2024-03-31")!!.time
        assertEquals("2024-03-01_2024-03-31", TimeUtil.getLastMonthTime(endOfMarch, 0))
        // Offset -1 steps back one month, and the 2024 leap year ends February on the 29th.
        assertEquals("2024-02-01_2024-02-29", TimeUtil.getLastMonthTime(endOfMarch, -1))
        val january = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 15) }.timeInMillis
        // Stepping back from January lands on December of the year before.
        assertEquals("2023-12-01_2023-12-31", TimeUtil.getLastMonthTime(january, -1))
    }
}
