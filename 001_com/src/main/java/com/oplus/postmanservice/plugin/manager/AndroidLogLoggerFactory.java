/*
 * Supplies loggers to the Shadow plugin framework through its ILoggerFactory interface. getLogger
 * hands back one shared NoLogger for every name, and each NoLogger method discards its input or
 * reports its level as disabled. IVLogger is the writing variant: each level method maps to a
 * priority number, and log turns that number into an android.util.Log call under the logger's tag.
 * The formatted variants first render their pattern through MessageFormatter and pass on only the
 * message text.
 */
package com.oplus.postmanservice.plugin.manager;

import android.util.Log;

import com.tencent.shadow.core.common.ILoggerFactory;
import com.tencent.shadow.core.common.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AndroidLogLoggerFactory implements ILoggerFactory {
    public static final NoLogger noLogger = new NoLogger();
    public static AndroidLogLoggerFactory INSTANCE = new AndroidLogLoggerFactory();
    public final ConcurrentMap<String, Logger> loggerMap = new ConcurrentHashMap<>();

    @Override
    public Logger getLogger(String name) {
        // Every name, including null, gets the same shared NoLogger instance, so nothing requested
        // through this factory reaches logcat.
        return noLogger;
    }

    /**
     * Static, so it can be created without a factory instance. Each method either does nothing or
     * returns false or "NULL", which lets callers that check isXEnabled skip building messages.
     */
    public static class NoLogger implements Logger{
        @Override
        public String getName() {
            return "NULL";
        }

        @Override
        public boolean isTraceEnabled() {
            return false;
        }

        @Override
        public void trace(String msg) {

        }

        @Override
        public void trace(String format, Object arg) {

        }

        @Override
        public void trace(String format, Object arg1, Object arg2) {

        }

        @Override
        public void trace(String format, Object... arguments) {

        }

        @Override
        public void trace(String msg, Throwable t) {

        }

        @Override
        public boolean isDebugEnabled() {
            return false;
        }

        @Override
        public void debug(String msg) {

        }

        @Override
        public void debug(String format, Object arg) {

        }

        @Override
        public void debug(String format, Object arg1, Object arg2) {

        }

        @Override
        public void debug(String format, Object... arguments) {

        }

        @Override
        public void debug(String msg, Throwable t) {

        }

        @Override
        public boolean isInfoEnabled() {
            return false;
        }

        @Override
        public void info(String msg) {

        }

        @Override
        public void info(String format, Object arg) {

        }

        @Override
        public void info(String format, Object arg1, Object arg2) {

        }

        @Override
        public void info(String format, Object... arguments) {

        }

        @Override
        public void info(String msg, Throwable t) {

        }

        @Override
        public boolean isWarnEnabled() {
            return false;
        }

        @Override
        public void warn(String msg) {

        }

        @Override
        public void warn(String format, Object arg) {

        }

        @Override
        public void warn(String format, Object arg1, Object arg2) {

        }

        @Override
        public void warn(String format, Object... arguments) {

        }

        @Override
        public void warn(String msg, Throwable t) {

        }

        @Override
        public boolean isErrorEnabled() {
            return false;
        }

        @Override
        public void error(String msg) {

        }

        @Override
        public void error(String format, Object arg) {

        }

        @Override
        public void error(String format, Object arg1, Object arg2) {

        }

        @Override
        public void error(String format, Object... arguments) {

        }

        @Override
        public void error(String msg, Throwable t) {

        }
    }

    /**
     * Declared non-static, so each IVLogger needs an enclosing AndroidLogLoggerFactory. No
     * constructor here sets tag; it has to be assigned from outside.
     */
    public class IVLogger implements Logger {
        /**
         * Read by both getName and log. If it stays null, getName returns null, while log writes
         * under the text "null".
         */
        public String tag;

        @Override
        public String getName() {
            return tag;
        }

        @Override
        public boolean isTraceEnabled() {
            // Every level reports itself enabled, so callers that guard on these checks always pay
            // for formatting.
            return true;
        }

        @Override
        public void trace(String msg) {
            log(5, msg, null);
        }

        @Override
        public void trace(String format, Object arg) {
            // Only getMessage() of the formatted tuple is logged, and log receives a null
            // throwable, so this path never appends a stack trace.
            log(5, MessageFormatter.format(format, arg).getMessage(), null);
        }

        @Override
        public void trace(String format, Object arg1, Object arg2) {
            log(5, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
        }

        @Override
        public void trace(String format, Object... arguments) {
            // Calls with three or more arguments resolve to this varargs overload and go through
            // arrayFormat. The one- and two-argument forms above use format.
            log(5, MessageFormatter.arrayFormat(format, arguments).getMessage(), null);
        }

        @Override
        public void trace(String msg, Throwable t) {
            log(5, msg, t);
        }

        @Override
        public boolean isDebugEnabled() {
            return true;
        }

        @Override
        public void debug(String msg) {
            // Debug uses priority 4, which log sends to Log.d together with trace's 5.
            log(4, msg, null);
        }

        @Override
        public void debug(String format, Object arg) {
            log(4, MessageFormatter.format(format, arg).getMessage(), null);
        }

        @Override
        public void debug(String format, Object arg1, Object arg2) {
            log(4, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
        }

        @Override
        public void debug(String format, Object... arguments) {
            log(4, MessageFormatter.arrayFormat(format, arguments).getMessage(), null);
        }

        @Override
        public void debug(String msg, Throwable t) {
            log(4, msg, t);
        }

        @Override
        public boolean isInfoEnabled() {
            return true;
        }

        @Override
        public void info(String msg) {
            log(3, msg, null);
        }

        @Override
        public void info(String format, Object arg) {
            log(3, MessageFormatter.format(format, arg).getMessage(), null);
        }

        @Override
        public void info(String format, Object arg1, Object arg2) {
            log(3, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
        }

        @Override
        public void info(String format, Object... arguments) {
            log(3, MessageFormatter.arrayFormat(format, arguments).getMessage(), null);
        }

        @Override
        public void info(String msg, Throwable t) {
            log(3, msg, t);
        }

        @Override
        public boolean isWarnEnabled() {
            return true;
        }

        @Override
        public void warn(String msg) {
            log(2, msg, null);
        }

        @Override
        public void warn(String format, Object arg) {
            log(2, MessageFormatter.format(format, arg).getMessage(), null);
        }

        @Override
        public void warn(String format, Object arg1, Object arg2) {
            log(2, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
        }

        @Override
        public void warn(String format, Object... arguments) {
            log(2, MessageFormatter.arrayFormat(format, arguments).getMessage(), null);
        }

        @Override
        public void warn(String msg, Throwable t) {
            log(2, msg, t);
        }

        @Override
        public boolean isErrorEnabled() {
            return true;
        }

        @Override
        public void error(String msg) {
            log(1, msg, null);
        }

        @Override
        public void error(String format, Object arg) {
            log(1, MessageFormatter.format(format, arg).getMessage(), null);
        }

        @Override
        public void error(String format, Object arg1, Object arg2) {
            log(1, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
        }

        @Override
        public void error(String format, Object... arguments) {
            log(1, MessageFormatter.arrayFormat(format, arguments).getMessage(), null);
        }

        @Override
        public void error(String msg, Throwable t) {
            log(1, msg, t);
        }

        // priority: 1 = error, 2 = warn, 3 = info, 4 = debug, 5 = trace
        public final void log(final int priority, final String msg, final Throwable t) {
            // String.valueOf means a null tag reaches Log as the four-character text "null" rather
            // than as a null reference.
            final String tag = String.valueOf(this.tag);
            // Only priorities 1 to 5 are handled and there is no default branch, so any other
            // value, such as 0 or 6, writes nothing and throws nothing.
            switch (priority) {
                // Trace (5) falls through to debug (4), so both land in Log.d; Log.v is never
                // used.
                case 4:
                case 5:
                    // The Throwable overload is chosen only when t is present, so a stack trace is
                    // appended only for the msg-plus-Throwable methods.
                    if (t == null) {
                        Log.d(tag, msg);
                    } else {
                        Log.d(tag, msg, t);
                    }
                    break;
                case 3:
                    if (t == null) {
                        Log.i(tag, msg);
                    } else {
                        Log.i(tag, msg, t);
                    }
                    break;
                case 2:
                    if (t == null) {
                        Log.w(tag, msg);
                    } else {
                        Log.w(tag, msg, t);
                    }
                    break;
                case 1:
                    if (t == null) {
                        Log.e(tag, msg);
                    } else {
                        Log.e(tag, msg, t);
                    }
                    break;
            }
        }
    }

}
