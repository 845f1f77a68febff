package com.platform.account.net.netrequest.header;

import android.content.Context;

import com.platform.account.net.config.IBizHeaderManager;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (account SDK network layer): the second set of request headers: the business ones. */
public final class UCHeaderHelperV2 {
    private UCHeaderHelperV2() {
    }

    public static Map<String, String> buildHeaders(Context context, IBizHeaderManager manager) {
        Map<String, String> headers = new HashMap<>();
        if (manager != null) {
            headers.put("X-Ext-App", manager.extApp());
            headers.put("X-Push-Id", manager.pushId());
        }
        return headers;
    }
}
