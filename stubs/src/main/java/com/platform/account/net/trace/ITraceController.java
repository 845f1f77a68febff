package com.platform.account.net.trace;

import java.util.Map;

/** Stand-in (account SDK network layer): a response decides how it is logged and traced. */
public interface ITraceController {
    LogScope logControl();

    boolean traceControl(Map<String, String> logParams);
}
