/*
 * Logging wrappers that send every message under the one Android tag "Rftoolkit", prefixed by the
 * caller's tag in brackets; for example, tag "Foo" with "bar" logs "[Foo] bar".
 */
package com.oplus.rftoolkitlib;

import android.util.Log;

public class RftoolkitLog {
    private static final String LOG_TAG = "Rftoolkit";

    public static void err(String tag, String msg) {
        Log.e("Rftoolkit", "[" + tag + "] " + msg);
    }

    public static void dbg(String tag, String msg) {
        Log.d("Rftoolkit", "[" + tag + "] " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w("Rftoolkit", "[" + tag + "] " + msg);
    }
}
