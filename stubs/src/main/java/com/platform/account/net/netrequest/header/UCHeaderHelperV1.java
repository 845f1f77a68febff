package com.platform.account.net.netrequest.header;

import android.content.Context;
import android.os.Build;

import com.platform.account.net.config.IBizHeaderManager;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (account SDK network layer): the first set of request headers: app and device. */
public final class UCHeaderHelperV1 {
    private UCHeaderHelperV1() {
    }

    public static Map<String, String> buildHeaders(Context context, IBizHeaderManager manager) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Model", Build.MODEL);
        headers.put("X-Sdk-Int", String.valueOf(Build.VERSION.SDK_INT));
        if (manager != null) {
            headers.put("X-From-Pkg", manager.fromPkg(context));
            headers.put("X-Device-Id", manager.userDeviceID());
        }
        return headers;
    }
}
