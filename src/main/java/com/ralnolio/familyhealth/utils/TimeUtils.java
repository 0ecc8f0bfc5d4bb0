/*
 * Converts between Date values and the fixed text patterns used by the interface and the UI, in
 * the China locale and the device time zone. Every format or parse builds its own
 * SimpleDateFormat, so calls from different threads share no formatter state. Parse failures come
 * back as null rather than as exceptions.
 */
package com.ralnolio.familyhealth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间的格式化与解析。接口中的日期为 yyyyMMdd，时间为 yyyy-MM-dd HH:mm:ss
 */
public class TimeUtils {
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, Date date) {
        // A null date formats to an empty string.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 查询用日期 yyyy-MM-dd
     */
    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", new Date(millis));
    }

    /**
     * 查询用日期 yyyyMMdd
     */
    public static String formatQueryDate(long millis) {
        return format("yyyyMMdd", new Date(millis));
    }

    /**
     * 接口日期 yyyyMMdd 解析为日期，格式不对时为 null
     */
    public static Date parseDate(String recordDate) {
        return parse("yyyyMMdd", recordDate);
    }

    /**
     * "2019-05-01 08:30:00" 解析为时间，格式不对时为 null
     */
    public static Date d(String recordTime) {
        return parse("yyyy-MM-dd HH:mm:ss", recordTime);
    }

    /**
     * "2019-05-01 08:30:00" -> "2019年5月1日 08:30"
     */
    public static String formatDateTime(String recordTime) {
        Date date = d(recordTime);
        // Unparseable input such as "2019/05/01" is returned as it came; only null becomes an
        // empty string.
        return date == null ? (recordTime == null ? "" : recordTime) : format("yyyy年M月d日 HH:mm", date);
    }

    /**
     * "2019-05-01 08:30:00" -> "08:30"
     */
    public static String formatTime(String recordTime) {
        Date date = d(recordTime);
        return date == null ? (recordTime == null ? "" : recordTime) : format("HH:mm", date);
    }

    /**
     * 列表中的日期标题：今天、昨天，其余为 M月d日
     */
    public static String formatDayTitle(Date date) {
        if (date == null) {
            return "";
        }
        if (isToday(date)) {
            return "今天";
        }
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is now minus one calendar day, compared as yyyyMMdd text, so any time on that
        // date matches.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (sameDay(date, yesterday.getTime())) {
            return "昨天";
        }
        return format("M月d日", date);
    }

    /**
     * 周一 … 周日
     */
    public static String formatWeekDay(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday gives 2, index 1, 周一.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static boolean isToday(Date date) {
        return date != null && sameDay(date, new Date());
    }

    private static boolean sameDay(Date a, Date b) {
        // Comparing the formatted day strings ignores the time of day and uses the default time
        // zone.
        return format("yyyyMMdd", a).equals(format("yyyyMMdd", b));
    }
}
