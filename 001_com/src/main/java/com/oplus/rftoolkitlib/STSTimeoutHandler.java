/*
 * Wraps one RfToolkitAgingHelper call in a timeout. Each instance starts its own HandlerThread,
 * gives the helper a reply message aimed at that thread, and posts a timeout message there.
 * Whichever of the two is handled first is forwarded to the caller's message: either the reply's
 * data as it came, or "result" set to errorcode. quitHandler then removes the other message and
 * stops the thread. userMsg holds the single caller message, and RxCommonPATestService builds a
 * new instance for each request.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class STSTimeoutHandler {
    private static final int EVENT_STS_RESPONSE = 1;

    private static final int EVENT_STS_TIMEOUT = 2;
    private final String LOG_TAG = "STSTimeoutHandler";
    /**
     * Timeout in ms (20 s) for every request except setRfTxInfo, which uses the 60 s value below.
     */
    private final int STS_API_TIMEOUT = 20000;
    private final int STS_RFTX_API_TIMEOUT = 60000;
    private RfToolkitAgingHelper mRfToolkitAgingHelper;
    private Handler mEventsHandler;
    private Message userMsg;
    private HandlerThread workHandlerThread;
    /**
     * The result written on timeout. The one-argument constructor sets 10; the two-argument one
     * sets 1 or 10.
     */
    private int errorcode;

    public class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == EVENT_STS_RESPONSE) {
                if (STSTimeoutHandler.this.userMsg != null) {
                    // The caller gets the helper's reply bundle as it is, so its "result" is
                    // whatever the helper put there.
                    STSTimeoutHandler.this.userMsg.setData(message.getData());
                    STSTimeoutHandler.this.userMsg.sendToTarget();
                }
                STSTimeoutHandler.this.quitHandler();
            } else if (what == EVENT_STS_TIMEOUT) {
                Log.e(STSTimeoutHandler.this.LOG_TAG, "STS response timeout!");
                if (STSTimeoutHandler.this.userMsg != null) {
                    // getData creates a bundle if the message has none, so on timeout the caller
                    // always reads "result" as errorcode, which both constructors set nonzero.
                    STSTimeoutHandler.this.userMsg.getData().putInt("result", STSTimeoutHandler.this.errorcode);
                    STSTimeoutHandler.this.userMsg.sendToTarget();
                }
                STSTimeoutHandler.this.quitHandler();
            }
        }
    }

    public STSTimeoutHandler(Context ctxt) {
        Log.d(this.LOG_TAG, "start ...");
        this.mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(ctxt);
        this.workHandlerThread = new HandlerThread("STSTimeoutHandler-thread");
        this.workHandlerThread.start();
        this.mEventsHandler = new EventHandler(this.workHandlerThread.getLooper());
        this.userMsg = null;
        this.errorcode = 10;
    }

    /**
     * Passing err as true gives 10 and false gives 1.
     */
    public STSTimeoutHandler(Context ctxt, boolean err) {
        Log.d(this.LOG_TAG, "start ...");
        this.mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(ctxt);
        this.workHandlerThread = new HandlerThread("STSTimeoutHandler-thread");
        this.workHandlerThread.start();
        this.mEventsHandler = new EventHandler(this.workHandlerThread.getLooper());
        this.userMsg = null;
        this.errorcode = 1;
        if (err) {
            this.errorcode = 10;
        }
    }

    /**
     * Removing both codes stops the losing message from reaching the caller a second time.
     * quitSafely lets messages already due finish before the looper ends.
     */
    private void quitHandler() {
        Log.d(this.LOG_TAG, "quit ...");
        this.mEventsHandler.removeMessages(EVENT_STS_RESPONSE);
        this.mEventsHandler.removeMessages(EVENT_STS_TIMEOUT);
        this.workHandlerThread.quitSafely();
        this.workHandlerThread = null;
    }

    public void getOperationMode(Message msg) {
        this.userMsg = msg;
        this.mRfToolkitAgingHelper.getOperationMode(this.mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        // The timeout is posted after the helper call returns and counts from then.
        this.mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    public void getTxAdc(PATestCase testitem, Message msg) {
        this.userMsg = msg;
        this.mRfToolkitAgingHelper.getTxAdc(testitem, this.mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        this.mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    public void requireModemReboot(Message msg) {
        this.userMsg = msg;
        this.mRfToolkitAgingHelper.requireModemReboot(this.mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        this.mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    public void setAsdivFixPosition(int pos, int devCount, Message msg) {
        this.userMsg = msg;
        this.mRfToolkitAgingHelper.setAsdivFixPosition(pos, devCount, this.mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        this.mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    /**
     * The only request using the 60000 ms timeout.
     */
    public void setRfTxInfo(PATestCase testitem, int opMode, Message msg) {
        this.userMsg = msg;
        this.mRfToolkitAgingHelper.setRfTxInfo(testitem, opMode, this.mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        this.mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_RFTX_API_TIMEOUT);
    }

    public void setRfTxPower(PATestCase testitem, int pa, Message msg) {
        this.userMsg = msg;
        this.mRfToolkitAgingHelper.setRfTxPower(testitem, pa, this.mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        this.mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }
}
