/*
 * Runs a manual key test: while the item is active it intercepts a fixed set of key codes and
 * reports each completed press to the proxy as manual data. Interception is switched on by
 * startCheck, start and onChangeToForeground, and off by runCheck and onDestroy. The activity
 * relaunch callbacks redo the same switch on a private handler thread when the proxy status is 1.
 * performCheck and onResult undo what startCheck set up: they drop pending handler work, quit its
 * looper, remove the relaunch listener, reset KeypadHolder and unregister.
 */
package com.oplus.postmanservice.sensor.detect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import com.oplus.postmanservice.common.view.IActivityRelaunchListener;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.KeypadCustomView;
import com.oplus.postmanservice.sensor.view.KeypadHolder;

import java.util.HashMap;

public class ItemKeypad extends RealtimeForegroundDetection implements IActivityRelaunchListener {

    private static final String NAME = "item_keypad";

    private static final String TAG = "ItemKeypad";

    private static final String MODULE = "HealthCheck";

    /**
     * Key code of the most recent ACTION_DOWN, -1 before any press.
     */
    public int lastKeyCode = -1;

    public Handler handler;

    /**
     * Held in one field so register and unregister pass the same observer object.
     */
    public OplusKeyEventManager.OnKeyEventObserver keyEventObserver = (keyEvent) -> {
        handleKeyEvent(keyEvent);
    };

    private void handleKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        Log.d(TAG, "handleKeyEvent: action: " + action + ",keyCode: " + keyCode);
        // Keys KeypadHolder already reports as pressed are dropped before lastKeyCode changes, so
        // they cannot complete a press.
        if (KeypadHolder.getInstance().isKeyPressed(keyCode)) {
            Log.d(TAG, "handleKeyEvent: " + keyCode + " has pressed!");
            return;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            lastKeyCode = keyCode;
        }
        // An ACTION_UP is sent only if it matches the last ACTION_DOWN; down 24, down 25, up 24
        // sends nothing, while a following up 25 sends key_code 25.
        if (action == KeyEvent.ACTION_UP && lastKeyCode == keyCode) {
            ManuCheckData data = new ManuCheckData();
            data.code = 1;
            data.data = new HashMap<>();
            data.data.put("key_code", keyCode);
            Log.d(TAG, "handleKeyEvent: " + keyCode + " update");
            proxy.sendManualData(proxy.getId(), NAME, data);
        }
    }

    private void registerInterceptor() {
        try {
            ArrayMap<Integer, Integer> interceptKeys = new ArrayMap<Integer, Integer>();
            // 24, 25 and 26 are the Android key codes for volume up, volume down and power.
            interceptKeys.put(24, 0);
            interceptKeys.put(25, 0);
            interceptKeys.put(26, 0);
            interceptKeys.put(781, 0);
            interceptKeys.put(782, 0);
            // A false result or an exception is only logged, so the check goes on without
            // interception.
            boolean result = OplusKeyEventManager.getInstance()
                    .registerKeyEventInterceptor(getContext(), MODULE, keyEventObserver, interceptKeys);
            Log.d(TAG, "registerKeyEventInterceptor result=" + result);
        } catch (Exception e) {
            Log.e(TAG, "registerKeyEventInterceptor error: ", e);
        }

    }

    private void unregisterInterceptor() {
        try {
            boolean result = OplusKeyEventManager.getInstance()
                    .unregisterKeyEventInterceptor(getContext(), MODULE, keyEventObserver);
            Log.d(TAG, "unRegisterKeyEventInterceptor result=" + result);
        } catch (Exception e) {
            Log.e(TAG, "unRegisterKeyEventInterceptor error: ", e);
        }
    }

    @Override
    public void performCheck() {
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every pending register or unregister post
            // before the looper is quit.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
        }
        proxy.removeActivityRelaunchListener(this);
        KeypadHolder.getInstance().reset();
        unregisterInterceptor();
    }

    @Override
    public void startCheck() {
        proxy.reset();
        // A new handler thread is started on each run; the relaunch callbacks post their work to
        // it.
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        final Looper looper = thread.getLooper();
        // If the looper is null, handler is not created and the relaunch callbacks do nothing.
        if (looper != null) {
            handler = new Handler(looper);
        }
        KeypadHolder.getInstance().reset();
        registerInterceptor();
        proxy.addActivityRelaunchListener(this);
    }

    @Override
    public String getKey() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return KeypadCustomView.class.getName();
    }

    @Override
    public void onChangeToForeground() {
        Log.i(TAG, "onChangeToForeground");
        registerInterceptor();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onChangeToBackground");
        unregisterInterceptor();
    }

    @Override
    public void start() {
        Log.i(TAG, "onResumeCheck");
        registerInterceptor();
    }

    @Override
    public void runCheck() {
        Log.i(TAG, "onPauseCheck");
        unregisterInterceptor();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.cat_keypad_label)
                .build();
    }

    @Override
    public void onResult(int result, DiagnosisData data) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
        }
        proxy.removeActivityRelaunchListener(this);
        KeypadHolder.getInstance().reset();
        unregisterInterceptor();
        data.setDiagnosisResult(String.valueOf(result));
    }

    @Override
    public boolean isCheckable() {
        return true;
    }

    @Override
    public void onActivityDestroy() {
        final int status = proxy.getStatus();
        Log.d(TAG, "onActivityDestroy mStatus=" + status);
        // The unregister is posted only when the proxy status is 1; onActivityRelaunched mirrors
        // this with a register.
        if (status == 1) {
            if (handler != null) {
                handler.post(() -> unregisterInterceptor());
            }
        }
    }

    @Override
    public void onActivityRelaunched() {
        final int status = proxy.getStatus();
        Log.d(TAG, "onActivityRelaunched mStatus=" + status);
        if (status == 1) {
            if (handler != null) {
                handler.post(() -> registerInterceptor());
            }
        }
    }
}
