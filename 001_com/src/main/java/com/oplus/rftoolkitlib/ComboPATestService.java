/*
 * Runs queued combo PA test cases one at a time on a single HandlerThread. requireTest stores a
 * case and its callback under a new token in two maps guarded by lock, then wakes the worker.
 * EventHandler takes each case through a chain of messages: TX on, wait for the case duration,
 * read TX power band by band, TX off, report the results, then wake itself for another pending
 * case. start must run before requireTest or terminateTest, because both post to the handler it
 * creates. A terminate turns TX off early and then sends the collected termination callbacks.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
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
import java.util.Iterator;
import java.util.Map;

/**
 * Runs combo PA test cases one after another on a worker thread.
 * <p>
 * {@hide}
 */
public class ComboPATestService {
    private static final String LOG_TAG = "ComboPATestService";

    /**
     * Created lazily; once the instance exists, the context passed to later getInstance calls is
     * ignored.
     */
    private static ComboPATestService instance = null;

    private Context mCtxt;
    private int mToken;
    /**
     * Guards the two maps, terminatingCallbacks and the creation and quitting of the worker
     * thread, because requireTest and terminateTest run on the callers' threads while the handler
     * runs on the worker.
     */
    private final Object lock = new Object();

    private RfToolkitAgingHelper mRfToolkitAgingHelper;

    /**
     * Message codes for the worker. A normal case runs WAKE_WORK_THREAD, SET_TX_ON_REQ and
     * SET_TX_ON_DONE, then a TEST_TX_POWER_REQ/DONE pair for each band, then SET_TX_OFF_REQ,
     * SET_TX_OFF_DONE and FINALIZE_TEST, which posts the next wake. TERMINATE_TEST cuts into this
     * chain.
     */
    private static final int MSG_SET_TX_ON_REQ = 1;
    private static final int MSG_SET_TX_ON_DONE = 2;
    private static final int MSG_TEST_TX_POWER_REQ = 3;
    private static final int MSG_TEST_TX_POWER_DONE = 4;
    private static final int MSG_WAKE_WORK_THREAD = 5;
    private static final int MSG_SET_TX_OFF_REQ = 6;
    private static final int MSG_SET_TX_OFF_DONE = 7;
    private static final int MSG_FINALIZE_TEST = 8;
    private static final int MSG_TERMINATE_TEST = 9;


    private static final int MAX_TOKEN = 0xFFFF;
    /**
     * Converts the case duration from seconds to the milliseconds that sendEmptyMessageDelayed
     * expects, so a duration of 5 gives a 5000 ms wait before the first measurement.
     */
    private static final int THOUSAND = 1000;

    /**
     * Created by start on the worker looper, and null until start has run.
     */
    private Handler mAsyncEventsHandler;

    private HandlerThread workHandlerThread;

    // record the callback when every the testcase finishes.
    private HashMap<Integer, Message> responseCallbackMap = new HashMap<>();
    /**
     * Holds pending and running cases by token. An entry stays until MSG_FINALIZE_TEST removes it,
     * so a case whose wake arrived while another case was running is still found later by the -1
     * wake.
     */
    private HashMap<Integer, ComboPATestCase> requestTestMap = new HashMap<>();

    /**
     * Callbacks from terminateTest. notifyTerminatingDone sends and clears them together once
     * termination completes.
     */
    private ArrayList<Message> terminatingCallbacks = new ArrayList<>();


    private ComboPATestService(Context c) {
        workHandlerThread = null;
        mToken = 0;

        mCtxt = c;
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(c);
    }

    public static ComboPATestService getInstance(Context ctxt) {
        if (instance == null) {
            instance = new ComboPATestService(ctxt);
        }
        return instance;
    }

    /**
     * Synchronized because requireTest can be called from several threads. Tokens run 1 to 65535,
     * then wrap: after 65535 the value 65536 exceeds MAX_TOKEN, so the call returns 0 and the next
     * one returns 1.
     */
    private synchronized int getToken() {
        mToken += 1;
        if (mToken > MAX_TOKEN) {
            mToken = 0;
        }
        return mToken;
    }

    /**
     * Sends each stored termination callback to its target and then empties the list, all under
     * lock, so each callback fires once.
     */
    private void notifyTerminatingDone() {
        synchronized (lock) {
            for (Message msg: terminatingCallbacks) {
                msg.sendToTarget();
            }
            terminatingCallbacks.clear();
        }
    }

    /**
     * State machine on the worker thread. current_token, state, isTerminating, syncRequest and
     * transState come from CommonTestHandler. This class sets current_token to the token of the
     * running case and returns it to INVALID_TOKEN when the case is finalized.
     */
    public class EventHandler extends CommonTestHandler  {
        private ArrayList<PATestResult> testRes = new ArrayList<PATestResult>();
        /**
         * Index of the next band to measure. It goes back to 0 when a case starts and after every
         * band of the case has been measured.
         */
        private int curComboIndex = 0;

        public EventHandler(Looper l) {
            super(l);
        }

        /**
         * Runs when TX is switched on. It drops the previous case's results and creates one fresh
         * entry per band, for example three entries for a three-band combo.
         */
        private void initResult(int size) {
            testRes.clear();
            curComboIndex = 0;

            for (int i = 0; i < size; ++i) {
                testRes.add(new PATestResult());
            }
        }

        /**
         * Writes one error code to every band. It is used with the TX-on result, where a success
         * (0) sets every band to 0 and a failure marks them all, and with a failing TX-off result.
         */
        private void setResult(int val) {
            for (PATestResult res: testRes) {
                res.errorCode = val;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what + ", arg1 = " +
                    msg.arg1 + ", state=" + state);

            switch (msg.what) {
                // Starts a case only when the worker is idle. An arg1 of -1 comes from
                // MSG_FINALIZE_TEST and takes any pending token. HashMap iteration order is
                // unspecified, so queued cases need not run in request order. Any other arg1 is a
                // new token from requireTest and also clears isTerminating.
                case MSG_WAKE_WORK_THREAD:
                    synchronized (lock) {
                        // A wake for a new token that arrives mid-test is dropped here. Its case
                        // stays in requestTestMap and is picked up by the -1 wake after the
                        // current case ends.
                        if (current_token != INVALID_TOKEN) {
                            Log.d(LOG_TAG, "still in test now ... item =" +
                                    requestTestMap.get(current_token));
                            break;
                        }
                        if (msg.arg1 == -1) {
                            Iterator<Map.Entry<Integer, ComboPATestCase>> iter =
                                    requestTestMap.entrySet().iterator();
                            if (iter.hasNext()) {
                                current_token = iter.next().getKey();
                            }
                        } else {
                            isTerminating = false;
                            current_token = msg.arg1;
                        }

                        Log.d(LOG_TAG, "update current token to " + current_token + " ," +
                                requestTestMap.get(current_token));
                        if (current_token != INVALID_TOKEN) {
                            // While isTerminating stays set, each -1 wake sends the next queued
                            // case straight to MSG_FINALIZE_TEST, which removes it without turning
                            // TX on.
                            if (!isTerminating) {
                                sendEmptyMessage(MSG_SET_TX_ON_REQ);
                            } else {
                                Log.d(LOG_TAG, "terminating the case.");
                                sendEmptyMessage(MSG_FINALIZE_TEST);
                            }
                        }
                    }
                    break;
                case MSG_SET_TX_ON_REQ: {
                    if (!isTerminating) {
                        ComboPATestCase item;
                        synchronized (lock) {
                            item = requestTestMap.get(current_token);
                        }
                        Log.d(LOG_TAG, "start tx on with item = " + item);

                        Message done = obtainMessage(MSG_SET_TX_ON_DONE);
                        // The reply comes back through done, and its "result" value decides the
                        // next step. While the state is PA_ON, a terminate only sets the flag and
                        // waits for this reply.
                        mRfToolkitAgingHelper.setComboRfTxInfo(item,
                                RadioTxState.ON.value, done);
                        transState(TestState.PA_ON);
                        initResult(item.getBandCount());
                    } else {
                        Log.d(LOG_TAG, "terminating the case.");
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    }
                    break;
                }
                case MSG_SET_TX_ON_DONE: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }

                    // A missing "result" key reads as 0, which counts as success.
                    int ret = data.getInt("result");

                    setResult(ret);
                    if (ret != 0) {
                        Log.e(LOG_TAG, "setting tx on is failed!");
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    } else {
                        if (!isTerminating) {
                            // Keeps TX on for the case duration before measuring. A terminate
                            // during this wait removes the delayed request and turns TX off
                            // instead.
                            sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ,
                                    requestTestMap.get(current_token).getDuration() * THOUSAND);
                            transState(TestState.WAITING);
                        } else {
                            Log.d(LOG_TAG, "terminating the case.");
                            sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                        }
                    }
                    break;
                }
                case MSG_TEST_TX_POWER_REQ:
                    if (!isTerminating) {
                        // Once all bands are measured, curComboIndex is reset and TX is switched
                        // off 100 ms later. With two bands, indexes 0 and 1 are measured, and the
                        // third request sees 2 >= 2 and ends the loop.
                        if (curComboIndex >= requestTestMap.get(current_token).getBandCount()) {
                            curComboIndex = 0;
                            sendEmptyMessageDelayed(MSG_SET_TX_OFF_REQ, 100);
                            break;
                        }

                        Log.d(LOG_TAG, "test tx power with item  =" + requestTestMap.get(current_token) +
                                ", curComboIndex=" + curComboIndex + ", testRes size=" + testRes.size());
                        transState(TestState.MEASURING);
                        Message done = obtainMessage(MSG_TEST_TX_POWER_DONE);
                        mRfToolkitAgingHelper.getComboTxAdc(requestTestMap.get(current_token).combo
                                .get(curComboIndex), done);
                    } else {
                        // A measurement reply that arrives after a terminate still posts this
                        // request. It is dropped here because TX off is already under way.
                        Log.e(LOG_TAG, "ignore MSG_TEST_TX_POWER_REQ while terminating.");
                    }
                    break;
                case MSG_TEST_TX_POWER_DONE: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }
                    int ret = data.getInt("result");
                    // A failed read keeps its error code and leaves power unset. The index still
                    // advances, so one bad band does not stop the others.
                    testRes.get(curComboIndex).errorCode = ret;
                    if (ret != 0) {
                        Log.e(LOG_TAG, "tx measure is failed!");
                    } else {
                        // The log treats "keyInt" as dB times 100, so 2350 would be 23.5 dB.
                        int power = data.getInt("keyInt");
                        Log.e(LOG_TAG, "Measured power is " + power + "(db*100)");
                        testRes.get(curComboIndex).power = power;
                    }

                    curComboIndex += 1;
                    // start next measurement after 100ms.
                    sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ, 100);
                    break;
                }
                case MSG_SET_TX_OFF_REQ:
                    // Reached at the normal end of measuring, from a terminate during WAITING or
                    // MEASURING, or from a successful TX on that is seen while terminating.
                    transState(TestState.PA_OFF);
                    Log.d(LOG_TAG, "set tx off with item  =" + requestTestMap.get(current_token));
                    Message done = obtainMessage(MSG_SET_TX_OFF_DONE);
                    mRfToolkitAgingHelper.setComboRfTxInfo(requestTestMap.get(current_token),
                            RadioTxState.OFF.value, done);
                    break;
                case MSG_SET_TX_OFF_DONE: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }
                    int ret = data.getInt("result");
                    // Only a failing TX off overwrites the band results, and it replaces every
                    // measured code with its own error.
                    if (ret != 0) {
                        setResult(ret);
                        Log.e(LOG_TAG, "setting tx off is failed!");
                    }
                    sendEmptyMessage(MSG_FINALIZE_TEST);
                    break;
                }
                case MSG_FINALIZE_TEST: {
                    Log.d(LOG_TAG, "The test finishes: " + requestTestMap.get(current_token) +
                            ", result =" + testRes);
                    Message cb;
                    // Removing both entries and clearing current_token under lock lets the next
                    // wake start another case.
                    synchronized (lock) {
                        cb = responseCallbackMap.remove(current_token);
                        requestTestMap.remove(current_token);
                        current_token = INVALID_TOKEN;
                    }

                    // A terminated case, or one queued with a null callback, reports to the
                    // termination callbacks and syncRequest instead of returning a result list.
                    if (isTerminating || (cb == null)) {
                        notifyTerminatingDone();
                        notifySyncRequest();
                    } else {
                        // The list sent out is a copy of the handler's testRes, so clearing it
                        // when the next case starts does not affect it.
                        cb.obj = new ArrayList<PATestResult>(testRes);
                        cb.sendToTarget();
                    }
                    // wake the worker so it picks up the next pending test case
                    transState(TestState.INIT);

                    // An arg1 of -1 asks MSG_WAKE_WORK_THREAD to take any remaining pending case.
                    Message wake = obtainMessage(MSG_WAKE_WORK_THREAD);
                    wake.arg1 = -1;
                    wake.sendToTarget();

                    break;
                }
                // In WAITING or MEASURING, the queued measurement is removed and TX goes off at
                // once. In INIT no case is running, so waiters are released immediately. In PA_ON
                // or PA_OFF nothing more is sent, because the flag alone makes the pending replies
                // turn TX off and finalize.
                case MSG_TERMINATE_TEST: {
                    isTerminating = true;
                    Log.d(LOG_TAG, "terminate pending test with userobj=" + msg.obj);

                    if (msg.obj != null) {
                        syncRequest = msg.obj;
                    }
                    if ((state == TestState.WAITING) || (state == TestState.MEASURING)) {
                        removeMessages(MSG_TEST_TX_POWER_REQ);
                        sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                    } else if (state == TestState.INIT) {
                        notifyTerminatingDone();
                        notifySyncRequest();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The callback and case are stored under lock before the wake is posted, so the handler finds
     * them. cb receives the per-band result list in obj, and may be null.
     */
    public void requireTest(ComboPATestCase params, Message cb) {
        Log.d(LOG_TAG, "requireTest " + params);
        int curToken = getToken();
        synchronized (lock) {
            responseCallbackMap.put(curToken, cb);
            requestTestMap.put(curToken, params);
        }
        Message msg = mAsyncEventsHandler.obtainMessage(MSG_WAKE_WORK_THREAD);
        msg.arg1 = curToken;
        msg.sendToTarget();
    }

    /**
     * Creates the worker thread and handler once. Later calls do nothing while a thread exists.
     */
    public void start() {
        synchronized (lock) {
            if (workHandlerThread == null) {
                Log.d(LOG_TAG, "start ...");
                workHandlerThread = new HandlerThread("CommonPATest-thread");
                workHandlerThread.start();
                mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
            }
        }
    }

    /**
     * quitSafely lets messages that are already due run before the looper stops. Calling start
     * afterwards builds a new thread and handler.
     */
    public void quit() {
        synchronized (lock) {
            if (workHandlerThread != null) {
                Log.d(LOG_TAG, "quit ...");
                workHandlerThread.quitSafely();
                workHandlerThread = null;
            }
        }
    }

    /**
     * cb is kept until termination finishes and is then sent by notifyTerminatingDone. The
     * terminate message itself carries no obj, so syncRequest keeps its current value.
     */
    public void terminateTest(Message cb) {
        Log.d(LOG_TAG, "finalizeTest ...");
        if (cb != null) {
            synchronized (lock) {
                terminatingCallbacks.add(cb);
            }
        }
        mAsyncEventsHandler.obtainMessage(MSG_TERMINATE_TEST).sendToTarget();
    }

    /**
     * Posts MSG_TERMINATE_TEST through FakeOEMhookRequestHelper with a null argument. The handler
     * stores any non-null msg.obj as syncRequest and releases it through notifySyncRequest when
     * termination completes.
     */
    public void terminateTestsync() {
        FakeOEMhookRequestHelper.sendRequest(mAsyncEventsHandler, MSG_TERMINATE_TEST, null);
    }
}
