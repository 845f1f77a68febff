/*
 * Runs one worker thread that turns requests into a call to OlcManagerHelper.raiseException, at
 * most once per 60-second window. Callers call start, then require from any thread. require queues
 * a token and wakes the worker, which drains the whole queue into one raise, sets the pending flag
 * and arms a timer. The timer later clears the flag and wakes the worker again, so requests queued
 * in the meantime are handled then. quit stops the thread.
 */
package com.oplus.rftoolkitlib.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OlcTracker {
    private static final String LOG_TAG = "OlcTracker";
    private static final int MSG_QUIT_PENDING = 6;
    private static final int MSG_WAKE_WORK_THREAD = 5;
    private static OlcTracker _instance = null;
    private static final Object mutex = new Object();
    private Handler mAsyncEventsHandler;
    private HandlerThread workHandlerThread = null;
    /**
     * Tokens only mark that something was requested; the list is locked because require runs on
     * caller threads while the worker clears it.
     */
    private ArrayList<Object> raiseExceptionRequests = new ArrayList();
    /**
     * Read and written only on the worker thread, inside handleMessage.
     */
    private boolean inPending = false;

    private OlcTracker() {
    }

    /**
     * Creates the single instance lazily, guarded by mutex so that two threads cannot each create
     * one.
     */
    public static OlcTracker getInstance() {
        OlcTracker olcTracker;
        synchronized (mutex) {
            if (_instance == null) {
                _instance = new OlcTracker();
            }
            olcTracker = _instance;
        }
        return olcTracker;
    }

    public void quit() {
        if (this.workHandlerThread != null) {
            Log.d("OlcTracker", "quit ...");
            // quitSafely lets messages that are already due be handled before the looper stops.
            this.workHandlerThread.quitSafely();
            this.workHandlerThread = null;
        }
    }

    public void require() {
        // Before start() the handler is null, so the request is dropped rather than queued.
        if (this.mAsyncEventsHandler != null) {
            Log.d("OlcTracker", "require to raise exception");
            synchronized (this.raiseExceptionRequests) {
                this.raiseExceptionRequests.add(new Object());
            }
            this.mAsyncEventsHandler.obtainMessage(MSG_WAKE_WORK_THREAD).sendToTarget();
        }
    }

    public void start() {
        if (this.workHandlerThread == null) {
            Log.d("OlcTracker", "start ...");
            HandlerThread handlerThread = new HandlerThread("olctracker-thread");
            this.workHandlerThread = handlerThread;
            handlerThread.start();
            this.mAsyncEventsHandler = new EventHandler(this.workHandlerThread.getLooper());
        }
    }

    public class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("OlcTracker", "handle message = " + msg.what + ", arg1 = " + msg.arg1);
            int what = msg.what;
            boolean hasRequests = false;
            if (what == MSG_WAKE_WORK_THREAD) {
                // While pending, wake messages do nothing and leave the tokens queued;
                // MSG_QUIT_PENDING sends a new wake so those tokens are raised then.
                if (!OlcTracker.this.inPending) {
                    synchronized (OlcTracker.this.raiseExceptionRequests) {
                        if (OlcTracker.this.raiseExceptionRequests.size() > 0) {
                            OlcTracker.this.raiseExceptionRequests.clear();
                            hasRequests = true;
                        }
                    }
                    if (hasRequests) {
                        OlcManagerHelper.getInstance().raiseException(268595201);
                        OlcTracker.this.inPending = true;
                        // Clears the pending state once, after the window, while the worker thread is alive.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // If quit ran before the timer fired, no message is sent and the
                                // pending flag stays set.
                                if (OlcTracker.this.workHandlerThread != null && OlcTracker.this.workHandlerThread.isAlive()) {
                                    EventHandler.this.sendEmptyMessage(MSG_QUIT_PENDING);
                                }
                                // Cancelling ends this Timer's background thread, since each raise
                                // creates a new Timer.
                                timer.cancel();
                            }
                        }, 60000L);
                    }
                }
            } else if (what == MSG_QUIT_PENDING) {
                OlcTracker.this.inPending = false;
                sendEmptyMessage(MSG_WAKE_WORK_THREAD);
            }
        }
    }
}
