/*
 * Drives a satellite RF transmitter test by sending AT-style commands through a presenter, one
 * step per handler event: each EVENT_S_* message issues one command, and each presenter response
 * code (501–518) selects the next step, so a sequence advances one reply at a time. setRfTxInfo
 * and getTxAdc start sequences and store a single caller reply Message, which is filled with a
 * result Bundle and sent once when the sequence ends. When the ICC feature flag is set, the TX-on
 * step also asks RadioManager to enable the satellite antenna, and a later power off defers its
 * reply until the antenna disable result arrives, with retries. mTxInfo must be set before the
 * TX-on steps build their commands.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.engineernetwork.satellite.common.SatcomTTSZKPresenter;
import com.oplus.telephony.RadioManager;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;

import java.util.HashMap;
import java.util.Map;

public class RftoolkitTTSZKModel {
    private static final int EVENT_S_BASE = 10000;

    private static final int RF_ANTENNA_SATELLITE_TYPE_TTSZK = 0x02;

    private static final int EVENT_S_POWER_ON = 10001;
    private static final int EVENT_S_POWER_OFF = 10002;
    private static final int EVENT_S_INIT_TEST_MODE = 10003;
    private static final int EVENT_S_INIT_GET_CALDATA = 10004;
    private static final int EVENT_S_INIT_TX_OFF = 10005;
    private static final int EVENT_S_TX_CHAN = 10006;
    private static final int EVENT_S_TX_SET_POWER = 10007;
    private static final int EVENT_S_TX_WAVEFORM = 10008;
    private static final int EVENT_S_TX_TXDUTY = 10009;
    private static final int EVENT_S_TX_SET_ANT = 10010;
    private static final int EVENT_S_TX_ON = 10011;
    private static final int EVENT_S_TX_OFF = 10012;
    private static final int EVENT_S_TX_GET_POWER = 10013;
    private static final int EVENT_S_SET_ICC_SATELLITE_ANT = 10014;
    private static final int EVENT_S_DISABLE_ICC_SATELLITE_ANT = 10015;
    private static final int EVENT_S_TX_TEMPPARAM = 10016;

    private static final String CMD_AT_MODE_INIT = "AT+TMODE=0";
    private static final String CMD_AT_GET_DSPVER = "AT+DSPVER=?";
    private static final String CMD_AT_GET_CALDATA = "AT+CALIDATA?";
    private static final String CMD_AT_GET_POWER = "AT+PWRDET?";
    private static final String CMD_AT_TX_OFF = "AT+TMODE=3";
    private static final String CMD_AT_TX_ON = "AT+TMODE=1";
    private static final String CMD_AT_SET_CHAN = "AT+TXCHAN=";
    private static final String CMD_AT_SET_POWER = "AT+APC=";
    private static final String CMD_AT_SET_WAVEFORM = "AT+WAVEFORM=";
    private static final String CMD_AT_SET_TXDUTY = "AT+TXDUTY=";
    private static final String CMD_AT_SET_ANTENA = "AT+ANTENA=";
    private static final String CMD_AT_SET_TEMPPARAM = "AT+TEMPPARAM=1";
    private static final int ON_OFF = 1;
    private static final String RF_ICC_SUPPORT = "oplus.software.radio.rf_icc_support";
    /**
     * Attempts allowed per ICC request: with 3, the first two failures schedule a retry and the
     * third gives up and resets the counter.
     */
    private static final int ICC_DEFAULT_RETRY_COUNT = 3;
    /**
     * Delay before a failed ICC enable or disable is sent again.
     */
    private static final int ICC_SET_RETRY_DELAY_MS = 5000;
    private static final String TAG = "RftoolkitTtsZkModel";
    private Context mCtx = null;
    private SatcomTTSZKPresenter mPresenter = null;
    /**
     * The one pending caller reply; null means no reply is owed. It is cleared after sending, so
     * each stored Message is delivered at most once.
     */
    private Message mRsqMsg = null;
    private SubsysRadioTxInfo mTxInfo = null;
    private EventHandler mHandler = null;
    /**
     * Read once at construction; when false, every ICC path returns early and only answers a
     * waiting disable.
     */
    private boolean mIsIccSupport = OplusFeatureConfigManager.getInstance()
            .hasFeature(RF_ICC_SUPPORT);
    /**
     * Set true only when an enable request returns result 0; it decides whether a power off must
     * also disable the antenna.
     */
    private boolean mIsIccRegisted = false;
    /**
     * Set by setRfTxInfo for the TX-off case and consumed by the power-off response 502.
     */
    private boolean mNeedDisableIccAfterPowerOff = false;
    /**
     * True while the power-off reply waits on the ICC disable result; only then do disable
     * outcomes produce a caller reply.
     */
    private boolean mWaitIccDisableRsp = false;
    private int mIccRetryCnt = ICC_DEFAULT_RETRY_COUNT;

    private void sendRsqMsg(int result) {
        sendRsqMsg(result, null);
    }

    /**
     * Puts the result under "result" and optional text under "keyString"; does nothing when no
     * reply is pending, so a second completion for the same request is dropped.
     */
    private void sendRsqMsg(int result, String msg) {
        if (mRsqMsg != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            if (msg != null) {
                bundle.putString("keyString", msg);
            }
            mRsqMsg.setData(bundle);
            mRsqMsg.sendToTarget();
            mRsqMsg = null;
        }
    }

    public RftoolkitTTSZKModel(Context ctx) {
        mCtx = ctx;
        // Events and presenter responses share this handler on the main looper, so every step and
        // flag change runs in order on one thread.
        mHandler = new EventHandler(mCtx.getMainLooper());
        // The presenter is given the handler so its responses come back as the numeric codes
        // handled in handleMessage.
        mPresenter = new SatcomTTSZKPresenter(mCtx, mHandler);
        mPresenter.connect();
    }

    public void getTxAdc(RfTxAdcInfo aRfTxAdcInfo, Message aRsqMsg) {
        // Only one reply can be pending: a second caller's Message is ignored while the earlier
        // one stays stored, yet the power read is still queued.
        if (mRsqMsg != null) {
            log("getTxAdc err,mRsqMsg not null");
        } else {
            mRsqMsg = aRsqMsg;
        }
        mHandler.sendEmptyMessage(EVENT_S_TX_GET_POWER);
    }

    public void setRfTxInfo(SubsysRadioTxInfo aTxInfo, Message aRsqMsg) {
        if (mRsqMsg != null) {
            log("setRfTxInfo err,mRsqMsg not null");
        } else {
            mRsqMsg = aRsqMsg;
        }
        // Stored before any step runs because the channel and power commands read it later.
        mTxInfo = aTxInfo;
        log("setRfTxInfo txInfo onoff:" + aTxInfo.onOff + " INFO:" + aTxInfo);
        // on or off
        if (aTxInfo.onOff == ON_OFF) {
            int event;
            // When isRadioOn() is true the sequence starts with TX off, whose response 508 leads to power
            // off; otherwise it starts with power on.
            if (mPresenter.isRadioOn()) {
                event = EVENT_S_TX_OFF;
            } else {
                event = EVENT_S_POWER_ON;
            }
            mHandler.sendEmptyMessage(event);
        } else {
            // The antenna is disabled after power off only if it was registered; otherwise the
            // reply is sent as soon as power off completes.
            if (mIsIccSupport && mIsIccRegisted) {
                mNeedDisableIccAfterPowerOff = true;
            } else {
                mNeedDisableIccAfterPowerOff = false;
            }
            // TX off answers with 508, which queues power off; its response 502 then finishes the
            // request.
            mHandler.sendEmptyMessage(EVENT_S_TX_OFF);
        }
    }

    private void handleSetIccAntDone(Bundle data, boolean enable) {
        log("handleSetIccAntDone enable = " + enable + ", data = " + (data != null));
        if (!mIsIccSupport) {
            if (!enable && mWaitIccDisableRsp) {
                mWaitIccDisableRsp = false;
                sendRsqMsg(0);
            }
            return;
        }
        // A missing Bundle counts as a failure with no retry.
        if (data == null) {
            log("handleSetIccAntDone null data, enable = " + enable);
            onIccRequestFailed(enable, "Set Icc Ant fail!");
            return;
        }
        int result = data.getInt("result");
        log("handleSetIccAntDone result = " + result);
        // Result 0 and result 2 both end the request and reset the retry count, but only 0 updates
        // the registered flag.
        if (result == 0 || 2 == result) {
            if (result == 0) {
                mIsIccRegisted = enable;
            } else {
                log("handleSetIccAntDone not support icc");
            }
            mIccRetryCnt = ICC_DEFAULT_RETRY_COUNT;
            // For a disable, registration is cleared even on result 2, and the power-off reply
            // deferred in the 502 branch is finally sent with result 0.
            if (!enable) {
                mIsIccRegisted = false;
                mWaitIccDisableRsp = false;
                sendRsqMsg(0);
            }
        } else {
            // Trace with 3: the first failure leaves 2 and retries after 5 s, the second leaves 1
            // and retries, the third reaches 0, resets to 3 and reports failure.
            mIccRetryCnt -= 1;
            log("handleSetIccAntDone failed, remain retry = " + mIccRetryCnt);
            if (mIccRetryCnt > 0) {
                int eventWhat = enable ? EVENT_S_SET_ICC_SATELLITE_ANT
                        : EVENT_S_DISABLE_ICC_SATELLITE_ANT;
                mHandler.sendEmptyMessageDelayed(eventWhat, ICC_SET_RETRY_DELAY_MS);
            } else {
                mIccRetryCnt = ICC_DEFAULT_RETRY_COUNT;
                onIccRequestFailed(enable, "Set Icc Ant fail!");
            }
        }
    }

    /**
     * Only a waiting disable yields a caller reply, with result 10 and the text under "keyString";
     * a failed enable is just logged and does not stop the TX sequence.
     */
    private void onIccRequestFailed(boolean enable, String msg) {
        log("onIccRequestFailed enable = " + enable + ", msg = " + msg);
        if (!enable && mWaitIccDisableRsp) {
            mWaitIccDisableRsp = false;
            sendRsqMsg(10, msg);
        }
    }

    /**
     * Skips when ICC is off, already registered, or an enable is already queued, such as a delayed
     * retry, so TX on never stacks duplicate requests.
     */
    private void requestIccForTxOnIfNeeded() {
        if (!mIsIccSupport) {
            log("ICC not supported, skip TxOn antenna request.");
            return;
        }
        if (mIsIccRegisted) {
            log("ICC already registered, skip TxOn antenna request.");
            return;
        }
        if (mHandler.hasMessages(EVENT_S_SET_ICC_SATELLITE_ANT)) {
            log("ICC antenna enable request already pending, skip re-trigger.");
            return;
        }
        log("TxOn triggers ICC antenna enable request.");
        mHandler.sendEmptyMessage(EVENT_S_SET_ICC_SATELLITE_ANT);
    }

    /**
     * Without ICC support, a waiting disable is answered at once with result 0 so the power-off
     * reply is not left pending.
     */
    private void requestIccSatelliteAnt(boolean enable) {
        log("requestIccSatelliteAnt enable = " + enable + ", registered = " + mIsIccRegisted
                + ", waitDisableRsp = " + mWaitIccDisableRsp);

        if (!mIsIccSupport) {
            log("requestIccSatelliteAnt skip, ICC not supported.");
            if (!enable && mWaitIccDisableRsp) {
                mWaitIccDisableRsp = false;
                sendRsqMsg(0);
            }
            return;
        }
        // 516 / 517 carry the enable / disable result back to the handler
        int what = enable ? 516 : 517;
        // Antenna type 0x02 with state 1 or 0; the reply arrives on this handler as 516 or 517 and
        // is handled by handleSetIccAntDone.
        RadioManager.getInstance().setIccSatelliteAntState(RF_ANTENNA_SATELLITE_TYPE_TTSZK,
                enable ? 1 : 0, 0, mHandler.obtainMessage(what));
    }

    public class EventHandler extends Handler {
        /**
         * Lookup tables from a presenter response code to the next step's event, one for the init
         * chain and one for the TX-on chain.
         */
        private final Map<Integer, Integer> mUI_EVENT_TX_ON_HANDLER_MSG =
                new HashMap<Integer, Integer>();
        private final Map<Integer, Integer> mUI_EVENT_INIT_HANDLER_MSG =
                new HashMap<Integer, Integer>();

        public EventHandler(Looper looper) {
            super(looper);
            initMsg();
        }

        /**
         * Chain order: 501 → test mode, 504 → calibration read, 505 → init TX off; then 506 →
         * channel, 510 → power, 511 → waveform, 512 → duty, 513 → temperature parameter, 518 → TX
         * on.
         */
        private void initMsg() {
            // response event -> next step
            mUI_EVENT_INIT_HANDLER_MSG.put(501, EVENT_S_INIT_TEST_MODE);
            mUI_EVENT_INIT_HANDLER_MSG.put(504, EVENT_S_INIT_GET_CALDATA);
            mUI_EVENT_INIT_HANDLER_MSG.put(505, EVENT_S_INIT_TX_OFF);

            mUI_EVENT_TX_ON_HANDLER_MSG.put(506, EVENT_S_TX_CHAN);
            mUI_EVENT_TX_ON_HANDLER_MSG.put(510, EVENT_S_TX_SET_POWER);
            mUI_EVENT_TX_ON_HANDLER_MSG.put(511, EVENT_S_TX_WAVEFORM);
            mUI_EVENT_TX_ON_HANDLER_MSG.put(512, EVENT_S_TX_TXDUTY);
            mUI_EVENT_TX_ON_HANDLER_MSG.put(513, EVENT_S_TX_TEMPPARAM);
            mUI_EVENT_TX_ON_HANDLER_MSG.put(518, EVENT_S_TX_ON);
        }

        /**
         * Advances a chain through the tables, or finishes the request by sending the caller
         * reply.
         */
        private void runRspEvent(Message msg) {
            switch (msg.what) {
                case 501:
                case 504:
                case 505:
                    // reach here, means the power on success.
                    log("power on success, enter test mode");
                    Integer event = mUI_EVENT_INIT_HANDLER_MSG.get(msg.what);
                    if (event != null) {
                        mHandler.sendEmptyMessage(event);
                    }
                    break;
                case 502:
                    log("power off success");
                    // The antenna is disabled only when setRfTxInfo asked for it and registration
                    // still holds; the caller's reply then waits for the 517 result.
                    if (mNeedDisableIccAfterPowerOff && mIsIccSupport
                            && mIsIccRegisted) {
                        mNeedDisableIccAfterPowerOff = false;
                        mWaitIccDisableRsp = true;
                        mHandler.sendEmptyMessage(EVENT_S_DISABLE_ICC_SATELLITE_ANT);
                    } else {
                        mNeedDisableIccAfterPowerOff = false;
                        sendRsqMsg(0);
                    }
                    break;
                case 506:
                case 510:
                case 511:
                case 512:
                case 513:
                case 518:
                    // continue do the next event
                    Integer event2 = mUI_EVENT_TX_ON_HANDLER_MSG.get(msg.what);
                    if (event2 != null) {
                        mHandler.sendEmptyMessage(event2);
                    }
                    break;
                // Response 507 ends the sequence with result 0.
                case 507:
                    sendRsqMsg(0);
                    break;
                // A TX off response always leads to power off.
                case 508:
                    mHandler.sendEmptyMessage(EVENT_S_POWER_OFF);
                    break;
                case 509:
                    String rsp_adc = (String) msg.obj;
                    log("EVENT_UI_TX_GET_ADC=" + rsp_adc);
                    // The reply carries result 0 and the reading under "keyInt", truncated toward
                    // zero: "12.7" gives 12. The response string must parse as a decimal number.
                    if (mRsqMsg != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("result", 0);
                        bundle.putInt("keyInt", Double.valueOf(rsp_adc).intValue());
                        mRsqMsg.setData(bundle);
                        mRsqMsg.sendToTarget();
                        mRsqMsg = null;
                    }
                    break;
                // Response 515 ends the request with result 1.
                case 515:
                    sendRsqMsg(1);
                    break;
                // Codes 503 and 514 are routed here and take no action.
                default:
                    break;
            }
        }

        public String buildSetTxChanCmd() {
            // The channel from mTxInfo is appended as decimal text after the fixed prefix.
            String cmd = CMD_AT_SET_CHAN + String.valueOf(mTxInfo.ulChannel);
            log("buildSetTxChan: cmd = " + cmd);
            return cmd;
        }

        public String buildSetTxPowerCmd() {
            // dB to 0.1dB step
            String cmd = CMD_AT_SET_POWER + "0," + String.valueOf(mTxInfo.dbm * 10);
            log("buildSetTxPower: cmd = " + cmd);
            return cmd;
        }

        public String buildSetTxWaveformCmd() {
            // The waveform argument is fixed, giving AT+WAVEFORM=2 for every TX setup.
            String cmd = CMD_AT_SET_WAVEFORM + 2;
            log("buildSetTxWaveform: cmd = " + cmd);
            return cmd;
        }

        public String buildSetTxTxdutyCmd() {
            // The duty argument is fixed, giving AT+TXDUTY=1.
            String cmd = CMD_AT_SET_TXDUTY + 1;
            log("buildSetTxTxduty: cmd = " + cmd);
            return cmd;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log("handleMessage: event " + msg.what);
            switch (msg.what) {
                // responses from the presenter
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                case 507:
                case 508:
                case 509:
                case 510:
                case 511:
                case 512:
                case 513:
                case 514:
                case 515:
                case 518:
                    runRspEvent(msg);
                    break;
                case EVENT_S_POWER_ON:
                    mPresenter.power(true);
                    // query the DSP version after powering on
                    mPresenter.readDspVersion(CMD_AT_GET_DSPVER);
                    break;
                case EVENT_S_POWER_OFF:
                    mPresenter.power(false);
                    break;
                case EVENT_S_INIT_TEST_MODE:
                    mPresenter.initTestMode(CMD_AT_MODE_INIT);
                    break;
                case EVENT_S_INIT_GET_CALDATA:
                    mPresenter.readCalData(CMD_AT_GET_CALDATA);
                    break;
                case EVENT_S_INIT_TX_OFF:
                    mPresenter.initTxOff(CMD_AT_TX_OFF);
                    break;
                case EVENT_S_TX_OFF:
                    mPresenter.txOff(CMD_AT_TX_OFF);
                    break;
                case EVENT_S_TX_CHAN:
                    mPresenter.setTxChannel(buildSetTxChanCmd());
                    break;
                case EVENT_S_TX_ON:
                    // The antenna enable is requested just before TX on, and the TX on command is
                    // not held back until the 516 result.
                    requestIccForTxOnIfNeeded();
                    mPresenter.txOn(CMD_AT_TX_ON);
                    break;
                case EVENT_S_TX_SET_POWER:
                    mPresenter.setTxPower(buildSetTxPowerCmd());
                    break;
                case EVENT_S_TX_WAVEFORM:
                    mPresenter.setWaveform(buildSetTxWaveformCmd());
                    break;
                case EVENT_S_TX_TXDUTY:
                    mPresenter.setDuty(buildSetTxTxdutyCmd());
                    break;
                case EVENT_S_TX_GET_POWER:
                    mPresenter.readPower(CMD_AT_GET_POWER);
                    break;
                case EVENT_S_TX_TEMPPARAM:
                    mPresenter.setTempParam(CMD_AT_SET_TEMPPARAM);
                    break;
                case EVENT_S_TX_SET_ANT:
                    // The antenna number from mTxInfo is sent as decimal text.
                    mPresenter.setAntenna(Integer.toString(mTxInfo.ant));
                    break;
                // ICC antenna enable / disable results
                case 516:
                case 517:
                    // 516 carries an enable result and 517 a disable result; the outcome is read
                    // from the message Bundle.
                    handleSetIccAntDone(msg.getData(), msg.what == 516);
                    break;
                case EVENT_S_SET_ICC_SATELLITE_ANT:
                    requestIccSatelliteAnt(true);
                    break;
                case EVENT_S_DISABLE_ICC_SATELLITE_ANT:
                    requestIccSatelliteAnt(false);
                    break;
                default:
                    break;
            }
        }
    }

    private void log(String msg) {
        // All messages are logged at debug level under TAG.
        Log.d(TAG, msg);
    }
}
