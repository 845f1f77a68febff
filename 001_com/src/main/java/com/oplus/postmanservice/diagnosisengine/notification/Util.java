/*
 * Static helpers that list launcher activities across the calling user's profiles and produce
 * display names for them. A name gets a multi-app alias or a work-app suffix depending on the user
 * ID the app runs under.
 */
package com.oplus.postmanservice.diagnosisengine.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.postmanservice.diagnosisengine.switches.R;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.NativeUtils;

import java.util.ArrayList;
import java.util.List;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Builds a MAIN/LAUNCHER intent and concatenates the matches from every profile of the calling
     * user. A null UserManager yields an empty list, and any exception drops partial results and
     * returns a new empty list.
     */
    public static List<ResolveInfo> findLauncherApps(Context context, PackageManager packageManager) {
        List<ResolveInfo> launcherApps = new ArrayList<>();
        try {
            Intent mainIntent = new Intent("android.intent.action.MAIN", null);
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            final UserManager mUm = context.getSystemService(UserManager.class);
            if (mUm != null) {
                for (UserInfo user : mUm.getProfiles(UserHandle.myUserId())) {
                    launcherApps.addAll(NativeUtils.queryIntentActivitiesAsUser(mainIntent, 0, user.id));
                }
            } else {
                Log.d(TAG, "Get UserManager failed.");
            }
        } catch (Exception e) {
            Log.i(TAG, "findLauncherApps failed" + e.getMessage());
            return new ArrayList<>();
        }
        return launcherApps;
    }

    public static String getAppName(Context context, PackageManager packageManager, ResolveInfo info) {
        String packageName = info.activityInfo.applicationInfo.packageName;
        // The user ID is derived from the app's uid, so the same package found in two profiles can
        // receive two different names.
        int userId = UserHandle.getUserId(info.activityInfo.applicationInfo.uid);
        String appName;

        // User ID 999 is checked first and gets the multi-app alias. Any other ID that differs
        // from the current user, for example 10 while user 0 is current, gets the label plus the
        // work postfix string.
        if (isMultiAppUserId(userId)) {
            appName = OplusMultiAppManager.getInstance().getMultiAppAlias(packageName);
        } else if (isWorkAppUserId(userId)) {
            appName = info.activityInfo.applicationInfo.loadLabel(packageManager).toString() + context.getResources().getString(R.string.work_app_postfix);
        } else {
            appName = info.activityInfo.applicationInfo.loadLabel(packageManager).toString();
        }
        return appName;
    }

    private static boolean isWorkAppUserId(int userId) {
        int sysUserId = ActivityManager.getCurrentUser();
        return userId != sysUserId && userId != 999;
    }

    private static boolean isMultiAppUserId(int userId) {
        return userId == 999;
    }

}
