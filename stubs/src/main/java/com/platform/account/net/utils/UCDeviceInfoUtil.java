package com.platform.account.net.utils;

import android.content.Context;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Stand-in (account SDK network layer): device facts for the request headers. */
public final class UCDeviceInfoUtil {
    private UCDeviceInfoUtil() {
    }

    /** The device stand-in is of no sub-brand. */
    public static boolean isOnePlusBrand(Context context) {
        return false;
    }

    /** Header values must be ASCII: anything else is percent-encoded. */
    public static String encodeHeaderValue(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                return URLEncoder.encode(value, StandardCharsets.UTF_8);
            }
        }
        return value;
    }
}
