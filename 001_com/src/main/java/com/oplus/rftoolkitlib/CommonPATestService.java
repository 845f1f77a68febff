/*
 * Runs power-amplifier transmit tests one at a time on a worker HandlerThread. requireTest stores
 * each PATestCase and its reply Message under a token and wakes EventHandler. EventHandler walks
 * the current test through setting tx on, waiting the case's duration, measuring tx power, setting
 * tx off, and finalizing, which sends the PATestResult to the caller and pulls the next pending
 * case. The maps, terminatingCallbacks and txMeasureCb are shared between caller threads and the
 * handler thread and guarded by lock. terminateTest sets isTerminating, so the current case is
 * wound down and pending cases are finalized without running. requireTxMeasure reads tx power on
 * demand while a test holds tx on.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTxState;
import com.oplus.rftoolkitlib.enumtype.TestState;
import com.oplus.rftoolkitlib.util.FakeOEMhookRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonPATestService {

    private final String LOG_TAG = "CommonPATestService";

    /**
     * Created by the first getInstance call; later calls return it and ignore their ctxt.
     */
    private static CommonPATestService _instance;

    /**
     * Tokens wrap: at mToken 65535 the next increment gives 65536, which exceeds MAX_TOKEN, so 0
     * is returned.
     */
    protected final int MAX_TOKEN = 0xffff;
    protected final Object lock = new Object();

    protected final int THOUSAND = 1000;
    /**
     * Codes 1 to 9 drive one test's steps on EventHandler; 100 and 101 serve on-demand
     * measurements.
     */
    protected final int MSG_SET_TX_ON_REQ = 1; //sending set-tx-on request
    protected final int MSG_SET_TX_ON_DONE = 2; // waiting for the set-tx-on response
    protected final int MSG_TEST_TX_POWER_REQ = 3;
    protected final int MSG_TEST_TX_POWER_DONE = 4;
    protected final int MSG_WAKE_WORK_THREAD = 5;
    protected final int MSG_SET_TX_OFF_REQ = 6;
    protected final int MSG_SET_TX_OFF_DONE = 7;
    protected final int MSG_FINALIZE_TEST = 8;
    protected final int MSG_TERMINATE_TEST = 9;

    protected final int MSG_TX_MEASURE_REQUEST = 100;
    protected final int MSG_TX_MEASURE_FINISH = 101;

    /**
     * mToken is used to identify one test case
     * and it is also used to key the hashmaps
     */
    protected int mToken = 0;
    protected HandlerThread workHandlerThread = null;
    /**
     * Polls at most 10 times, sleeping 20 ms while the handler still has a queued message of this
     * code, so a caller waits about 200 ms at most. It returns at once if handle is null or no
     * such message is queued. On interrupt it stops polling and also logs the exceeded-delay line.
     */
    private void msgChecker(Handler handle, int msg) {
        final int max_itr = 10;
        for (int itr = 0; itr < max_itr; ++itr) {
            try {
                if (handle == null)
                    return;
                if (handle.hasMessages(msg))
                    Thread.sleep(20);
                else
                    return;
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
                Log.d(LOG_TAG, "msgChecker exception");
                break;
            }
        }
        Log.d(LOG_TAG, "msgChecker: msg" + msg + " delay exceeds " + max_itr * 20 + "ms");
    }

    /* maps defined below */
    protected HashMap<Integer, Message> responseCallbackMap = new HashMap<Integer, Message>();
    /**
     * Token to pending or running case; a case stays here until MSG_FINALIZE_TEST removes it.
     */
    protected HashMap<Integer, PATestCase> requestTestMap = new HashMap<Integer, PATestCase>();
    /**
     * Callers waiting for termination; each is sent once and the list is cleared.
     */
    protected ArrayList<Message> terminatingCallbacks = new ArrayList<Message>();

    protected Context mCtxt;
    protected RfToolkitAgingHelper mRfToolkitAgingHelper;

    /**
     * Holds the strategy of the latest three-argument requireTest call, shared by all tests.
     */
    protected Strategy strategy;

    public CommonPATestService(Context ctxt) {
        mCtxt = ctxt;
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(mCtxt);
    }

    public static CommonPATestService getInstance(Context ctxt) {
        if (_instance == null) {
            _instance = new CommonPATestService(ctxt);
        }
        return _instance;
    }

    /**
     * Synchronized on the instance, not on lock.
     */
    public synchronized int getToken() {
        ++mToken;
        if (mToken > MAX_TOKEN)
            mToken = 0;
        return mToken;
    }

    /**
     * Needs start() first, since mAsyncEventsHandler is null until then.
     */
    public void requireTest(PATestCase item, Message response) {
        Log.d(LOG_TAG, "requireTest " + item);
        int token = getToken();
        /* get a flatten token, try to wait handler for consuming the finished test */
        msgChecker(mAsyncEventsHandler, MSG_WAKE_WORK_THREAD);
        /* lock for push / pull item task, make sure the token add before obtainMessage */
        Message msg;
        // Both maps are filled under lock before the wake message exists, so the handler always
        // finds the case for the token it receives.
        synchronized (lock) {
            responseCallbackMap.put(token, response);
            requestTestMap.put(token, item);
            msg = mAsyncEventsHandler.obtainMessage(MSG_WAKE_WORK_THREAD);
        }
        // The handler adopts this token only if no test is running; otherwise the case waits in
        // requestTestMap and is pulled after the current test finalizes.
        msg.arg1 = token;
        msg.sendToTarget();
    }

    /**
     * Same as the two-argument form, but also replaces the shared strategy.
     */
    public void requireTest(PATestCase item, Message response, Strategy strategy) {
        Log.d(LOG_TAG, "requireTest " + item);
        int token = getToken();
        this.strategy = strategy;
        /* get a flatten token, try to wait handler for consuming the finished test */
        msgChecker(mAsyncEventsHandler, MSG_WAKE_WORK_THREAD);
        /* lock for push / pull item task, make sure the token add before obtainMessage */
        Message msg;
        synchronized (lock) {
            responseCallbackMap.put(token, response);
            requestTestMap.put(token, item);
            msg = mAsyncEventsHandler.obtainMessage(MSG_WAKE_WORK_THREAD);
        }
        msg.arg1 = token;
        msg.sendToTarget();
    }
    public void quit() {
        synchronized (lock) {
            if (workHandlerThread != null) {
                Log.d(LOG_TAG, "quit ...");
                // quitSafely lets messages already due run, then ends the looper; clearing the
                // field lets a later start() create a new thread.
                workHandlerThread.quitSafely();
                workHandlerThread = null;
            }
        }
    }

    /**
     * At most one on-demand measurement callback is pending; a newer requireTxMeasure replaces an
     * unsent one.
     */
    protected Message txMeasureCb;
    /**
     * Does nothing if the worker thread already exists, so repeated calls keep one handler.
     */
    public void start() {
        synchronized (lock) {
            if (workHandlerThread == null) {
                Log.d(LOG_TAG, "start ...");
                /* open handler thread */
                workHandlerThread = new HandlerThread("CommonPATest-thread");
                workHandlerThread.start();
                mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
            }
        }
    }

    protected /* async */ Handler mAsyncEventsHandler;

    public class EventHandler extends CommonTestHandler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        /**
         * One result object reused for every test and cleared at each MSG_SET_TX_ON_REQ; each
         * caller's Message.obj gets this same instance.
         */
        protected PATestResult testRes = new PATestResult();

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what + ", arg1 = " + msg.arg1
                    + ", state=" + state + ", terminating=" + isTerminating);

            switch (msg.what) {
                // Finishes the current case under lock: it drops both map entries, frees
                // current_token and returns to INIT. If cases remain, it posts a wake with arg1 -1
                // so the handler pulls one from the map.
                case MSG_FINALIZE_TEST:
                    // notify the finished test, then wake the next pending one
                    Log.d(LOG_TAG, "The test finishes: " + requestTestMap.get(current_token) +
                            ", result =" + testRes);
                    Message cb;
                    synchronized (lock) {
                        cb = responseCallbackMap.remove(current_token);
                        requestTestMap.remove(current_token);
                        current_token = INVALID_TOKEN; //wait for the next test
                        transState(TestState.INIT);
                        if (!requestTestMap.isEmpty()) {
                            Message wakeMsg = obtainMessage(MSG_WAKE_WORK_THREAD);
                            /* pull out from tests */
                            wakeMsg.arg1 = -1;
                            wakeMsg.sendToTarget();
                        }
                    }
                    // The result goes to the caller only when not terminating and the callback is
                    // still held. When a zero-duration case already replied, cb is null and this
                    // falls to the termination notices.
                    if (!isTerminating && cb != null) {
                        cb.obj = testRes;
                        cb.sendToTarget(); // notify the caller with the result
                    } else {
                        notifyTerminatingDone();
                        notifySyncRequest();
                    }
                    break;
                // isTerminating stays set until requireTest posts a fresh token, so leftover
                // pulled cases are finalized without running.
                case MSG_TERMINATE_TEST: {
                    /*
                       reset the tests, set isTerminating to block new request
                       1) if test is in waiting state
                       2) execute end test
                      */
                    isTerminating = true;
                    Log.d(LOG_TAG, "terminate pending test with userobj=" + msg.obj);
                    // A non-null obj becomes syncRequest, released by notifySyncRequest once the
                    // wind-down finishes.
                    if ((msg.obj != null))
                        syncRequest = msg.obj;
                    // In WAITING, tx is on, so the delayed measurement is cancelled and tx is set
                    // off, which leads to finalize. In INIT no test runs, so waiters are released
                    // at once. In other states the running step sees isTerminating at its next
                    // check.
                    if (state == TestState.WAITING) {
                        removeMessages(MSG_TEST_TX_POWER_REQ);
                        sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                    } else if (state == TestState.INIT) {
                        notifyTerminatingDone();
                        notifySyncRequest();
                    }
                    break;
                }
                case MSG_TEST_TX_POWER_DONE: {
                    // check result code
                    BaseBundle b = msg.getData();
                    // Returns without posting MSG_SET_TX_OFF_REQ, so no further step of this test
                    // is scheduled.
                    if (b == null) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }

                    // Result 0 means success, and keyInt is logged as power in dB*100: 2350 would
                    // be 23.50 dB.
                    int rr = b.getInt("result");
                    if (rr == 0) {
                        int temp = b.getInt("keyInt");
                        Log.e(LOG_TAG, "Measured power is " + temp + "(db*100)");
                        testRes.power = temp;
                    } else {
                        testRes.errorCode = rr;
                        Log.e(LOG_TAG, "tx measure is failed!");
                    }
                    // Tx is set off 100 ms after the measurement reply.
                    sendEmptyMessageDelayed(MSG_SET_TX_OFF_REQ, 100);
                    break;
                }
                case MSG_TEST_TX_POWER_REQ: {
                    // Skipped because MSG_TERMINATE_TEST already removed this message and set tx
                    // off.
                    if (isTerminating) {
                        Log.e(LOG_TAG, "ignore MSG_TEST_TX_POWER_REQ while terminating.");
                        break;
                    }
                    transState(TestState.MEASURING);
                    // start to measure tx power by sending request to ril
                    // the requests like: issue get_tx_adc()
                    Log.d(LOG_TAG, "test tx power with item  =" + requestTestMap.get(current_token));
                    Message rspMsg = obtainMessage(MSG_TEST_TX_POWER_DONE);
                    // A new STSTimeoutHandler per request; the reply arrives on rspMsg as
                    // MSG_TEST_TX_POWER_DONE.
                    STSTimeoutHandler handler = new STSTimeoutHandler(mCtxt);
                    handler.getTxAdc(requestTestMap.get(current_token), rspMsg);
                    break;
                }
                case MSG_SET_TX_ON_DONE: {

                    // get the set_tx_on's response result, both error or OK
                    BaseBundle b = msg.getData();
                    if (b == null)
                        return;

                    int rr = b.getInt("result");
                    // Records the tx-on result even when it is 0.
                    testRes.errorCode = rr;
                    if (rr == 0) {
                        if (!isTerminating) {
                            PATestCase item;
                            synchronized (lock) {
                                item = requestTestMap.get(current_token);
                            }
                            // duration is in seconds: 3 gives a 3000 ms delay before
                            // MSG_TEST_TX_POWER_REQ.
                            if (item.duration > 0) {     // tx on done and sleep
                                Log.d(LOG_TAG, "MSG_SET_TX_ON_DONE, wait " + item.duration
                                        + " s");
                                /* wait the duration before measuring the tx power */
                                sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ
                                        , item.duration * THOUSAND);
                            } else {
                                // tx on done; and no sleep
                                synchronized (lock) {
                                    // With zero duration the caller gets testRes right away with
                                    // tx still on. No measure or tx-off step is posted, so the
                                    // case stays current in WAITING until MSG_TERMINATE_TEST sets
                                    // tx off and finalizes it.
                                    Message rspMsg = responseCallbackMap.remove(current_token);
                                    if (rspMsg != null) {
                                        rspMsg.obj = testRes;
                                        rspMsg.sendToTarget();
                                    }
                                }
                            }
                            // WAITING lets MSG_TERMINATE_TEST cancel the delayed measurement and
                            // lets MSG_TX_MEASURE_REQUEST read power.
                            transState(TestState.WAITING);
                        } else {
                            Log.d(LOG_TAG, "terminating the case.");
                            sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                        }
                    } else {
                        Log.e(LOG_TAG, "setting tx on is failed!");
                        // Tx never went on, so the test is finalized without a tx-off step.
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    }
                    break;
                }
                case MSG_SET_TX_ON_REQ: {
                    // if not disturbed, we can continue the test
                    if (!isTerminating) {
                        // Clears the shared result before each test so values from the previous
                        // case don't carry over.
                        testRes.clear();
                        Log.d(LOG_TAG, "start tx on with item = " + requestTestMap.get(current_token));
                        /* obtain the response message */
                        Message rspMsg = obtainMessage(MSG_SET_TX_ON_DONE);

                        STSTimeoutHandler handler = new STSTimeoutHandler(mCtxt);
                        handler.setRfTxInfo(requestTestMap.get(current_token), RadioTxState.ON.value, rspMsg);
                        // PA_ON covers the wait for the radio's tx-on reply.
                        transState(TestState.PA_ON); //wait the radio response
                    } else {
                        Log.d(LOG_TAG, "terminating the case.");
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    }
                    break;
                }
                case MSG_SET_TX_OFF_REQ: {
                    // send rr msg to radio
                    transState(TestState.PA_OFF);
                    Log.d(LOG_TAG, "set tx off with item  =" + requestTestMap.get(current_token));
                    Message rspMsg = obtainMessage(MSG_SET_TX_OFF_DONE);

                    STSTimeoutHandler handler = new STSTimeoutHandler(mCtxt);
                    handler.setRfTxInfo(requestTestMap.get(current_token), RadioTxState.OFF.value, rspMsg);
                    break;
                }
                case MSG_SET_TX_OFF_DONE: {
                    BaseBundle b = msg.getData();
                    if (b == null) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }

                    int rr = b.getInt("result");
                    // A nonzero result overwrites any earlier errorCode; 0 leaves a measurement
                    // error in place.
                    if (rr != 0) {
                        testRes.errorCode = rr;
                        Log.e(LOG_TAG, "setting tx off is failed!");
                    }
                    sendEmptyMessage(MSG_FINALIZE_TEST);
                    break;
                }
                case MSG_WAKE_WORK_THREAD: {
                    synchronized (lock) {
                        // Only one test runs at a time; a wake while current_token is set is
                        // ignored, and the case waits in the map.
                        if (current_token == INVALID_TOKEN) {
                            // Takes the first entry in HashMap iteration order, so pending cases
                            // don't run in request order. With an empty map, current_token stays
                            // INVALID_TOKEN and nothing starts.
                            if (msg.arg1 == -1) { //pull out
                                for (Map.Entry<Integer, PATestCase> entry : requestTestMap.entrySet()) {
                                    current_token = entry.getKey();
                                    break; //only take the first one
                                }
                            } else {
                                // A fresh request clears isTerminating, so a test asked for after
                                // a termination runs normally.
                                isTerminating = false;
                                current_token = msg.arg1;
                            }
                            Log.d(LOG_TAG, "update current token to " + current_token + " ,"
                                    + requestTestMap.get(current_token));
                            if (current_token != INVALID_TOKEN) {
                                if (!isTerminating) {
                                    sendEmptyMessage(MSG_SET_TX_ON_REQ);
                                } else {
                                    Log.d(LOG_TAG, "terminating the case.");
                                    sendEmptyMessage(MSG_FINALIZE_TEST);
                                }
                            }
                        } else {
                            Log.d(LOG_TAG, "still in test now ... item =" + requestTestMap.get(current_token));
                        }
                    }
                    break;
                }
                case MSG_TX_MEASURE_REQUEST:{
                    // Tx is only on in WAITING, so elsewhere the caller gets status -1 with
                    // measure 0.
                    if(state != TestState.WAITING) {
                        Log.d(LOG_TAG, "require tx measure not in waiting state!");
                        notifyTxMeasure(-1, 0);
                    } else {
                        Log.d(LOG_TAG, "read tx power with item  ="
                                + requestTestMap.get(current_token));
                        Message rspMsg = obtainMessage(MSG_TX_MEASURE_FINISH);
                        // Reads through the aging helper and leaves the test state unchanged.
                        mRfToolkitAgingHelper.getTxAdc(requestTestMap.get(current_token), rspMsg);
                    }
                    break;
                }
                case MSG_TX_MEASURE_FINISH: {
                    BaseBundle b = msg.getData();
                    if(b == null) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        notifyTxMeasure(-1, 0);
                    } else {
                        int rr = b.getInt("result");
                        if(rr == 0) {
                            int temp = b.getInt("keyInt");
                            Log.e(LOG_TAG, "Measured power is " + temp + "(db*100)");
                            notifyTxMeasure(0, temp);
                        } else {
                            Log.e(LOG_TAG, "tx measure is failed!");
                            notifyTxMeasure(rr, 0);
                        }
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Sends every queued terminating callback, then empties the list under lock.
     */
    public void notifyTerminatingDone() {
        synchronized (lock) {
            for (Message callback : terminatingCallbacks)
                callback.sendToTarget();
            terminatingCallbacks.clear();
        }
    }

    /**
     * Sends arg1 as the measurement and arg2 as the status, then clears txMeasureCb so a later
     * reply finds no callback.
     */
    public void notifyTxMeasure(int status, int measure) {
        synchronized (lock) {
            if (txMeasureCb != null) {
                txMeasureCb.arg1 = measure;
                txMeasureCb.arg2 = status;
                txMeasureCb.sendToTarget();
                txMeasureCb = null;
            }
        }
    }

    public void requireTxMeasure(Message callback) {
        Log.d(LOG_TAG, "requireTxMeasure");
        int token = getToken();
        synchronized (lock) {
            txMeasureCb = callback;
        }
        Message msg = mAsyncEventsHandler.obtainMessage(MSG_TX_MEASURE_REQUEST);
        msg.arg1 = token;
        msg.sendToTarget();
    }

    /**
     * A null callback is allowed; termination is still posted.
     */
    public void terminateTest(Message callback_notify) {
        Log.d(LOG_TAG, "finalizeTest ...");
        if (callback_notify != null) {
            synchronized (lock) {
                terminatingCallbacks.add(callback_notify);
            }
        }
        mAsyncEventsHandler.obtainMessage(MSG_TERMINATE_TEST).sendToTarget();
    }
    /* real sync, cannot call from handler */
    public void terminateTestsync() {
        FakeOEMhookRequestHelper.sendRequest(mAsyncEventsHandler, MSG_TERMINATE_TEST, null);
    }

}
