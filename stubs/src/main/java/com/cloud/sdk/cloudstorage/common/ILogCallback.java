package com.cloud.sdk.cloudstorage.common;

/** Stand-in (cloud storage SDK): where the SDK's log lines go. */
public interface ILogCallback {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);
}
