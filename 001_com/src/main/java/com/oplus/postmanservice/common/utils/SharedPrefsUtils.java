/*
 * Reads and writes typed values in Android SharedPreferences files, each picked by file name, with
 * short overloads that use ContextUtils.getContext() and the file named by DEFAULT_SP. Every
 * accessor first calls getInit, which opens the file through the application context or hands back
 * a bare Object when opening throws IllegalStateException. The accessor keeps that result only if
 * it is a SharedPreferences. When it is not, getters return their fallback (the default, false or
 * an empty map) and writers log and do nothing, so callers never see the exception. The generic
 * get and put pick the typed method from the runtime class of the value passed in.
 */
package com.oplus.postmanservice.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefsUtils {
    /**
     * Used by the overloads that take neither a Context nor a file name.
     */
    public static final String DEFAULT_SP = "postmanservice";
    private static final String TAG = "SharedPrefsUtils";

    /**
     * Picks the typed getter from the class of defaultObject, so the default also fixes the stored
     * type that is read: a default of 5 reads the key with getInt, while 5L reads it with getLong.
     * If the key holds another type, the platform getter's ClassCastException is not caught here.
     * The chosen getter opens the file again through getInit, so the check above only decides
     * whether to log and return the default early.
     */
    public static Object get(Context context, String spName, String key, Object defaultObject) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "get error:" + key);
            return defaultObject;
        }
        // A null default gives no type to dispatch on, so the key is read as a String with null as
        // the fallback.
        if (defaultObject == null) {
            return getString(context, spName, key, null);
        }
        if (defaultObject instanceof String) {
            return getString(context, spName, key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return getInt(context, spName, key, ((Integer) defaultObject).intValue());
        } else if (defaultObject instanceof Boolean) {
            return getBoolean(context, spName, key, ((Boolean) defaultObject).booleanValue());
        } else if (defaultObject instanceof Float) {
            return getFloat(context, spName, key, ((Float) defaultObject).floatValue());
        } else if (defaultObject instanceof Long) {
            return getLong(context, spName, key, ((Long) defaultObject).longValue());
        } else {
            // Any other default type, such as Double or a Set, is not read at all; a new empty
            // Object is returned, which is neither the default nor the stored value.
            return new Object();
        }
    }

    /**
     * Returns defaultBoolean both when the key is absent and when the file could not be opened;
     * only the error log tells the two cases apart.
     */
    public static boolean getBoolean(Context context, String spName, String key, boolean defaultBoolean) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "getBoolean error:" + key);
            return defaultBoolean;
        }
        return sharedPreferences.getBoolean(key, defaultBoolean);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(ContextUtils.getContext(), DEFAULT_SP, key, value);
    }

    /**
     * Unlike the other short overloads, the first argument here is the file name rather than
     * DEFAULT_SP, and the fallback is false.
     */
    public static boolean getBoolean(String spName, String key) {
        return getBoolean(ContextUtils.getContext(), spName, key, false);
    }

    public static boolean getBoolean(String key, boolean defaultBoolean) {
        return getBoolean(ContextUtils.getContext(), DEFAULT_SP, key, defaultBoolean);
    }

    public static float getFloat(Context context, String spName, String key, float defaultFloat) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "getFloat error:" + key);
            return defaultFloat;
        }
        return sharedPreferences.getFloat(key, defaultFloat);
    }

    public static int getInt(Context context, String spName, String key, int defaultInt) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "getInt error:" + key);
            return defaultInt;
        }
        return sharedPreferences.getInt(key, defaultInt);
    }

    public static long getLong(Context context, String spName, String key, long defaultLong) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "getLong error:" + key);
            return defaultLong;
        }
        return sharedPreferences.getLong(key, defaultLong);
    }

    public static String getString(Context context, String spName, String key, String defaultString) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "getString error:" + key);
            return defaultString;
        }
        return sharedPreferences.getString(key, defaultString);
    }

    /**
     * Mirrors get: the value's runtime class picks the typed writer, and each writer reopens the
     * file itself. Types outside String, Integer, Boolean, Float and Long fall through every
     * branch, so nothing is written and nothing is logged.
     */
    public static void put(Context context, String spName, String key, Object object) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "put error:" + key);
        } else if (object == null) {
            putString(context, spName, key, null);
        } else if (object instanceof String) {
            putString(context, spName, key, (String) object);
        } else if (object instanceof Integer) {
            putInt(context, spName, key, ((Integer) object).intValue());
        } else if (object instanceof Boolean) {
            putBoolean(context, spName, key, ((Boolean) object).booleanValue());
        } else if (object instanceof Float) {
            putFloat(context, spName, key, ((Float) object).floatValue());
        } else if (object instanceof Long) {
            putLong(context, spName, key, ((Long) object).longValue());
        }
    }

    public static void putBoolean(Context context, String spName, String key, boolean value) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "putBoolean error:" + key);
            return;
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value even before the file is written.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value) {
        putLong(ContextUtils.getContext(), DEFAULT_SP, key, value);
    }

    public static void putLong(Context context, String spName, String key, long value) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "putLong error:" + key);
            return;
        }
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(ContextUtils.getContext(), DEFAULT_SP, key, value);
    }

    public static void putString(Context context, String spName, String key, String value) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "putString error:" + key);
            return;
        }
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static float getFloat(String key, float defaultFloat) {
        return getFloat(ContextUtils.getContext(), DEFAULT_SP, key, defaultFloat);
    }

    /**
     * An absent key and a file that cannot be opened both read as 0.
     */
    public static int getInt(String key) {
        return getInt(ContextUtils.getContext(), DEFAULT_SP, key, 0);
    }

    public static int getInt(String key, int defaultInt) {
        return getInt(ContextUtils.getContext(), DEFAULT_SP, key, defaultInt);
    }

    public static long getLong(String key, long defaultLong) {
        return getLong(ContextUtils.getContext(), DEFAULT_SP, key, defaultLong);
    }

    public static String getString(String key, String defaultStr) {
        return getString(ContextUtils.getContext(), DEFAULT_SP, key, defaultStr);
    }

    public static void put(String key, Object value) {
        put(ContextUtils.getContext(), DEFAULT_SP, key, value);
    }

    public static void put(String spName, String key, Object value) {
        put(ContextUtils.getContext(), spName, key, value);
    }

    public static Object get(String key, Object defaultValue) {
        return get(ContextUtils.getContext(), DEFAULT_SP, key, defaultValue);
    }

    /**
     * Removes every key in the named file, not just one; the file name is logged on failure
     * because there is no key to report.
     */
    public static void clear(Context context, String spName) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "clear error:" + spName);
        } else {
            sharedPreferences.edit().clear().apply();
        }
    }

    /**
     * false means either that the key is absent or that the file could not be opened; only the log
     * tells them apart.
     */
    public static boolean contains(Context context, String spName, String key) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "contains error:" + key);
            return false;
        }
        return sharedPreferences.contains(key);
    }

    public static Map<String, ?> getAll(Context context, String spName) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "getAll error:" + spName);
            // On failure an empty map is returned, so callers can iterate without a null check.
            return new HashMap();
        }
        return sharedPreferences.getAll();
    }

    /**
     * Always opens the file through the application context in MODE_PRIVATE. Only
     * IllegalStateException is caught; Android throws it, for example, for credential-encrypted
     * storage before the user unlocks. In that case a plain Object is returned so that the
     * callers' instanceof check fails.
     */
    public static synchronized Object getInit(Context context, String spName) {
        Object prefs;
        // Locks the same class monitor that the static synchronized modifier already holds; Java
        // monitors are reentrant, so this nested lock is taken at once.
        synchronized (SharedPrefsUtils.class) {
            try {
                // MODE_PRIVATE limits the file to this app; the same spName always maps to the
                // same file, so callers share state by using the same name.
                prefs = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
            } catch (IllegalStateException e) {
                Log.e(TAG, "getInit IllegalStateException:" + spName);
                prefs = new Object();
            }
        }
        return prefs;
    }

    public static void putFloat(Context context, String spName, String key, float value) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "putFloat error:" + key);
            return;
        }
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public static void putInt(Context context, String spName, String key, int value) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "putInt error:" + key);
            return;
        }
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Removing a key that is absent changes nothing; like the put methods, the change is applied
     * asynchronously.
     */
    public static void remove(Context context, String spName, String key) {
        Object sp = getInit(context, spName);
        SharedPreferences sharedPreferences = null;
        if (sp instanceof SharedPreferences) {
            sharedPreferences = (SharedPreferences) sp;
        }
        if (sharedPreferences == null) {
            Log.e(TAG, "remove error:" + key);
        } else {
            sharedPreferences.edit().remove(key).apply();
        }
    }
}
