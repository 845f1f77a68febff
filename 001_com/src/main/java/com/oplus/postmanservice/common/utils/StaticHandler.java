package com.oplus.postmanservice.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Static Handler who base Java reference.
 *
 * @param <T> type of reference
 */
public class StaticHandler<T> extends Handler {
    private static final String TAG = "StaticHandler";
    /**
     * Held weakly so that queued messages do not keep the referent alive after it would otherwise
     * be collected.
     */
    protected WeakReference<T> mRef;

    /**
     * Constructor which a Handler will result in the Handler being bound to
     * the Looper for the current thread.
     *
     * @param referent java reference
     */
    public StaticHandler(T referent) {
        // Handler() throws if the current thread has not prepared a Looper.
        super();
        mRef = new WeakReference<>(referent);
    }

    /**
     * Constructor which Looper we use instead of default thread
     *
     * @param referent java reference
     * @param looper need Looper
     */
    public StaticHandler(T referent, Looper looper) {
        super(looper);
        mRef = new WeakReference<>(referent);
    }

    /**
     * Subclasses override this method to receive messages,
     * also passed reference.
     *
     * @param msg message body
     * @param ref java reference
     */
    public void handleMessage(Message msg, T ref) {}

    @Override
    public void handleMessage(Message msg) {
        // Once the referent has been collected, messages are dropped with only a warning.
        T ref = mRef.get();
        if (ref == null) {
            Log.w(TAG, "ref.get is null.");
            return;
        }
        // The two-argument overload runs first; the base Handler.handleMessage then runs and does
        // nothing by default.
        handleMessage(msg, ref);
        super.handleMessage(msg);
    }
}
