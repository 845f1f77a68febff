/*
 * Runs power-amplifier tests with an added PD aging check sent as ICC commands, on top of the
 * message flow of CommonPATestService. After a successful tx-on with a positive duration, the
 * handler schedules the final power measurement for the end of the duration, pre-measures tx power
 * for an AGC value, then sends a PD aging command every 5 s while mIsPaAging is set. Counts from
 * each response accumulate in the outer fields; calPdAgingResult judges them once the final
 * measurement has cleared mIsPaAging and no PD command is outstanding, then resets state and turns
 * tx off.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TestState;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfUtils;
import com.oplus.telephony.SubsysIccRespInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class IccCommonPATestService extends CommonPATestService {
    private static final String LOG_TAG = "IccCommonPATestService";
    private static final String ICC_DICT = "/odm/etc/icc/char";
    private static final int EVENT_ICC_UART_ENABLE_DONE = 2000;
    private final int MSG_PRE_TEST_TX_POWER_REQ = 1000;
    private final int MSG_PRE_TEST_TX_POWER_DONE = 1001;
    private final int MSG_SET_PD_AGING_TEST_REQ = 1002;
    private final int MSG_SET_PD_AGING_TEST_DONE = 1003;
    private final int MSG_ICC_DIAG_CMD_ERROR = 1004;
    /**
     * PRE_MEASURE_DELAY_TIMER (100 ms) is the retry and start delay for pre-measuring and also the
     * delay before tx off; durations below PRE_MEASURE_DELAY_THRESHOLD seconds start pre-measuring
     * at once. PD_DELAY_TIMER is the 5 s gap between PD commands.
     */
    private static final int PRE_MEASURE_DELAY_TIMER = 100;
    private static final int PRE_MEASURE_DELAY_THRESHOLD = 5;
    private static final int PD_DELAY_TIMER = 5000;
    private static final int TX_OFF_DELAY_TIMER = 100;
    /**
     * ICC command id for the PD aging request; a pre-measured AGC equal to NO_POWER triggers a
     * retry while tx is on.
     */
    private static final int ICC_REQUEST_PD_AGING_TEST = 24;
    private static final int NO_POWER = 0;
    private static final int RSP_PD_AGING_LEN = 8;
    private final int ICC_ERROR_OFFSET = 100;
    private final int ICC_ERROR_DIAG_ERROR = ICC_ERROR_OFFSET + 1;
    private final int ICC_ERROR_PD_ERROR = ICC_ERROR_OFFSET + 2;
    /**
     * Singleton held by getInstance; the Context of the first call is the one kept.
     */
    private static IccCommonPATestService _instance = null;

    /**
     * Shared between the service and its handler: mIsPaAging is set while tx is on for a timed
     * test, mIsPdAging while a PD command awaits its reply, and the two counters sum results over
     * all PD cycles of one test.
     */
    private boolean mIsPaAging = false;
    private boolean mIsPdAging = false;
    private int mSuccessTimes = 0;
    private int mTestTimes = 0;
    private int mTxAgc = 0;

    private IccCommonPATestService(Context ctxt) {
        super(ctxt);
    }

    public static IccCommonPATestService getInstance(Context ctxt) {
        if (_instance == null) {
            _instance = new IccCommonPATestService(ctxt);
        }
        return _instance;
    }

    /**
     * Support means the directory exists and holds at least one file whose whole name is digits
     * plus .json, e.g. 12.json matches and a12.json does not.
     */
    private boolean isIccSupport() {
        File file = new File(ICC_DICT);
        if (file.exists() && file.isDirectory()) {
            String[] files = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.matches("\\d+\\.json");
                }
            });

            if (files != null && files.length > 0) {
                Log.d(LOG_TAG, "Icc char json file num: "+files.length);
                return true;
            } else {
                Log.d(LOG_TAG, "No Icc char json file");
                return false;
            }
        } else {
            Log.d(LOG_TAG, "No Icc dictionary");
            return false;
        }
    }

    /**
     * Called at the end of each judged PD test; removing a pending PD request stops the 5 s
     * command loop, and the counters start from zero for the next test. The handler keeps its own
     * mTxAgc, which this does not touch.
     */
    private void resetIccPara() {
        mIsPaAging = false;
        mIsPdAging = false;
        mTestTimes = 0;
        mSuccessTimes = 0;
        mTxAgc = 0;
        if (mAsyncEventsHandler.hasMessages(MSG_SET_PD_AGING_TEST_REQ)) {
            mAsyncEventsHandler.removeMessages(MSG_SET_PD_AGING_TEST_REQ);
        }
    }

    @Override
    public void start() {
        // The lock and the null check make start create the thread and handler once; later calls
        // do nothing while workHandlerThread is set.
        synchronized (lock) {
            if (workHandlerThread == null) {
                Log.d(LOG_TAG, "start ...");
                workHandlerThread =
                        new HandlerThread("IccCommonPATest-thread");
                workHandlerThread.start();
                mAsyncEventsHandler = new IccEventHandler(workHandlerThread.getLooper());
                if (isIccSupport()) {
                    // Enable Icc UART log
                    Message msg = mAsyncEventsHandler.obtainMessage(EVENT_ICC_UART_ENABLE_DONE);
                    EngineerRfSTSManager.getInstance(-1)
                            .enableIccUartLog(msg);
                }
            }
        }
    }

    /**
     * Extends the base EventHandler with the pre-measure and PD aging messages and overrides the
     * tx-on and power-measurement replies. Its fields hold the parameters of the current PD
     * command, and its mTxAgc shadows the outer field of the same name.
     */
    public class IccEventHandler extends EventHandler {
        private int mBandNum = 0;
        private RadioTech mTech = RadioTech.GSM;
        private int mUlChannel = 0;
        private int mTxAgc = 0;
        private int mAnt = TxAntennaManager.DEFAULT_ANT;

        public IccEventHandler(Looper l) {
            super(l);
        }

        /**
         * Converts the uplink channel to a frequency for LTE or SUB6; any other tech leaves freq
         * at 0. The five request bytes are freq and txAgc low byte first, then the low byte of
         * ant, e.g. freq 1950 (0x079E) and txAgc 2300 (0x08FC) give 9E 07 FC 08 followed by the
         * antenna byte.
         */
        private void sendPdAgingTestCmd(int bandNum, RadioTech tech, int ulChannel, short txAgc, int ant) {
            short freq = 0;
            if (tech == RadioTech.LTE) {
                freq =  EngineerRfUtils.convertLTEUplinkArfcn2Frequency(bandNum, ulChannel);
                Log.d(LOG_TAG, "current tech LTE, freq"+freq);
            } else if (tech == RadioTech.SUB6) {
                freq =  EngineerRfUtils.convertNR5GUplinkArfcn2Frequency(bandNum, ulChannel);
                Log.d(LOG_TAG, "current tech NR, freq"+freq);
            }

            //Request data, Little Endian
            byte[] reqData = new byte[] {0x00,   //freq
                    0x00,  //Little Endian
                    0x00, //txAgc
                    0x00,
                    0x00}; //ant
            reqData[0] = (byte)(freq & 0xFF);
            reqData[1] = (byte)((freq >> 8) & 0xFF);
            reqData[2] = (byte)(txAgc & 0xFF);
            reqData[3] = (byte)((txAgc >> 8) & 0xFF);
            reqData[4] = (byte)ant;
            Log.d(LOG_TAG, "reqData " + Arrays.toString(reqData));
            EngineerRfSTSManager.getInstance(-1).sendIccCmd(ICC_REQUEST_PD_AGING_TEST,
                    reqData, obtainMessage(MSG_SET_PD_AGING_TEST_DONE));
            // Set after sending, so a final measurement arriving before the reply leaves the
            // verdict to MSG_SET_PD_AGING_TEST_DONE.
            IccCommonPATestService.this.mIsPdAging = true;
        }

        /**
         * Passes only when every cycle succeeded and at least one ran: 5 of 5 passes, while 4 of 5
         * or 0 of 0 sets errorCode 113. Either way state is reset and tx off follows after 100 ms.
         */
        public void calPdAgingResult() {
            if ((IccCommonPATestService.this.mTestTimes
                    == IccCommonPATestService.this.mSuccessTimes)
                    && (IccCommonPATestService.this.mTestTimes != 0)) {
                Log.e(LOG_TAG, "test pass, total test times "
                        + IccCommonPATestService.this.mTestTimes);
            } else {
                Log.e(LOG_TAG, "PD aging test failed, total test cycle: "
                        + IccCommonPATestService.this.mTestTimes
                        + ", success cycle: "
                        + IccCommonPATestService.this.mSuccessTimes);
                testRes.errorCode = 113;
            }
            resetIccPara();
            sendEmptyMessageDelayed(MSG_SET_TX_OFF_REQ, PRE_MEASURE_DELAY_TIMER);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what + ", arg1 = " + msg.arg1 + ", state=" + state
                    + ", terminating=" + isTerminating);

            switch (msg.what) {
                case EVENT_ICC_UART_ENABLE_DONE: {
                    Log.d(LOG_TAG, "EVENT_ICC_UART_ENABLE_DONE");
                    break;
                }
                case MSG_PRE_TEST_TX_POWER_REQ:
                    if (!isTerminating) {
                        transState(TestState.MEASURING);
                        Log.d(LOG_TAG, "test tx power with item  ="
                                + requestTestMap.get(current_token));
                        // A new STSTimeoutHandler per attempt reads the tx ADC for the current
                        // test case and replies with MSG_PRE_TEST_TX_POWER_DONE.
                        Message aMsg = obtainMessage(MSG_PRE_TEST_TX_POWER_DONE);
                        STSTimeoutHandler txDetector = new STSTimeoutHandler(mCtxt);
                        txDetector.getTxAdc(requestTestMap.get(current_token), aMsg);
                    } else {
                        Log.e(LOG_TAG, "ignore MSG_TEST_TX_POWER_REQ while terminating.");
                    }
                    break;
                case MSG_PRE_TEST_TX_POWER_DONE: {
                    Bundle bundle = msg.getData();
                    // No retry is scheduled on this path, so pre-measuring stops for the current
                    // test.
                    if (null == bundle) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }
                    // A failed read retries every 100 ms; a zero power reading retries every
                    // 100 ms only while the transmitter is on. The request side stops the retries
                    // once termination begins.
                    int measureStatus = bundle.getInt("result");
                    if (0 == measureStatus) {
                        // Stored in the handler's own mTxAgc, which the PD request then sends.
                        mTxAgc = bundle.getInt("keyInt");
                        Log.e(LOG_TAG, "pre Measured power is " + mTxAgc + "(db*100)");
                        if (mTxAgc == NO_POWER
                                && IccCommonPATestService.this.mIsPaAging) {
                            Log.e(LOG_TAG, "retry pre measure");
                            sendEmptyMessageDelayed(MSG_PRE_TEST_TX_POWER_REQ, PRE_MEASURE_DELAY_TIMER);
                        } else {
                            // A nonzero reading, or a zero one after PA aging has ended, moves on
                            // to the PD request, which itself returns at once if PA aging is over.
                            sendEmptyMessage(MSG_SET_PD_AGING_TEST_REQ);
                        }
                    } else {
                        Log.e(LOG_TAG, "pre tx measure is failed! retry pre measure");
                        sendEmptyMessageDelayed(MSG_PRE_TEST_TX_POWER_REQ, PRE_MEASURE_DELAY_TIMER);
                    }
                    break;
                }
                case MSG_SET_PD_AGING_TEST_REQ: {
                    // This check is what ends the 5 s loop: once the final measurement clears
                    // mIsPaAging, a queued request does nothing.
                    if (!IccCommonPATestService.this.mIsPaAging) {
                        Log.d(LOG_TAG, "Tx has off, no need do pd test");
                        return;
                    }

                    mBandNum = requestTestMap.get(current_token).getBand().getNumber();
                    mTech = requestTestMap.get(current_token).getBand().getTech();
                    mUlChannel = requestTestMap.get(current_token).getULChannel();
                    mTxAgc = mTxAgc;
                    mAnt = requestTestMap.get(current_token).getAntenna();
                    Log.d(LOG_TAG, " bandNum " + mBandNum + " tech " + mTech.toString()
                            + " ulChannel " + mUlChannel + " txAgc " + mTxAgc + "ant " + mAnt);

                    // The cast keeps the low 16 bits of the AGC value, which are what the request
                    // carries.
                    sendPdAgingTestCmd(mBandNum, mTech, mUlChannel, (short) mTxAgc, mAnt);

                    break;
                }
                case MSG_SET_PD_AGING_TEST_DONE: {
                    // Cleared first so that, from here on, a final measurement result computes the
                    // verdict itself.
                    IccCommonPATestService.this.mIsPdAging = false;
                    Bundle bundle = msg.getData();
                    // A missing bundle, a missing response or a nonzero status each go to
                    // MSG_ICC_DIAG_CMD_ERROR, which sets errorCode 112 and turns tx off without
                    // calling calPdAgingResult.
                    if (bundle == null) {
                        Log.e(LOG_TAG, "bundle is null, error");
                        sendEmptyMessage(MSG_ICC_DIAG_CMD_ERROR);
                        return;
                    }
                    int iccErrStatus = bundle.getInt("result");
                    if (iccErrStatus == 0) {
                        SubsysIccRespInfo resp = bundle.getParcelable("keyObject");
                        if (resp == null) {
                            Log.e(LOG_TAG, "resp is null, error");
                            sendEmptyMessage(MSG_ICC_DIAG_CMD_ERROR);
                            return;
                        }
                        byte[] RspData = resp.mData;
                        Log.d(LOG_TAG, "rsp data " + Arrays.toString(RspData));

                        // The response starts with two little-endian 16-bit counts, test cycles
                        // then successful cycles; & 0xFFFF reads them unsigned, e.g. bytes 05 00
                        // 04 00 add 5 tests and 4 successes, and FF FF adds 65535 rather than -1.
                        ByteBuffer bb = ByteBuffer.wrap(RspData);
                        bb.order(ByteOrder.LITTLE_ENDIAN);

                        IccCommonPATestService.this.mTestTimes =
                                IccCommonPATestService.this.mTestTimes
                                        + (bb.getShort() & 0xFFFF);
                        IccCommonPATestService.this.mSuccessTimes =
                                IccCommonPATestService.this.mSuccessTimes
                                        + (bb.getShort() & 0xFFFF);
                        Log.d(LOG_TAG, "test times "
                                + IccCommonPATestService.this.mTestTimes
                                + " success times "
                                + IccCommonPATestService.this.mSuccessTimes);
                        // The failure log compares running totals, so once any cycle has failed it
                        // repeats on every later response.
                        if ((IccCommonPATestService.this.mTestTimes
                                != IccCommonPATestService.this.mSuccessTimes)
                                || (IccCommonPATestService.this.mTestTimes == 0)) {
                            Log.e(LOG_TAG, "band  " + mBandNum + " tech " + mTech + " ul channel "
                                    + mUlChannel + " ant " + mAnt
                                    + " test failed!");
                        }

                        // While PA aging continues, the next PD command follows in 5 s; if the
                        // final measurement already arrived, this reply closes the test.
                        if (IccCommonPATestService.this.mIsPaAging) {
                            sendEmptyMessageDelayed(MSG_SET_PD_AGING_TEST_REQ, PD_DELAY_TIMER);
                        } else {
                            calPdAgingResult();
                        }
                    } else {
                        sendEmptyMessage(MSG_ICC_DIAG_CMD_ERROR);
                        Log.d(LOG_TAG, "MSG_SET_PD_AGING_TEST_DONE callback error!" + iccErrStatus);
                    }
                    break;
                }
                case MSG_ICC_DIAG_CMD_ERROR:{
                    testRes.errorCode = 112;
                    sendEmptyMessageDelayed(MSG_SET_TX_OFF_REQ, PRE_MEASURE_DELAY_TIMER);
                    break;
                }
                // Final measurement at the end of the duration: records the power or the failure
                // status in testRes, then ends PA aging. If a PD command is still awaiting its
                // reply, the verdict waits for MSG_SET_PD_AGING_TEST_DONE.
                case MSG_TEST_TX_POWER_DONE: {
                    Bundle bundle = msg.getData();
                    if (null == bundle) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }
                    int measureStatus = bundle.getInt("result");
                    if (measureStatus == 0) {
                        int power = bundle.getInt("keyInt");
                        Log.e(LOG_TAG, "Measured power is " + power + "(db*100)");
                        testRes.power = power;
                    } else {
                        testRes.errorCode = measureStatus;
                        Log.e(LOG_TAG, "tx measure is failed!");
                    }
                    IccCommonPATestService.this.mIsPaAging = false;
                    if (!IccCommonPATestService.this.mIsPdAging) {
                        calPdAgingResult();
                    }
                    break;
                }
                case MSG_SET_TX_ON_DONE: {
                    Bundle bundle = msg.getData();
                    if (null == bundle) {
                        return;
                    }
                    int turnonStatus = bundle.getInt("result");
                    // errorCode takes the tx-on status, so a success writes 0 here before any
                    // later failure code.
                    testRes.errorCode = turnonStatus;

                    if (turnonStatus != 0) {
                        Log.e(LOG_TAG, "setting tx on is failed!");
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    } else if (!isTerminating) {
                        PATestCase item;
                        synchronized (lock) {
                            item = requestTestMap.get(current_token);
                        }
                        // With a positive duration the final measurement is scheduled duration
                        // seconds out, e.g. 10 gives 10000 ms, and pre-measuring starts after 100
                        // ms; below 5 s, e.g. 3, it starts at once.
                        if (item.duration > 0) {

                            Log.d(LOG_TAG, "MSG_SET_TX_ON_DONE, wait "
                                    + item.duration + " s");
                            sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ,
                                    item.duration * 1000);
                            IccCommonPATestService.this.mIsPaAging = true;
                            if (item.duration < PRE_MEASURE_DELAY_THRESHOLD) {
                                // short duration
                                sendEmptyMessage(MSG_PRE_TEST_TX_POWER_REQ);
                            } else {
                                sendEmptyMessageDelayed(
                                        MSG_PRE_TEST_TX_POWER_REQ, PRE_MEASURE_DELAY_TIMER);
                            }
                            // The PD flag stays clear until the first PD command is sent, so until
                            // then the tx-off path computes the result itself.
                            IccCommonPATestService.this.mIsPdAging = false;
                        } else {
                            // With no duration the test answers immediately: the stored reply
                            // message is taken out of responseCallbackMap, so it is sent once,
                            // carrying testRes.
                            synchronized (lock) {
                                Message aMsg = responseCallbackMap.remove(current_token);
                                if (aMsg != null) {
                                    aMsg.obj = testRes;
                                    aMsg.sendToTarget();
                                }
                            }
                        }
                        transState(TestState.WAITING);
                    } else {
                        Log.d(LOG_TAG, "terminating the case.");
                        sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                    }
                    break;
                }
                // Codes not handled above, such as MSG_SET_TX_OFF_REQ and MSG_FINALIZE_TEST, go to
                // the base EventHandler.
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
