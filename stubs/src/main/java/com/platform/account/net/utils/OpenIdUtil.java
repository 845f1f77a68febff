package com.platform.account.net.utils;

import com.platform.account.net.config.IBizHeaderManager;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (account SDK network layer): the device's open ids as request headers. */
public final class OpenIdUtil {
    private OpenIdUtil() {
    }

    public static Map<String, String> buildOpenIdHeaders(IBizHeaderManager manager) {
        Map<String, String> headers = new HashMap<>();
        if (manager != null) {
            headers.put("X-Client-GUID", manager.getGuid());
            headers.put("X-Client-OUID", manager.getOuid());
            headers.put("X-Client-DUID", manager.getDuid());
            headers.put("X-Client-AUID", manager.getAuid());
        }
        return headers;
    }
}
