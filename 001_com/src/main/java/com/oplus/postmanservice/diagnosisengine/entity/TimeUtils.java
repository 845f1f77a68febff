/*
 * Formats epoch timestamps as time-of-day strings.
 */
package com.oplus.postmanservice.diagnosisengine.entity;

import com.oplus.postmanservice.utils.DateUtils;

import java.time.format.DateTimeFormatter;

public class TimeUtils {

    /**
     * 方法：longToDate
     * 功能：将long类型的时间戳转化为 HH:mm:ss 格式的时间字符串
     */
    public static String longToDate(long time) {
        // The date is dropped, so timestamps on different days can give the same "HH:mm:ss"
        // string.
        return DateUtils.getLocalDateTime(time).toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }
}
