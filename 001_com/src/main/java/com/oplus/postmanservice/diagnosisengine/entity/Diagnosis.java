/*
 * Decides whether a crash or ANR log matches any known failure signature from a fixed list. The
 * static diagnosis method is the only entry point: it scans the private array in order and stops
 * at the first signature whose parts all appear in the log. The class keeps no other state, so
 * calls need no particular order.
 */
package com.oplus.postmanservice.diagnosisengine.entity;

public class Diagnosis {
    // 已知的崩溃日志特征串
    private static final String[] data=new String[]{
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
        "java.lang.RuntimeException: Unable to get provider",                  //获取ContentProvider失败
        "java.lang.RuntimeException: Unable to create application",            //应用初始化失败异常
        "android.content.res.Resources$NotFoundException",                     //资源未找到异常
        "java.lang.IllegalStateException: Cannot call this method while RecyclerView is computing a layout",
        "java.lang.RuntimeException: Unable to start activity ",               //app activity 启动异常
        "java.lang.RuntimeException: Unable to instantiate application",       //系统启动应用实例化失败（应用程序启动时无法实例化 Application 类）
        "java.lang.Error: java.io.IOException",
        "java.lang.RuntimeException: Error receiving broadcast Intent",        // 接收携带 Intent 广播时崩溃
        "java.lang.NoClassDefFoundError",                                      // 未找到类定义异常
        "java.lang.IllegalArgumentException: Illegal URL: "

    };

    /**
     * Returns true as soon as one entry occurs in log, otherwise false, and never null despite the
     * boxed type. Matching is literal and case-sensitive. An entry with semicolons, such as
     * "org.apache.http;ClassNotFoundException", matches only if every semicolon-separated part
     * appears somewhere in the log. An empty log matches nothing because no entry is empty. A null
     * log throws NullPointerException. Entry order only changes how soon the loop stops.
     */
    public static Boolean diagnosis(String log){
        boolean isWarning=false;
        for(int i=0;i<data.length;i++){
            boolean allFound=true;
            // The split is redone on every call. For example,
            // "NullPointerException;FingerprintManager" becomes two parts, while
            // "FileUriExposedException" stays one part.
            for(String part:data[i].split(";")){
                // One missing part rejects the entry at once. For
                // "org.apache.http;ClassNotFoundException", a log with only ClassNotFoundException
                // moves on to the next entry.
                if(!log.contains(part)){
                    allFound=false;
                    break;
                }
            }
            // Reaching here with allFound still true means no part was missing, and one such entry
            // is enough to end the whole scan.
            if(allFound){
                isWarning=true;
                break;
            }
        }
        // The primitive is autoboxed on return, so the caller receives Boolean.TRUE or
        // Boolean.FALSE.
        return isWarning;
    }
}
