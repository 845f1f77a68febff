/*
 * Runs a PA aging test that, once TX is on, alternates the transmit power between the request's
 * maximum and minimum levels. It holds each level for the strategy's hDelay and lDelay in
 * milliseconds. The handler drives this as a message loop on its own thread: each power change
 * reports back as a *_REQ message, which schedules the matching *_DONE message after the hold, and
 * that message sets the other power level. Elapsed time since TX on is checked only after a
 * high-power hold; once it reaches the request's duration, control passes to
 * MSG_TEST_TX_POWER_REQ. Codes this handler does not take go to the base handler.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.BaseBundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.TestState;

import java.time.Duration;
import java.time.Instant;

public class VccCommonPATestService extends CommonPATestService {
    private final String LOG_TAG = "VccCommonPATestService";
    /**
     * Single shared instance, created on the first getInstance call with that call's context;
     * later contexts are ignored.
     */
    private static VccCommonPATestService _instance;

    /**
     * Set when TX on succeeds and read after each high-power hold to measure the whole aging run.
     */
    private Instant beginTime;
    private Instant endTime;

    private VccCommonPATestService(Context context) {
        super(context);
    }

    public static VccCommonPATestService getInstance(Context context) {
        if (_instance == null) {
            _instance = new VccCommonPATestService(context);
        }
        return _instance;
    }

    @Override
    public void start() {
        // The lock and the null check make repeated start calls reuse the existing thread and
        // handler.
        synchronized (lock) {
            if (workHandlerThread == null) {
                Log.d(LOG_TAG, "start ...");
                workHandlerThread = new HandlerThread("VccCommonPATest-thread");
                workHandlerThread.start();
                mAsyncEventsHandler = new VccEventHandler(workHandlerThread.getLooper());
            }
        }
    }

    /**
     * These codes share one switch with the inherited message codes, so a clash would route base
     * messages into the branches here.
     */
    private final int MSG_SET_TX_LDELAY_REQ = 10;
    private final int MSG_SET_TX_LDELAY_DONE = 11;
    private final int MSG_SET_TX_HDELAY_REQ = 12;
    private final int MSG_SET_TX_HDELAY_DONE = 13;

    public class VccEventHandler extends CommonPATestService.EventHandler {
        public VccEventHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG,
                    "handle message = " + msg.what + ", arg1 = " + msg.arg1 + ", state=" + state
                            + ", terminating=" + isTerminating);
            switch (msg.what) {
                case MSG_SET_TX_ON_DONE:   // result of setting tx on
                    BaseBundle txOnData = msg.getData();
                    if (txOnData == null) {
                        break;
                    }
                    // A result key missing from the bundle reads as 0, which counts as success.
                    testRes.errorCode = txOnData.getInt("result");
                    if (testRes.errorCode != 0) {
                        Log.e(LOG_TAG, "setting tx on is failed!");

                        this.sendEmptyMessage(MSG_FINALIZE_TEST);
                    } else {
                        // The first hold is at high power: an empty HDELAY_REQ carries no result,
                        // so it passes the error check and starts the hDelay wait.
                        VccCommonPATestService.this.beginTime = Instant.now();
                        this.sendEmptyMessage(MSG_SET_TX_HDELAY_REQ);
                    }
                    break;

                case MSG_SET_TX_LDELAY_REQ:
                case MSG_SET_TX_HDELAY_REQ: {
                    BaseBundle powerData = msg.getData();
                    if (powerData == null) {
                        break;
                    }

                    testRes.errorCode = powerData.getInt("result");
                    if (testRes.errorCode != 0) {
                        Log.e(LOG_TAG, "change tx power failed!");
                        this.sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                        break;
                    }

                    // Example: with hDelay 5000 and lDelay 1000, HDELAY_REQ waits 5 s before
                    // HDELAY_DONE and LDELAY_REQ waits 1 s before LDELAY_DONE.
                    int delay = (msg.what == MSG_SET_TX_LDELAY_REQ) ?
                            VccCommonPATestService.this.strategy.lDelay : VccCommonPATestService.this.strategy.hDelay;
                    int targetMessage = (msg.what == MSG_SET_TX_LDELAY_REQ) ? MSG_SET_TX_LDELAY_DONE : MSG_SET_TX_HDELAY_DONE;
                    if (!isTerminating) {
                        if (delay > 0) {
                                this.sendEmptyMessageDelayed(
                                        targetMessage, delay);
                        } else {
                            // With no hold, no *_DONE is scheduled, so the cycle stops here and
                            // the pending response for current_token gets testRes at once.
                            synchronized (VccCommonPATestService.this.lock) {
                                Message msgDone = VccCommonPATestService.this.responseCallbackMap.remove(current_token);
                                if (msgDone != null) {
                                    msgDone.obj = testRes;
                                    msgDone.sendToTarget();
                                }
                            }
                        }
                        transState(TestState.WAITING);
                    } else {
                        Log.d(LOG_TAG, "terminating the case.");
                        this.sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                    }
                    break;
                }
                case MSG_SET_TX_LDELAY_DONE:
                case MSG_SET_TX_HDELAY_DONE: {
                    // Termination is checked before any power change, so a stop request during a
                    // hold turns TX off at the hold's end.
                    if (isTerminating) {
                        Log.d(LOG_TAG, "terminating the case.");
                        this.sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                        break;
                    }

                    if (msg.what == MSG_SET_TX_HDELAY_DONE) {
                        VccCommonPATestService.this.endTime = Instant.now();
                        // getSeconds truncates, so 59.9 s counts as 59 and, against a duration of
                        // 60, triggers one more low and high cycle.
                        long duration = java.time.Duration.between(VccCommonPATestService.this.beginTime, VccCommonPATestService.this.endTime).getSeconds();
                        long requestDuration = VccCommonPATestService.this.requestTestMap.get(current_token).duration;
                        if (duration >= requestDuration) {
                            Log.d(LOG_TAG, "finish current band vcc pa aging");
                            this.sendEmptyMessage(MSG_TEST_TX_POWER_REQ);
                            break;
                        }
                    }

                    // set power
                    STSTimeoutHandler timeoutHandler = new STSTimeoutHandler(mCtxt);
                    // The callback message given to setRfTxPower is the next *_REQ, whose result
                    // bundle is checked in the *_REQ branch, which closes the loop.
                    if (msg.what == MSG_SET_TX_HDELAY_DONE) {
                        // high power period is over, switch to min power
                        Log.d(LOG_TAG, "change power to min item = " + VccCommonPATestService.this.requestTestMap.get(current_token));
                        timeoutHandler.setRfTxPower(
                                requestTestMap.get(current_token),
                                requestTestMap.get(current_token).getMinPowerDbm10(),
                                obtainMessage(MSG_SET_TX_LDELAY_REQ));
                    } else {
                        // low power period is over, switch back to max power
                        Log.d(LOG_TAG, "change power to max item = " + VccCommonPATestService.this.requestTestMap.get(current_token));
                        timeoutHandler.setRfTxPower(
                                requestTestMap.get(current_token),
                                requestTestMap.get(current_token).getPowerDbm10(),
                                obtainMessage(MSG_SET_TX_HDELAY_REQ));
                    }
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }


}
