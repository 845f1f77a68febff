package com.oplus.stdid.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.oplus.stdid.bean.StdIDInfo;

import java.util.UUID;

/**
 * Stand-in for the device id SDK, a plain stand-in of the device's id service (members under the
 * SDK's shrunk names: f init, g supported, e query by flags, d GUID, c DUID). The ids are random
 * UUIDs made once per install and kept in the app's shared preferences.
 */
public final class StdIDSDK {
    private static final String PREFS = "stdid_stand_in";
    private static Context sContext;

    private StdIDSDK() {
    }

    public static void f(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean g() {
        return sContext != null;
    }

    public static StdIDInfo e(Context context, int flags) {
        StdIDInfo info = new StdIDInfo();
        if ((flags & StdIDInfo.g) != 0) {
            info.a = d(context);
        }
        if ((flags & StdIDInfo.i) != 0) {
            info.d = c(context);
        }
        return info;
    }

    public static String d(Context context) {
        return id(context, "guid");
    }

    public static String c(Context context) {
        return id(context, "duid");
    }

    private static synchronized String id(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
