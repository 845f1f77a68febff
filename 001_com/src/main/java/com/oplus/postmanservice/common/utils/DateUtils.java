/*
 * Converts between LocalDateTime values, formatted strings and epoch-millisecond timestamps in the
 * system default zone, using the pattern constants below as DateTimeFormatter patterns. The
 * one-argument overloads pass FORMAT_DATE_TIME to the two-argument versions, and
 * timestampToTimeString goes through getLocalDateTime. Failures never throw: formatting returns
 * "", conversion to a timestamp returns 0, and parsing back into a LocalDateTime returns the
 * current time. formatDuration renders a millisecond span as a rounded English hour, minute or
 * second amount.
 */
package com.oplus.postmanservice.common.utils;

import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * DateUtils.
 */
public class DateUtils {
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_TIME_MILLI = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String FORMAT_DATE = "yyyy-MM-dd";

    // TIME: yyyy_MM_dd_HH_mm_ss
    public static final String FORMAT_DATE_TIME2 = "yyyy_MM_dd_HH_mm_ss";

    public static final String FORMAT_DATE1 = "yyyyMMdd";
    public static final String FORMAT_TIME = "HH:mm:ss";

    // TIME: 2021-06-07-11-19-20
    public static final String FORMAT_DATE_TIME1 = "yyyy-MM-dd-HH-mm-ss";

    // TIME: 2021-06-07-11:19:20
    public static final String FORMAT_DATE_TIME3 = "yyyy-MM-dd-HH:mm:ss";

    // TIME: 2021_06-07_11:19:20
    public static final String FORMAT_DATE_TIME4 = "yyyy_MM-dd_HH:mm:ss";
    private static final String TAG = "DateUtils";

    /**
     * formatCurrentTime.
     */
    public static String formatCurrentTime() {
        // Uses the system default zone for "now" and the "yyyy-MM-dd HH:mm:ss" pattern.
        return formatTime(LocalDateTime.now(), FORMAT_DATE_TIME);
    }

    /**
     * formatTime.
     */
    public static String formatTime(LocalDateTime time) {
        return formatTime(time, FORMAT_DATE_TIME);
    }

    /**
     * 从毫秒数转换成时间.
     *
     * @param timestamp 毫秒数
     * @return LocalDateTime
     */
    public static LocalDateTime getLocalDateTime(long timestamp) {
        try {
            // The instant is shifted into the system default zone, so the same timestamp gives
            // different wall-clock values on devices set to different zones.
            return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).toLocalDateTime();
        } catch (DateTimeException e) {
            Log.e(TAG, "getLocalDateTime from timestamp error, return current time" + e);
        }
        // Reached only after a DateTimeException, so callers cannot tell a failed conversion from
        // a real current-time value.
        return LocalDateTime.now();
    }

    /**
     * 时间字符串转时间戳.
     *
     * @param str 时间字符串(格式为 yyyy-MM-dd HH:mm:ss)
     * @return 时间戳
     */
    public static long timeStringToTimestamp(String str) {
        return timeStringToTimestamp(str, FORMAT_DATE_TIME);
    }

    /**
     * timestampToTimeString.
     */
    public static String timestampToTimeString(long time) {
        return timestampToTimeString(time, FORMAT_DATE_TIME);
    }

    /**
     * 格式化时间.
     *
     * @param time   时间
     * @param format 时间格式 如 {@link #FORMAT_DATE_TIME}
     * @return 时间字符串 "" if fail
     */
    public static String formatTime(LocalDateTime time, String format) {
        try {
            // An invalid pattern makes ofPattern throw IllegalArgumentException; a pattern field
            // that LocalDateTime lacks, such as a zone letter, makes format throw
            // DateTimeException, and both yield "".
            return time.format(DateTimeFormatter.ofPattern(format));
        } catch (IllegalArgumentException | DateTimeException e) {
            Log.e(TAG, "formatTime error " + e);
        }
        return "";
    }

    /**
     * 时间字符串转时间戳.
     *
     * @param str    时间字符串(格式为 timeFormat)
     * @param timeFormat 时间字符串格式
     * @return 时间戳; 0 if fail
     */
    public static long timeStringToTimestamp(String str, String timeFormat) {
        long time = 0;
        try {
            // The whole string must match the pattern; a date-only pattern such as FORMAT_DATE has
            // no time fields, so LocalDateTime.parse fails and 0 is returned.
            time = LocalDateTime.parse(str, DateTimeFormatter.ofPattern(timeFormat))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (IllegalArgumentException | DateTimeException e) {
            Log.e(TAG, "timeStringToTimestamp error " + e);
        }
        return time;
    }

    /**
     * 将时间戳转换成特定格式的字符串.
     *
     * @param time   时间戳
     * @param format 时间格式 如 {@link #FORMAT_DATE_TIME}
     * @return 时间字符串; "" if fail
     */
    public static String timestampToTimeString(long time, String format) {
        String timeString = "";
        try {
            // getLocalDateTime swallows its own DateTimeException, so a bad timestamp formats as
            // the current time; only a bad pattern gives "" here.
            timeString = DateTimeFormatter.ofPattern(format)
                    .format(getLocalDateTime(time));
        } catch (IllegalArgumentException | DateTimeException e) {
            Log.e(TAG, "timestampToTimeString error " + e);
        }
        return timeString;
    }

    /**
     * 格式化当前时间.
     *
     * @param format 格式 如 {@link #FORMAT_DATE_TIME}.
     * @return 时间字符串
     */
    public static String formatCurrentTime(String format) {
        return formatTime(LocalDateTime.now(), format);
    }

    /**
     * 解析时间字符串.
     *
     * @param time     时间字符串
     * @param strftime 时间格式 如 {@link #FORMAT_DATE_TIME}.
     * @return LocalDateTime
     */
    public static LocalDateTime getLocalDateTime(String time, String strftime) {
        try {
            // As in timeStringToTimestamp, a pattern without time fields cannot build a
            // LocalDateTime, and the current time is returned instead.
            return LocalDateTime.parse(time, DateTimeFormatter.ofPattern(strftime));
        } catch (DateTimeException | IllegalArgumentException e) {
            Log.e(TAG, "getLocalDateTime from time string error, return current time" + e);
        }
        return LocalDateTime.now();
    }

    /**
     * duration: 毫秒数 more than 0.
     *
     * @return 2h / 10m / 6s
     */
    public static CharSequence formatDuration(long duration) {
        final MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.ENGLISH, MeasureFormat.FormatWidth.WIDE);
        long hour = 60 * 60 * 1000L;
        long min = 60 * 1000L;
        long sec = 1000L;
        // Values are rounded to the nearest whole unit by adding half a unit before dividing, and
        // the unit is chosen from the unrounded value: 5,400,000 ms (90 minutes) gives (5,400,000
        // + 1,800,000) / 3,600,000 = 2 hours, while 59,600 ms stays under a minute and becomes
        // (59,600 + 500) / 1,000 = 60 seconds.
        if (duration >= hour) {
            int hours = (int) ((duration + hour / 2) / hour);
            return measureFormat.format(new Measure(hours, MeasureUnit.HOUR));
        } else if (duration >= min) {
            int minutes = (int) ((duration + min / 2) / min);
            return measureFormat.format(new Measure(minutes, MeasureUnit.MINUTE));
        } else {
            int seconds = (int) ((duration + sec / 2) / sec);
            return measureFormat.format(new Measure(seconds, MeasureUnit.SECOND));
        }
    }

    /**
     * getTimestamp.
     *
     * @param time 时间
     * @return 时间戳; 0 if failed.
     */
    public static long getTimestamp(LocalDateTime time) {
        try {
            // The LocalDateTime is read as wall-clock time in the system default zone.
            return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (IllegalArgumentException | DateTimeException e) {
            Log.e(TAG, " getTimestamp " + e);
        }
        return 0L;
    }
}
