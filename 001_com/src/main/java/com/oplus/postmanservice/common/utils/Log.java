/*
 * Routes log output through android.util.Log under a tag built as "Postman-" plus the caller's
 * tag, at one of five levels. Each two-argument method passes a null throwable to its
 * three-argument form, which hands a level character to the private log method. That method drops
 * null messages and switches on the level to pick the platform call. caller logs, at debug level,
 * a message followed by the current thread's stack trace.
 */
package com.oplus.postmanservice.common.utils;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Log tools.
 */
public class Log {
    /**
     * Prepended to every caller tag, so the tag "RegionUtils" is logged as "Postman-RegionUtils".
     */
    private static final String TAG_PREFIX = "Postman-";

    private static final char VERBOSE_LEVEL = 'v';

    private static final char DEBUG_LEVEL = 'd';

    private static final char INFO_LEVEL = 'i';

    private static final char ERROR_LEVEL = 'e';

    private static final char WARN_LEVEL = 'w';

    public static void d(String tagString, String msg, Throwable tr) {
        log(tagString, msg, DEBUG_LEVEL, tr);
    }

    public static void e(String tagString, String msg, Throwable tr) {
        log(tagString, msg, ERROR_LEVEL, tr);
    }

    public static void i(String tagString, String msg, Throwable tr) {
        log(tagString, msg, INFO_LEVEL, tr);
    }

    public static void v(String tagString, String msg, Throwable tr) {
        log(tagString, msg, VERBOSE_LEVEL, tr);
    }

    public static void w(String tagString, String msg, Throwable tr) {
        log(tagString, msg, WARN_LEVEL, tr);
    }

    public static void d(String tagString, String msg) {
        d(tagString, msg, null);
    }

    public static void e(String tagString, String msg) {
        e(tagString, msg, null);
    }

    public static void i(String tagString, String msg) {
        i(tagString, msg, null);
    }

    public static void v(String tagString, String msg) {
        v(tagString, msg, null);
    }

    public static void w(String tagString, String msg) {
        w(tagString, msg, null);
    }

    // for debug
    public static void caller(String tagString, String msg) {
        Stream<StackTraceElement> stream = Arrays.stream(Thread.currentThread().getStackTrace());
        // Each stack frame's text is joined with newlines, so the whole trace goes out as one
        // debug entry after the message.
        d(tagString, String.format("%s caller:%s", msg,
                stream.map(StackTraceElement::toString).collect(Collectors.joining("\n"))));
    }

    private static void log(String tag, String msg, char level, Throwable tr) {
        String log = TAG_PREFIX + tag;
        // A null message returns before any platform call, so nothing is logged even when a
        // throwable was passed.
        if (null == msg) {
            return;
        }
        switch (level) {
            case ERROR_LEVEL:
                android.util.Log.e(log, msg, tr);
                break;
            case WARN_LEVEL:
                android.util.Log.w(log, msg, tr);
                break;
            case INFO_LEVEL:
                android.util.Log.i(log, msg, tr);
                break;
            case DEBUG_LEVEL:
                android.util.Log.d(log, msg, tr);
                break;
            // Verbose shares the default branch, so any level character other than the four above
            // is logged at verbose.
            case VERBOSE_LEVEL:   // Fall through
            default:
                android.util.Log.v(log, msg, tr);
        }
    }
}
