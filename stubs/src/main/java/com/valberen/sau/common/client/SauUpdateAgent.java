/*
 * Stand-in for the vendor SAU client's update agent, which asks the phone's SAU system service about
 * updates of the app and tells the registered observer. That service is not rebuilt: the stand-in
 * reads the update record that the service keeps for the app (UpdateChecker, through the service's
 * provider); where there is none, as on this machine, the observer is told "no update" (result 0).
 */
package com.valberen.sau.common.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valberen.sau.common.compatible.UpdateChecker;
import com.valberen.sau.common.compatible.UpdateRecord;
import com.valberen.sauaar.client.AppUpdateObserver;

public class SauUpdateAgent {
    private static SauUpdateAgent instance;
    private final Context context;
    private AppUpdateObserver observer;

    private SauUpdateAgent(Context context) {
        this.context = context;
    }

    /**
     * The one agent. The observer replaces the last one and is told the app's check result once
     * the caller's own setup has run (on the main thread).
     */
    public static synchronized SauUpdateAgent getInstance(Context context, AppUpdateObserver observer) {
        if (instance == null) {
            instance = new SauUpdateAgent(context);
        }
        instance.observer = observer;
        String pkgName = context.getPackageName();
        new Handler(Looper.getMainLooper()).post(() -> {
            int result = instance.record(pkgName) == null ? 0 : 1;
            if (instance.observer == observer) {
                observer.a(pkgName, result);
            }
        });
        return instance;
    }

    /** The service's update record of the package, null when there is none. */
    UpdateRecord record(String pkgName) {
        return new UpdateChecker().queryRecordByPackage(context, pkgName);
    }

    /** Tells the observer, if one is registered, how the package's download stands. */
    void progress(String pkgName, long currentSize, long totalSize, int status) {
        if (observer != null) {
            observer.c(pkgName, currentSize, totalSize, 0L, status);
        }
    }

    void unregister() {
        observer = null;
    }
}
