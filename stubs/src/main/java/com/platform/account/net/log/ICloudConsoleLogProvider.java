package com.platform.account.net.log;

/** Stand-in (account SDK network layer): where the host wants the log lines. */
public interface ICloudConsoleLogProvider {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
