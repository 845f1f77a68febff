/*
 * Runs an RF transmit test of the BDS chip as a message-driven state machine on the main thread.
 * Public calls store the caller's reply Message and post request events to mUIHandler. Request
 * steps call SatcomBDSPresenter or RadioManager, and the response codes 901–911 and 999 come back
 * to the same handler, which posts the next step or answers the caller. A transmit request walks
 * through an optional ICC antenna step, RIL check, chip enable, phy check, calibration and
 * parameter set. It then loops transmit, measure and wait until the test time runs out or a stop
 * or disable request arrives, and fold changes re-run the antenna step.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.Message;
import android.util.Log;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.engineernetwork.satellite.common.SatcomBDSPresenter;
import com.oplus.telephony.RadioManager;
import com.oplus.telephony.RfTxAdcInfo;

import java.time.Duration;
import java.time.Instant;

public class RftoolkitBDSModel {

    private static final String TAG = "RftoolkitBDSModel";
    private static final boolean VDB = true;

    /**
     * Tells the transmit loop what to do at its next SET_TX_TRANSMIT step: BDS_TX_ON sends another
     * transmit command, BDS_TX_OFF answers the caller and ends the loop, and BDS_TX_DISABLE
     * disables the chip; the stop replies set it back to BDS_TX_ON.
     */
    private int mTXonFlag = BDS_TX_ON;
    /**
     * Settings of the current transmit request, set by setRfTxInfo; the calibration, parameter,
     * loop, CW-stop and getTxAdc steps read it, so they need setRfTxInfo to have run first.
     * pwrCode is rewritten from the requested offset to the calibrated code, and remainingTime is
     * counted down by the loop.
     */
    private BdsTxInfo mTxInfo = null;
    private SatcomBDSPresenter mPresenter = null;
    private Handler mUIHandler = null;
    /**
     * Reply Message of the latest public call; each public call replaces it, so the step that
     * finishes an operation answers whichever caller came last.
     */
    private Message mRsqMsg = null;
    /**
     * mBeginTime marks the start of a transmit cycle in the 907 case; mEndTime is taken at
     * EVENT_UI_BDS_TX_LOOP to measure that cycle.
     */
    private Instant mBeginTime;
    private Instant mEndTime;

    /**
     * True after the radio accepted an ICC antenna enable and false after a disable; fold changes
     * are forwarded only while it is true.
     */
    private boolean mIsIccRegisted = false;
    private static final String RF_ICC_SUPPORT = "oplus.software.radio.rf_icc_support";
    /**
     * Read once at construction; when false, updateBdIccAnt returns at once and start requests go
     * straight to the RIL check.
     */
    private boolean mIsIccSupport = OplusFeatureConfigManager.getInstance().hasFeature(
            RF_ICC_SUPPORT);

    /**
     * mBdsRilReady is set by a good RIL check and mBdsStateReady by a phy reply containing
     * SMENB,OK; the 909 case clears both, so the next request runs the bring-up again.
     */
    private boolean mBdsRilReady = false;
    private boolean mBdsStateReady = false;
    /**
     * Set by enableBDS so that a successful phy check answers the caller instead of going on to
     * calibration and transmit.
     */
    private boolean mBdsTxFragment = false;
    /**
     * Chosen by buildsetBDSTxTransmitCmd from the frame length; it selects the MODE1 or MODE2
     * read, transmit and interval times. CW commands leave it unchanged.
     */
    private boolean mBdsTxNormalMode = true;
    /**
     * Frames left in the current multi-frame burst; it is 4 (BDS_MULTI_FRAMECNT) for frame mode 4
     * and 0 for other modes.
     */
    private int mBDSFrameCnt = 0;

    /**
     * Retry budgets: each failing check predecrements its counter and gives up at zero.
     * mBDSCheckPhyCnt allows 10 phy checks, and mBDSRetryCnt allows 3 attempts (10 for the tx
     * param reads). Both are reset on success or when the step gives up.
     */
    private int mBDSCheckPhyCnt = BDS_DEFAULT_CHECKPHYCNT;
    private int mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
    /**
     * Detector ratio of the last measurement, returned by bdsTxMeasure and getTxAdc;
     * Integer.MIN_VALUE marks a failed or CW measurement.
     */
    private int mMaxVdet = 9500;

    /**
     * mFold follows the fold listener. mIsBdsTxInProgress is true from a transmit command until
     * stop, disable or 909. mPauseForIcc records an antenna update held back while transmit was
     * running. mIsStoppingCw makes the next 907 finish a CW stop.
     */
    private boolean mFold = false;
    private boolean mIsBdsTxInProgress = false;
    private boolean mPauseForIcc = false;
    private boolean mIsStoppingCw = false;

    private static final int BDS_TX_PARAM_RETRYCNT = 10;
    private static final int BDS_DEFAULT_CHECKPHYCNT = 10;
    private static final int BDS_DEFAULT_RETRYCNT = 3;
    /**
     * Delay in seconds; the places that use it multiply it by 1000.
     */
    private static final int BDS_CHECK_RIL_FAIL_DELAY = 5;
    private static final int BDS_SET_SATELLITE_ANT_DELAY = 5;
    /**
     * Milliseconds: READ is the wait from 907 to the measure request, TX_TIME the wait from 907 to
     * EVENT_UI_BDS_TO_WAIT_REQ, and TX_INTERVAL the further wait before the frame loop. MODE1
     * applies while mBdsTxNormalMode is true, and BDS_TX_TIME_MODE1 is also written into the CW
     * command.
     */
    private static final int BDS_READ_INTERVAL_MODE1 = 1000;
    private static final int BDS_READ_INTERVAL_MODE2 = 800;
    private static final int BDS_TX_INTERVAL_MODE1 = 1320;
    private static final int BDS_TX_INTERVAL_MODE2 = 800;
    private static final int BDS_TX_TIME_MODE1 = 6800;
    private static final int BDS_TX_TIME_MODE2 = 200;
    private static final int BDS_SECOND_TO_MILLISECOND = 1000;
    private static final int BDS_MIN_CALDATA_LENGHT = 3;
    /**
     * Valid absolute power codes are the even values from -52 to 102.
     */
    private static final int BDS_MIN_OFFSET = -52;
    private static final int BDS_MAX_OFFSET = 102;

    private static final int BDS_NORMAL_FRAMELENGTH = 61;
    private static final int BDS_SINGLE_FRAMEMODE = 1;
    private static final int BDS_MULTI_FRAMEMODE = 4;
    private static final int BDS_SINGLE_FRAMECNT = 1;
    private static final int BDS_MULTI_FRAMECNT = 4;
    private static final int BDS_TX_ON = 1;
    private static final int BDS_TX_OFF = 0;
    private static final int BDS_TX_DISABLE = -1;
    private static final int BDS_MIN_MEASDATA_LENGHT = 7;

    /**
     * These error codes all lie below BDS_MIN_OFFSET, so checkCalDataResult can tell valid codes
     * by pwrCode > BDS_INVALID_PWRCODE; -54 also goes into the tx parameter command when
     * calibration is skipped.
     */
    private static final int BDS_INVALID_PWRCODE = -54;
    private static final int BDS_INVALID_CALDATA = -56;
    private static final int BDS_INVALID_OFFSET = -58;
    private static final int BDS_WAVEFORM_MODULATION = 0;
    private static final int BDS_WAVEFORM_CW = 1;

    private static final int RF_ANTENNA_SATELLITE_TYPE_BDS = 3;
    /**
     * Sent as msg.obj with EVENT_UI_BDS_SET_ICC_SATELLITE_ANT to force the antenna request even
     * while transmit is in progress.
     */
    private static final int RESUME_ICC_FLAG = 1;

    /**
     * Request and loop events posted to mUIHandler; the handler routes 1–6, 12, 13 and 15 to
     * runReqEvent and 7–11 to runLoopTest.
     */
    private static final int EVENT_UI_BDS_SET_ICC_SATELLITE_ANT = 13;
    private static final int EVENT_UI_BDS_CHECK_RIL_STATUS = 1;
    private static final int EVENT_UI_BDS_ENABLE_CHIP = 2;
    private static final int EVENT_UI_BDS_DISABLE_CHIP = 12;
    private static final int EVENT_UI_BDS_CHECK_PHY_STATUS = 3;
    private static final int EVENT_UI_BDS_GET_CAL_DATA = 4;
    private static final int EVENT_UI_BDS_SET_TX_PARAM = 5;
    private static final int EVENT_UI_BDS_GET_TX_PARAM_RESULT = 6;
    private static final int EVENT_UI_BDS_SET_TX_TRANSMIT = 7;
    private static final int EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT = 8;

    private static final int EVENT_UI_BDS_TO_WAIT_REQ = 9;
    private static final int EVENT_UI_BDS_TX_FRAME_LOOP = 10;
    private static final int EVENT_UI_BDS_TX_LOOP = 11;
    private static final int EVENT_UI_FOLDED_STATE_CHANGED = 14;
    private static final int EVENT_UI_BDS_STOP_CW_TX = 15;

    public RftoolkitBDSModel(Context context) {
        // The handler is bound to the main looper, so request, loop and response steps run one at
        // a time on the main thread.
        mUIHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage UI msg.what:" + msg.what + " map:"
                        + mPresenter.getEventName(msg.what));
                switch (msg.what) {
                    case EVENT_UI_BDS_CHECK_RIL_STATUS:
                    case EVENT_UI_BDS_ENABLE_CHIP:
                    case EVENT_UI_BDS_CHECK_PHY_STATUS:
                    case EVENT_UI_BDS_GET_CAL_DATA:
                    case EVENT_UI_BDS_SET_TX_PARAM:
                    case EVENT_UI_BDS_GET_TX_PARAM_RESULT:
                    case EVENT_UI_BDS_DISABLE_CHIP:
                    case EVENT_UI_BDS_SET_ICC_SATELLITE_ANT:
                    case EVENT_UI_BDS_STOP_CW_TX:
                        runReqEvent(msg);
                        break;

                    case EVENT_UI_BDS_TX_FRAME_LOOP:
                    case EVENT_UI_BDS_TX_LOOP:
                    case EVENT_UI_BDS_SET_TX_TRANSMIT:
                    case EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT:
                    case EVENT_UI_BDS_TO_WAIT_REQ:
                        runLoopTest(msg);
                        break;

                    // responses from the presenter and the radio
                    case 901:
                    case 902:
                    case 903:
                    case 904:
                    case 905:
                    case 906:
                    case 907:
                    case 908:
                    case 909:
                    case 910:
                    case 911:
                    case 999: // error response
                        runRspEvent(msg);
                        break;

                    case EVENT_UI_FOLDED_STATE_CHANGED:
                        // A fold change re-sends the antenna request with obj null, so
                        // updateBdIccAnt holds it back while transmit is in progress.
                        mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_ICC_SATELLITE_ANT);
                        break;

                    default:
                        break;
                }
            }
        };

        // The presenter is given mUIHandler, the same handler that dispatches the response codes
        // above.
        mPresenter = new SatcomBDSPresenter(context, mUIHandler);
        mPresenter.initBdClient();

        DeviceStateManager deviceStateManager = context.getSystemService(
                DeviceStateManager.class);
        // The listener runs on mUIHandler through HandlerExecutor, so it updates mFold between the
        // handler's other steps; only a real change while the antenna is registered posts
        // EVENT_UI_FOLDED_STATE_CHANGED.
        DeviceStateManager.FoldStateListener foldStateListener =
                new DeviceStateManager.FoldStateListener(
                        context,
                        b -> {
                            if (mFold != b) {
                                mFold = b;
                                if (mIsIccRegisted) {
                                    mUIHandler.sendEmptyMessage(EVENT_UI_FOLDED_STATE_CHANGED);
                                }
                            }
                            Log.d(TAG, "Fold State = " + mFold);
                        });
        deviceStateManager.registerCallback(new HandlerExecutor(mUIHandler), foldStateListener);
    }

    /**
     * Both helpers return false while no transmit request has been set.
     */
    private boolean isCurrentCwWaveform() {
        return mTxInfo != null && mTxInfo.waveform == BDS_WAVEFORM_CW;
    }

    private boolean isCurrentModulationWaveform() {
        return mTxInfo != null && mTxInfo.waveform == BDS_WAVEFORM_MODULATION;
    }

    /**
     * Sends the ICC antenna state to the radio, whose answer is handled by handleSetIccAntDone.
     * While transmit runs and isFoldChanged is false, nothing is sent. Instead mPauseForIcc is
     * set, and the loop's next SET_TX_TRANSMIT re-posts the request with RESUME_ICC_FLAG, which
     * arrives here with isFoldChanged true.
     */
    private void updateBdIccAnt(boolean enable, boolean folded, boolean isFoldChanged) {
        Log.d(TAG, "updateBdIccAnt enable = " + enable
                + " folded = " + folded
                + " mPauseForIcc = " + mPauseForIcc);
        if (!mIsIccSupport) {
            Log.d(TAG, "updateBdIccAnt not support");
            return;
        }
        if (isFoldChanged || !mIsBdsTxInProgress) {
            Log.d(TAG, "updateBdIccAnt enable = " + enable
                    + " folded = " + folded);

            // the radio answers with 910 for enable and 911 for disable
            int what = enable ? 910 : 911;
            RadioManager.getInstance().setIccSatelliteAntState(
                    RF_ANTENNA_SATELLITE_TYPE_BDS,
                    enable ? 1 : 0,
                    folded ? 1 : 0,
                    mUIHandler.obtainMessage(what));
        } else {
            Log.d(TAG, "updateBdIccAnt isBdsTxInProgress");
            mPauseForIcc = true;
        }
    }

    /**
     * Handles the radio's answer to an antenna request. Error 2 answers the caller with result 1.
     * 0 records the new registration and resumes whichever flow waited on it. Any other code
     * retries after 5 s until mBDSRetryCnt runs out, then answers with result 10.
     */
    private void handleSetIccAntDone(Bundle result, boolean enable) {
        Log.d(TAG, "handleSetIccAntDone enter, enable = " + enable
                + ", mPauseForIcc = " + mPauseForIcc);
        if (result == null) {
            Log.e(TAG, "handleSetIccAntDone failed! null data!");
            return;
        }

        int errCode = result.getInt("result");
        // 2: the radio does not support the ICC antenna request
        if (2 == errCode) {
            Log.d(TAG, "handleSetIccAntDone not support icc!");
            mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
            if (mRsqMsg != null) {
                Bundle data = new Bundle();
                // result = 0  : success.
                // keyString   : This save the error message when return err,  if not, not set it.
                data.putInt("result", 1);
                data.putString("keyString", "Set Icc Ant not support!");
                mRsqMsg.setData(data);
                mRsqMsg.sendToTarget();
                Log.d(TAG, "BDS Set Icc Ant not support, return fail");
            }
        } else if (errCode == 0) {
            mIsIccRegisted = enable;
            Log.d(TAG, "handleSetIccAntDone OK");
            mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
            // Order matters: an enable while the RIL is not ready goes on with bring-up; otherwise
            // a transmit paused for the antenna resumes. Only a disable with nothing paused
            // answers the caller, which ends a disable started in the 909 case.
            if (!mBdsRilReady && mIsIccRegisted) {
                mUIHandler.sendEmptyMessage(EVENT_UI_BDS_CHECK_RIL_STATUS);
            } else if (mPauseForIcc) {
                mPauseForIcc = false;
                mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_TX_TRANSMIT);
            } else if (mRsqMsg != null && !enable) {
                // Clears the stop or disable state so the next transmit request starts from
                // BDS_TX_ON.
                mTXonFlag = BDS_TX_ON;
                Bundle data = new Bundle();
                // result = 0 : success.
                // keyString  : This save the error message when return err,  if not, not set it.
                data.putInt("result", 0);
                mRsqMsg.setData(data);
                mRsqMsg.sendToTarget();
            }
        } else {
            mBDSRetryCnt--;
            Log.e(TAG, "handleSetIccAntDone err " + errCode);
            if (mBDSRetryCnt > 0) {
                Log.d(TAG, "BDS Set Icc Ant fail, remain " + mBDSRetryCnt + " times");
                // The retry passes isFoldChanged true so the request goes out even if transmit
                // started meanwhile. With the default of 3, failures leave 2, then 1, then 0, so
                // three requests are made in all.
                mUIHandler.postDelayed(() -> updateBdIccAnt(enable, mFold, true),
                        BDS_CHECK_RIL_FAIL_DELAY * 1000);
            } else {
                if (mRsqMsg != null) {
                    mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
                    Bundle data = new Bundle();
                    // result = 0 : success.
                    // keyString  : This save the error message when return err,  if not, not set it.
                    data.putInt("result", 10);
                    data.putString("keyString", "Set Icc Ant fail!");
                    mRsqMsg.setData(data);
                    mRsqMsg.sendToTarget();
                    Log.d(TAG, "BDS Set Icc Ant fail, return");
                }
            }
        }
    }

    /**
     * Starts or stops transmit. A start with the chip not yet ready begins bring-up, with the
     * antenna step first when ICC is supported and unregistered, else the RIL check. When the chip
     * is ready, it goes to calibration, or for pwrCode 0 straight to the parameter set with
     * BDS_INVALID_PWRCODE.
     */
    public void setRfTxInfo(BdsTxInfo txInfo, Message msg) {
        log("setRfTxInfo, txInfo.onOff = " + txInfo.onOff);
        mRsqMsg = msg;
        mTxInfo = txInfo;
        mIsStoppingCw = false;
        // Reset here so each new request starts with a full burst.
        mBDSFrameCnt = (txInfo.frameMode == BDS_MULTI_FRAMEMODE) ? BDS_MULTI_FRAMECNT : 0;
        if (txInfo.onOff == BDS_TX_ON) {
            mTXonFlag = BDS_TX_ON;
            if (!isBdsStateReady()) {
                if (!mIsIccSupport || mIsIccRegisted) {
                    mUIHandler.sendEmptyMessage(EVENT_UI_BDS_CHECK_RIL_STATUS);
                } else {
                    mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_ICC_SATELLITE_ANT);
                }
            } else {
                if (txInfo.pwrCode != 0) {
                    mUIHandler.sendEmptyMessage(EVENT_UI_BDS_GET_CAL_DATA);
                } else {
                    txInfo.pwrCode = BDS_INVALID_PWRCODE;
                    mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_TX_PARAM);
                }
            }
        } else {
            // If the loop has already ended (the flag is OFF after the test time ran out), the
            // stop is answered at once; otherwise the flag makes the loop's next SET_TX_TRANSMIT
            // send the answer.
            if (mTXonFlag == BDS_TX_OFF) {
                log("setRfTxInfo, mTXonFlag = " + mTXonFlag + "return rsp");
                Bundle data = new Bundle();
                // result = 0 : success
                // keyString  : This save the error message when return err,  if not, not set it.
                data.putInt("result", 0);
                mRsqMsg.setData(data);
                mRsqMsg.sendToTarget();
                mTXonFlag = BDS_TX_ON;
            } else {
                log("setRfTxInfo, mTXonFlag = " + mTXonFlag + "set mTXonFlag to BDS_TX_OFF");
                mTXonFlag = BDS_TX_OFF;
            }
        }
    }

    public String getCodeMap(int cmd) {
        return mPresenter.getEventName(cmd);
    }

    /**
     * With bPreCond the chip is disabled at once. Otherwise EVENT_UI_BDS_DISABLE_CHIP disables it
     * right away only if the loop sits in its wait before EVENT_UI_BDS_TX_LOOP; if not, the flag
     * makes the next SET_TX_TRANSMIT disable it. mRsqMsg is kept for the 909 case, which clears
     * the ready flags and sends the answer.
     */
    public void disableBDS(boolean bPreCond, Message msg) {
        mTXonFlag = BDS_TX_DISABLE;
        mRsqMsg = msg;
        if (bPreCond) {
            log("force = true, disableBDS!");
            mPresenter.disableBds();
        } else {
            mUIHandler.sendEmptyMessage(EVENT_UI_BDS_DISABLE_CHIP); // 12
        }
    }

    /**
     * Brings the chip up without transmitting: mBdsTxFragment makes the phy check answer the
     * caller instead of continuing. If the chip is already ready, success is returned at once.
     */
    public void enableBDS(Message msg) {
        mRsqMsg = msg;
        if (!isBdsStateReady()) {
            mBdsTxFragment = true;
            if (!mIsIccSupport || mIsIccRegisted) {
                log("enableBDS: EVENT_UI_BDS_CHECK_RIL_STATUS");
                mUIHandler.sendEmptyMessage(EVENT_UI_BDS_CHECK_RIL_STATUS); // 1
            } else {
                log("enableBDS: EVENT_UI_BDS_SET_ICC_SATELLITE_ANT");
                mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_ICC_SATELLITE_ANT);
            }
        } else {
            Bundle data = new Bundle();
            // result = 0 : success
            // keyString  : This save the error message when return err, if not, not set it.
            data.putInt("result", 0);
            mRsqMsg.setData(data);
            mRsqMsg.sendToTarget();
        }
    }

    /**
     * The answer is sent from the 907 case once it sees mIsStoppingCw.
     */
    public void stopBdsCwTx(Message msg) {
        mRsqMsg = msg;
        mUIHandler.sendEmptyMessage(EVENT_UI_BDS_STOP_CW_TX);
    }

    /**
     * Reports mMaxVdet as keyInt, with result 1 when the requested band differs from the current
     * request's band. The value is whatever the last measurement left, Integer.MIN_VALUE after a
     * failure or a CW run.
     */
    public void getTxAdc(RfTxAdcInfo rfTxInfo, Message msg) {
        log("getTxAdc ");
        int result = 0;
        if (rfTxInfo.band != mTxInfo.band) {
            result = 1;
        }

        mRsqMsg = msg;
        Bundle data = new Bundle();
        // result = 0 : success.
        // keyString  : This save the error message when return err,  if not, not set it.
        data.putInt("result", result);
        data.putInt("keyInt", mMaxVdet);
        mRsqMsg.setData(data);
        mRsqMsg.sendToTarget();
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * arg1 1 means the RIL is ready, and bring-up moves on to enabling the chip. Otherwise the
     * check repeats every 5000 ms (5 × 1000) until mBDSRetryCnt runs out, and then result 10 is
     * sent.
     */
    private void checkRilStateResult(Message msg) {
        if (msg.arg1 == 1) {
            mBdsRilReady = true;
            mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
            mUIHandler.sendEmptyMessage(EVENT_UI_BDS_ENABLE_CHIP); // 2
        } else {
            mBdsRilReady = false;
            if (--mBDSRetryCnt > 0) {
                Log.d(TAG, "BDS check Ril status fail, remain " + mBDSRetryCnt + " times");
                mUIHandler.sendEmptyMessageDelayed(EVENT_UI_BDS_CHECK_RIL_STATUS,
                        BDS_CHECK_RIL_FAIL_DELAY * BDS_SECOND_TO_MILLISECOND);
            } else {
                mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
                Bundle data = new Bundle();
                data.putInt("result", 10);
                data.putString("keyString", "Check ril status fail!");
                mRsqMsg.setData(data);
                mRsqMsg.sendToTarget();
                Log.d(TAG, "BDS check ril status fail, return err!");
            }
        }
    }

    /**
     * msg.obj must be non-null. A reply containing SMENB,OK marks the chip ready. Without it the
     * check repeats every 1 s: the counter goes from 10 down to 0, so the tenth failure sends
     * result 10.
     */
    private void checkPhyStateResult(Message msg) {
        String result = msg.obj.toString();
        Log.d(TAG, "checkPhyStateResult response: [" + result + "], length: "
                + result.length() + ", arg1: " + msg.arg1);
        if (result.contains("SMENB,OK") || result.startsWith("SMENB,OK")) {
            Log.d(TAG, "BDS phy status OK, response contains SMENB,OK");
            mBdsStateReady = true;
            mBDSCheckPhyCnt = BDS_DEFAULT_CHECKPHYCNT;
            if (mBdsTxFragment) {
                mBdsTxFragment = false;
                Log.d(TAG, "sendRspMsg: msg.arg1 = " + msg.arg1);
                Bundle data = new Bundle();
                // Answer to enableBDS: result 0 when arg1 is 1, otherwise 1.
                data.putInt("result", (msg.arg1 == 1) ? 0 : 1);
                mRsqMsg.setData(data);
                mRsqMsg.sendToTarget();
            } else {
                // A transmit request continues: a nonzero pwrCode is an offset to add to
                // calibration, and 0 skips calibration.
                if (mTxInfo.pwrCode != 0) {
                    mUIHandler.sendEmptyMessage(EVENT_UI_BDS_GET_CAL_DATA);
                } else {
                    mTxInfo.pwrCode = BDS_INVALID_PWRCODE;
                    mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_TX_PARAM);
                }
            }
        } else {
            if (--mBDSCheckPhyCnt > 0) {
                Log.d(TAG, "BDS check phy status fail, remain "
                        + mBDSCheckPhyCnt + " times, response: ["
                        + result + "]");
                mUIHandler.sendEmptyMessageDelayed(EVENT_UI_BDS_CHECK_PHY_STATUS, 1000);
            } else {
                mBDSCheckPhyCnt = BDS_DEFAULT_CHECKPHYCNT;
                Bundle data = new Bundle();
                data.putInt("result", 10);
                data.putString("keyString", "Check phy status fail!");
                mRsqMsg.setData(data);
                mRsqMsg.sendToTarget();
                Log.d(TAG, "BDS check phy status fail, return err!");
            }
        }
    }

    /**
     * Turns comma-separated calibration data into an absolute power code. Field 0 must be 1, the
     * field at index atBand is the band's offset (at least -52), and the requested offset is
     * added. For example, "1,10,20,30" with atBand 2 and utPwrCode 4 gives 20 + 4 = 24, while
     * utPwrCode 3 gives an odd 23 and so BDS_INVALID_OFFSET. Null data, fewer than 4 fields, a
     * flag other than 1 or a too-low offset give BDS_INVALID_CALDATA.
     */
    private int getBDSPwrCode(String calData, int atBand, int utPwrCode) {
        int rsvaleCode = BDS_INVALID_CALDATA;
        if (calData != null) {
            String[] atData = calData.split(",");
            if (atData.length > BDS_MIN_CALDATA_LENGHT) {
                if (Integer.parseInt(atData[0]) == 1) {
                    int offsetDbm13 = Integer.parseInt(atData[atBand]);
                    if (offsetDbm13 >= BDS_MIN_OFFSET) {
                        Log.d(TAG, "getBDSPwrCode: calData = " + calData
                                + ", calcode = " + offsetDbm13 + ", band = " + atBand
                                + ", offset = " + utPwrCode);
                        int pwrCode = offsetDbm13 + utPwrCode;
                        if (pwrCode >= BDS_MIN_OFFSET && pwrCode <= BDS_MAX_OFFSET
                                && pwrCode % 2 == 0) {
                            rsvaleCode = pwrCode;
                        } else {
                            rsvaleCode = BDS_INVALID_OFFSET;
                        }
                    } else {
                        Log.d(TAG, "calData invalid and = calData" + calData
                                + ", band = " + atBand + ", offset = " + utPwrCode);
                    }
                } else {
                    Log.d(TAG, "calData invalid and = calData" + calData
                            + ", band = " + atBand + ", offset = " + utPwrCode);
                }
            } else {
                Log.d(TAG, "calData invalid and = calData" + calData + ", band = " + atBand
                        + ", offset = " + utPwrCode);
            }
        }
        return rsvaleCode;
    }

    /**
     * Accepts only codes above BDS_INVALID_PWRCODE, which only valid codes are, and stores the
     * code in mTxInfo.pwrCode in place of the requested offset. Failures ask for the data again at
     * once, with no delay, until mBDSRetryCnt runs out. The final answer is result 1, with a
     * message that tells missing data (BDS_INVALID_CALDATA) apart from an out-of-rule sum.
     */
    private void checkCalDataResult(Message msg) {
        String result = (String) msg.obj;
        int pwrCode = getBDSPwrCode(result, mTxInfo.band, mTxInfo.pwrCode);
        if (pwrCode > BDS_INVALID_PWRCODE) {
            mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
            mTxInfo.pwrCode = getBDSPwrCode(result, mTxInfo.band, mTxInfo.pwrCode);
            mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_TX_PARAM);
        } else {
            if (--mBDSRetryCnt > 0) {
                Log.d(TAG, "BDS get cal data fail, remain " + mBDSRetryCnt + " times");
                mUIHandler.sendEmptyMessage(EVENT_UI_BDS_GET_CAL_DATA);
            } else {
                mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
                Bundle data = new Bundle();
                data.putInt("result", 1);
                if (pwrCode == BDS_INVALID_CALDATA) {
                    Log.d(TAG, "BDS get cal data fail!");
                    data.putString("keyString", "Get cal fail!");
                } else {
                    Log.d(TAG, "BDS cal data is valid, use default pwrCode!");
                    data.putString("keyString", "Offset does not comply with the rules!");
                }
                mRsqMsg.setData(data);
                mRsqMsg.sendToTarget();
            }
        }
    }

    /**
     * Builds the tx parameter command. For example, pwrCode 24 and atBand 2 give
     * "$SMTXE,0,24,0,2", and pwrCode 25 gives "$SMTXE,0,-54,0,2".
     */
    public String buildsetBDSTxParamCmd(int pwrCode, int atBand) {
        int utPwrCode = pwrCode;
        // valid pwrCode range is -52 to 102 with a step of 2
        if (utPwrCode < BDS_MIN_OFFSET || utPwrCode > BDS_MAX_OFFSET
                || utPwrCode % 2 != 0) {
            utPwrCode = BDS_INVALID_PWRCODE;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("$SMTXE,");
        sb.append("0");
        sb.append(",");
        sb.append(utPwrCode);
        sb.append(",");
        sb.append("0");
        sb.append(",");
        sb.append(atBand);
        return sb.toString();
    }

    /**
     * On SMTXE,OK the loop starts and the caller gets result 0 right away, so the start answer
     * does not wait for the first transmit. Otherwise the result is read again every 1000 ms,
     * within the budget of 10 reads set in the 905 case.
     */
    private void checkTxParamResult(Message msg) {
        String result = msg.obj.toString();
        if (result.contains("SMTXE,OK")) {
            mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_TX_TRANSMIT);
            Bundle data = new Bundle();
            data.putInt("result", 0);
            mRsqMsg.setData(data);
            mRsqMsg.sendToTarget();
        } else {
            if (--mBDSRetryCnt > 0) {
                Log.d(TAG, "BDS get tx param result fail, remain " + mBDSRetryCnt + " times");
                mUIHandler.sendEmptyMessageDelayed(EVENT_UI_BDS_GET_TX_PARAM_RESULT,
                        BDS_READ_INTERVAL_MODE1);
            } else {
                mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
                Bundle data = new Bundle();
                data.putInt("result", 1);
                data.putString("keyString", "Set tx param fail!");
                mRsqMsg.setData(data);
                mRsqMsg.sendToTarget();
                Log.d(TAG, "BDS set tx param fail!");
            }
        }
    }

    /**
     * Returns the modulated transmit command. Frame length 61 picks the long payload and normal
     * timing, and any other value picks the short payload and MODE2 timing through
     * mBdsTxNormalMode, which the 907 and TO_WAIT_REQ delays then use.
     */
    public String buildsetBDSTxTransmitCmd(int frameMode, int frameLen) {
        String result = "$SMDTX,1,1,0,8000,3,1,16777215,16777215,FFFFFFFFFF,3,";
        String subStr = "";
        if (frameLen == BDS_NORMAL_FRAMELENGTH) {
            subStr = "61,55555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555";
            mBdsTxNormalMode = true;
        } else {
            subStr = "13,555555555555555555555555555";
            mBdsTxNormalMode = false;
        }
        return result + subStr;
    }

    /**
     * Builds the CW start or stop command; the frequency offset is added only when starting with a
     * nonzero offset. For example, start on band 2 with offset 100 gives "$SMFOE,1,2,-2,6800,100",
     * and stop gives "$SMFOE,0,2,-2,6800".
     */
    public String buildsetBDSTxCwWaveformTransmitCmd(boolean startTx, int band, int freqOffset) {
        StringBuilder sb = new StringBuilder();
        sb.append("$SMFOE,");
        sb.append(startTx ? "1" : "0");
        sb.append(",");
        sb.append(band);
        sb.append(",-2,");
        sb.append(BDS_TX_TIME_MODE1);
        if (startTx && freqOffset != 0) {
            sb.append(",");
            sb.append(freqOffset);
        }
        String cmd = sb.toString();
        log("buildsetBDSTxCwWaveformTransmitCmd: " + cmd);
        return cmd;
    }

    /**
     * Sends one request; the next step is chosen when a response code is handled in runRspEvent.
     */
    private void runReqEvent(Message msg) {
        switch (msg.what) {
            case EVENT_UI_BDS_CHECK_RIL_STATUS:
                mPresenter.checkBdsRilState();
                break;

            case EVENT_UI_BDS_ENABLE_CHIP:
                mPresenter.enableBds();
                break;

            case EVENT_UI_BDS_CHECK_PHY_STATUS:
                mPresenter.checkBdsPhyState();
                break;

            case EVENT_UI_BDS_GET_CAL_DATA:
                mPresenter.getBdsCalPwrCode();
                break;

            case EVENT_UI_BDS_SET_TX_PARAM:
                String setBdsTxParamCmd = buildsetBDSTxParamCmd(mTxInfo.pwrCode, mTxInfo.band);
                Log.d(TAG, "setBDSTxParam: " + setBdsTxParamCmd);
                mPresenter.setBdsTxParam(setBdsTxParamCmd);
                break;

            case EVENT_UI_BDS_GET_TX_PARAM_RESULT:
                mPresenter.getBdsTxParamResult();
                break;

            case EVENT_UI_BDS_DISABLE_CHIP:
                Log.d(TAG, "Trans mTXonFlag to BDS_TX_DISABLE!");
                mTXonFlag = BDS_TX_DISABLE;
                // A pending TX_LOOP means the loop sits in its wait, so it is removed and the chip
                // disabled now; otherwise SET_TX_TRANSMIT handles BDS_TX_DISABLE when the loop
                // gets there.
                if (mUIHandler.hasMessages(EVENT_UI_BDS_TX_LOOP)) {
                    mUIHandler.removeMessages(EVENT_UI_BDS_TX_LOOP);
                    Log.d(TAG, "mTXonFlag = BDS_TX_DISABLE, disableBDS!");
                    mPresenter.disableBds();
                }
                break;

            case EVENT_UI_BDS_SET_ICC_SATELLITE_ANT:
                // obj equal to RESUME_ICC_FLAG forces the request during transmit; an empty
                // message from bring-up or a fold change has obj null and does not.
                updateBdIccAnt(true, mFold, msg.obj != null && (Integer) (msg.obj) == 1);
                break;
            case EVENT_UI_BDS_STOP_CW_TX:
                Log.d(TAG, "Stop BDS CW Tx.");
                mIsStoppingCw = true;
                // Queued loop steps are removed first so no new transmit command follows the stop
                // command.
                mUIHandler.removeMessages(EVENT_UI_BDS_TO_WAIT_REQ);
                mUIHandler.removeMessages(EVENT_UI_BDS_TX_FRAME_LOOP);
                mUIHandler.removeMessages(EVENT_UI_BDS_TX_LOOP);
                mUIHandler.removeMessages(EVENT_UI_BDS_SET_TX_TRANSMIT);
                String disableCwCmd = buildsetBDSTxCwWaveformTransmitCmd(false, mTxInfo.band, 0);
                mPresenter.setBdsTxTransmit(disableCwCmd);
                break;

            default:
                break;
        }
    }

    /**
     * Runs the transmit cycle. SET_TX_TRANSMIT sends a frame, and after the 907 response's
     * transmit time TO_WAIT_REQ waits the interval and posts TX_FRAME_LOOP. That step repeats the
     * frames of a multi-frame burst, or waits waitTime seconds before TX_LOOP checks the remaining
     * test time.
     */
    private void runLoopTest(Message msg) {
        switch (msg.what) {
            case EVENT_UI_BDS_SET_TX_TRANSMIT:
                if (mTXonFlag == BDS_TX_ON) {
                    Log.d(TAG, "mPauseForIcc = " + mPauseForIcc
                            + ", send EVENT_UI_BDS_SET_ICC_SATELLITE_ANT");
                    // A held-back antenna update runs first; after the radio accepts it,
                    // handleSetIccAntDone clears mPauseForIcc and posts SET_TX_TRANSMIT to resume.
                    if (mPauseForIcc) {
                        mUIHandler.obtainMessage(EVENT_UI_BDS_SET_ICC_SATELLITE_ANT,
                                RESUME_ICC_FLAG).sendToTarget();
                        break;
                    }
                    String txCmd;
                    if (mTxInfo.waveform == BDS_WAVEFORM_MODULATION) {
                        txCmd = buildsetBDSTxTransmitCmd(mTxInfo.frameMode, mTxInfo.frameLength);
                    } else {
                        txCmd = buildsetBDSTxCwWaveformTransmitCmd(true, mTxInfo.band,
                                mTxInfo.freqOffset);
                        log("BDS CW transmit command: " + txCmd);
                    }
                    mPresenter.setBdsTxTransmit(txCmd);
                    mIsBdsTxInProgress = true;
                } else if (mTXonFlag == BDS_TX_DISABLE) {
                    mIsBdsTxInProgress = false;
                    mPresenter.disableBds();
                } else {
                    // BDS_TX_OFF: the stop request from setRfTxInfo is answered here, and the loop
                    // ends because nothing more is posted.
                    Bundle data = new Bundle();
                    data.putInt("result", 0);
                    mRsqMsg.setData(data);
                    mRsqMsg.sendToTarget();
                    mTXonFlag = BDS_TX_ON;
                    mIsBdsTxInProgress = false;
                }
                break;

            case EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT:
                if (isCurrentModulationWaveform()) {
                    mPresenter.getBdsTxTransmitResult();
                } else {
                    Log.d(TAG, "CW waveform skip Tx measure request.");
                }
                break;

            case EVENT_UI_BDS_TO_WAIT_REQ:
                int delayTime = (mBdsTxNormalMode ? BDS_TX_INTERVAL_MODE1 : BDS_TX_INTERVAL_MODE2);
                mUIHandler.sendEmptyMessageDelayed(EVENT_UI_BDS_TX_FRAME_LOOP, delayTime);
                break;

            case EVENT_UI_BDS_TX_FRAME_LOOP:
                // With the count starting at 4, this branch runs at 4, 3 and 2, so four frames are
                // sent before the count is reset and the wait begins.
                if (mTxInfo.frameMode == BDS_MULTI_FRAMEMODE && mBDSFrameCnt > 1) {
                    mBDSFrameCnt--;
                    Log.d(TAG, "Multi frame mode, remaining frameCnt = " + mBDSFrameCnt
                            + ", BDS tx frame loop to " + "LF" + mTxInfo.band);
                    mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_TX_TRANSMIT);
                } else {
                    mBDSFrameCnt = (mTxInfo.frameMode == BDS_MULTI_FRAMEMODE)
                            ? BDS_MULTI_FRAMECNT : 0; // reset frame cnt
                    Log.d(TAG, "frame transmit phase end, wait " + mTxInfo.waitTime + "s");
                    mUIHandler.sendEmptyMessageDelayed(
                            EVENT_UI_BDS_TX_LOOP, mTxInfo.waitTime * BDS_SECOND_TO_MILLISECOND);
                }
                break;

            case EVENT_UI_BDS_TX_LOOP:
                mEndTime = Instant.now();

                // Whole seconds since mBeginTime. For example, frame mode 1 with normal timing and
                // waitTime 2 gives about 6.8 + 1.32 + 2 = 10.12 s, read as 10, so remainingTime 60
                // becomes 50.
                long testTimeFlag = (Duration.between(mBeginTime, mEndTime)).getSeconds();
                // A negative testTime loops without counting down.
                if (mTxInfo.testTime < 0) {
                    Log.d(TAG, "mBDSTesttime < 0, BDS tx loop to LF" + mTxInfo.band);
                    mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_TX_TRANSMIT);
                } else {
                    mTxInfo.remainingTime -= testTimeFlag;
                    if (mTxInfo.remainingTime <= 0) {
                        Log.d(TAG, "BDS LF" + mTxInfo.band + " set tx end.");
                        // Setting BDS_TX_OFF without posting anything ends the loop; a later stop
                        // from setRfTxInfo is then answered at once.
                        mTXonFlag = 0;
                    } else {
                        Log.d(TAG, "BDS tx loop to LF" + mTxInfo.band
                                + ", remaining time = " + mTxInfo.remainingTime);
                        mUIHandler.sendEmptyMessage(EVENT_UI_BDS_SET_TX_TRANSMIT);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Derives mMaxVdet from the measurement reply. For CW it becomes Integer.MIN_VALUE and nothing
     * is retried. For modulation, arg1 1 and at least 7 fields give field 5 divided, as integers,
     * by the part of field 6 before the first '?'; for example, 9500 and 1 give 9500. A parse
     * error or a zero divisor is caught and gives Integer.MIN_VALUE.
     */
    private void checkTxMeasResult(Message msg) {
        if (isCurrentCwWaveform()) {
            log("CW waveform measurement result received. Handling pending future spec.");
            if (msg != null && msg.obj != null) {
                log("CW waveform raw response: " + msg.obj + ", arg1 = " + msg.arg1
                        + ", arg2 = " + msg.arg2);
            } else {
                log("CW waveform raw response is null.");
            }
            mMaxVdet = Integer.MIN_VALUE;
            return;
        } else {
            String[] atData = ((String) msg.obj).split(",");
            if (mRsqMsg != null) {
                if (msg.arg1 == 1 && atData.length >= BDS_MIN_MEASDATA_LENGHT) {
                    try {
                        int detA = Integer.parseInt(atData[5]);
                        int detB = Integer.parseInt(atData[6].split("\\u003F")[0]);
                        mMaxVdet = detA / detB;
                        log("update mMaxVdet = " + mMaxVdet);
                    } catch (Exception e) {
                        mMaxVdet = Integer.MIN_VALUE;
                        log("adc convert abnormal! " + e.toString());
                    }
                } else {
                    mMaxVdet = Integer.MIN_VALUE;
                    log("BDS tx measure result invalid!");
                }
            }
        }
        // A failed measurement, or no caller Message, asks again at once until mBDSRetryCnt runs
        // out; then mMaxVdet stays Integer.MIN_VALUE and the caller is not answered.
        if (mRsqMsg == null || mMaxVdet == Integer.MIN_VALUE) {
            if (--mBDSRetryCnt > 0) {
                log("BDS get tx transmit result fail, remain " + mBDSRetryCnt + " times");
                mUIHandler.sendEmptyMessage(EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT);
            } else {
                mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
                mMaxVdet = Integer.MIN_VALUE;
                log("BDS tx measure error!");
            }
        }
    }

    private void runRspEvent(Message msg) {
        log("cmd = " + getCodeMap(msg.what) + ", result =" + msg.arg1
                + ", record = " + msg.obj);

        // 901-911 answer the presenter and radio requests, 999 carries an error code in obj
        switch (msg.what) {
            case 901:
                checkRilStateResult(msg);
                break;

            case 902:
                // The phy check starts 1 s after this response.
                mUIHandler.sendEmptyMessageDelayed(EVENT_UI_BDS_CHECK_PHY_STATUS, 1000);
                break;

            case 903:
                checkPhyStateResult(msg);
                break;

            case 904:
                checkCalDataResult(msg);
                break;

            case 905:
                mUIHandler.sendEmptyMessage(EVENT_UI_BDS_GET_TX_PARAM_RESULT);
                // Gives the tx param reads in checkTxParamResult 10 tries in all, instead of the
                // default 3.
                mBDSRetryCnt = BDS_TX_PARAM_RETRYCNT;
                break;

            case 906:
                checkTxParamResult(msg);
                break;

            case 907:
                // Modulation reads the measurement after 1000 or 800 ms; CW skips it, and a CW
                // stop ends here with a success answer.
                if (isCurrentModulationWaveform()) {
                    int delay = mBdsTxNormalMode
                            ? BDS_READ_INTERVAL_MODE1 : BDS_READ_INTERVAL_MODE2;
                    mUIHandler.sendEmptyMessageDelayed(
                            EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT, delay);
                } else {
                    log("CW waveform skip EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT scheduling.");
                    if (mIsStoppingCw) {
                        if (mRsqMsg != null) {
                            Bundle data = new Bundle();
                            data.putInt("result", 0);
                            mRsqMsg.setData(data);
                            mRsqMsg.sendToTarget();
                        }
                        mIsStoppingCw = false;
                        mIsBdsTxInProgress = false;
                        break;
                    }
                }
                // Each 907 that is not a CW stop resets the measurement retry budget and schedules
                // TO_WAIT_REQ after 6800 ms or 200 ms.
                mBDSRetryCnt = BDS_DEFAULT_RETRYCNT;
                // The begin time is taken for each frame in mode 1, and in mode 4 only at the
                // first frame of a burst, so TX_LOOP times the whole burst.
                if (mTxInfo.frameMode == BDS_SINGLE_FRAMEMODE
                        || mBDSFrameCnt == BDS_MULTI_FRAMECNT) {
                    mBeginTime = Instant.now();
                }
                mUIHandler.sendEmptyMessageDelayed(EVENT_UI_BDS_TO_WAIT_REQ,
                        mBdsTxNormalMode ? BDS_TX_TIME_MODE1 : BDS_TX_TIME_MODE2);
                break;

            case 908:
                checkTxMeasResult(msg);
                break;

            case 909:
                if (mRsqMsg != null) {
                    // The flags are cleared before the antenna disable so that updateBdIccAnt,
                    // seeing no transmit in progress, sends it; the caller is then answered from
                    // handleSetIccAntDone.
                    mBdsStateReady = false;
                    mBdsRilReady = false;
                    mIsBdsTxInProgress = false;
                    Log.d(TAG, "stopRsmcService: mIsIccRegisted = " + mIsIccRegisted);
                    if (!mIsIccSupport || !mIsIccRegisted) {
                        mTXonFlag = BDS_TX_ON;
                        Bundle data = new Bundle();
                        data.putInt("result", 0);
                        mRsqMsg.setData(data);
                        mRsqMsg.sendToTarget();
                    } else {
                        Log.d(TAG, "stopRsmcService: mIsIccSupport");
                        updateBdIccAnt(false, mFold, false);
                    }
                }
                break;

            case 910:
                handleSetIccAntDone(msg.getData(), true);
                break;

            case 911:
                handleSetIccAntDone(msg.getData(), false);
                break;

            case 999:
                // obj holds the failing event code, which is turned into its name for the log and
                // the answer.
                String errCode = getCodeMap((Integer) msg.obj);
                Log.d(TAG, "cmd = " + getCodeMap(msg.what) + ", errCode = " + errCode);
                if (mRsqMsg != null) {
                    // Errors other than the transmit and measure timeout names answer the caller
                    // with result 10 and that name.
                    if (errCode != "EVENT_BDS_SET_TX_TRANSMIT_TIMEOUT"
                            && errCode != "EVENT_BDS_TX_MEASURE_TIMEOUT") {
                        Bundle data = new Bundle();
                        data.putInt("result", 10);
                        data.putString("keyString", getCodeMap((Integer) msg.obj));
                        mRsqMsg.setData(data);
                        mRsqMsg.sendToTarget();
                        break;
                    } else {
                        // transmit and measure timeouts are not reported to the caller
                        return;
                    }
                } else {
                    return;
                }

            default:
                break;
        }
    }

    /**
     * Reflects only the phy check, and is cleared in the 909 case.
     */
    public boolean isBdsStateReady() {
        return mBdsStateReady;
    }

    /**
     * Returns the last detector ratio, or Integer.MIN_VALUE after a failed or CW measurement.
     */
    public int bdsTxMeasure() {
        return mMaxVdet;
    }
}
