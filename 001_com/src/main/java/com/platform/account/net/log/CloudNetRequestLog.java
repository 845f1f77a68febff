/*
 * Static logger that prefixes tags, filters messages by a minimum level and sends each one to an
 * installed console provider or to Android's Log. init stores the level and provider, then reads
 * the panic system property. Until init or loadPanicFlag runs, the defaults of LEVEL_NONE and a
 * false panic flag decide what is logged. All state sits in unsynchronised static fields shared by
 * every caller.
 */
package com.platform.account.net.log;

import android.content.Context;
import android.util.Log;

import com.platform.account.net.utils.CloudSysPropertiesUtil;

public class CloudNetRequestLog {

    public static ICloudConsoleLogProvider consoleLogProvider;
    public static CloudLogLevel logLevel = CloudLogLevel.LEVEL_NONE;

    // persist.sys.assert.panic 开启时, INFO 及以上级别始终输出
    public static boolean assertPanic = false;

    /**
     * For example, buildTag("Http") gives "CloudNetRequestLog.Http".
     */
    public static String buildTag(String tag) {
        return "CloudNetRequestLog." + tag;
    }

    /**
     * init
     */
    public static void init(Context context, CloudLogLevel level, ICloudConsoleLogProvider logProvider) {
        logLevel = level;
        consoleLogProvider = logProvider;
        loadPanicFlag(context);
    }

    public static boolean isLoggable(CloudLogLevel cloudLogLevel) {
        // With the panic flag set, the configured logLevel is ignored: INFO and higher levels
        // pass, and anything below INFO is dropped even if logLevel would allow it.
        if (assertPanic) {
            if (cloudLogLevel.logLevel >= CloudLogLevel.LEVEL_INFO.logLevel) {
                return true;
            } else {
                return false;
            }
        } else {
            // A null level, as from init(context, null, provider), turns off all logging unless
            // the panic flag is set.
            if (logLevel == null) {
                return false;
            }
            if (cloudLogLevel.logLevel >= logLevel.logLevel) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * debug
     */
    public static void debug(String tag, String msg) {
        if (isLoggable(CloudLogLevel.LEVEL_DEBUG)) {
            // An installed provider replaces Android Log entirely, and the same tag prefix is
            // applied either way; the info, warn and error methods below branch the same way.
            if(consoleLogProvider != null){
                consoleLogProvider.d(buildTag(tag), msg);
            }else {
                Log.d(buildTag(tag), msg);
            }
        }
    }

    /**
     * error
     */
    public static void error(String tag, String msg) {
        if (isLoggable(CloudLogLevel.LEVEL_ERROR)) {
            if(consoleLogProvider != null){
                consoleLogProvider.e(buildTag(tag), msg);
            }else {
                Log.e(buildTag(tag), msg);
            }
        }
    }

    /**
     * info
     */
    public static void info(String tag, String msg) {
        if (isLoggable(CloudLogLevel.LEVEL_INFO)) {
            if(consoleLogProvider != null){
                consoleLogProvider.i(buildTag(tag), msg);
            }else {
                Log.i(buildTag(tag), msg);
            }
        }
    }
    /**
     * warn
     */
    public static void warn(String tag, String msg) {
        if (isLoggable(CloudLogLevel.LEVEL_WARNING)) {
            if(consoleLogProvider != null){
                consoleLogProvider.w(buildTag(tag), msg);
            }else {
                Log.w(buildTag(tag), msg);
            }
        }
    }

    public static void loadPanicFlag(Context context) {
        // Passes false as the default, so the panic override stays off unless the property reads
        // true.
        assertPanic = CloudSysPropertiesUtil.getBoolean(context, "persist.sys.assert.panic", false);
    }
}
