/*
 * Checks the eSE through the vendor NFC adapter by matching its vendor info string against an
 * uppercase-hex pattern, and reports a DiagnosisResult code through INfcResult. A failed match
 * triggers one eSE reset and one more check before ABNORMAL is reported. There is a single
 * instance, and each startDetect call starts a new thread that quits after handling its one
 * message.
 */
package com.oplus.postmanservice.wireless.nfc.detect;

import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.quanenix.nfc.VendorNfcAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetectNfcEseCplc {
    private static final String TAG = "DetectNfcEseCplc";

    private static final int MSG_ESE_CPLC_STEP = 1;
    /**
     * The whole string must be at least 80 uppercase hex digits, because matches() needs the full
     * input to fit. For example, 80 characters drawn from 0-9 and A-F match, while 79 characters,
     * any lowercase letter, or a space fails.
     */
    private static final String CPLC_PATTERN_STR = "[0-9A-F]{80,}";
    private static final Pattern CPLC_PATTERN = Pattern.compile(CPLC_PATTERN_STR);

    private HandlerThread thread;
    private NfcEseCplcHandler handler;
    private INfcResult result;
    private VendorNfcAdapter adapter = null;

    private class NfcEseCplcHandler extends StaticHandler<DetectNfcEseCplc> {
        NfcEseCplcHandler(DetectNfcEseCplc target, Looper looper) {
            super(target, looper);
        }

        @Override
        public void handleMessage(Message msg, DetectNfcEseCplc parent) {
            // quitSafely lets this message finish but stops the looper afterward. So each thread
            // handles one check and then exits, even when the callback is null.
            getLooper().quitSafely();
            if (result == null) {
                return;
            }
            if (msg.what == MSG_ESE_CPLC_STEP) {
                if (checkCplc()) {
                    result.onResult(DiagnosisResult.NORMAL.getCode());
                    Log.d(TAG, "Cplc is ok!");
                } else {
                    Log.w(TAG, "Cplc is abnormal, doEseRest to recovery!");
                    // The second check runs only if the reset reports success; a failed reset goes
                    // straight to ABNORMAL.
                    if (resetEse() && checkCplc()) {
                        Log.w(TAG, "doEseRest ok, checkCplc again ok.");
                        result.onResult(DiagnosisResult.NORMAL.getCode());
                    } else {
                        Log.e(TAG, "Try to recovery failed.");
                        result.onResult(DiagnosisResult.ABNORMAL.getCode());
                    }
                }
            }
        }
    }

    private static class SingleHolderClass {
        private static final DetectNfcEseCplc INSTANCE = new DetectNfcEseCplc();
        static DetectNfcEseCplc getInstance() {
            return INSTANCE;
        }
    }

    // Constructor
    private DetectNfcEseCplc() {
        try {
            adapter = VendorNfcAdapter.getInstance();
        } catch (UnsupportedOperationException ignored) {
            Log.d(TAG, "this device doesn't support NFC Service.");
        }
    }

    public static DetectNfcEseCplc getInstance() {
        return SingleHolderClass.getInstance();
    }

    private boolean checkCplc() {
        if (null == adapter) {
            return false;
        }
        boolean checkResult = false;
        String cplcInfo = adapter.getVendorInfo();
        Matcher checkMatcher = CPLC_PATTERN.matcher(cplcInfo);
        Log.d(TAG, "cplc: " + cplcInfo);
        if (checkMatcher.matches()) {
            checkResult = true;
        }
        return checkResult;
    }

    public void startDetect(INfcResult r) {
        result = r;
        boolean hasEse = hasEseFeature();
        if (hasEse && adapter != null) {
            // A fresh thread is started on every call, because the previous one quits itself after
            // its message.
            thread = new HandlerThread("DetectNfcEseCplc");
            thread.start();
            Log.d(TAG, "startDetect");
            // getLooper returns null if the thread died before its looper was ready, and that case
            // is reported as ABNORMAL.
            if (thread.getLooper() == null) {
                result.onResult(DiagnosisResult.ABNORMAL.getCode());
                return;
            }
            handler = new NfcEseCplcHandler(this, thread.getLooper());
            handler.sendEmptyMessage(MSG_ESE_CPLC_STEP);
        } else {
            Log.d(TAG, "this device doesn't support ESE.");
            result.onResult(DiagnosisResult.UNSUPPORTED.getCode());
        }
    }

    private boolean resetEse() {
        if (null == adapter) {
            return false;
        }
        return adapter.doEseReset();
    }

    public boolean hasEseFeature() {
        return FeatureUtils.hasFeature(ContextUtils.getContext(),
                PackageManager.FEATURE_SE_OMAPI_ESE);
    }
}
