/*
 * Classifies an exception text as a known failure cause by checking it against a fixed table of
 * keyword entries. matchesKnownError is stateless and reads only that static table, so its result
 * depends on the input string alone.
 */
package com.oplus.postmanservice.thirdparty.entity;

public class Diagnosis {

    /**
     * Fragments of known failure causes, each matched as a substring of the exception text.
     */
    public static final String[] errorKeywords = {
            "cannot locate symbol;android_atomic_dec",
            "app is in background uid;Not allowed to start service Intent",
            "Bad notification for startForeground",
            "java.lang.SecurityException;Package android does not belong to",
            "com.secneo.apkwrapper.DexInstall",
            "opening provider;com.android.providers.contacts.CallLogProvider",
            "org.apache.http;ClassNotFoundException",
            "NoClassDefFoundError;Cocos2dxBitmap",
            "com.ali.mobisecenhance.SpeedInit",
            "com.stub.StubApp;com.qihoo.util.StubApp",
            "trying to draw too large;bitmap",
            "FileUriExposedException",
            "invalid Bitmap format",
            "couldn't find;libapplypatch.so",
            "libDexHelper.so",
            "libcocos2dcpp.so;CCFileUtilsAndroid",
            "libdemolish",
            "libdexinterpret",
            "Bad JNI version returned from JNI_OnLoad;libdexprotector",
            "libexec.so;dynamic section has invalid size",
            "libme_unipay",
            "libSecShell.so",
            "libyaqpro",
            "java.lang.RuntimeException;MODE_WORLD_READABLE no longer supported",
            "java.lang.RuntimeException;MODE_WORLD_WRITEABLE no longer supported",
            "UnsatisfiedLinkError;AIRWindowSurfaceView;nativeSurfaceCreated",
            "NetworkOnMainThreadException",
            "No interface method watchRotation",
            "NullPointerException;FingerprintManager",
            "org.apache.http.message.BasicNameValuePair;ClassNotFoundException",
            "org.apache.http.client.CookieStore;ClassNotFoundException",
            "com.ali.mobisecenhance.Library.pre_arm64Load0",
            "org.apache.http;RuntimeException;init",
            "the sensor listeners size has exceeded the maximum limit",
            "unicom;shield;UnicomApplicationWrapper;onCreate",
            "java.lang.VerifyError;Verifier rejected class;Constructor returning without",
            "java.lang.RuntimeException;All WebView methods must be called on the same thread",
            "timeout publishing content providers",
            "depends on provider",
            "libAppGuard.so",
            "libshella.so",
            "java.lang.NullPointerException: Attempt to invoke virtual method",
            "com.unicom.shield.UnicomApplicationWrapper.onCreate",
            "java.lang.SecurityException: Permission Denial:",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.BLUETOOTH_CONNECT",
            "java.lang.OutOfMemoryError: Failed to allocate",
            "java.lang.RuntimeException: Unable to get provider",
            "java.lang.RuntimeException: Unable to create application",
            "android.content.res.Resources$NotFoundException",
            "java.lang.IllegalStateException: Cannot call this method while RecyclerView is computing a layout",
            "java.lang.RuntimeException: Unable to start activity ",
            "java.lang.RuntimeException: Unable to instantiate application",
            "java.lang.Error: java.io.IOException",
            "java.lang.RuntimeException: Error receiving broadcast Intent",
            "java.lang.NoClassDefFoundError",
            "java.lang.IllegalArgumentException: Illegal URL: ",

    };
    /**
     * Returns true on the first entry found anywhere in stacktrace, and false when none match.
     * Each semicolon-separated part of an entry is tested as a literal substring. So
     * "FileUriExposedException" matches any text that contains it, and
     * "org.apache.http;ClassNotFoundException" matches text that contains both parts anywhere.
     * stacktrace must not be null, or contains throws NullPointerException. The order
     * of entries does not change the result.
     */
    public static Boolean matchesKnownError(String stacktrace) {
        // Entries are tried in table order and each is tested in full before the next one begins.
        for (int i = 0; i < errorKeywords.length; i++) {
            boolean allFound = true;
            // Splitting on a semicolon is literal, because the semicolon has no special meaning in
            // a regular expression, and an entry with no semicolon yields one part. Spaces inside
            // a part are kept, so the trailing space in "Unable to start activity " must also
            // appear in the text.
            for (String part : errorKeywords[i].split(";")) {
                // One missing part rejects the whole entry. For example,
                // "java.lang.SecurityException: Package android does not belong to 10123" contains
                // both parts of the fourth entry and matches, while a text with only
                // "java.lang.SecurityException" fails on the second part.
                if (!stacktrace.contains(part)) {
                    allFound = false;
                    break;
                }
            }
            // All parts of this entry were found, so no later entry needs checking.
            if (allFound) {
                return true;
            }
        }
        // Reached only when every entry had at least one part absent from the text.
        return false;
    }
}
