/*
 * Wraps android.util.Log at debug and error levels under one fixed tag. The Formatted variants
 * first pass the message and arguments through format, which swaps each {} placeholder for %s.
 */
package com.oplus.engineernetwork.satellite.util;

import android.util.Log;

public class Logger {

    public final String tag; // 日志标签

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void errorFormatted(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public void debugFormatted(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    /**
     * Returns the message untouched when there are no arguments or when String.format throws, so a
     * stray % that is not a valid specifier makes the raw text, with its {} still in place, get
     * logged.
     */
    public final String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }

        try {
            // 将 {} 转换为 %s，然后使用 String.format
            String formatted = message.replace("{}", "%s");
            return String.format(formatted, args);
        } catch (Exception e) {
            return message;
        }
    }
}
