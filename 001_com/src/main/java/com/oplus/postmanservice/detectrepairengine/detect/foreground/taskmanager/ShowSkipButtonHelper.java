/*
 * Decides whether a check item may be skipped by looking up its check key in the string list
 * stored under support-skip and read through RusUtils. When that list is null or empty, a built-in
 * list of three item keys is used instead.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager;

import android.content.Context;
import android.util.Log;

import com.oplus.postmanservice.common.rus.RusUtils;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;

import java.util.ArrayList;
import java.util.List;

public class ShowSkipButtonHelper {

    private static final String TAG = "ShowSkipButtonHelper";

    /**
     * Builds a new mutable list on each call, so a caller may change it without affecting later
     * calls.
     */
    public static List<String> getDefaultSkipItems(Context context) {
        List<String> defaultItems = new ArrayList<>();
        defaultItems.add("item_wlan_connect");
        defaultItems.add("item_battery_plug_type");
        defaultItems.add("item_battery_electric_current");
        return defaultItems;
    }

    /**
     * The config is read again on every call, and matching is an exact, case-sensitive comparison
     * with the item's check key.
     */
    public static boolean isSkipSupported(Context context, CheckItem checkItem) {
        // If rus file contains config, then use config, otherwise use default config
        List<String> supportSkipItems = RusUtils.getStringArrayConfigWithLock(context,
                "support-skip");
        if (supportSkipItems == null || supportSkipItems.isEmpty()) {
            supportSkipItems = getDefaultSkipItems(context);
            Log.d(TAG, "Using default config");
        }
        Log.i(TAG, "Support-skip items: " + supportSkipItems);
        return supportSkipItems.contains(checkItem.getCheckKey());
    }
}
