package com.platform.account.net.utils;

import android.content.Context;
import android.text.TextUtils;

/** Stand-in (account SDK network layer): the app's business key, derived from the SDK key. */
public final class PackageSignUtil {
    private PackageSignUtil() {
    }

    public static String getBizk(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return MD5Util.md5(context.getPackageName() + key);
    }
}
