/*
 * Static helpers around the fingerprint manager. getEngineeringInfo issues an asynchronous
 * extra-info request whose result reaches the given callback, and cancelGetEngineeringInfo cancels
 * that request through the CancellationSignal the two share in a static field. The other two
 * methods read vendor system properties for the sensor id and the version string.
 */
package com.oplus.postmanservice.sensor.utils;

import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.SystemProperties;

public class FingerprintHelper {

    private static final String TAG = "FingerprintHelper";

    /**
     * Replaced on each getEngineeringInfo call, so only the latest request can be cancelled.
     */
    public static CancellationSignal cancelSignal;

    /**
     * Returns 0 once the request has been handed to the manager without an exception, and -1 when
     * the manager is null or the call throws. A 0 says nothing about what the callback later
     * receives.
     */
    public static int getEngineeringInfo(OplusFingerprintManager fingerprintManager, int command,
                                         OplusFingerprintManager.FingerprintExtraInfoCallback callback) {
        if (fingerprintManager != null) {
            Log.d(TAG, "getEngineeringInfo start InvocationHandler");

            cancelSignal = new CancellationSignal();
            try {
                fingerprintManager.getFingerprintExtraInfo(callback, cancelSignal, command, -1);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                return -1;
            }
            Log.d(TAG, "getEngineeringInfo end InvocationHandler");
            return 0;
        } else {
            Log.e(TAG, "fingerprintManager is null");
            return -1;
        }
    }

    /**
     * Cancels the pending engineering info request, if any.
     */
    public static void cancelGetEngineeringInfo(OplusFingerprintManager fingerprintManager) {
        if (fingerprintManager != null) {
            Log.d(TAG, " cancelGetEngineeringInfo before");
            try {
                if (cancelSignal != null && !cancelSignal.isCanceled()) {
                    cancelSignal.cancel();
                }
                // Cleared after cancelling, so a repeated cancel call finds nothing to do.
                cancelSignal = null;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, " cancelGetEngineeringInfo end");
        } else {
            Log.e(TAG, "fingerprintManager is null");
        }
    }

    public static String getFingerprintId() {
        // Returns an empty string when the property is unset.
        String fingerprintId = SystemProperties.get("persist.vendor.fingerprint.fp_id","");
        if (TextUtils.isEmpty(fingerprintId)) {
            return "";
        }
        return fingerprintId;
    }

    /**
     * The current version number starts with "UFF V"
     */
    public static boolean isUffVersion() {
        // The "unknown" default keeps the check false when the property is absent.
        String version = SystemProperties.get("persist.vendor.fingerprint.version", "unknown");
        return version.startsWith("UFF V");
    }
}
