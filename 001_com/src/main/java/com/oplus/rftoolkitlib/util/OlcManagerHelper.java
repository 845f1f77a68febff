package com.oplus.rftoolkitlib.util;

import android.util.Log;

import com.oplus.postmanservice.logcapture.OlcManager;

/**
 * Raises an exception event with the device's log core service (OLC), which then keeps the logs
 * around it; OlcTracker calls it when a PA test fails in Diagnostic mode.
 */
public class OlcManagerHelper {
    private static final String TAG = "OlcManagerHelper";
    private static final String ACTION_RAISE_EXCEPTION = "raise_exception";
    private static final OlcManagerHelper INSTANCE = new OlcManagerHelper();

    public static OlcManagerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Blocks up to 2 s while the log core service connects; a service that is not there only gets
     * logged.
     */
    public void raiseException(int exceptionId) {
        Log.d(TAG, "raiseException " + exceptionId);
        OlcManager.INSTANCE.execute(ACTION_RAISE_EXCEPTION, "{\"exception_id\":" + exceptionId + "}", exceptionId, null);
    }
}
