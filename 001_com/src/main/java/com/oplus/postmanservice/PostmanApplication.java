/*
 * Sets up the process and holds shared state. The constructor publishes the instance. onCreate
 * stores the application context, initializes helper singletons and the router, starts
 * self-protection, clears the log path, asks the OTA package to check for updates and registers
 * lifecycle callbacks that feed two trackers. ActivityTracker keeps static lists of created and
 * started activities, while CurrentActivityTracker weakly holds the last started one. A lazily
 * created key/value map offers reads with defaults, and getResources pins the font scale to 1.
 */
package com.oplus.postmanservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;

import com.oplus.postmanservice.constants.Constants;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.utils.DiagnosisConfig;
import com.oplus.postmanservice.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.router.PostmanRouter;
import com.oplus.postmanservice.utils.SelfProtectionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PostmanApplication extends Application {
    private static final String TAG = "PostmanApplication";

    /**
     * Set in onCreate, so getAppContext returns null until the application has been created.
     */
    private static Context sContext;

    /**
     * Assigned in the constructor, which runs before onCreate, so getInstance is usable earlier
     * than getAppContext.
     */
    private static PostmanApplication sInstance;

    /**
     * Created by the first putValue; readers treat a missing map like a missing key and return the
     * caller's default.
     */
    private Map<String, Object> mMemoryValueMap;

    public PostmanApplication() {
        setInstance(this);
    }

    public static PostmanApplication getInstance() {
        return sInstance;
    }

    private static void setInstance(PostmanApplication instance) {
        sInstance = instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be stored before print(), which reads version data through sContext.
        sContext = getApplicationContext();
        ContextUtils.init(this);
        DiagnosisConfig.initMap(this);
        PostmanRouter.INSTANCE.setProvider(new PostmanRouterProvider());
        print();
        SelfProtectionManager.getInstance(getApplicationContext()).startProtection();
        FileUtils.deleteFiles(Constants.POSTMAN_LOG_PATH);
        //启动OTA检测后台服务
        startUpdateCheckService();
        DetectRepairManager.getInstance().init(this);
        // onActivityStarted sets the current activity before recording it as started.
        // onActivityStopped only removes it from the started list, so CurrentActivityTracker keeps
        // pointing at the stopped activity until another one starts.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.addCreatedActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                CurrentActivityTracker.getInstance().setCurrentActivity(activity);
                ActivityTracker.addStartedActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.removeStartedActivity(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.removeCreatedActivity(activity);
            }
        });
    }

    private void print() {
        Map<String, String> print = new HashMap<>();
        // Logs a single map line with the version name, version code and a fixed build label, plus
        // the repair-mode flag, for example {Version=..., isRepairMode=false}.
        print.put("Version", CommonUtils.getVersionName(sContext) + "-" +
                CommonUtils.getVersionCode(sContext) + "-2024-04-18 11:31:43");
        print.put("isRepairMode", String.valueOf(CommonUtils.isRepairMode()));
        Log.i(TAG, print.toString());
    }

    private void startUpdateCheckService() {
        Log.i(TAG, "startUpdateCheckService() ");
        // The intent names the com.oplus.ota package explicitly and is started for the current
        // user. Any exception is printed and swallowed, so a missing or refusing OTA service
        // cannot abort onCreate.
        Intent intentUpdate = new Intent("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE");
        intentUpdate.setPackage("com.oplus.ota");
        try {
            startServiceAsUser(intentUpdate, UserHandle.CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Returns defVal when there is no map, the key is absent, the stored value is null or it isn't
     * a Boolean. For example, after putValue("k", "true") the stored String isn't a Boolean, so
     * getBooleanValue("k", false) returns false.
     */
    public boolean getBooleanValue(String key, boolean defVal) {
        if (mMemoryValueMap == null)
            return defVal;

        Object value = mMemoryValueMap.get(key);
        if (value == null)
            return defVal;

        if (value instanceof Boolean)
            return (boolean) value;
        else
            return defVal;
    }

    /**
     * Any non-null stored value is returned as is, whatever its type; a key stored with null also
     * yields defaultValue.
     */
    public Object getValueObject(String key, Object defaultValue) {
        if (mMemoryValueMap == null)
            return defaultValue;

        Object value = mMemoryValueMap.get(key);
        if (value == null)
            return defaultValue;
        else
            return value;
    }

    /**
     * A duplicate key overwrites the earlier value, and storing null makes later reads fall back
     * to the default.
     */
    public void putValue(String key, Object value) {
        if (mMemoryValueMap == null)
            mMemoryValueMap = new HashMap<>();

        mMemoryValueMap.put(key, value);
    }

    /**
     * @brief 重写getResource方法，固定字体缩放为默认值，防止系统字体导致UI布局扭曲。
     */
    @Override
    public Resources getResources() {
        // The returned Configuration is changed and pushed back through updateConfiguration, so
        // all users of these Resources see scale 1. For example, a system scale of 1.3 is reset to
        // 1 on the first call, and later calls skip the update until the configuration changes
        // again.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {//非默认值
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics(), null);
        }
        return resources;
    }

    public static class ActivityTracker {

        /**
         * The lists live as long as the process and keep insertion order. remove drops the first
         * equal entry, so each activity leaves the created list only through onActivityDestroyed.
         */
        private static final LinkedList<Activity> startedActivities = new LinkedList<>();
        private static final LinkedList<Activity> createdActivities = new LinkedList<>();

        public static void addCreatedActivity(Activity activity) {
            createdActivities.add(activity);
        }

        public static void removeCreatedActivity(Activity activity) {
            createdActivities.remove(activity);
        }

        /**
         * EmptyActivity is matched by simple class name only, so a class of that name in any
         * package is excluded here but still recorded as created.
         */
        public static void addStartedActivity(Activity activity) {
            //不记录EmptyActivity
            if (TextUtils.equals(activity.getClass().getSimpleName(), "EmptyActivity")) {
                return;
            }
            startedActivities.add(activity);
        }

        public static void removeStartedActivity(Activity activity) {
            startedActivities.remove(activity);
        }

        /**
         * True once every recorded started activity has stopped, meaning no activity other than
         * EmptyActivity is between onStart and onStop.
         */
        public static boolean isStartedEmpty() {
            return startedActivities.isEmpty();
        }

        /**
         * Calls finish on each created activity without removing it; entries leave the list later
         * through onActivityDestroyed.
         */
        public static void finishCreatedActivities() {
            for (Activity activity : createdActivities) {
                activity.finish();
            }
        }
    }

    public static class CurrentActivityTracker {
        /**
         * Weak so the tracker does not keep a finished activity alive; getCurrentActivity returns
         * null once it is collected.
         */
        private WeakReference<Activity> currentActivity;

        private static CurrentActivityTracker instance;

        private CurrentActivityTracker() {};

        /**
         * Synchronized so concurrent first calls still create a single instance.
         */
        public static synchronized CurrentActivityTracker getInstance() {
            if (instance == null) {
                instance = new CurrentActivityTracker();
            }
            return instance;
        }

        public Activity getCurrentActivity() {
            return currentActivity != null ? currentActivity.get() : null;
        }

        /**
         * Every call is logged, but EmptyActivity and AfterSaleDetectActivity are ignored by
         * simple name, so they never replace the previously recorded activity.
         */
        public void setCurrentActivity(Activity activity) {
            Log.d(TAG, "setCurrentActivity: " + activity.getClass().getSimpleName() + " " + activity);
            if (TextUtils.equals(activity.getClass().getSimpleName(), "EmptyActivity")) {
                return;
            }

            if (TextUtils.equals(activity.getClass().getSimpleName(), "AfterSaleDetectActivity")) {
                return;
            }
            this.currentActivity = new WeakReference<>(activity);
        }
    }
}
