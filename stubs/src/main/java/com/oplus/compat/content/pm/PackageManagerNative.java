/*
 * Stand-in for the vendor compat library's PackageManagerNative: hands on to the application's
 * PackageManager.
 */
package com.oplus.compat.content.pm;

import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import java.util.List;

public class PackageManagerNative {
    public static List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId)
            throws UnSupportedApiVersionException {
        return ActivityThread.currentApplication().getPackageManager()
                .queryIntentActivitiesAsUser(intent, flags, userId);
    }
}
