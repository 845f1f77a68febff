/*
 * Runs a single NFC antenna diagnosis on a background HandlerThread and delivers a DiagnosisResult
 * code through an INfcResult callback. startDetect posts a check step and a ten-second timeout
 * message. The check step switches NFC off if it was on, reads frequency and current through an
 * extension manager loaded by reflection, cancels the timeout, reports NORMAL or ABNORMAL, and
 * switches NFC back on. The callback, handler and thread are shared fields, so each startDetect
 * call replaces the callback and handler.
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
import com.oplus.wrapper.nfc.NfcAdapter;
import com.quanenix.nfc.VendorNfcAdapter;

import java.lang.reflect.Method;

public class DetectNfcAntenna {
    private static final String TAG = "DetectNfcAntenna";

    /**
     * Delay in milliseconds (10 s) before the timeout message reports REFERENCE, if the check step
     * hasn't removed it by then.
     */
    public static final int DELAY_TIMEOUT = 10 * 1000;
    public static final int MSG_NFC_CHECK_STEP = 1;
    public static final int MSG_NFC_REPORT_DELAY = 2;

    private static final int CURRENT_ADJUST = 20;
    private static final int CURRENT_MAX = 530;
    private static final int CURRENT_MIN = 100;
    /**
     * Return codes of both checks: 0 means passed, 1 means the reading is out of range, and 2
     * means the manager is unavailable or the read failed.
     */
    private static final int INT_PARAM_0 = 0;
    private static final int INT_PARAM_1 = 1;
    private static final int INT_PARAM_2 = 2;

    private static final float FREQUENCY_SLOPE = 40f;
    private static final float FREQUENCY_DIVIDER = 40f;

    private static final float FREQUENCY_ADJUST = 12f;
    private static final float FREQUENCY_ADJUST_TYPE0 = 12.5f;
    private static final float FREQUENCY_LOW = 12.5f;
    private static final float FREQUENCY_HIGH = 14.7f;

    private static final String NFC_INSTANCE_NAME = "com.oplus.nfcextns.NfcExtnsManager";

    private HandlerThread thread;
    private NfcAntennaHandler handler;
    private INfcResult result;
    private Object extnsManager = null;
    private NfcAdapter nfcAdapter = null;

    /**
     * Runs on the detection thread. It reads the outer result and handler fields when a message is
     * handled, so the latest startDetect call decides which callback gets the report.
     */
    private class NfcAntennaHandler extends StaticHandler<DetectNfcAntenna> {
        NfcAntennaHandler(DetectNfcAntenna target, Looper looper) {
            super(target, looper);
        }

        @Override
        public void handleMessage(Message msg, DetectNfcAntenna parent) {
            if (result == null) {
                return;
            }
            switch (msg.what) {
                // Start check in HandlerThread.
                case MSG_NFC_CHECK_STEP :
                    // step1, turn off nfc switch.
                    boolean isNfcOn = isNfcEnabled();
                    if (isNfcOn) {
                        // A failed switch-off ends the run as ABNORMAL with no measurement. The
                        // timeout is cancelled first so no second result follows, and then NFC is
                        // switched back on.
                        if (!disableNfcForce()) {
                            Log.e(TAG, "NFC switch turn-off abnormal.");
                            handler.removeMessages(MSG_NFC_REPORT_DELAY);
                            result.onResult(DiagnosisResult.ABNORMAL.getCode());
                            enableNfcForce();
                            return;
                        }
                    }
                    // step2, freq and current detect
                    int freqRet = frequencyCheck();
                    int curRet = checkCurrent();

                    // The measurements run on this same looper, so the timeout can't be handled
                    // until they finish. Removing it here keeps it from sending REFERENCE after
                    // the real result.
                    if (handler.hasMessages(MSG_NFC_REPORT_DELAY)) {
                        handler.removeMessages(MSG_NFC_REPORT_DELAY);
                        Log.d(TAG, "onSetReq Remove MSG_NFC_REPORT_DELAY! ");
                    }
                    // result report
                    if (freqRet == INT_PARAM_0 && curRet == INT_PARAM_0) {
                        Log.i(TAG, "freq and current check pass!");
                        result.onResult(DiagnosisResult.NORMAL.getCode());
                    } else {
                        Log.i(TAG, "freq or current check fail!");
                        result.onResult(DiagnosisResult.ABNORMAL.getCode());
                    }
                    // step3, restore nfc switch status.
                    if (nfcAdapter != null && isNfcOn) {
                        Log.i(TAG, "restore nfc status to ON");
                        enableNfcForce();
                    }
                    break;

                case MSG_NFC_REPORT_DELAY:
                    Log.i(TAG, "Nfc Get Antenna data timeout!");
                    result.onResult(DiagnosisResult.REFERENCE.getCode());
                    break;

                default:
                    break;
            }
        }
    }

    private static class SingleHolderClass {
        /**
         * The JVM builds the instance once, the first time getInstance touches this holder class.
         */
        private static final DetectNfcAntenna INSTANCE = new DetectNfcAntenna();
        static DetectNfcAntenna getInstance() {
            return INSTANCE;
        }
    }

    // Constructor
    private DetectNfcAntenna() {
        // If the adapter can't be created for lack of an NFC service, nfcAdapter stays null and
        // startDetect reports UNSUPPORTED.
        try {
            nfcAdapter = new NfcAdapter(ContextUtils.getContext());
        } catch (UnsupportedOperationException ignored) {
            Log.d(TAG, "this device doesn't support NFC Service.");
        }
    }

    public static DetectNfcAntenna getInstance() {
        return SingleHolderClass.getInstance();
    }

    private int frequencyCheck() {
        initExtnsManager();
        if (extnsManager == null) {
            Log.e(TAG, "mOplusNfcExtnsManager not available!");
            return INT_PARAM_2;
        }
        int antennaRet = INT_PARAM_0;
        try {
            VendorNfcAdapter nfcAdapter = VendorNfcAdapter.getInstance();
            String nfcChipSet = nfcAdapter.getVendorId();
            Log.d(TAG, "nfcChipSet = " + nfcChipSet);
            // Three chipset ids have no frequency test, so they count as passing with 0 rather
            // than failing.
            if (nfcChipSet != null
                    && (nfcChipSet.contains("PN553") ||
                        nfcChipSet.contains("PN557") || nfcChipSet.contains("NQ330"))) {
                Log.e(TAG, "frequency test unsupported!");
                return INT_PARAM_0;
            }

            // getDeclaredMethod only finds a method declared on the manager's own runtime class. A
            // missing method, a null result on unboxing or any other throw is caught below and
            // returns 2.
            Method m1 = extnsManager.getClass().getDeclaredMethod("oplusPnscrGetFreq");
            int getFreq = (Integer) m1.invoke(extnsManager);
            // The raw value is divided by 40 as a float and offset by 12, or by 12.5 for the two
            // chipsets tested next. The result must lie in the range 12.5 to 14.7, bounds
            // included. For example, raw 80 gives 14.0 or 14.5, both passing; raw 100 gives 14.5
            // or 15.0, so the second case returns 1.
            float fFreq = getFreq / FREQUENCY_SLOPE + FREQUENCY_ADJUST;
            if (nfcChipSet != null && (nfcChipSet.contains("SN220") || nfcChipSet.contains("PN560"))) {
                fFreq = FREQUENCY_ADJUST_TYPE0 + (float) getFreq / FREQUENCY_DIVIDER;
            }
            if (fFreq < FREQUENCY_LOW || fFreq > FREQUENCY_HIGH) {
                antennaRet = INT_PARAM_1;
            }
            Log.i(TAG, "Frequency result: " + fFreq);
        } catch (Exception e) {
            antennaRet = INT_PARAM_2;
            Log.e(TAG, e.getMessage());
        }
        return antennaRet;
    }

    private int checkCurrent() {
        initExtnsManager();
        if (extnsManager == null) {
            Log.e(TAG, "mOplusNfcExtnsManager not available!");
            return INT_PARAM_2;
        }

        int iCurrent = INT_PARAM_0;
        int antennaRet = INT_PARAM_0;
        try {
            Method m1 = extnsManager.getClass().getDeclaredMethod("oplusPnscrGetCurrent");
            // The adjusted value must lie between 100 and 530, bounds included. For example, raw
            // 300 plus 20 gives 320 and passes; raw 70 gives 90, so the check returns 1.
            iCurrent = (Integer) m1.invoke(extnsManager) + CURRENT_ADJUST;
            Log.i(TAG, "Current result: " + iCurrent);
        } catch (Exception e) {
            antennaRet = INT_PARAM_2;
            Log.e(TAG, e.getMessage());
        }

        // After a read error, iCurrent is still 0, so this check turns the 2 set in the catch into
        // 1. The handler treats either code as a failure.
        if (iCurrent < CURRENT_MIN || iCurrent > CURRENT_MAX) {
            antennaRet = INT_PARAM_1;
        }

        return antennaRet;
    }

    /**
     * The result field is replaced on every call, and the HandlerThread is reused while alive.
     */
    public void startDetect(INfcResult r) {
        result = r;
        boolean hasNfc = hasNfcFeature();
        if (hasNfc && nfcAdapter != null) {
            if (thread == null || !thread.isAlive()) {
                thread = new HandlerThread("DetectNfcAntenna");
                thread.start();
            }
            Log.d(TAG, "startDetect");
            // getLooper waits until the thread's looper is ready and returns null if the thread
            // has already died; that case is reported as ABNORMAL.
            if (thread.getLooper() == null) {
                result.onResult(DiagnosisResult.ABNORMAL.getCode());
                return;
            }
            // A new handler is built on every call. The timeout counts from this post, not from
            // when the check step actually begins.
            handler = new NfcAntennaHandler(this, thread.getLooper());
            handler.sendEmptyMessage(MSG_NFC_CHECK_STEP);
            handler.sendEmptyMessageDelayed(MSG_NFC_REPORT_DELAY, DELAY_TIMEOUT);
        } else {
            Log.d(TAG, "this device doesn't support NFC.");
            result.onResult(DiagnosisResult.UNSUPPORTED.getCode());
        }
    }

    /**
     * Returns true only once the adapter reports STATE_OFF. It asks for disable when NFC is on or
     * turning on, then polls up to ten times at 200 ms, about two seconds. An interrupted sleep
     * returns false at once.
     */
    private boolean disableNfcForce() {
        boolean result = false;
        if (null == nfcAdapter) {
            Log.i(TAG, "disableNfcForce: no nfc");
            return false;
        }
        if (nfcAdapter.isEnabled()
                || nfcAdapter.getAdapterState() == android.nfc.NfcAdapter.STATE_TURNING_ON) {
            Log.i(TAG, "Trying to disable nfc - Force");
            nfcAdapter.disable(false);
        }
        int i = 0;
        while ((nfcAdapter.getAdapterState() != android.nfc.NfcAdapter.STATE_OFF
                && i < 10)) {
            try {
                Thread.sleep(200);
                i++;
            } catch (Exception ignored) {
                return false;
            }
        }
        if (nfcAdapter.getAdapterState() == android.nfc.NfcAdapter.STATE_OFF) {
            result = true;
            Log.i(TAG, "nfc have been disabled!");
        }
        return result;
    }

    /**
     * Requests enable without waiting for the state to change, so true only means an adapter
     * exists.
     */
    private boolean enableNfcForce() {
        if (null == nfcAdapter) {
            Log.i(TAG, "enableNfcForce: no nfc");
            return false;
        }
        if (!nfcAdapter.isEnabled()) {
            Log.i(TAG, "Trying to enable nfc - Force");
            nfcAdapter.enable();
        }
        return true;
    }

    /**
     * TURNING_ON counts as on, so a switch that is still starting up is turned off for the test
     * and restored afterward.
     */
    private boolean isNfcEnabled() {
        if (null == nfcAdapter) {
            return false;
        }
        return nfcAdapter.isEnabled()
                || nfcAdapter.getAdapterState() == android.nfc.NfcAdapter.STATE_TURNING_ON;
    }

    public boolean hasNfcFeature() {
        return FeatureUtils.hasFeature(ContextUtils.getContext(), PackageManager.FEATURE_NFC);
    }

    /**
     * A failed lookup leaves extnsManager null, so each check retries it until it succeeds; after
     * that the cached instance is reused.
     */
    public void initExtnsManager() {
        if (extnsManager == null) {
            try {
                final Class<?> oplusNfcExtnsManagerClass = Class.forName(NFC_INSTANCE_NAME);
                final Method getInstanceMethod = oplusNfcExtnsManagerClass.getMethod("getInstance");
                extnsManager = getInstanceMethod.invoke(null);
                Log.i(TAG, "oplusNfcExtnsServiceInit OK? " + (extnsManager != null));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
