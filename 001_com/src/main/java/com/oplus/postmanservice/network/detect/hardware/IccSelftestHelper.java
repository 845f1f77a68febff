/*
 * Runs the ICC self test as a message-driven sequence of cases on a main-looper handler, through
 * one shared instance. startTest either passes at once when the device lacks the feature, or calls
 * begin. begin queues INPLACE_TEST, BYPASS_TEST and PRE_CHECK, arms a 15000 ms timeout and
 * dispatches the first case. Each case sends a command through EngineerRfSTSManager, whose reply
 * message returns to the handler, records a result and moves to nextCase. When the queue runs out
 * or the timeout fires, CASE_BEGIN sets passed from both results and sets finished, while other
 * threads poll isFinished and isPassed.
 */
package com.oplus.postmanservice.network.detect.hardware;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.internal.telephony.OplusFeatureHelper;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.rftoolkitlib.RfToolkitAgingHelper;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.telephony.SubsysIccRespInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class IccSelftestHelper {
    private static final String TAG = "IccSelftestHelper";
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    public static IccSelftestHelper sInstance = null;

    /**
     * Bound to the main looper, so every case step and reply is handled on the main thread, one at
     * a time.
     */
    public IccSelftestHandler handler = new IccSelftestHandler(this, Looper.getMainLooper());
    public EngineerRfSTSManager rfStsManager;
    /**
     * Name of the case now being run; set to NONE between runs.
     */
    public String currentCase;
    /**
     * Each holds the latest parsed reply of its test, and both must be true for the run to pass.
     */
    public boolean bypassResult = false;
    public boolean inplaceResult = false;
    /**
     * Lets PRE_CHECK queue the reset-and-retry round once per run.
     */
    public boolean retryAllowed = true;
    /**
     * Volatile because the handler thread writes these flags while a detection thread polls them.
     */
    public volatile boolean finished = false;
    public volatile boolean passed = false;

    /**
     * Queue of case names. caseIndex points at the next one to run, and PRE_CHECK may append to
     * the queue while it is being walked.
     */
    public List pendingCases;
    public int caseIndex;

    public static class IccSelftestHandler extends StaticHandler<IccSelftestHelper> {
        public IccSelftestHandler(IccSelftestHelper helper, Looper looper) {
            super(helper, looper);
        }

        /**
         * Dispatches by message code: test replies store results and advance, CASE_DISPATCH sends
         * the current case's command, and CASE_BEGIN ends the run.
         */
        @Override
        public void handleMessage(Message msg, IccSelftestHelper helper) {
            helper.log("handle msg " + msg.what);
            switch (msg.what) {
                case LteRFCasePoolType.CASE_BEGIN: {
                    // Passing needs both tests to have reported success. A run ended by timeout
                    // before a reply keeps that result false from start().
                    if (helper.inplaceResult && helper.bypassResult) {
                        helper.passed = true;
                    } else {
                        helper.passed = false;
                    }

                    //if finish test, we should remove this msg
                    if (hasMessages(LteRFCasePoolType.CASE_BEGIN_CHECK_TIME_OUT)) {
                        removeMessages(LteRFCasePoolType.CASE_BEGIN_CHECK_TIME_OUT);
                    }

                    // passed is written before finished, so a poller that sees finished also sees
                    // the final result. reset() leaves both flags alone.
                    helper.finished = true;
                    helper.reset();
                    break;
                }
                case LteRFCasePoolType.CASE_BEGIN_CHECK_TIME_OUT: {
                    helper.log("check timeout!");
                    // On timeout the run ends with whatever results were gathered, and reset()
                    // clears the remaining queue.
                    sendEmptyMessage(LteRFCasePoolType.CASE_BEGIN);
                    break;
                }
                case LteRFCasePoolType.CASE_ICC_INPLACE_TEST: //fall tho
                case LteRFCasePoolType.CASE_ICC_BYPASS_TEST: {
                    Bundle data = msg.getData();
                    int res = data.getInt("result");
                    helper.log("result = " + res);
                    // Only a result of 0 with non-null SubsysIccRespInfo data goes to
                    // handleResult, which advances by itself. Any other reply skips parsing and
                    // advances here, leaving that test's result unchanged.
                    if( res == 0 ){
                        SubsysIccRespInfo iccRespInfo = data.getParcelable("keyObject");
                        if (iccRespInfo != null) {
                            byte[] rspData = iccRespInfo.mData;
                            if (rspData != null) {
                                helper.handleResult(msg.what, rspData);
                                return;
                            }else{
                                helper.log("rspData is null");
                            }
                        }else{
                            helper.log("SubsysIccRespInfo is null");
                        }
                    }else{
                        helper.log("diag error");
                    }
                    helper.nextCase();
                    break;
                }
                case LteRFCasePoolType.CASE_ICC_HD_RESET_TEST: {
                    int res = msg.getData().getInt("result");
                    // A failed reset is only logged; the queued tests still run.
                    if (res != 0) {
                        //hd reset fail
                        helper.log("hd reset fail");
                    }
                    helper.nextCase();
                    break;
                }
                case LteRFCasePoolType.CASE_DISPATCH: {
                    helper.sendCommand();
                    break;
                }

                default:
                    break;
            }
        }
    }

    //get the instance
    public static IccSelftestHelper getInstance() {
        // The lock ensures concurrent first calls create only one instance.
        synchronized (RfToolkitAgingHelper.class) {
            if (sInstance == null) {
                sInstance = new IccSelftestHelper();
            }
            return sInstance;
        }
    }

    public void startTest() {
        // Without the feature, the test reports finished and passed at once, and no command is
        // sent.
        if (!OplusFeatureHelper.getInstance().hasFeature("oplus.software.radio.rf_icc_support")) {
            log("device don't support icc, return pass by default");
            finished = true;
            passed = true;
            return;
        }
        begin();
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isPassed() {
        return passed;
    }

    /**
     * Advances one case per call by posting CASE_DISPATCH, so each command is sent from the
     * handler. Past the end of the queue it posts CASE_BEGIN to finish the run.
     */
    public final void nextCase() {
        int size = pendingCases.size();
        if( caseIndex < size ){
            currentCase = (String)pendingCases.get(caseIndex);
            caseIndex++;
            log("new pending case is " + currentCase);
            handler.sendEmptyMessage(LteRFCasePoolType.CASE_DISPATCH);
        }else{
            handler.sendEmptyMessage(LteRFCasePoolType.CASE_BEGIN);
        }
    }

    public final void handleResult(int what, byte[] rspData) {
        // Reads byte 0 as a response byte and byte 1 as the result, so the data must hold at least
        // two bytes. Little-endian order has no effect on single bytes.
        ByteBuffer bufHeader = ByteBuffer.wrap(rspData).order(ByteOrder.LITTLE_ENDIAN);
        switch (what) {
            // result 1 means in place
            case LteRFCasePoolType.CASE_ICC_INPLACE_TEST: {
                byte response = bufHeader.get();
                // Per the comments here, inplace passes when byte 1 equals 1 and bypass passes
                // when byte 1 equals 0. Example: an inplace reply whose second byte is 1 sets
                // inplaceResult true.
                inplaceResult = 1 == bufHeader.get() ? true : false;
                log("inplace test result: " + inplaceResult);
                break;
            }
            // result 0 means bypass passed
            case LteRFCasePoolType.CASE_ICC_BYPASS_TEST: {
                byte response = bufHeader.get();
                bypassResult = 0 == bufHeader.get() ? true : false;
                log("bypass test result: " + bypassResult);
                break;
            }
            default:
                break;
        }

        nextCase();
    }

    public final void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Clears only the queue and case state. The result flags stay, so isPassed still reports the
     * finished run.
     */
    public final void reset() {
        if (pendingCases != null) {
            pendingCases.clear();
        }
        currentCase = "NONE";
        caseIndex = 0;
        retryAllowed = true;
    }

    /**
     * Each command case sends through rfStsManager with a reply message carrying the matching
     * code, and the next step happens only when that reply is handled. An unknown name sends
     * nothing and does not advance, leaving the run to end by the timeout.
     */
    public final void sendCommand() {
        switch (currentCase) {
            case "INPLACE_TEST":
                rfStsManager.sendIccCmd(31, new byte[0], 2000, handler.obtainMessage(LteRFCasePoolType.CASE_ICC_INPLACE_TEST));
                break;
            case "BYPASS_TEST":
                rfStsManager.sendIccCmd(32, new byte[0], 2000, handler.obtainMessage(LteRFCasePoolType.CASE_ICC_BYPASS_TEST));
                break;
            case "PRE_CHECK":
                // If either test failed and no retry was made this run, appends HD_RESET,
                // INPLACE_TEST and BYPASS_TEST, so the queue grows to six cases. No second
                // PRE_CHECK is queued, so no further retry happens.
                if (!inplaceResult || !bypassResult) {
                    if (retryAllowed) {
                        //icc reset
                        log("hd reset icc and retry");
                        pendingCases.add("HD_RESET");
                        pendingCases.add("INPLACE_TEST");
                        pendingCases.add("BYPASS_TEST");
                        retryAllowed = false;
                    }
                }
                nextCase();
                break;
            case "HD_RESET":
                rfStsManager.sendIccCmd(30, new byte[0], 2000, handler.obtainMessage(LteRFCasePoolType.CASE_ICC_HD_RESET_TEST));
                break;
            default:
                break;
        }
    }

    // >>> message codes >>>
    private static class LteRFCasePoolType {
        /**
         * Message codes shared by the handler's switch and the reply messages handed to
         * rfStsManager.
         */
        static final int CASE_BEGIN = 1000;
        static final int CASE_BEGIN_CHECK_TIME_OUT = 1001;
        static final int CASE_ICC_INPLACE_TEST = 1100;
        static final int CASE_ICC_BYPASS_TEST = 1101;
        static final int CASE_ICC_HD_RESET_TEST = 1102;
        static final int CASE_DISPATCH = 2000;
    }

    // >>> helper functions >>>
    public final void begin() {
        // start() must run first so the queue and flags are fresh before nextCase reads them.
        // CASE_BEGIN removes the timeout message when the run ends before it fires.
        start();
        handler.sendEmptyMessageDelayed(LteRFCasePoolType.CASE_BEGIN_CHECK_TIME_OUT, 15000L);
        nextCase();
    }

    /**
     * Clears finished and all results before any case runs, so pollers do not read values left
     * from a previous run, and appends the three initial cases to the queue.
     */
    public final void start() {
        // AddAllCase
        if (pendingCases == null) {
            pendingCases = new ArrayList();
        }
        pendingCases.add("INPLACE_TEST");
        pendingCases.add("BYPASS_TEST");
        pendingCases.add("PRE_CHECK");

        currentCase = "NONE";
        caseIndex = 0;

        rfStsManager = EngineerRfSTSManager.getInstance(-1);

        finished = false;
        bypassResult = false;
        inplaceResult = false;
        passed = false;
    }
}
