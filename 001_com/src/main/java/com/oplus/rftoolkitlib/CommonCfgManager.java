/*
 * Loads a module's configuration on its own HandlerThread and tells waiting callers when loading
 * is done. Callers queue reply Messages through checkReady or tryLoopLoad, and tryLoad or
 * tryLoopLoad posts an event to EventHandler. EventHandler either runs loadDefault, loadProjects
 * and loadUser in one step, or drives a step loop through initloopHandle, loadloopHandle and
 * handleCfgMsg until one returns the stop code. Both paths set mLoaded to LOADED and then drain
 * the callback queue, sending each queued Message. The load hooks here only log and return true or
 * the stop code.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CommonCfgManager {
    private static final int EVENT_TRY_LOAD = 100;
    private static final int EVENT_START_LOADING = 101;

    private static final int EVENT_TRY_LOOP = 102;
    private static final int EVENT_START_LOOP = 103;
    private static final int EVENT_END_LOOP = 104;

    private static final int EVENT_CHECK_REAY = 105;

    public class EventHandler extends Handler {
        /**
         * Maps a hook's return code to the next event: STOPLOOP posts EVENT_END_LOOP and NEXTLOOP
         * posts EVENT_START_LOOP. Any other value, such as INTERNAL_EVT_WAITING, posts nothing, so
         * the loop pauses until a later message handled by the default branch returns NEXTLOOP or
         * STOPLOOP.
         */
        private void next(int ret) {
            if (ret == INTERNAL_EVT_STOPLOOP) {
                sendEmptyMessage(EVENT_END_LOOP);
            } else if (ret == INTERNAL_EVT_NEXTLOOP){
                sendEmptyMessage(EVENT_START_LOOP);
            }
        }

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(MOD_TAG, "handle message = " + msg.what);
            switch (msg.what) {
                case EVENT_TRY_LOAD: {
                    // Only the first tryLoad starts a load; while LOADING or after LOADED, further
                    // EVENT_TRY_LOAD messages are dropped, so callers learn of completion through
                    // checkReady.
                    if (mLoaded == CfgLoadState.NOT_LOADED) {
                        mLoaded = CfgLoadState.LOADING;
                        sendEmptyMessage(EVENT_START_LOADING);
                    }
                    break;
                }
                case EVENT_TRY_LOOP: {
                    // Unlike EVENT_TRY_LOAD, a loop load also restarts from LOADED; it is skipped
                    // only while a load is already running.
                    if (mLoaded != CfgLoadState.LOADING) {
                        mLoaded = CfgLoadState.LOADING;
                        next(initloopHandle());
                    }
                    break;
                }
                case EVENT_START_LOOP: {
                    // Each step runs as its own message, so returning NEXTLOOP re-posts this event
                    // and other messages can run between steps.
                    int evt = loadloopHandle();
                    Log.d(MOD_TAG, "get evt = " + evt);
                    next(evt);
                    break;
                }
                case EVENT_END_LOOP : {
                    mLoaded = CfgLoadState.LOADED;
                    notifyCallbacksFor(CommonCfgManager.this);
                    break;
                }
                case EVENT_CHECK_REAY: {
                    // If not yet loaded, the callback stays queued and is sent when the running or
                    // a later load finishes.
                    if (mLoaded == CfgLoadState.LOADED) {
                        CommonCfgManager.notifyCallbacksFor(CommonCfgManager.this);
                    }
                    break;
                }
                case EVENT_START_LOADING: {
                    // The three return values are ignored; the state becomes LOADED even if a
                    // loader returns false.
                    loadDefault();
                    loadProjects();
                    loadUser();
                    /*notify message*/
                    mLoaded = CfgLoadState.LOADED;
                    notifyCallbacksFor(CommonCfgManager.this);
                    break;
                }
                default: {
                    // Unknown codes go to handleCfgMsg; with the default STOPLOOP return, any such
                    // message ends the loop, marks LOADED and sends the queued callbacks.
                    next(handleCfgMsg(msg.what, msg.getData()));
                    break;
                }
            }
        }
    }

    /**
     * Return codes of the loop hooks, interpreted by EventHandler.next.
     */
    protected static final int INTERNAL_EVT_NEXTLOOP = 1;
    protected static final int INTERNAL_EVT_WAITING = 2;
    protected static final int INTERNAL_EVT_STOPLOOP = 3;
    public enum CfgLoadState {
        NOT_LOADED,
        LOADING,
        LOADED
    }

    protected Context mCtxt;
    /**
     * Set in Init, then changed only on the handler thread.
     */
    protected CfgLoadState mLoaded;
    protected Handler mAsyncEventsHandler;
    private HandlerThread workHandlerThread;

    /**
     * Used as log tag and as thread-name prefix; replaced by mod_name when that is non-empty.
     */
    private String MOD_TAG = "CommonCfgManager";

    public static String getModTag(CommonCfgManager v) {
        return v.MOD_TAG;
    }

    public static void notifyCallbacksFor(CommonCfgManager v) {
        v.notifyCallbacks();
    }

    /**
     * Bounded to 10 entries; offer on a full queue returns false and that Message is never sent.
     */
    private LinkedBlockingQueue<Message> registerReadyCallbacks;

    public CommonCfgManager(Context ctx, String mod_name) {
        Init(ctx, mod_name);
    }

    private void Init(Context ctx, String mod_name) {
        mCtxt = ctx;
        mLoaded = CfgLoadState.NOT_LOADED;
        // mod_name must not be null, since isEmpty is called on it.
        if (!mod_name.isEmpty()) {
            MOD_TAG = mod_name;
        }
        registerReadyCallbacks = new LinkedBlockingQueue<>(10);
        /* open handler thread */
        Log.d(MOD_TAG, "start handler thread ...");
        workHandlerThread = new HandlerThread(MOD_TAG + "-thread");
        // The thread is started before getLooper, which waits until the thread's looper exists.
        workHandlerThread.start();
        mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
    }

    /**
     * Drains the queue under its monitor, sending each Message to its target. The loop ends only
     * when poll waits 500 ms and finds nothing, so each call holds the handler thread for at least
     * that long and blocks checkReady and tryLoopLoad meanwhile.
     */
    private void notifyCallbacks() {
        Message msg = null;
        Log.d(MOD_TAG, "notify callbacks.");
        synchronized (registerReadyCallbacks) {
            do {
                try {
                    msg = registerReadyCallbacks.poll(500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException x) {
                    Log.e(MOD_TAG, "queue poll " + x.toString());
                }
                if (msg != null) {
                    msg.sendToTarget();
                }
            } while (msg != null);
        }
    }

    /**
     * The callback is queued before EVENT_CHECK_REAY is posted, so the check either sends it at
     * once if loaded or leaves it for the end of the load.
     */
    public void checkReady(Message msg) {
        synchronized (registerReadyCallbacks) {
            registerReadyCallbacks.offer(msg);
        }
        mAsyncEventsHandler.obtainMessage(EVENT_CHECK_REAY).sendToTarget();
    }

    public List<Band> getCaseBandCap(RadioTech type) {
        Log.d(MOD_TAG, "load getCaseBandCap ...");
        return null;
    }

    /**
     * Handles any event code EventHandler does not know; the return code is passed to next.
     */
    public int handleCfgMsg(int what, Bundle data) {
        Log.d(MOD_TAG, "do nothing ...");
        return INTERNAL_EVT_STOPLOOP;
    }

    /**
     * First step of a loop load; returning STOPLOOP ends the loop at once.
     */
    public int initloopHandle() {
        Log.d(MOD_TAG, "init loop ...");
        return INTERNAL_EVT_STOPLOOP;
    }

    public boolean loadDefault() {
        Log.d(MOD_TAG, "load Default ...");
        return true;
    }
    public boolean loadProjects() {
        Log.d(MOD_TAG, "load Projects ...");
        return true;
    }
    public boolean loadUser() {
        Log.d(MOD_TAG, "load User ...");
        return true;
    }

    public int loadloopHandle() {
        Log.d(MOD_TAG, "load loop ...");
        return INTERNAL_EVT_STOPLOOP;
    }

    /* please use checkReady to check your call back */
    public void tryLoad() {
        mAsyncEventsHandler.obtainMessage(EVENT_TRY_LOAD).sendToTarget();
    }

    /**
     * The callback is sent when the loop reaches EVENT_END_LOOP.
     */
    public void tryLoopLoad(Message msg) {
        synchronized (registerReadyCallbacks) {
            registerReadyCallbacks.offer(msg);
        }
        mAsyncEventsHandler.obtainMessage(EVENT_TRY_LOOP).sendToTarget();
    }

}
