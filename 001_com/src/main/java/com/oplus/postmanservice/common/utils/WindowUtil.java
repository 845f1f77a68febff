/*
 * Caches two display facts in static fields: whether a navigation bar is shown, and whether the
 * screen is heteromorphism according to system feature flags. init fills both from a Context, and
 * the no-argument getters then read the cache. Before init they return false, except for the two
 * model prefixes that isHeteromorphism always accepts.
 */
package com.oplus.postmanservice.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.oplus.wrapper.os.SystemProperties;

public class WindowUtil {
    private static final String TAG = "WindowUtil";
    private static final String PROP_NAVIGATION_BAR_SUPPORT = "qemu.hw.mainkeys";
    private static final String FEATURE_HETEROMORPHISM_OPLUS = "oplus.software.display.screen_heteromorphism";
    private static final String FEATURE_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";

    private static final String PGT_MODEL_22055_LANTIAN = "PHM110";
    private static final String PGT_MODEL_22021_DRAGONFLY="PGT110";

    /**
     * Set only by init, true when either of the two feature names is present.
     */
    private static boolean sIsHeteromorphism;

    /**
     * 是否支持底部导航栏，默认为false
     */
    private static boolean sIsSupportNavigationBar;

    public static boolean isSupportNavigationBar() {
        return sIsSupportNavigationBar;
    }

    /**
     * Whether or not to show the navigation bar for this device.
     */
    public static boolean isSupportNavigationBar(Context context) {
        boolean ret = false;
        Resources resources = context.getResources();
        // Reads the framework's own boolean resource; an id of 0 means it does not exist, and ret
        // stays false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            ret = resources.getBoolean(id);
        }
        try {
            String defaultNavigation = SystemProperties.get(PROP_NAVIGATION_BAR_SUPPORT);
            // The property overrides the resource: "1" forces false, "0" forces true, and anything
            // else keeps the resource value. For example, resource true with property "1" gives
            // false.
            if ("1".equals(defaultNavigation)) {
                ret = false;
            } else if ("0".equals(defaultNavigation)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isSupportNavigationBar Exception");
        }
        return ret;
    }

    private WindowUtil() {
    }

    private static boolean hasSystemFeature(Context context, String feature) {
        try {
            return context.getPackageManager().hasSystemFeature(feature);
        } catch (NoSuchFieldError | NoSuchMethodError e) {
            Log.e(TAG, "hasFeature error", e);
            return false;
        }
    }

    public static void init(Context context) {
        sIsSupportNavigationBar = isSupportNavigationBar(context);
        sIsHeteromorphism = hasSystemFeature(context, FEATURE_HETEROMORPHISM) || hasSystemFeature(context, FEATURE_HETEROMORPHISM_OPLUS);
    }

    public static boolean isHeteromorphism() {
        String model = Build.MODEL;
        // Models beginning with these prefixes count as heteromorphism regardless of the cached
        // flag or whether init has run.
        if (model.startsWith(PGT_MODEL_22055_LANTIAN) || model.startsWith(PGT_MODEL_22021_DRAGONFLY)) {
            return true;
        }
        return sIsHeteromorphism;
    }
}
