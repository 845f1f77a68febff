/*
 * Base Handler for test handlers that tracks a TestState, a termination flag, a current token and
 * one pending synchronous request. notifySyncRequest completes that request with a placeholder
 * result and then clears it.
 */
package com.oplus.rftoolkitlib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.TestState;
import com.oplus.rftoolkitlib.util.FakeOEMhookRequestHelper;

public class CommonTestHandler extends Handler {
    protected static final int INVALID_TOKEN = -1;
    private final String LOG_TAG = "CommonTestHandler";
    protected boolean isTerminating = false;
    /**
     * INVALID_TOKEN (-1) means no token is active.
     */
    protected int current_token = INVALID_TOKEN;
    protected TestState state;
    protected Object syncRequest;

    public CommonTestHandler(Looper looper) {
        super(looper);
        transState(TestState.INIT);
        this.syncRequest = null;
    }

    public void notifySyncRequest() {
        if (this.syncRequest != null) {
            Log.d("CommonTestHandler", "notify sync terminating request " + this.syncRequest);
            FakeOEMhookRequestHelper.populateResult(this.syncRequest, new Object());
            // Clearing the request makes a second call a no-op, so the same request is never
            // completed twice.
            this.syncRequest = null;
        }
    }

    public void transState(TestState testState) {
        this.state = testState;
    }
}
