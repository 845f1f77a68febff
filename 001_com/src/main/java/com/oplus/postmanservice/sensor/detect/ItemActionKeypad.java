/*
 * Runs a foreground check of the action key: while it is active, key events are intercepted
 * through OplusKeyEventManager, and each completed press is reported to the proxy as manual data.
 * startCheck resets the proxy and KeypadHolder, registers the interceptor and subscribes to
 * activity relaunch callbacks, and releaseResource undoes all three when performCheck or onResult
 * runs. In between, lifecycle callbacks unregister and re-register the same observer, and the
 * activity callbacks do so only while the proxy status is 1.
 */
package com.oplus.postmanservice.sensor.detect;

import android.os.OplusKeyEventManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import com.oplus.postmanservice.common.utils.SystemPropertiesUtils;
import com.oplus.postmanservice.common.view.IActivityRelaunchListener;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.ActionKeypadCustomView;
import com.oplus.postmanservice.sensor.view.KeypadHolder;

import java.util.HashMap;

public class ItemActionKeypad extends RealtimeForegroundDetection implements IActivityRelaunchListener {

    private static final String TAG = "ItemActionKeypad";
    /**
     * Key code of the most recent ACTION_DOWN that got past the pressed-key filter, or -1 until
     * one arrives. It is not cleared after a report, so a second matching up with no new down
     * reports again.
     */
    public int lastDownKeyCode = -1;
    /**
     * Held as a single instance so that unregisterInterceptor passes the same observer that
     * registerInterceptor registered. Every event it receives goes to handleKeyEvent.
     */
    public final OplusKeyEventManager.OnKeyEventObserver keyEventObserver = (keyEvent) -> {
        handleKeyEvent(keyEvent);
    };

    public final void handleKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        Log.i(TAG, "handleKeyEvent: action = " + action + ", keyCode = " + keyCode);
        // Keys that KeypadHolder already marks as pressed are dropped before the down/up tracking,
        // so they neither change lastDownKeyCode nor produce a report.
        if (KeypadHolder.getInstance().isKeyPressed(keyCode)) {
            Log.i(TAG, "handleKeyEvent: " + keyCode + " has pressed!");
            return;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            lastDownKeyCode = keyCode;
        }
        // Report only a complete press: the up event must match the last down event
        if (action == KeyEvent.ACTION_UP && lastDownKeyCode == keyCode) {
            // Example: down 781 then up 781 sends code 1 with key_code 781. Down 781, down 782, up
            // 781 sends nothing, because lastDownKeyCode is then 782.
            ManuCheckData manuCheckData = new ManuCheckData();
            manuCheckData.code = 1;
            manuCheckData.data = new HashMap<>();
            manuCheckData.data.put("key_code", keyCode);
            Log.i(TAG, "handleKeyEvent: " + keyCode + " update");
            proxy.sendManualData(proxy.getId(), "item_action_keypad", manuCheckData);
        }
    }

    /**
     * Registers the observer under "PostmanService" with the key map below. The result is only
     * logged, and a RuntimeException is logged and swallowed, so callers cannot tell whether
     * interception is active.
     */
    public final void registerInterceptor() {
        try {
            // Key codes intercepted while the check is running
            ArrayMap<Integer, Integer> params = new ArrayMap<>();
            params.put(781, 0);
            params.put(782, 0);

            Log.i(TAG, "registerKeyEventInterceptor: result = "
                    + OplusKeyEventManager.getInstance().registerKeyEventInterceptor(getContext(), "PostmanService", keyEventObserver, params));
        } catch (RuntimeException exception) {
            Log.e(TAG, "registerKeyEventInterceptor: exception = " + exception.getMessage());
        }
    }

    /**
     * Undoes the setup from startCheck: it stops relaunch callbacks, clears KeypadHolder state and
     * then stops interception.
     */
    public final void releaseResource() {
        Log.i(TAG, "releaseResource");
        proxy.removeActivityRelaunchListener(this);
        KeypadHolder.getInstance()
                .reset();
        unregisterInterceptor();
    }

    public final void unregisterInterceptor() {
        try {
            Log.i(TAG, "unRegisterKeyEventInterceptor: result = "
                    + OplusKeyEventManager.getInstance().unregisterKeyEventInterceptor(getContext(), "PostmanService", keyEventObserver));
        } catch (RuntimeException exception) {
            Log.e(TAG, "unRegisterKeyEventInterceptor: exception = " + exception.getMessage());
        }
    }

    @Override
    public void performCheck() {
        Log.i(TAG, "stopDetect");
        releaseResource();
    }

    @Override
    public void startCheck() {
        // The proxy and KeypadHolder are cleared before interception starts, so no event from this
        // run is checked against keys left from an earlier run. The relaunch listener is added
        // last.
        proxy.reset();
        KeypadHolder.getInstance()
                .reset();
        registerInterceptor();
        proxy.addActivityRelaunchListener(this);
    }

    @Override
    public String getKey() {
        return this.proxy.getId();
    }

    @Override
    public String getDescription() {
        return ActionKeypadCustomView.class.getName();
    }

    @Override
    public void start() {
        registerInterceptor();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.cat_action_keypad_label).build();
    }

    @Override
    public void onResult(int status, DiagnosisData data) {
        Log.i(TAG, "onDetectComplete: result = " + status);
        // The status is stored as its decimal string before the interceptor and listener are
        // released.
        data.setDiagnosisResult(String.valueOf(status));
        releaseResource();
    }

    @Override
    public boolean isCheckable() {
        // The property must be exactly "1". Any other value, including null, makes the item not
        // checkable.
        String actionValue = SystemPropertiesUtils.get("ro.oplus.key.actionbutton");
        Log.i(TAG, "actionValue = " + actionValue);
        return "1".equals(actionValue);
    }

    @Override
    public void onActivityDestroy() {
        // Status 1 gates both activity callbacks, so interception pauses with the activity and
        // resumes on relaunch only while the proxy still reports 1.
        int status = proxy.getStatus();
        Log.i(TAG, "onActivityDestroy: mStatus = " + status);
        if (status == 1) {
            unregisterInterceptor();
        }
    }

    @Override
    public void onActivityRelaunched() {
        int status = proxy.getStatus();
        Log.i(TAG, "onActivityRelaunched: mStatus = " + status);
        if (status == 1) {
            registerInterceptor();
        }
    }
    @Override
    public void onChangeToForeground() {
        registerInterceptor();
    }
    /**
     * Unlike releaseResource, onDestroy and runCheck only stop interception and leave the relaunch
     * listener and KeypadHolder state as they are.
     */
    @Override
    public void onDestroy() {
        unregisterInterceptor();
    }
    @Override
    public void runCheck() {
        unregisterInterceptor();
    }
}
