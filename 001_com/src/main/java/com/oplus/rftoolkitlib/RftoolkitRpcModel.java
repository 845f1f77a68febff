/*
 * Drives an RF test session as a chain of asynchronous steps. The public calls store the caller's
 * reply Message, the channel and power settings and whether TX or RX is wanted, then post one
 * request event to a Handler on the main looper. Each request event makes one SatcomRPCPresenter
 * call with an AT command string. The same handler receives codes 501 to 515, each of which posts
 * the next request or ends the chain. Ending fills a Bundle with a "result" int, sends the stored
 * Message once and clears it. For TX, the first power-on also reads an NV table of apc, pd and
 * power rows, which later turns an ADC reading into a power value.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.engineernetwork.satellite.common.SatcomRPCPresenter;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class RftoolkitRpcModel {
    private static final int DEFAULT_DBM10 = 10;
    private static final int DEFAULT_TEST_ANT = 0xFFFF;
    /**
     * Request events posted to mHandler; the values 10000 to 10013 stay clear of the codes 501 to
     * 515 that handleMessage routes to runRspEvent.
     */
    private static final int EVENT_S_ENTER_TEST_MODE = 10003;
    private static final int EVENT_S_EXIT_TEST_MODE = 10004;
    private static final int EVENT_S_GET_NV_LIST = 10002;
    private static final int EVENT_S_OPEN_TEMP_PD = 10011;
    private static final int EVENT_S_POWER_OFF = 10001;
    private static final int EVENT_S_POWER_ON = 10000;
    private static final int EVENT_S_RX_OFF = 10009;
    private static final int EVENT_S_RX_ON = 10008;
    private static final int EVENT_S_SET_ANT = 10010;
    private static final int EVENT_S_SET_POWER_FALLBACK = 10012;
    private static final int EVENT_S_SET_TX_POWER = 10013;
    private static final int EVENT_S_TX_GET_ADC = 10007;
    private static final int EVENT_S_TX_OFF = 10006;
    private static final int EVENT_S_TX_ON = 10005;
    private static final int NOT_ON_OFF = 0;
    /**
     * dealGetNvListRsp accepts the table only when exactly this many rows parse; any other count
     * fails the request with result 1.
     */
    private static final int NV_LIST_MAX = 81;
    private static final int ON_OFF = 1;
    private static final String TAG = "RftoolkitRpcModel";
    private Context mCtx;
    private EventHandler mHandler = null;
    /**
     * Rows from the last NV read, kept in reply order; getPower scans them in that order, so its
     * match depends on that order.
     */
    private ArrayList<RFDLIST> mArrRfdlist = new ArrayList<>();
    private SatcomRPCPresenter mPresenter = null;
    /**
     * Reply Message of the request in flight; at most one is held, and a public call made while it
     * is set keeps the earlier Message and only logs.
     */
    private Message mRsqMsg = null;
    private TestState mTestState = TestState.UNKNOWN;
    /**
     * Settings from the last setRfTxInfo or setRfRxInfo call; the command builders read ulChannel,
     * dlChannel and dbm, and EVENT_S_SET_ANT reads ant, so those events throw NullPointerException
     * on the main thread if neither setter has run.
     */
    private SubsysRadioTxInfo mTxInfo = null;
    /**
     * Set only after a full NV table loads and never cleared in this class, so until a load
     * succeeds every TX power-on reads the table again.
     */
    private boolean isNvInit = false;

    public RftoolkitRpcModel(Context context) {
        this.mPresenter = null;
        this.mCtx = context;
        // Because the handler runs on the main looper, every request event and every code handled
        // by runRspEvent runs on the main thread, one at a time.
        this.mHandler = new EventHandler(this.mCtx.getMainLooper());
        // The presenter is given this same handler; connect is called once here, before any
        // request can be posted.
        this.mPresenter = new SatcomRPCPresenter(this.mCtx, this.mHandler);
        this.mPresenter.connect();
    }

    private void log(String str) {
        Log.d(TAG, str);
    }

    public enum TestState {
        TX_STATE,
        RX_STATE,
        UNKNOWN
    }

    public class RFDLIST {
        public int apc;
        public int pd;
        public int power;

        public RFDLIST(String apc, String pd, String power) {
            this.apc = 0;
            this.pd = 0;
            this.power = 0;
            // Integer.parseInt throws NumberFormatException on non-numeric text; dealGetNvListRsp
            // catches it and stops, keeping only the rows already added.
            this.apc = Integer.parseInt(apc);
            this.pd = Integer.parseInt(pd);
            this.power = Integer.parseInt(power);
        }

        public String toString() {
            return ("apc=" + this.apc) + ",pd=" + this.pd + ",power=" + this.power;
        }
    }

    public void setRfTxInfo(SubsysRadioTxInfo subsysRadioTxInfo, Message message) {
        if (this.mRsqMsg != null) {
            log("setRfTxInfo err,mRsqMsg not null");
        } else {
            this.mRsqMsg = message;
        }
        this.mTxInfo = subsysRadioTxInfo;
        log("setRfTxInfo txInfo onoff:" + subsysRadioTxInfo.onOff + " INFO:" + subsysRadioTxInfo);
        this.mTestState = TestState.TX_STATE;
        if (subsysRadioTxInfo.onOff == ON_OFF) {
            // When mPresenter.isRadioOn() is false the sequence starts with power on. Otherwise, and for
            // any onOff other than ON_OFF, it starts with the off event.
            if (!this.mPresenter.isRadioOn()) {
                // Nothing runs inline: the event is queued, this method returns at once, and the
                // result arrives later through the stored Message.
                this.mHandler.sendEmptyMessage(EVENT_S_POWER_ON);
                return;
            } else {
                this.mHandler.sendEmptyMessage(EVENT_S_TX_OFF);
                return;
            }
        }
        // The off chain runs TX_OFF, then 508 or 511 posts exit test mode, 506 posts power off,
        // and 503 sends result 0 to the caller.
        this.mHandler.sendEmptyMessage(EVENT_S_TX_OFF);
    }

    /**
     * Same flow as setRfTxInfo, but with RX_STATE and the on/off flag taken from isOn instead of the
     * info object.
     */
    public void setRfRxInfo(SubsysRadioTxInfo subsysRadioTxInfo, boolean isOn, Message message) {
        if (this.mRsqMsg != null) {
            log("setRfTxInfo err,mRsqMsg not null");
        } else {
            this.mRsqMsg = message;
        }
        this.mTxInfo = subsysRadioTxInfo;
        log("setRfRxInfo isOn:" + isOn + " INFO:" + subsysRadioTxInfo);
        // RX_STATE makes code 502 skip the NV read and makes code 505 post RX_ON instead of TX_ON.
        this.mTestState = TestState.RX_STATE;
        if (isOn) {
            if (!this.mPresenter.isRadioOn()) {
                this.mHandler.sendEmptyMessage(EVENT_S_POWER_ON);
                return;
            } else {
                this.mHandler.sendEmptyMessage(EVENT_S_RX_OFF);
                return;
            }
        }
        this.mHandler.sendEmptyMessage(EVENT_S_RX_OFF);
    }

    public void getTxAdc(RfTxAdcInfo rfTxAdcInfo, Message message) {
        if (this.mRsqMsg != null) {
            log("getTxAdc err,mRsqMsg not null");
        } else {
            this.mRsqMsg = message;
        }
        // The reading comes back as code 509 and is converted by dealGetTxAdcRsp through the NV
        // table; if no table was ever loaded, the caller gets result 0 with keyInt 0.
        this.mHandler.sendEmptyMessage(EVENT_S_TX_GET_ADC);
    }

    public class EventHandler extends Handler {
        /**
         * Fixed command strings for steps that take nothing from mTxInfo.
         */
        private static final String CMD_GET_TX_POWER = "AT^TXPARAM?";
        private static final String CMD_GET_NV_DATA = "AT^NVREAD=1";
        private static final String CMD_ENTER_TEST_MODE = "AT^AMT=2";
        private static final String CMD_EXIT_TEST_MODE = "AT^AMT=0";
        private static final String CMD_SET_POWER_FALLBACK = "AT^APCPAS=0";
        private static final String CMD_GET_TEMP_PD = "AT^APLSW=1,1";

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            RftoolkitRpcModel.this.log("handleMessage: event " + message.what);
            int what = message.what;
            // EVENT_S_SET_TX_POWER is tested before the switch. Codes 501 to 515 go to
            // runRspEvent, each other request code maps to exactly one presenter call, and unknown
            // what values are ignored. No request waits here; the next step starts only when its
            // code is handled.
            if (what != EVENT_S_SET_TX_POWER) {
                switch (what) {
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
                        runRspEvent(message);
                        return;
                    default:
                        switch (what) {
                            case EVENT_S_POWER_ON:
                                RftoolkitRpcModel.this.mPresenter.power(true);
                                return;
                            case EVENT_S_POWER_OFF:
                                RftoolkitRpcModel.this.mPresenter.power(false);
                                return;
                            case EVENT_S_GET_NV_LIST:
                                RftoolkitRpcModel.this.mPresenter.readNvList(CMD_GET_NV_DATA);
                                return;
                            case EVENT_S_ENTER_TEST_MODE:
                                RftoolkitRpcModel.this.mPresenter.setTestMode(CMD_ENTER_TEST_MODE, true);
                                return;
                            case EVENT_S_EXIT_TEST_MODE:
                                RftoolkitRpcModel.this.mPresenter.setTestMode(CMD_EXIT_TEST_MODE, false);
                                return;
                            case EVENT_S_TX_ON:
                                RftoolkitRpcModel.this.mPresenter.setTx(buildSetTxinfoCmd(true), true);
                                return;
                            case EVENT_S_TX_OFF:
                                RftoolkitRpcModel.this.mPresenter.setTx(buildSetTxinfoCmd(false), false);
                                return;
                            case EVENT_S_TX_GET_ADC:
                                RftoolkitRpcModel.this.mPresenter.readTxAdc(buildGetTxAdcCmd());
                                return;
                            case EVENT_S_RX_ON:
                                RftoolkitRpcModel.this.mPresenter.setRx(buildSetRxinfoCmd(true), true);
                                return;
                            case EVENT_S_RX_OFF:
                                RftoolkitRpcModel.this.mPresenter.setRx(buildSetRxinfoCmd(false), false);
                                return;
                            case EVENT_S_SET_ANT:
                                RftoolkitRpcModel.this.mPresenter.setAntenna(Integer.toString(RftoolkitRpcModel.this.mTxInfo.ant));
                                return;
                            case EVENT_S_OPEN_TEMP_PD:
                                RftoolkitRpcModel.this.mPresenter.openTempPd(CMD_GET_TEMP_PD);
                                return;
                            case EVENT_S_SET_POWER_FALLBACK:
                                RftoolkitRpcModel.this.mPresenter.setPowerFallback(CMD_SET_POWER_FALLBACK);
                                return;
                            default:
                                return;
                        }
                }
            } else {
                RftoolkitRpcModel.this.mPresenter.setTxPower(buildSetTxPowerCmd());
            }
        }

        private void runRspEvent(Message message) {
            switch (message.what) {
                case 501:
                    // 501 ends the chain with result 1 and posts no further step.
                    sendRsqMsg(1);
                    return;
                case 502:
                    RftoolkitRpcModel.this.log("power on success, enter test mode");
                    // For TX with no table yet, the NV list is read first, and dealGetNvListRsp
                    // then posts SET_ANT itself; once the table is loaded, TX goes straight to
                    // SET_ANT from here.
                    if (!RftoolkitRpcModel.this.isNvInit && RftoolkitRpcModel.this.mTestState == TestState.TX_STATE) {
                        RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_GET_NV_LIST);
                        return;
                    } else if (!RftoolkitRpcModel.this.isNvInit) {
                        // RX does not need the NV table, so it goes straight to test mode.
                        RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_ENTER_TEST_MODE);
                        return;
                    } else {
                        if (RftoolkitRpcModel.this.mTestState == TestState.TX_STATE) {
                            RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_SET_ANT);
                            return;
                        } else {
                            RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_ENTER_TEST_MODE);
                            return;
                        }
                    }
                case 503:
                    RftoolkitRpcModel.this.log("power off success");
                    sendRsqMsg(0);
                    return;
                case 504:
                    dealGetNvListRsp(message);
                    return;
                case 505:
                    RftoolkitRpcModel.this.log("enter test mode success, set ant or rx on, mTestState = " + RftoolkitRpcModel.this.mTestState);
                    // mTestState is UNKNOWN after an off chain has passed 508 or 511, and then a
                    // later 505 posts nothing.
                    if (RftoolkitRpcModel.this.mTestState == TestState.TX_STATE) {
                        RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_TX_ON);
                        return;
                    } else if (RftoolkitRpcModel.this.mTestState == TestState.RX_STATE) {
                        RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_RX_ON);
                        return;
                    } else {
                        return;
                    }
                case 506:
                    RftoolkitRpcModel.this.log("exit test mode success, power off");
                    RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_POWER_OFF);
                    return;
                // The remaining steps link as 507 to SET_POWER_FALLBACK, 512 to SET_TX_POWER, 513
                // to ENTER_TEST_MODE and 515 to OPEN_TEMP_PD.
                case 507:
                    RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_SET_POWER_FALLBACK);
                    return;
                case 508:
                case 511:
                    // Clearing the state first keeps a later 505 from turning TX or RX back on
                    // while the chain goes through exit test mode (506) and power off (503).
                    RftoolkitRpcModel.this.mTestState = TestState.UNKNOWN;
                    RftoolkitRpcModel.this.log("set tx rx off success, exit test mode");
                    RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_EXIT_TEST_MODE);
                    return;
                case 509:
                    dealGetTxAdcRsp(message);
                    return;
                case 510:
                case 514:
                    RftoolkitRpcModel.this.log("set tx rx on success");
                    // 510 and 514 end an on chain with result 0.
                    sendRsqMsg(0);
                    return;
                case 512:
                    RftoolkitRpcModel.this.log("enter test mode success, set tx on");
                    RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_SET_TX_POWER);
                    return;
                case 513:
                    RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_ENTER_TEST_MODE);
                    return;
                case 515:
                    RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_OPEN_TEMP_PD);
                    return;
                default:
                    return;
            }
        }

        private void dealGetTxAdcRsp(Message message) {
            int power;
            String reply = (String) message.obj;
            try {
                // The first six characters are dropped and the rest must be a bare integer pd. A
                // null or shorter reply, trailing text or an empty NV table all land in the catch
                // with power 0.
                reply = reply.substring(6);
                power = RftoolkitRpcModel.this.getPower(Integer.parseInt(reply));
                RftoolkitRpcModel.this.log("EVENT_UI_TX_GET_ADC=" + power);
            } catch (Exception e) {
                RftoolkitRpcModel.this.log("dealGetTxAdcRsp: Adc format is incorrect, " + reply);
                power = 0;
            }
            // Unlike sendRsqMsg, this also sends keyInt; it clears mRsqMsg the same way after
            // sending.
            if (RftoolkitRpcModel.this.mRsqMsg != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("result", 0);
                // result is 0 even when parsing failed; keyInt is the table power times
                // DEFAULT_DBM10, so power 23 becomes 230.
                bundle.putInt("keyInt", power * DEFAULT_DBM10);
                RftoolkitRpcModel.this.mRsqMsg.setData(bundle);
                RftoolkitRpcModel.this.mRsqMsg.sendToTarget();
                RftoolkitRpcModel.this.mRsqMsg = null;
            }
        }

        private void dealGetNvListRsp(Message message) {
            String reply = (String) message.obj;
            RftoolkitRpcModel.this.mArrRfdlist.clear();
            try {
                // The first nine characters are dropped and each later "^NVDLIST:" becomes a plain
                // colon, so splitting on colons gives one comma-separated record per row. Fields
                // 2, 3 and 4 are apc, pd and power, and a record with fewer than five fields
                // throws and ends parsing.
                reply = reply.substring(9).replace("^NVDLIST:", ":");
                String[] records = reply.split(":");
                for (String record : records) {
                    String[] fields = record.split(",");
                    RFDLIST rfdlist = new RFDLIST(fields[2], fields[3], fields[4]);
                    // The list is cleared before each read, so only entries from this reply
                    // count toward NV_LIST_MAX.
                    RftoolkitRpcModel.this.mArrRfdlist.add(rfdlist);
                }
            } catch (Exception e) {
                RftoolkitRpcModel.this.log("dealGetNvListRsp: Nv format is incorrect, " + reply);
            }
            // Any other count fails with result 1 and leaves isNvInit false; the partial rows stay
            // in the list, and getPower uses them until the next read clears the list.
            if (RftoolkitRpcModel.this.mArrRfdlist.size() != RftoolkitRpcModel.NV_LIST_MAX) {
                sendRsqMsg(1);
                return;
            }
            RftoolkitRpcModel.this.log("EVENT_UI_GET_NV_LIST finish");
            RftoolkitRpcModel.this.isNvInit = true;
            Iterator<RFDLIST> it = RftoolkitRpcModel.this.mArrRfdlist.iterator();
            while (it.hasNext()) {
                RftoolkitRpcModel.this.log("EVENT_UI_GET_NV_LIST: " + it.next().toString());
            }
            // With the table loaded, the TX chain goes on at the antenna step, the same step code
            // 502 posts once isNvInit is set.
            RftoolkitRpcModel.this.mHandler.sendEmptyMessage(RftoolkitRpcModel.EVENT_S_SET_ANT);
        }

        /**
         * Only the first result reaches the caller: with no stored Message the result is dropped,
         * and clearing it after sendToTarget lets the next public call store a new one.
         */
        private void sendRsqMsg(int result) {
            if (RftoolkitRpcModel.this.mRsqMsg != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("result", result);
                RftoolkitRpcModel.this.mRsqMsg.setData(bundle);
                RftoolkitRpcModel.this.mRsqMsg.sendToTarget();
                RftoolkitRpcModel.this.mRsqMsg = null;
            }
        }

        /**
         * Fixed command that does not read mTxInfo, so getTxAdc works without a prior setter call.
         */
        public String buildGetTxAdcCmd() {
            String str = "AT^RFPD=1,6";
            RftoolkitRpcModel.this.log("buildGetTxAdcCmd: cmd = " + str);
            return str;
        }

        /**
         * On gives "AT^RFTX=3,<ulChannel>,380", so ulChannel 100 yields "AT^RFTX=3,100,380"; off
         * is the fixed "AT^RFTX=0", but ulChannel is still read, so mTxInfo must be set either
         * way.
         */
        public String buildSetTxinfoCmd(boolean isOn) {
            String channel = String.valueOf(RftoolkitRpcModel.this.mTxInfo.ulChannel);
            String str = isOn ? "AT^RFTX=3," + channel + ",380" : "AT^RFTX=0";
            RftoolkitRpcModel.this.log("buildSetTxinfoCmd: cmd = " + str);
            return str;
        }

        /**
         * Uses dlChannel, not ulChannel: dlChannel 200 with isOn yields "AT^RFRX=1,200,0",
         * otherwise "AT^RFRX=0", which still needs mTxInfo to be set.
         */
        public String buildSetRxinfoCmd(boolean isOn) {
            String channel = String.valueOf(RftoolkitRpcModel.this.mTxInfo.dlChannel);
            String str = isOn ? "AT^RFRX=1," + channel + ",0" : "AT^RFRX=0";
            RftoolkitRpcModel.this.log("buildSetTxinfoCmd: cmd = " + str);
            return str;
        }

        /**
         * DEFAULT_TEST_ANT (0xFFFF) is sent as antenna 0 and any other value as it is, so ant 2
         * yields "AT^RFMOD=2".
         */
        public String buildSetAntNumCmd() {
            String ant;
            if (RftoolkitRpcModel.this.mTxInfo.ant == RftoolkitRpcModel.DEFAULT_TEST_ANT) {
                ant = "0";
            } else {
                ant = String.valueOf(RftoolkitRpcModel.this.mTxInfo.ant);
            }
            String str = "AT^RFMOD=" + ant;
            RftoolkitRpcModel.this.log("buildSetAntNumCmd: cmd = " + str);
            return str;
        }

        /**
         * Appends mTxInfo.dbm unchanged after the fixed first argument, so dbm 23 yields
         * "AT^DMAPC=230,23".
         */
        public String buildSetTxPowerCmd() {
            String str = "AT^DMAPC=230," + RftoolkitRpcModel.this.mTxInfo.dbm;
            RftoolkitRpcModel.this.log("buildSetTxPowerCmd: cmd = " + str);
            return str;
        }
    }

    private int getApc(int dbm) {
        RFDLIST rfdlist = this.mArrRfdlist.get(0);
        Iterator<RFDLIST> it = this.mArrRfdlist.iterator();
        int lastDistance = dbm;
        while (it.hasNext()) {
            RFDLIST next = it.next();
            if (Math.abs(next.power - dbm) >= lastDistance) {
                log("getApc: dbm =  " + dbm + ", " + rfdlist.toString());
                return rfdlist.apc;
            }
            lastDistance = Math.abs(next.power - dbm);
            rfdlist = next;
        }
        return 0;
    }

    /**
     * Walks the table until the distance to pd stops shrinking, then returns the power of the
     * previous entry. With pd values 100, 200, 300 and pd = 210, the distances are 110, 10, 90, so
     * the entry with pd 200 is returned. The result is the nearest entry only when distances fall
     * and then rise, as they do for a list ordered by pd. The first entry is kept only if its
     * distance is below |pd|. If the distance keeps shrinking to the end of the list, the result is
     * the last entry's power. An empty list throws IndexOutOfBoundsException.
     */
    private int getPower(int pd) {
        RFDLIST rfdlist = this.mArrRfdlist.get(0);
        Iterator<RFDLIST> it = this.mArrRfdlist.iterator();
        int lastDistance = pd;
        while (it.hasNext()) {
            RFDLIST next = it.next();
            if (Math.abs(next.pd - pd) >= lastDistance) {
                log("getPower: pd =  " + pd + ", " + rfdlist.toString());
                return rfdlist.power;
            }
            lastDistance = Math.abs(next.pd - pd);
            rfdlist = next;
        }
        return rfdlist.power;
    }
}
