package com.platform.account.net.utils;

/** Stand-in (account SDK network layer): text checks. */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
