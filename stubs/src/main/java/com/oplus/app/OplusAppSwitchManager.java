/*
 * Stand-in for the vendor's app-switch manager. The device would report every app's switches; here
 * only this app's own activities are seen, through the application's activity lifecycle: the app
 * enters when its first activity starts and exits when its last one stops, and each activity
 * enters on resume and exits on pause. Observers registered for other packages hear nothing.
 */
package com.oplus.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OplusAppSwitchManager {
    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();

    private final Map<OnAppSwitchObserver, Application.ActivityLifecycleCallbacks> callbacks =
            new ConcurrentHashMap<>();

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer,
            OplusAppSwitchConfig config) {
        String packageName = context.getPackageName();
        boolean watched = false;
        for (List<String> names : config.configs.values()) {
            watched |= names.contains(packageName);
        }
        if (!watched || callbacks.containsKey(observer)) {
            return false;
        }
        Application.ActivityLifecycleCallbacks callback = new Dispatcher(packageName, observer);
        callbacks.put(observer, callback);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callback);
        return true;
    }

    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        Application.ActivityLifecycleCallbacks callback = callbacks.remove(observer);
        if (callback == null) {
            return false;
        }
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callback);
        return true;
    }

    public interface OnAppSwitchObserver {
        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);

        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);
    }

    private static final class Dispatcher implements Application.ActivityLifecycleCallbacks {
        private final String packageName;
        private final OnAppSwitchObserver observer;
        private int started;

        Dispatcher(String packageName, OnAppSwitchObserver observer) {
            this.packageName = packageName;
            this.observer = observer;
        }

        private OplusAppEnterInfo enter(Activity activity) {
            OplusAppEnterInfo info = new OplusAppEnterInfo();
            info.targetName = packageName;
            info.intent = activity.getIntent();
            return info;
        }

        private OplusAppExitInfo exit() {
            OplusAppExitInfo info = new OplusAppExitInfo();
            info.targetName = packageName;
            return info;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                observer.onAppEnter(enter(activity));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started == 0) {
                observer.onAppExit(exit());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            observer.onActivityEnter(enter(activity));
        }

        @Override
        public void onActivityPaused(Activity activity) {
            observer.onActivityExit(exit());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
