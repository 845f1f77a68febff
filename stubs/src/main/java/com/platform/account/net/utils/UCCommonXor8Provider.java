package com.platform.account.net.utils;

/**
 * Stand-in (account SDK network layer): the account app's package name and the SDK's keys. This
 * build has neither the account app nor keys: all are empty.
 */
public final class UCCommonXor8Provider {
    private UCCommonXor8Provider() {
    }

    public static String getUserCenterPackageName() {
        return "";
    }

    public static String getBizkKey() {
        return "";
    }

    public static String getSignKey() {
        return "";
    }
}
