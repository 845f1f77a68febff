/*
 * Reads and writes Android system properties by looking up the hidden android.os.SystemProperties
 * class through reflection on every call. Any failure is only logged: get then returns the given
 * default, and set does nothing more.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import java.lang.reflect.Method;

public class SystemPropertiesEx {

    private static final String TAG = "SystemPropertiesEx";

    public static String get(String key, String def) {
        String value = def;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getMethod = cls.getMethod("get", new Class<?>[]{String.class, String.class});
            // Both methods are static, so the receiver is null; the platform call itself returns
            // def when the key is unset.
            Object result = getMethod.invoke(null, new Object[]{key, def});
            value = (String) result;
        } catch (Exception e) {
            Log.e(TAG, "get() ", e);
        }

        return value;
    }

    public static void set(String key, String val) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method setMethod = cls.getMethod("set", new Class<?>[]{String.class, String.class});
            setMethod.setAccessible(true);
            setMethod.invoke(null, new Object[]{key, val});
        } catch (Exception e) {
            Log.e(TAG, "set() ", e);
        }
    }
}
