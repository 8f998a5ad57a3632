/*
 * Formats the current date with a DateTypeEnum pattern, and names the weekday of a date string in
 * Chinese.
 */
package com.sysavan.stugroup.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 当天日期与星期
 */
public class DateUtils {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static Date getTodayDate() {
        return new Date();
    }

    public static String getTodayDateString(DateTypeEnum type) {
        return new SimpleDateFormat(type.getPattern(), Locale.getDefault()).format(getTodayDate());
    }

    /**
     * 日期字符串是星期几，如 "2024-05-01" -> "星期三"；无法解析时返回空串
     */
    public static String getWeekDateString(String date, DateTypeEnum type) {
        try {
            // With HHMM the date part defaults to 1970-01-01, so any time string yields 星期四.
            Date d = new SimpleDateFormat(type.getPattern(), Locale.getDefault()).parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the -1 when indexing
            // WEEK_DAYS.
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }
}
