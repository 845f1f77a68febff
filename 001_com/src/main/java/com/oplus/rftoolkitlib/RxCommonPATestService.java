/*
 * Runs the RX boost aging test. It reuses the tx on/off flow of CommonPATestService, and between
 * tx on and the timed power request it applies GPIO actions through EngineerRfSTSManager DCI
 * commands, then undoes them after tx off. start loads the actions from a JSON file into
 * mAgingConfigs, where each entry pairs a band, an antenna and a GPIO number with its on value.
 * For a case with a positive duration, the handler copies into mCurracts the entries whose band
 * matches the case and whose antenna differs. It sends those entries one per reply, with mSetindex
 * marking the pending one. After tx off the same list is walked again with the value byte left at
 * 0, and then the test is finalized.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.RadioTxState;
import com.oplus.rftoolkitlib.enumtype.TestState;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class RxCommonPATestService extends CommonPATestService {
    private static final int EVENT_ICC_UART_ENABLE_DONE = 2000;
    private static final String LOG_TAG = "RxCommonPATestService";

    /**
     * Passed as the maximum response length on every DCI request sent by enableAelna and
     * disableAelna.
     */
    private static final int MAX_RSP_LEN = 200;
    /**
     * Handler codes for the boost steps; RxEventHandler handles them itself, and every other code
     * goes to the base handler.
     */
    private static final int MSG_SET_RX_BOOST_ON = 1000;
    private static final int MSG_ENABLE_AELNA_NEXT = 1001;
    private static final int MSG_SET_RX_BOOST_OFF = 1002;

    private static final int MSG_DISABLE_AELNA_NEXT = 1003;
    private static final int NO_POWER = 0;
    private static final int PD_DELAY_TIMER = 5000;

    private static final int PRE_MEASURE_DELAY_THRESHOLD = 5;

    private static final int PRE_MEASURE_DELAY_TIMER = 100;
    private static final int RSP_PD_AGING_LEN = 8;

    private static final int TX_OFF_DELAY_TIMER = 100;
    /**
     * The actions chosen for the current case by MSG_SET_RX_BOOST_ON. The disable chain walks this
     * same list, so it has to stay unchanged between the enable and disable chains. It is created
     * empty in the constructor.
     */
    private ArrayList<GpioAction> mCurracts;
    /**
     * Starts empty and is reassigned only in loadConfigsFromJson. Each entry holds one band, one
     * antenna and one GPIO action.
     */
    private ArrayList<AgingConfig> mAgingConfigs = new ArrayList<>();
    /**
     * Read by start each time it creates the worker thread.
     */
    private String mConfigPath = "/odm/etc/icc/aelna_icc_cfg.json";
    /**
     * Index into mCurracts of the action whose DCI reply is awaited. Both chains reset it to 0
     * before their first send.
     */
    private int mSetindex = 0;
    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static RxCommonPATestService sInstance = null;

    /**
     * One band, antenna and action triple. parseAgingConfig builds one of these per band for each
     * fem config, so a single GPIO setting is repeated across every listed band.
     */
    public class AgingConfig {
        public GpioAction act;
        public Band b;
        public int antenna;

        public AgingConfig(Band band, int antenna, GpioAction act) {
            this.b = band;
            this.antenna = antenna;
            this.act = act;

        }
    }

    /**
     * Only the low byte of each field reaches the command (value & 255), so only 0 to 255 go
     * through unchanged; for example, 300 is sent as 44.
     */
    public class GpioAction {
        public int action;
        public int gpionum;

        public GpioAction(int gpionum, int action) {
            this.gpionum = gpionum;
            this.action = action;

        }
    }

    public class RxEventHandler extends EventHandler {
        public RxEventHandler(Looper looper) {
            super(looper);
        }

        /**
         * Sends the same six-byte command as enableAelna, but only byte 4 is filled (with the GPIO
         * number) and byte 5 stays 0. The given code is obtained from this handler, and its case
         * reads "result" from the reply data.
         */
        private void disableAelna(ArrayList<GpioAction> curracts, int index, int message) {
            byte[] cmd = {(byte)75, (byte)-2, (byte)7, (byte)2, (byte)0, (byte)0};
            cmd[4] = (byte)(curracts.get(index).gpionum & 255);
            Log.d(RxCommonPATestService.LOG_TAG, "sendenableAelnaCmd: " + Arrays.toString(cmd));
            EngineerRfSTSManager.getInstance(-1).sendDciSyncReqAndRsp(cmd, cmd.length, MAX_RSP_LEN, obtainMessage(message));
        }

        /**
         * Fills byte 4 with the GPIO number and byte 5 with the action. For example, gpio 12 with
         * action 1 sends 12 and 1 in those two bytes, and the leading four bytes stay as in the
         * template.
         */
        private void enableAelna(ArrayList<GpioAction> curracts, int index, int message) {
            byte[] cmd = {(byte)75, (byte)-2, (byte)7, (byte)2, (byte)0, (byte)0};
            GpioAction action = curracts.get(index);
            cmd[4] = (byte)(action.gpionum & 255);
            cmd[5] = (byte)(action.action & 255);
            Log.d(RxCommonPATestService.LOG_TAG, "sendenableAelnaCmd: " + Arrays.toString(cmd));
            EngineerRfSTSManager.getInstance(-1).sendDciSyncReqAndRsp(cmd, cmd.length, MAX_RSP_LEN, obtainMessage(message));
        }

        /**
         * Each case ends by posting the next step. The chain runs TX_ON_REQ, TX_ON_DONE,
         * RX_BOOST_ON, the enable chain, and a delayed MSG_TEST_TX_POWER_REQ left to the base
         * handler. Once MSG_SET_TX_OFF_REQ is posted, it runs TX_OFF_DONE, RX_BOOST_OFF, the
         * disable chain and MSG_FINALIZE_TEST.
         */
        @Override // com.oplus.rftoolkitlib.CommonPATestService.EventHandler, android.os.Handler
        public void handleMessage(Message message) {
            Log.d(RxCommonPATestService.LOG_TAG, "handle message = " + message.what + ", arg1 = " + message.arg1 + ", state=" + this.state + ", terminating=" + this.isTerminating);
            switch (message.what) {
                case MSG_SET_TX_ON_REQ:
                    // TDD bands are switched with the plain ON state, and all other bands with
                    // RXON.
                    RadioTxState Mode = RadioTxState.RXON;
                    if (RxCommonPATestService.this.requestTestMap.get(current_token).getBand().isTdd()) {
                        Log.d(RxCommonPATestService.LOG_TAG, "tdd band no need rx on");
                        Mode = RadioTxState.ON;
                    }
                    // A termination request seen here skips tx on entirely and goes straight to
                    // finalize.
                    if (this.isTerminating) {
                        Log.d(RxCommonPATestService.LOG_TAG, "terminating the case.");
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                        return;
                    } else {
                        // Clears the previous case's result before the request. The
                        // STSTimeoutHandler reply, or its timeout, comes back as
                        // MSG_SET_TX_ON_DONE.
                        this.testRes.clear();
                        Log.d(RxCommonPATestService.LOG_TAG, "start tx on with item = " + RxCommonPATestService.this.requestTestMap.get(current_token));
                        Message self = obtainMessage(MSG_SET_TX_ON_DONE);
                        new STSTimeoutHandler(RxCommonPATestService.this.mCtxt).setRfTxInfo(RxCommonPATestService.this.requestTestMap.get(current_token), Mode.value, self);
                        transState(TestState.PA_ON);
                        return;
                    }
                case MSG_SET_TX_ON_DONE:
                    Bundle txOnData = message.getData();
                    if (txOnData == null) {
                        return;
                    }
                    this.testRes.errorCode = txOnData.getInt("result");
                    // Any nonzero result, including the code STSTimeoutHandler writes on timeout,
                    // finalizes without going through tx off or the boost chains.
                    if (this.testRes.errorCode != 0) {
                        Log.e(RxCommonPATestService.LOG_TAG, "setting tx on is failed!");
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                        return;
                    } else if (this.isTerminating) {
                        Log.d(RxCommonPATestService.LOG_TAG, "terminating the case.");
                        sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                        return;
                    } else {
                        PATestCase item;
                        synchronized (RxCommonPATestService.this.lock) {
                            item = RxCommonPATestService.this.requestTestMap.get(current_token);
                        }
                        // With a positive duration, the callback is not answered here; the boost
                        // chain and the timed power request follow. With zero or less, the current
                        // result goes to the callback at once and no GPIO action is sent.
                        if (item.duration > 0) {
                            Log.d(RxCommonPATestService.LOG_TAG, "MSG_SET_TX_ON_DONE, wait " + item.duration + " s");
                            sendEmptyMessage(MSG_SET_RX_BOOST_ON);
                        } else {
                            synchronized (RxCommonPATestService.this.lock) {
                                Message callback = RxCommonPATestService.this.responseCallbackMap.remove(current_token);
                                if (callback != null) {
                                    callback.obj = this.testRes;
                                    callback.sendToTarget();
                                }
                            }
                        }
                        transState(TestState.WAITING);
                        return;
                    }
                case MSG_SET_TX_OFF_REQ:
                    transState(TestState.PA_OFF);
                    Log.d(RxCommonPATestService.LOG_TAG, "set tx off with item  =" + RxCommonPATestService.this.requestTestMap.get(current_token));
                    new STSTimeoutHandler(RxCommonPATestService.this.mCtxt).setRfTxInfo(RxCommonPATestService.this.requestTestMap.get(current_token), RadioTxState.OFF.value, obtainMessage(MSG_SET_TX_OFF_DONE));
                    return;
                case MSG_SET_TX_OFF_DONE:
                    Bundle txOffData = message.getData();
                    // Without data the chain stops here: neither the disable chain nor finalize is
                    // posted.
                    if (txOffData == null) {
                        Log.e(RxCommonPATestService.LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }
                    // A failed tx off is recorded in errorCode, but the GPIO actions are still
                    // undone.
                    if (txOffData.getInt("result") != 0) {
                        this.testRes.errorCode = txOffData.getInt("result");
                        Log.e(RxCommonPATestService.LOG_TAG, "setting tx off is failed!");
                    }
                    sendEmptyMessage(MSG_SET_RX_BOOST_OFF);
                    return;
                case MSG_SET_RX_BOOST_ON:
                    // Starts from index 0 and an empty list, so actions left from an earlier case
                    // are dropped.
                    RxCommonPATestService.this.mSetindex = 0;
                    RxCommonPATestService.this.mCurracts.clear();
                    for (int i = 0; i < RxCommonPATestService.this.mAgingConfigs.size(); i++) {
                        // Keeps actions for this band on antennas other than the one under test.
                        // For example, with configs for one band on antennas 0 and 1 and a case on
                        // that band with antenna 0, only antenna 1's actions are added.
                        if (RxCommonPATestService.this.requestTestMap.get(current_token).getBand().equals(RxCommonPATestService.this.mAgingConfigs.get(i).b) && RxCommonPATestService.this.requestTestMap.get(current_token).mAntenna != RxCommonPATestService.this.mAgingConfigs.get(i).antenna) {
                            RxCommonPATestService.this.mCurracts.add(RxCommonPATestService.this.mAgingConfigs.get(i).act);
                            Log.d(RxCommonPATestService.LOG_TAG, "add action ");
                        }
                    }
                    if (RxCommonPATestService.this.mCurracts.size() > 0) {
                        enableAelna(RxCommonPATestService.this.mCurracts, RxCommonPATestService.this.mSetindex, MSG_ENABLE_AELNA_NEXT);
                        return;
                    } else {
                        // With nothing to enable, the power request is simply delayed by duration
                        // seconds; for example, 30 gives 30000 ms.
                        sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ, RxCommonPATestService.this.requestTestMap.get(current_token).duration * 1000);
                        return;
                    }
                // Actions are sent one at a time. The next one goes out only after the previous
                // reply reports result 0. On failure the flow goes to tx off, which then runs
                // the disable chain.
                case MSG_ENABLE_AELNA_NEXT:
                    Bundle enableData = message.getData();
                    if (enableData == null) {
                        return;
                    }
                    if (enableData.getInt("result") != 0) {
                        Log.e(RxCommonPATestService.LOG_TAG, "enable aelna is failed!");
                        sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                        return;
                    }
                    // Advances only after a success. After the last acknowledged action, the power
                    // request is scheduled duration seconds later, the same as when there is
                    // nothing to enable.
                    RxCommonPATestService.this.mSetindex = RxCommonPATestService.this.mSetindex + 1;
                    if (RxCommonPATestService.this.mSetindex < RxCommonPATestService.this.mCurracts.size()) {
                        enableAelna(RxCommonPATestService.this.mCurracts, RxCommonPATestService.this.mSetindex, MSG_ENABLE_AELNA_NEXT);
                        return;
                    } else {
                        sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ, RxCommonPATestService.this.requestTestMap.get(current_token).duration * 1000);
                        return;
                    }
                case MSG_SET_RX_BOOST_OFF:
                    // Disabling restarts at index 0 over the list built at boost on; an empty list
                    // finalizes at once.
                    RxCommonPATestService.this.mSetindex = 0;
                    if (RxCommonPATestService.this.mCurracts.size() > 0) {
                        disableAelna(RxCommonPATestService.this.mCurracts, RxCommonPATestService.this.mSetindex, MSG_DISABLE_AELNA_NEXT);
                        return;
                    } else {
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                        return;
                    }
                case MSG_DISABLE_AELNA_NEXT:
                    Bundle disableData = message.getData();
                    if (disableData == null) {
                        return;
                    }
                    // A failed reply finalizes without sending the remaining disables and leaves
                    // mCurracts as it is until the next boost on clears it.
                    if (disableData.getInt("result") != 0) {
                        Log.e(RxCommonPATestService.LOG_TAG, "enable aelna is failed!");
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                        return;
                    }
                    RxCommonPATestService.this.mSetindex = RxCommonPATestService.this.mSetindex + 1;
                    if (RxCommonPATestService.this.mSetindex < RxCommonPATestService.this.mCurracts.size()) {
                        disableAelna(RxCommonPATestService.this.mCurracts, RxCommonPATestService.this.mSetindex, MSG_DISABLE_AELNA_NEXT);
                        return;
                    }
                    // Reached only after every action in the list has been answered with result 0.
                    RxCommonPATestService.this.mCurracts.clear();
                    RxCommonPATestService.this.mSetindex = 0;
                    sendEmptyMessage(MSG_FINALIZE_TEST);
                    return;
                default:
                    // All other codes, including MSG_TEST_TX_POWER_REQ and MSG_FINALIZE_TEST, go
                    // to the base handler.
                    super.handleMessage(message);
                    return;
            }
        }
    }

    public static RxCommonPATestService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RxCommonPATestService(context);
        }
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance. mAgingConfigs stays empty until start
     * loads the file.
     */
    private RxCommonPATestService(Context ctxt) {
        super(ctxt);
        this.mCurracts = new ArrayList<>();
    }

    /**
     * Builds the cross product of one entry's bands and its fem configs. Antennas with 2 fem
     * configs in total against 3 bands add 6 AgingConfig objects. The results are appended to
     * mAgingConfigs, never replacing earlier entries.
     */
    private void parseAgingConfig(JSONObject jobj) {
        try {
            ArrayList<Band> bandList = new ArrayList<>();
            JSONArray bandArray = jobj.getJSONArray("band_list");
            for (int i = 0; i < bandArray.length(); i++) {
                JSONObject bandObj = bandArray.getJSONObject(i);
                // A mode of 0 maps to LTE; any other value maps to SUB6.
                if (bandObj.getInt("mode") == 0) {
                    bandList.add(new Band(RadioTech.LTE, bandObj.getInt("band")));
                } else {
                    bandList.add(new Band(RadioTech.SUB6, bandObj.getInt("band")));
                }
            }
            JSONArray antList = jobj.getJSONArray("ant_list");
            for (int i = 0; i < antList.length(); i++) {
                JSONObject antObj = antList.getJSONObject(i);
                int antId = antObj.getInt("ant");
                JSONArray femCfgs = antObj.getJSONArray("fem_cfgs");
                for (int j = 0; j < femCfgs.length(); j++) {
                    JSONObject femObj = femCfgs.getJSONObject(j);
                    int gpioNum = femObj.getInt("gpio");
                    JSONArray valArr = femObj.getJSONArray("value");
                    // Only the second element of "value" is used as the action. A shorter array
                    // throws and ends the parsing of this entry.
                    int onVal = valArr.getInt(1);
                    for (int k = 0; k < bandList.size(); k++) {
                        AgingConfig afcfg = new AgingConfig(bandList.get(k), antId, new GpioAction(gpioNum, onVal));
                        this.mAgingConfigs.add(afcfg);
                    }
                }
            }
        } catch (Exception e) {
            // A missing key or wrong type stops this entry at that point; configs it already added
            // stay in the list.
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Replaces mAgingConfigs with whatever the file yields. The exceptions are logged rather than
     * thrown, so a bad file leaves the service with fewer or no actions, and boost on then sends
     * nothing.
     */
    public void loadConfigsFromJson(String strpath) {
        Log.d(LOG_TAG, "start load ...");
        // If the file cannot be opened, the list keeps its earlier contents, because the
        // reassignment below is never reached.
        try (FileInputStream is = new FileInputStream(new File(strpath))) {
            this.mAgingConfigs = new ArrayList<>();
            // available() is taken as the file length, and one read fills the buffer.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String jsonObj = new String(buffer, "UTF-8");
            JSONObject jobj = new JSONObject(jsonObj);
            JSONArray jArr = jobj.getJSONArray("aelna");
            this.mAgingConfigs.clear();
            // Each entry is parsed on its own, so a bad entry does not stop the ones after it. A
            // missing "aelna" array leaves the new list empty.
            for (int i = 0; i < jArr.length(); i++) {
                parseAgingConfig(jArr.getJSONObject(i));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Acts only while workHandlerThread is null. The config is loaded before the thread starts, so
     * the handler never sees a half-built list.
     */
    @Override // com.oplus.rftoolkitlib.CommonPATestService
    public void start() {
        synchronized (this.lock) {
            if (this.workHandlerThread == null) {
                Log.d(LOG_TAG, "start ...");
                this.workHandlerThread = new HandlerThread("RxCommonPATest-thread");
                loadConfigsFromJson(this.mConfigPath);
                this.workHandlerThread.start();
                // getLooper waits until the thread has a looper, so the handler is bound to the
                // running worker.
                this.mAsyncEventsHandler = new RxEventHandler(this.workHandlerThread.getLooper());
            }
        }
    }
}
