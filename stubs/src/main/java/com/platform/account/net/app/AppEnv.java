package com.platform.account.net.app;

/** Stand-in (account SDK network layer): the server environment. */
public enum AppEnv {
    RELEASE, TEST, DEV
}
