/*
 * Parses a date string with a DateTypeEnum pattern.
 */
package com.sysavan.stugroup.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAndDateUtils {

    /**
     * 按格式解析日期字符串；为空或无法解析时返回 null
     */
    public static Date dateStringToDate(String dateString, DateTypeEnum type) {
        if (dateString == null || dateString.isEmpty()) {
            return null;
        }
        try {
            // Parsing is lenient and ignores trailing text. With YYYYMMDD, "2024-13-01" becomes
            // 2025-01-01 instead of null.
            return new SimpleDateFormat(type.getPattern(), Locale.getDefault()).parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }
}
