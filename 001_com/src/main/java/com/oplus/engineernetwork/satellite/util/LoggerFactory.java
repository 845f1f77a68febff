/*
 * Builds a Logger tagged with the class's simple name, cut to its first 23 characters when longer.
 */
package com.oplus.engineernetwork.satellite.util;

public class LoggerFactory {

    public static Logger createLogger(Class<?> clazz) {
        String tag = clazz.getSimpleName();
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        }
        return new Logger(tag);
    }
}
