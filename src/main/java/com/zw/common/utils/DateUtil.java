/*
 * Date helpers that format a Date with a pattern, build a DateTimeFormatter and format the start
 * of yesterday.
 */
package com.zw.common.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    public static String format(Date date, String pattern) {
        // Creates a new SimpleDateFormat for each call, since that class is not thread-safe when
        // shared.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static DateTimeFormatter getFormatter(String pattern) {
        return DateTimeFormatter.ofPattern(pattern);
    }

    /**
     * 昨天零点，按格式输出
     */
    public static String getYesterdayStartTime(String pattern) {
        // Uses the system default zone, and the time part is always 00:00, so a pattern with hours
        // prints zeros.
        return LocalDate.now().minusDays(1).atStartOfDay().format(getFormatter(pattern));
    }
}
