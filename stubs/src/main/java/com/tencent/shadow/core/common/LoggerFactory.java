/*
 * Stand-in for the plug-in runtime's LoggerFactory: the app sets the factory once, and every
 * getLogger hands on to it.
 */
package com.tencent.shadow.core.common;

public final class LoggerFactory {
    private static volatile ILoggerFactory sFactory;

    private LoggerFactory() {
    }

    public static void setILoggerFactory(ILoggerFactory factory) {
        sFactory = factory;
    }

    public static ILoggerFactory getILoggerFactory() {
        ILoggerFactory factory = sFactory;
        if (factory == null) {
            throw new IllegalStateException("no ILoggerFactory set: call setILoggerFactory first");
        }
        return factory;
    }

    public static Logger getLogger(String name) {
        return getILoggerFactory().getLogger(name);
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }
}
