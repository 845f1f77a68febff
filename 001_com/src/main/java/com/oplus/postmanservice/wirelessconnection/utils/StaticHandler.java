/*
 * Base Handler that keeps its target object only through a weak reference, so queued messages do
 * not keep that object reachable; each message is passed with the live object to handleRefMessage,
 * or dropped with a warning once the object has been collected.
 */
package com.oplus.postmanservice.wirelessconnection.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.postmanservice.common.utils.Log;

import java.lang.ref.WeakReference;

/**
 * handler
 */
public abstract class StaticHandler<T> extends Handler {
    public WeakReference ref;

    public StaticHandler(Object obj) {
        ref = new WeakReference(obj);
    }

    public StaticHandler(Object obj, Looper looper) {
        super(looper);
        ref = new WeakReference(obj);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read again for every message, since the referent can be collected between messages.
        Object obj = ref.get();
        if (null == obj) {
            Log.w("StaticHandler", "mRef.get is null.");
            return;
        }
        handleRefMessage(msg, obj);
        super.handleMessage(msg);
    }

    public abstract void handleRefMessage(Message msg, Object obj);
}
