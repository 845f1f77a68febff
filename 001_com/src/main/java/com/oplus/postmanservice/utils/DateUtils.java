package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 *  Common methods for manipulating Date, Time and Timestamps.
 * <p>
 *  The class uses API from java.time as much as possible, which is introduced in Android API 26
 *
 */

public class DateUtils {
    private static final String TAG = "DateUtils";

    /**
     * format example: 2022-08-29 18:03:08
     */
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";


    /**
     * format example: 2022-08-29-18-03-08
     */
    public static final String FORMAT_DATE_TIME1 = "yyyy-MM-dd-HH-mm-ss";


    /**
     * format example: 2022_08_29_18_03_08
     */
    public static final String FORMAT_DATE_TIME2 = "yyyy_MM_dd_HH_mm_ss";

    /**
     * format example: 2022-08-29-18:35:17
     */
    public static final String FORMAT_DATE_TIME3 = "yyyy-MM-dd-HH:mm:ss";


    /**
     * format example: 2022_08-29_18:35:17
     */
    public static final String FORMAT_DATE_TIME4 = "yyyy_MM-dd_HH:mm:ss";

    /**
     * format example: 2022-08-29
     */
    public static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * format example: 20220829
     */
    public static final String FORMAT_DATE1 = "yyyyMMdd";

    /**
     * format example: 18:03:08
     */
    public static final String FORMAT_TIME = "HH:mm:ss";

    /**
     * format example: 2022-08-29 18:03:08.382
     */
    public static final String FORMAT_TIME_MILLI = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Format current time as a string using the default pattern {@link #FORMAT_DATE_TIME}
     *
     * @return Formatted current time.
     */
    public static String formatCurrentTime() {
        // Uses the system default zone and clock at call time, e.g. 2022-08-29 18:03:08.
        return formatTime(LocalDateTime.now(), FORMAT_DATE_TIME);
    }

    /**
     * Format current time as a string using the given pattern.
     *
     * @param pattern The pattern describing the date and time format.
     * @return Formatted current time.
     */
    public static String formatCurrentTime(String pattern) {
        return formatTime(LocalDateTime.now(), pattern);
    }

    /**
     * Format given time as a string using the default pattern {@link #FORMAT_DATE_TIME}
     *
     * @param localDateTime local date time.
     * @return Formatted time string. Return empty string if any error occurred.
     */
    public static String formatTime(LocalDateTime localDateTime) {
        return formatTime(localDateTime, FORMAT_DATE_TIME);
    }

    /**
     * Format given time as a string using the given pattern.
     *
     * @param localDateTime local date time.
     * @param pattern       The pattern describing the date and time format.
     * @return Formatted time string. Return empty string if any error occurred.
     */
    public static String formatTime(LocalDateTime localDateTime, String pattern) {
        try {
            // ofPattern rejects a malformed pattern with IllegalArgumentException, and a pattern
            // asking for a zone or offset, which LocalDateTime lacks, fails with
            // DateTimeException; both give an empty string.
            return localDateTime.format(DateTimeFormatter.ofPattern(pattern));
        } catch (IllegalArgumentException | DateTimeException e) {
            Log.e(TAG, "formatTime error " + e);
        }
        return "";
    }

    /**
     * Format the given time string with the default pattern {@link #FORMAT_DATE_TIME}
     *
     * @param timeString The time string to be converted
     * @return timestamp or 0L if any parse error occurred.
     */
    public static long timeStringToTimestamp(String timeString) {
        return timeStringToTimestamp(timeString, FORMAT_DATE_TIME);
    }

    /**
     * Format the given time string with the given pattern.
     *
     * @param timeString The time string to be converted
     * @param pattern    The pattern describing the date and time format.
     * @return timestamp or 0L if any parse error occurred.
     */
    public static long timeStringToTimestamp(String timeString, String pattern) {
        try {
            // The pattern must cover both date and time: FORMAT_DATE or FORMAT_TIME cannot build a
            // LocalDateTime, so parsing fails and 0L comes back.
            LocalDateTime time = LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern(pattern));
            // Read as local time in the system zone; under UTC+8, 2022-08-29 18:03:08 gives
            // 1661767388000. A time inside a DST gap is moved forward by the gap, and an overlap
            // takes the earlier offset.
            return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (IllegalArgumentException | DateTimeException e) {
            Log.e(TAG, "timeStringToTimestamp error " + e);
        }
        return 0L;
    }

    /**
     * Get timestamp corresponding the given LocalDateTime according to {@link ZoneId#systemDefault()}
     *
     * @param localDateTime the date time.
     * @return timestamp or 0L if any parse error occurred.
     */
    public static long getTimestamp(LocalDateTime localDateTime) {
        try {
            ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.systemDefault());
            return zonedDateTime.toInstant().toEpochMilli();
        } catch (IllegalArgumentException | DateTimeException e) {
            Log.e(TAG, " getTimestamp " + e);
        }
        return 0L;
    }

    /**
     * Get local date time according to the given timestamp
     *
     * @param timestamp the timestamp
     * @return local date time or current time if any parse error occurred.
     */
    public static LocalDateTime getLocalDateTime(long timestamp) {
        try{
            return Instant.ofEpochMilli(timestamp)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
        } catch (DateTimeException e) {
            Log.e(TAG, "getLocalDateTime from timestamp error, return current time" + e);
        }
        // On failure the current time is returned, never null.
        return LocalDateTime.now();
    }

    /**
     * Get local date time according to the string and pattern.
     *
     * @param timeString The time string to be converted
     * @param pattern    The pattern describing the date and time format.
     * @return local date time or current time if any parse error occurred.
     */
    public static LocalDateTime getLocalDateTime(String timeString, String pattern) {
        try {
            // As in timeStringToTimestamp, a date-only or time-only pattern fails here and yields
            // the current time.
            return LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern(pattern));
        } catch (DateTimeException | IllegalArgumentException e) {
            Log.e(TAG, "getLocalDateTime from time string error, return current time" + e);
        }
        return LocalDateTime.now();
    }

    /**
     * Convert the given timestamp as a string using the default pattern {@link #FORMAT_DATE_TIME}
     *
     * @param timestamp the timestamp
     * @return Formatted time string. Return empty string if any error occurred.
     */
    public static String timestampToTimeString(long timestamp) {
        return timestampToTimeString(timestamp, FORMAT_DATE_TIME);
    }

    /**
     * Convert the given timestamp as a string using the given pattern.
     *
     * @param timestamp the timestamp
     * @param pattern   The pattern describing the date and time format.
     * @return Formatted time string. Return empty string if any error occurred.
     */
    public static String timestampToTimeString(long timestamp, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
            // The pattern is compiled first, so a malformed one fails before any conversion;
            // conversion errors already fall back to the current time inside getLocalDateTime.
            LocalDateTime localDateTime = getLocalDateTime(timestamp);
            return formatter.format(localDateTime);
        } catch (IllegalArgumentException | DateTimeException e) {
            Log.e(TAG, "timestampToTimeString error " + e);
        }
        return "";
    }
}
