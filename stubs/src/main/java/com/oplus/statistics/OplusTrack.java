/*
 * Stand-in for the vendor statistics SDK (it uploads usage events to the maker's server): events
 * are written to the log only.
 */
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OplusTrack {
    private static final String TAG = "OplusTrack";
    private static volatile boolean sDebug;

    public static void init(Context context) {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean onCommon(Context context, String group, String eventId, Map<String, String> map) {
        Log.i(TAG, group + "/" + eventId + " " + map);
        return true;
    }

    public static boolean onCommon(Context context, String appId, String group, String eventId, Map<String, String> map) {
        return onCommon(context, appId + ":" + group, eventId, map);
    }
}
