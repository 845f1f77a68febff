package com.platform.account.net.trace;

/** Stand-in (account SDK network layer): how much of a response may be logged. */
public enum LogScope {
    LOG_NONE, LOG_CLEARTEXT_PART, LOG_ALL
}
