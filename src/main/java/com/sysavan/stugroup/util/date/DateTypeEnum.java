/*
 * Names the SimpleDateFormat patterns the date helpers accept, so callers choose a format by
 * constant rather than by a pattern string.
 */
package com.sysavan.stugroup.util.date;

/**
 * 日期格式：每项对应一个 SimpleDateFormat 模式
 */
public enum DateTypeEnum {
    YYYYMMDD_HHMMSS("yyyy-MM-dd HH:mm:ss"),
    YYYYMMDD("yyyy-MM-dd"),
    /** 不带横线的日期，如 2024.05.01 */
    YYYYMMDD_NODE("yyyy.MM.dd"),
    HHMM("HH:mm");

    private final String pattern;

    DateTypeEnum(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
