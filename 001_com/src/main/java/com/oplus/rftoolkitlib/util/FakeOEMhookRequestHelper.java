/*
 * Lets a caller thread hand an argument to a Handler's thread and block until that thread answers.
 * sendRequest wraps the argument in a FakeOEMhookRequest, posts it as the message object and waits
 * on that object. The handler side reads the argument with getArugment and answers through
 * populateResult, which stores the result and wakes the waiter.
 */
package com.oplus.rftoolkitlib.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FakeOEMhookRequestHelper {
    private static final String TAG = "FakeOEMhookRequestHelper";

    public static final class FakeOEMhookRequest {
        Object argument;
        Object result;

        public FakeOEMhookRequest(Object obj) {
            this.argument = obj;
        }
    }

    /**
     * Casts the message object back, so a result that is not a Bundle throws ClassCastException
     * here.
     */
    public static Bundle getResult(Object obj) {
        return (Bundle) ((FakeOEMhookRequest) obj).result;
    }

    public static Bundle getArugment(Object obj) {
        return (Bundle) ((FakeOEMhookRequest) obj).argument;
    }

    public static void setResult(Object obj, Object result) {
        ((FakeOEMhookRequest) obj).result = result;
    }

    /**
     * A null result leaves sendRequest waiting, because it waits until the result is non-null.
     */
    public static void populateResult(Object obj, Object result) {
        FakeOEMhookRequest fakeOEMhookRequest = (FakeOEMhookRequest) obj;
        if (fakeOEMhookRequest == null) {
            throw new RuntimeException("incorrect request with null");
        }
        fakeOEMhookRequest.result = result;
        synchronized (fakeOEMhookRequest) {
            fakeOEMhookRequest.notifyAll();
        }
    }

    // Posts the request to the handler and blocks until populateResult() supplies a result.
    public static Object sendRequest(Handler handler, int what, Object obj) {
        if (Looper.myLooper() == handler.getLooper()) {
            throw new RuntimeException("This method will deadlock if called from main thread");
        }
        FakeOEMhookRequest fakeOEMhookRequest = new FakeOEMhookRequest(obj);
        handler.obtainMessage(what, fakeOEMhookRequest).sendToTarget();
        synchronized (fakeOEMhookRequest) {
            // The loop checks the result again after each wakeup or interrupt, so an interrupted
            // caller keeps waiting instead of returning null.
            while (fakeOEMhookRequest.result == null) {
                try {
                    fakeOEMhookRequest.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
        Log.d(TAG, "get result");
        return fakeOEMhookRequest.result;
    }
}
