package com.platform.account.net.utils;

/** Stand-in (account SDK network layer): whether the device is an export one; it isn't. */
public final class UCRuntimeEnvironment {
    public static boolean isOversea = false;

    private UCRuntimeEnvironment() {
    }
}
