/*
 * Tracks whether the process has any started activity by counting onActivityStarted against
 * onActivityStopped in one process-wide singleton. register attaches the counter to an
 * Application, removing it first so repeated calls do not add it twice. isForeground then reports
 * true only while the count is above zero.
 */
package com.platform.usercenter.account.ams.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.platform.usercenter.common.util.AcLogUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class AcProcessForegroundMonitor {
    /**
     * register relies on this same reference to unregister it.
     */
    public final AcActivityLifecycleCallback lifecycleCallback = new AcActivityLifecycleCallback();

    private AcProcessForegroundMonitor() {


    }


    public static class SingleHolder {

        public static AcProcessForegroundMonitor getInstance() {
            return instance;
        }

        /**
         * Created once, on first access to SingleHolder, under JVM class-initialization rules.
         */
        public static final AcProcessForegroundMonitor instance = new AcProcessForegroundMonitor();
    }


    public static AcProcessForegroundMonitor getInstance() {
        return SingleHolder.getInstance();
    }


    public static class AcActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        /**
         * Example: two activities started and then one stopped leave 1, so isForeground stays
         * true.
         */
        public AtomicInteger activityCount = new AtomicInteger(0);

        private AcActivityLifecycleCallback() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            int count = activityCount.incrementAndGet();
            AcLogUtil.i("AcProcessForegroundMonitor", "onActivityStarted count: " + count);
        }


        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            int count = activityCount.decrementAndGet();
            AcLogUtil.i("AcProcessForegroundMonitor", "onActivityStopped count: " + count);

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Activities started before register never increment the count, so their later stops can push
     * it below zero, which still reads as background.
     */
    public boolean isForeground() {
        return lifecycleCallback.activityCount.get() > 0;
    }

    public void register(Application application) {
        // Unregistering first means calling register twice with the same Application leaves the
        // callback attached once.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallback);
        application.registerActivityLifecycleCallbacks(lifecycleCallback);
        AcLogUtil.i("AcProcessForegroundMonitor", "register");
    }


}
