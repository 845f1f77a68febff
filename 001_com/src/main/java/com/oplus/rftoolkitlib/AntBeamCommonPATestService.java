/*
 * Extends the common PA test service so that a modem beam-setting command is sent before TX is
 * turned on and before it is turned off. A lazily created singleton owns one worker HandlerThread,
 * whose handler intercepts the TX-on and TX-off requests. On the first arrival it sets a flag and
 * detours through a beam request. The beam response either finalizes the test on error or re-posts
 * the original TX request, which then finds the flag set, clears it and passes through to the base
 * handler. One flag serves each direction, so each TX request is seen twice: once as a detour and
 * once as a pass-through.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.BaseBundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class AntBeamCommonPATestService extends CommonPATestService {
    private final String LOG_TAG = "AntBeamCommonPATestService";

    /**
     * Created on the first getInstance call and reused afterwards. The context passed on later
     * calls is ignored.
     */
    private static AntBeamCommonPATestService _instance = null;

    /**
     * Set when a TX-on request has been redirected to the beam-on step, so the re-posted TX-on
     * request goes to the base handler instead of looping back into the detour.
     */
    private boolean ant_beam_req_done = false;
    /**
     * Counterpart of the flag above for the TX-off direction and the beam-off step.
     */
    private boolean ant_beam_rsp_done = false;

    /**
     * Message codes for the beam steps, handled only by AntBeamEventHandler. The DONE codes carry
     * the response to the matching request.
     */
    private final int MSG_SET_ANT_BEAM_ON_REQ = 12;
    private final int MSG_SET_ANT_BEAM_ON_DONE = 13;
    private final int MSG_SET_ANT_BEAM_OFF_REQ = 14;
    private final int MSG_SET_ANT_BEAM_OFF_DONE = 15;
    /**
     * Values placed in the last byte of the beam command: 0 disables the beam and 1 enables it.
     */
    private final int RF_ANT_BEAM_STATE_DISABLE = 0;
    private final int RF_ANT_BEAM_STATE_ENABLE = 1;

    private AntBeamCommonPATestService(Context context) {
        super(context);
    }

    public static AntBeamCommonPATestService getInstance(Context ctxt) {
        if (AntBeamCommonPATestService._instance == null) {
            AntBeamCommonPATestService._instance = new AntBeamCommonPATestService(ctxt);
        }
        return AntBeamCommonPATestService._instance;
    }

    @Override
    public void start() {
        // Under the shared lock, the thread and handler are created only once. Later calls do
        // nothing while the thread exists.
        synchronized (lock) {
            if (workHandlerThread == null) {
                Log.d(LOG_TAG, "start ...");
                workHandlerThread = new HandlerThread("AntBeamCommonPATest-thread");
                workHandlerThread.start();
                // Installs the beam-aware handler in place of the base one, so every event goes
                // through handleMessage below.
                mAsyncEventsHandler = new AntBeamEventHandler(workHandlerThread.getLooper());
            }
        }
    }

    public class AntBeamEventHandler extends CommonPATestService.EventHandler {
        public AntBeamEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what + ", arg1 = " + msg.arg1 + ", state=" + state +", terminating=" +
                    isTerminating);
            switch (msg.what) {
                case MSG_SET_TX_ON_REQ:
                    Log.e(LOG_TAG, "MSG_SET_TX_ON_REQ");
                    // Second arrival, after the beam step: clearing the flag lets the next test
                    // start with a detour again, then the base handler performs TX on.
                    if (AntBeamCommonPATestService.this.ant_beam_req_done) {
                        AntBeamCommonPATestService.this.ant_beam_req_done = false;
                        super.handleMessage(msg);
                    } else {
                        // First arrival: mark the detour and send the beam-on request before TX is
                        // turned on.
                        AntBeamCommonPATestService.this.ant_beam_req_done = true;
                        sendEmptyMessage(MSG_SET_ANT_BEAM_ON_REQ);
                    }
                    break;
                case MSG_SET_TX_OFF_REQ:
                    Log.e(LOG_TAG, "MSG_SET_TX_OFF_REQ");
                    if (AntBeamCommonPATestService.this.ant_beam_rsp_done) {
                        AntBeamCommonPATestService.this.ant_beam_rsp_done = false;
                        super.handleMessage(msg);
                    } else {
                        AntBeamCommonPATestService.this.ant_beam_rsp_done = true;
                        sendEmptyMessage(MSG_SET_ANT_BEAM_OFF_REQ);
                    }
                    break;
                case MSG_SET_ANT_BEAM_ON_REQ:
                    Log.e(LOG_TAG, "MSG_SET_ANT_BEAM_ON_REQ mAntenna=" + requestTestMap.get(current_token).mAntenna);
                    // No beam command is sent for the default antenna. TX on is re-posted
                    // directly, and because the flag is already set it goes to the base handler.
                    if (TxAntennaManager.DEFAULT_ANT == requestTestMap.get(current_token).mAntenna) {
                        Log.e(LOG_TAG, "MSG_SET_ANT_BEAM_ON_REQ not support default Antenna");
                        sendEmptyMessage(MSG_SET_TX_ON_REQ);
                        break;
                    }
                    int antena= requestTestMap.get(current_token).mAntenna;
                    // Only the last four decimal digits of the antenna id go into the command; for
                    // example, 10003 becomes 3. The byte cast keeps the low eight bits, so values
                    // above 255 wrap.
                    int ant = antena != TxAntennaManager.DEFAULT_ANT ? antena % 10000 : antena;
                    Log.e(LOG_TAG, "MSG_SET_ANT_BEAM_ON_REQ Antenna=" + antena+" "+"ant=" + ant);
                    // The antenna index and the enable state fill the last two bytes. The array
                    // length is passed as both the request size and the expected response size.
                    byte[] antBeamOn = new byte[]{0x4B, (byte) 0xFA, 0x12, 0x12, (byte) ant, RF_ANT_BEAM_STATE_ENABLE};
                    mRfToolkitAgingHelper.sendDciSyncReqAndRsp(antBeamOn, antBeamOn.length, antBeamOn.length,
                            obtainMessage(MSG_SET_ANT_BEAM_ON_DONE));
                    break;
                case MSG_SET_ANT_BEAM_ON_DONE:
                    Log.e(LOG_TAG, "MSG_SET_ANT_BEAM_ON_DONE!");
                    BaseBundle beamOnRsp = msg.getData();
                    // A message with no bundle ends handling here, leaving the flag set and
                    // posting nothing further.
                    if (beamOnRsp == null) {
                        return;
                    }
                    testRes.errorCode = beamOnRsp.getInt("result");
                    // A nonzero result clears the flag and finalizes the test, so the next TX-on
                    // request is detoured again. A zero result re-posts TX on, which now passes
                    // through.
                    if (testRes.errorCode != 0) {
                        Log.e(LOG_TAG, "setting tx on is failed!");
                        AntBeamCommonPATestService.this.ant_beam_req_done = false;
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    } else {
                        sendEmptyMessage(MSG_SET_TX_ON_REQ);
                    }
                    break;
                case MSG_SET_ANT_BEAM_OFF_REQ:
                    Log.e(LOG_TAG, "MSG_SET_ANT_BEAM_OFF_REQ mAntenna=" + requestTestMap.get(current_token).mAntenna);
                    // The default antenna skips the command and goes straight to the off-done
                    // step. An empty message's getData returns an empty bundle, so "result" reads
                    // as 0 and TX off is re-posted.
                    if (TxAntennaManager.DEFAULT_ANT == requestTestMap.get(current_token).mAntenna){
                        Log.e(LOG_TAG,"MSG_SET_ANT_BEAM_OFF_REQ not support default Antenna");
                        sendEmptyMessage(MSG_SET_ANT_BEAM_OFF_DONE);
                        break;
                    }

                    // Uses the same antenna reduction as the beam-on step, with the disable state
                    // in the last byte.
                    int antena2= requestTestMap.get(current_token).mAntenna;
                    int ant2 = antena2 != TxAntennaManager.DEFAULT_ANT ? antena2 % 10000 : antena2;
                    byte[] antBeamOff = new byte[]{0x4B, (byte) 0xFA, 0x12, 0x12, (byte) ant2, RF_ANT_BEAM_STATE_DISABLE};
                    mRfToolkitAgingHelper.sendDciSyncReqAndRsp(antBeamOff, antBeamOff.length, antBeamOff.length,
                            obtainMessage(MSG_SET_ANT_BEAM_OFF_DONE));
                    break;
                case MSG_SET_ANT_BEAM_OFF_DONE:
                    Log.e(LOG_TAG, "MSG_SET_ANT_BEAM_OFF_DONE!");
                    BaseBundle beamOffRsp = msg.getData();
                    if (beamOffRsp == null) {
                        return;
                    }
                    testRes.errorCode = beamOffRsp.getInt("result");
                    // Mirrors the beam-on response handling: an error clears the off flag and
                    // finalizes the test, and success lets the re-posted TX-off request pass
                    // through.
                    if (testRes.errorCode != 0) {
                        Log.e(LOG_TAG, "setting tx Off is failed!");
                        AntBeamCommonPATestService.this.ant_beam_rsp_done = false;
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    } else {
                        sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                    }
                    break;
                default:
                    // Every other message goes to the base handler unchanged.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
