/*
 * Rewrites a date string from one DateTypeEnum pattern into another.
 */
package com.sysavan.stugroup.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeChangeDateFormatUtils {

    /**
     * 把日期字符串从一种格式转成另一种；无法解析时原样返回
     */
    public static String changeDateStringFormat(String dateString, DateTypeEnum from, DateTypeEnum to) {
        Date date = TimeAndDateUtils.dateStringToDate(dateString, from);
        if (date == null) {
            return dateString;
        }
        // "2024-05-01" from YYYYMMDD to YYYYMMDD_NODE gives "2024.05.01". Null or empty input
        // comes back as given.
        return new SimpleDateFormat(to.getPattern(), Locale.getDefault()).format(date);
    }
}
