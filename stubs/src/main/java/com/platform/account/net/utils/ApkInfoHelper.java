package com.platform.account.net.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in (account SDK network layer): an installed app's version code, 0 when absent. */
public final class ApkInfoHelper {
    private ApkInfoHelper() {
    }

    public static long getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return 0;
        }
    }
}
