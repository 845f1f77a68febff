/*
 * Runs satellite RF transmit tests by turning caller requests into presenter calls and presenter
 * responses into replies to the caller. Public calls post request codes to a main-looper handler,
 * which calls the presenter. The presenter reports response codes 501 to 507 back to the same
 * handler, and each response either posts the next request or sends the caller's reply Message.
 * The shared state is mRsqMsg (the single pending reply), mTxInfo (the transmit parameters) and
 * mTXonFlag (which selects the response sequence).
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.engineernetwork.satellite.common.SatcomPresenter;
import com.oplus.telephony.RfTxAdcInfo;

public class RftoolkitTTSModel {
    private static final String TAG = "RftoolkitTTSModel";

    /**
     * Sentinel antenna value. runReqEvent rewrites it to 0 inside mTxInfo, which is the caller's
     * own TtsTxInfo object, so the caller sees the change too.
     */
    private static final int DEFAULT_TEST_ANT = 65535;
    private static final int DEFAULT_DBM100 = 100;

    private static final int EVENT_S_TX_ON = 0;
    private static final int EVENT_S_TX_OFF = 1;
    private static final int EVENT_S_TX_GET_ADC = 2;
    private static final int EVENT_S_TX_CHAN = 3;

    private static final int EVENT_S_POWER_ON = 4;
    private static final int EVENT_S_POWER_OFF = 5;

    private static final int NOT_ON_OFF = 0;
    private static final int ON_OFF = 1;

    private static final boolean DEBUG = true;
    private SatcomPresenter mPresenter = null;
    private Handler mUIHandler;
    /**
     * Holds only one reply at a time. It is set only while empty and cleared after sending, so a
     * request made while a reply is pending still runs, but its own Message is never answered.
     */
    private Message mRsqMsg = null;
    /**
     * Set by each setRfTxInfo call. runRspEvent reads it to choose between the transmit-on and
     * power-off response tables, including for getTxAdc replies.
     */
    private Boolean  mTXonFlag = false;
    private TtsTxInfo mTxInfo = null;
    public RftoolkitTTSModel(Context context) {
        // The presenter receives this handler at construction, so its responses arrive here
        // alongside the request codes posted by this class. Any other code is ignored.
        mUIHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                log("handleMessage UI msg.what:" + msg.what

                        + " map:" + mPresenter.getMessageName(msg.what));
                switch (msg.what) {
                    case EVENT_S_TX_ON:
                    case EVENT_S_TX_OFF:
                    case EVENT_S_TX_GET_ADC:
                    case EVENT_S_TX_CHAN:
                    case EVENT_S_POWER_ON:
                    case EVENT_S_POWER_OFF:
                        runReqEvent(msg);
                        break;
                    // responses reported by the presenter
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 505:
                    case 506:
                    case 507:
                        runRspEvent(msg);
                        break;
                }
            }
        };
        mPresenter = new SatcomPresenter(context, mUIHandler);
        mPresenter.init();
    }
    /**
     * The ADC value comes back as response 507. That response is answered only while mTXonFlag is
     * true, so the last setRfTxInfo call must have turned transmit on.
     */
    public void getTxAdc(RfTxAdcInfo adcInfo, Message slient) {
        log("getTxAdc ");
        if (mRsqMsg != null) {
            log("setRfTxInfo err,mRsqMsg not null");
        } else {
            mRsqMsg = slient;
        }
        mUIHandler.sendEmptyMessage(EVENT_S_TX_GET_ADC);
    }

    public void setRfTxInfo(TtsTxInfo txInfo, Message slient) {
        log("setRfTxInfo ");
        if (mRsqMsg != null) {
            log("setRfTxInfo err,mRsqMsg not null");
        } else {
            mRsqMsg = slient;
        }
        mTxInfo = txInfo;
        log("setRfTxInfo txInfo onoff:" + txInfo.onOff + " INFO:"
                + txInfo);
        // An onOff of 1 starts the transmit-on sequence. Any other value, 0 included, powers off.
        mTXonFlag = (txInfo.onOff == ON_OFF ) ? true : false;
        if(mTXonFlag) {
            if(!mPresenter.isReady()) {// power on first while the presenter is not ready
                mUIHandler.sendEmptyMessage(EVENT_S_POWER_ON);
            } else {
                mUIHandler.sendEmptyMessage(EVENT_S_TX_ON);
            }
        } else {
            mUIHandler.sendEmptyMessage(EVENT_S_POWER_OFF);
        }
    }
    private void log(String string) {
        if(DEBUG) {
            Log.d(TAG, string);
        }
    }
    private void runReqEvent(Message msg) {
        switch (msg.what) {
            case EVENT_S_TX_ON:
               mPresenter.setTxOn();
                break;
            case EVENT_S_TX_OFF:
                mPresenter.setTxOff();
                break;
            case EVENT_S_TX_GET_ADC:
                mPresenter.getTxAdc();
                break;
            case EVENT_S_TX_CHAN:
                log("runReqEvent EVENT_S_TX_CHAN");
                if(mTxInfo == null) {
                   log("runReqEvent EVENT_S_TX_CHAN mTxInfo null");
                   return;
                }

                if(mTxInfo.ant == DEFAULT_TEST_ANT)
                    mTxInfo.ant = 0; //use antenna 0 as default

                // Integer division truncates toward zero: for example, dbm 235 sends "23" and dbm
                // -5 sends "0".
                int dbm = mTxInfo.dbm/10; // passed on divided by 10
                // Both setters get the same arguments, in the order channel, empty string, power,
                // empty string, antenna. Only the isTempCmdNeeded flag chooses between them.
                if(mTxInfo.isTempCmdNeeded) {
                    mPresenter.setTxInfoDeferred(String.valueOf(mTxInfo.ulChannel), "",
                                            String.valueOf(dbm),"", String.valueOf(mTxInfo.ant));
                } else {
                    mPresenter.setTxInfo(String.valueOf(mTxInfo.ulChannel), "",
                                            String.valueOf(dbm),"", String.valueOf(mTxInfo.ant));
                
                }
                
                break;
            case EVENT_S_POWER_ON:
                mPresenter.powerOn();
                break;
            case EVENT_S_POWER_OFF:
                mPresenter.powerOff();
                break;

        }
    }
    /**
     * Transmit-on path: 504 (after power-on) posts TX_ON, 502 or 506 posts the channel setting,
     * 505 replies 0 and 501 replies 1. Power-off path: 503 replies 0, 501 replies 1 and 506
     * repeats the power-off.
     */
    private void runRspEvent(Message msg) {
        if(mTXonFlag) {// path for Tx on settings
            switch(msg.what) {
                case 501:
                    sendRsqMsg(1);
                    break;
                case 502:
                case 506:
                    mUIHandler.sendEmptyMessage(EVENT_S_TX_CHAN);
                    break;
                case 504:
                    mUIHandler.sendEmptyMessage(EVENT_S_TX_ON);
                    break;
                case 505:
                    sendRsqMsg(0);
                    break;
                case 507: {
                    String adcValue =  (String)msg.obj;
                    log("EVENT_UI_TX_GET_ADC=" + adcValue);
                    if (mRsqMsg != null) {
                        Bundle data = new Bundle();
                        data.putInt("result", 0);
                        // reported as an integer scaled by 100
                        data.putInt("keyInt", (int) Math.round(Double.valueOf(adcValue) * DEFAULT_DBM100));
                        mRsqMsg.setData(data);
                        mRsqMsg.sendToTarget();
                        mRsqMsg = null;
                    }
                    break;
                }
            }
        } else {
            switch(msg.what) {
                case 501:
                    sendRsqMsg(1);
                    break;
                case 503:
                    sendRsqMsg(0);
                    break;
                case 506:
                    mUIHandler.sendEmptyMessage(EVENT_S_POWER_OFF);
                    break;
            }
        }
    }
    /**
     * Does nothing when no reply is pending. Clearing the field afterwards lets the next request
     * store its Message.
     */
    private void sendRsqMsg(int result) {
        if (mRsqMsg != null) {
            Bundle data = new Bundle();
            data.putInt("result", result);
            mRsqMsg.setData(data);
            mRsqMsg.sendToTarget();
            mRsqMsg = null;
        }
    }
}
