/*
 * Reads and writes typed values in private SharedPreferences files, with "postmanservice" as the
 * default file. Writes pick the editor method from the value's runtime type and are saved through
 * SharedPreferencesCompat. Reads pick the getter from the default's type, and each typed wrapper
 * checks the returned Object with instanceof, so a file that cannot be opened falls back to that
 * wrapper's default. Writes take their context from PostmanApplication; reads without a context
 * argument take it from ContextUtils.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.ContextUtils;
import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.postmanservice.PostmanApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 操作SharedPreference工具类
 */
public class SharedPrefsUtils {
    private static final String TAG = "SharedPrefsUtils";
    public static final String DEFAULT_SP = "postmanservice";

    /**
     * Returned by getInt(String) when the key is absent or the file cannot be opened.
     */
    private static final int DEFAULT_INT = -1;

    public static final String KEY_CLIENT_VERSION = "client_version";

    public static final String KEY_LOG_READY = "log_ready";

    public static final String KEY_UPDATE_NOW = "update_now";

    public static final String KEY_CANCEL_NOTIFICATION_TIME = "cancel_notification_time";

    public static final String KEY_IS_EARLY_PREPARED = "is_early_prepared";

    public static final String KEY_SAU_COMPLETE = "sau_complete";

    public static final String KEY_SAU_CHECKING_PID = "sau_already_checked";

    public static void put(String key, Object value) {
        put(DEFAULT_SP, key, value);
    }

    public static void put(String fileName, String key, Object value) {
        Context context = PostmanApplication.getAppContext();
        put(fileName, context, key, value);
    }

    /**
     * Supported types are String, Integer, Boolean, Float and Long; anything else is stored as its
     * toString() text and reads back only as a String. value must be non-null, since the fallback
     * branch calls toString on it.
     */
    public static void put(String fileName, Context context, String key, Object value) {
        Object result = getSharedPreferences(context, fileName);
        // If the file cannot be opened, the write is logged and dropped.
        SharedPreferences sp = (result instanceof SharedPreferences) ? (SharedPreferences) result : null;
        if (sp == null) {
            Log.e(TAG, "put error");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    public static String getString(String key, String defaultObject) {
        return getString(DEFAULT_SP, key, defaultObject);
    }

    public static String getString(String fileName, String key, String defaultObject) {
        Context context = ContextUtils.getContext();
        Object result = get(fileName, context, key, defaultObject);
        return (result instanceof String) ? (String) result : defaultObject;
    }

    public static String getString(String fileName, Context context, String key) {
        Object result = get(fileName, context, key, "");
        return (result instanceof String) ? (String) result : "";
    }

    public static boolean getBool(String fileName, String key) {
        Context context = ContextUtils.getContext();
        Object result = get(fileName, context, key, false);
        return (result instanceof Boolean) ? (Boolean) result : false;
    }

    public static boolean getBool(String fileName, Context context, String key) {
        Object result = get(fileName, context, key, false);
        return (result instanceof Boolean) ? (Boolean) result : false;
    }

    public static int getInt(String key) {
        Context context = ContextUtils.getContext();
        Object result = get(DEFAULT_SP, context, key, DEFAULT_INT);
        return (result instanceof Integer) ? (Integer) result : DEFAULT_INT;
    }

    /**
     * Example: with the key absent, get calls sp.getLong(key, defaultValue) and defaultValue comes
     * back; with the file unavailable, the plain Object fails the Long check and defaultValue is
     * returned as well.
     */
    public static long getLong(String key, long defaultValue) {
        Context context = ContextUtils.getContext();
        Object result = get(DEFAULT_SP, context, key, defaultValue);
        return (result instanceof Long) ? (Long) result : defaultValue;
    }

    public static long getLong(Context context, String fileName, String key) {
        Object result = get(fileName, context, key, 0L);
        return (result instanceof Long) ? (Long) result : 0L;
    }

    /**
     * The default's type decides which getter runs; a Long default 0L, for example, calls getLong.
     * If the stored value has a different type, SharedPreferences throws ClassCastException. A
     * plain new Object() is returned when the file cannot be opened or the default's type is
     * unsupported (null included). It matches no instanceof check in the typed wrappers, which
     * then return their own defaults.
     */
    public static Object get(String fileName, Context context, String key, Object defaultObject) {
        Object result = getSharedPreferences(context, fileName);
        SharedPreferences sp = (result instanceof SharedPreferences) ? (SharedPreferences) result : null;
        if (sp == null) {
            Log.e(TAG, "get error");
            return new Object();
        }
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return new Object();
        }
    }

    /**
     * Unlike put, get and clear, this opens the file directly, so an IllegalStateException from
     * getSharedPreferences reaches the caller; the same holds for contains and getAll.
     */
    public static void remove(String fileName, Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    public static void clear(String fileName, Context context) {
        Object result = getSharedPreferences(context, fileName);
        SharedPreferences sp = (result instanceof SharedPreferences) ? (SharedPreferences) result : null;
        if (sp == null) {
            Log.e(TAG, "clear error");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean contains(String fileName, Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(String fileName, Context context) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * Returns Object rather than SharedPreferences so an IllegalStateException can be reported as
     * a plain Object, which callers detect with instanceof instead of a null check.
     */
    private static Object getSharedPreferences(Context context, String fileName) {
        try {
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            Log.e(TAG, "getSharedPreferences IllegalStateException:" + fileName);
            return new Object();
        }
    }

    /**
     * Saves an editor with apply when that method can be found and invoked, and with the
     * synchronous commit otherwise.
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used; it is null if Editor has no apply
         * method.
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    // apply queues the disk write and returns. If reflection throws, the catch
                    // falls through to commit, so the change is still saved.
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
