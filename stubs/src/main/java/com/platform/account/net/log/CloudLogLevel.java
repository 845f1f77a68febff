package com.platform.account.net.log;

/** Stand-in (account SDK network layer): log levels, lowest first. */
public enum CloudLogLevel {
    LEVEL_DEBUG(1), LEVEL_INFO(2), LEVEL_WARNING(3), LEVEL_ERROR(4), LEVEL_NONE(5);

    public final int logLevel;

    CloudLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
