/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.app.ActivityManager: hands on to the
 * platform's android.app.ActivityManager.
 */
package com.oplus.wrapper.app;

public class ActivityManager {
    private final android.app.ActivityManager mActivityManager;

    public ActivityManager(android.app.ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    public static int getCurrentUser() {
        return android.app.ActivityManager.getCurrentUser();
    }

    public void forceStopPackage(String packageName) {
        mActivityManager.forceStopPackage(packageName);
    }
}
