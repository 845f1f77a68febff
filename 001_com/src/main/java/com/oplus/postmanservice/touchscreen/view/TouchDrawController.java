/*
 * Process-wide singleton that passes a touch-draw result code from TouchDrawActivity to the one
 * callback last registered; setCallback replaces any earlier callback, and notifyResult forwards
 * the code directly.
 */
package com.oplus.postmanservice.touchscreen.view;

public class TouchDrawController {
    public static TouchDrawController instance;
    public ITouchDrawCallback callback;

    public interface ITouchDrawCallback {
        void onResult(int result);
    }

    public static synchronized TouchDrawController getInstance() {
        if (instance == null) {
            instance = new TouchDrawController();
        }
        return instance;
    }

    public void setCallback(ITouchDrawCallback callback) {
        this.callback = callback;
    }

    public void notifyResult(int result) {
        this.callback.onResult(result);
    }
}
