/*
 * Handler base that holds its target only through a WeakReference and passes each message, with
 * the live target, to a subclass hook. Messages are dropped once the target has been collected.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 静态内部类Handler，避免内存泄漏警告
 *
 * @param <T> Handler中持有的对象类型
 */
public class StaticHandler<T> extends Handler {
    private static final String TAG = "StaticHandler";

    protected WeakReference<T> mRef;

    public StaticHandler(T ref) {
        super();
        mRef = new WeakReference<>(ref);
    }

    public StaticHandler(T ref, Looper looper) {
        super(looper);
        mRef = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message message) {
        T t = mRef.get();
        if (t == null) {
            Log.w(TAG, "ref.get is null.");
            return;
        }
        // The subclass hook runs first, then the base Handler's handleMessage.
        handleMessage(message, t);
        super.handleMessage(message);
    }

    /**
     * 子类需要处理的消息回调方法
     *
     * @param message message
     * @param t 来自ref.get
     */
    protected void handleMessage(Message message, T t) {

    }
}
