/*
 * Realtime check that waits for the user to press hardware keys and sends each completed press to
 * CheckCategoryManager as check data for "item_keypad". While the check runs, a key interceptor is
 * installed in one of two ways. When the isOsVersionAbove11_3 check passes, it goes through the
 * system key event manager with an observer that calls handleKeyEvent. Otherwise the current
 * activity's window callback is wrapped in InterceptCallback. Registration and unregistration are
 * paired across start, stop, completion, pause and resume, background and foreground changes, and
 * activity relaunch and destroy. KeypadStateManager records which keys are already counted and is
 * reset at start, stop and completion.
 */
package com.oplus.postmanservice.realtimediagengine.keypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.WindowCallbackWrapper;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.ResourceIds;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckTask;
import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.utils.VersionUtils;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;
import com.oplus.postmanservice.realtimediagengine.view.dialog.ActivityLifecycleListener;

import java.util.HashMap;

/**
 * 检测实时按键项
 */
public class KeypadItem extends RealtimeForegroundDetection implements ActivityLifecycleListener {

    /**
     * Handler on the check task looper. It stays null when that looper is missing, and then the
     * activity lifecycle callbacks do nothing.
     */
    private Handler handler;

    private static final String TAG = "KeypadItem";
    public KeypadItem(Context context, String parentKey) {
        super(context, parentKey);
        // Built once in the constructor, so the same observer instance is passed to both register
        // and unregister.
        keyEventObserver = (keyEvent) -> {
            handleKeyEvent(keyEvent);
        };
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        return new TitleWrapper.Builder(mContext, ResourceIds.StringResources.cat_keypad_label).build();
    }

    @Override
    protected void startDetect(String itemKey) {
        Looper checkLooper = CheckTask.getSingleInstance().getCheckTaskLooper();
        if (checkLooper != null) {
            handler = new Handler(checkLooper);
        }
        // Clears the counted keys before a new run, so presses from an earlier run do not count.
        KeypadStateManager.getInstance().reset();
        registerKeyInterceptor();
        // Subscribes to activity relaunch and destroy, so the interceptor can be reinstalled or
        // removed around those events.
        CheckCategoryManager.getInstance(mContext).addLifecycleObserver(this);
    }

    @Override
    protected void stopDetect(String itemKey) {
        if (handler != null) {
            // Drops any pending register or unregister tasks posted by the lifecycle callbacks, so
            // none of them runs after the check stops.
            handler.removeCallbacksAndMessages(null);
        }
        CheckCategoryManager.getInstance(mContext).removeLifecycleObserver(this);
        KeypadStateManager.getInstance().reset();
        unregisterKeyInterceptor();
    }

    @Override
    protected DiagnosisData onDetectComplete(int status) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        CheckCategoryManager.getInstance(mContext).removeLifecycleObserver(this);
        KeypadStateManager.getInstance().reset();
        unregisterKeyInterceptor();
        DiagnosisData data = mResult;
        if (status == NORMAL) {
            data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (status == ERROR) {
            data.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        } else {
            data.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
        }
        return data;
    }

    @Override
    public void onActivityRelaunched() {
        Log.d(TAG,"onActivityRelaunched mStatus="+ mStatus);
        // Only while mStatus is 1; the interceptor is reinstalled on the check looper thread.
        if (mStatus == 1 && handler != null) {
            handler.post(() -> {
                registerKeyInterceptor();
            });
        }
    }

    @Override
    public void onActivityDestroy() {
        Log.d(TAG,"onActivityDestroy mStatus="+ mStatus);
        // Only while mStatus is 1; removal is posted to the check looper thread, the same thread
        // that reinstalls it.
        if (mStatus == 1 && handler != null) {
            handler.post(() -> {
                unregisterKeyInterceptor();
            });
        }
    }

    @Override
    protected void onChangeToBackground() {
        unregisterKeyInterceptor();
    }

    @Override
    protected void onChangeToForeground() {
        registerKeyInterceptor();
    }

    @Override
    protected void onResumeCheck() {
        registerKeyInterceptor();
    }

    @Override
    protected void onPauseCheck() {
        unregisterKeyInterceptor();
    }

    @Override
    public String getCustomViewName() {
        return KeypadCustomView.class.getName();
    }

    @Override
    public String getKey() {
        return "item_keypad";
    }

    @Override
    public boolean isSupportByDevice() {
        return true;
    }

    private void registerKeyInterceptor() {
        // On newer OS versions the system key event interceptor is used; on older ones the current
        // activity's window callback is wrapped with an intercepting one.
        if (VersionUtils.isOsVersionAbove11_3()) {
            // Exceptions from the key event manager are logged and swallowed, so a failed
            // registration does not end the check.
            try {
                ArrayMap ignoreKeyMap = new ArrayMap<>();
                ignoreKeyMap.put(KeyEvent.KEYCODE_VOLUME_UP, 0);
                ignoreKeyMap.put(KeyEvent.KEYCODE_VOLUME_DOWN, 0);
                ignoreKeyMap.put(KeyEvent.KEYCODE_POWER, 0);
                boolean result = OplusKeyEventManager.getInstance().registerKeyEventInterceptor(mContext,"HealthCheck",  keyEventObserver, ignoreKeyMap);
                Log.d(TAG, "registerKeyEventInterceptor result=" + result);
            } catch (Exception e) {
                Log.e("KeypadItem", "registerKeyEventInterceptor error: ", e);
            }

        } else {
            // The current activity is cast to AppCompatActivity, so it must be one.
            Activity activity = PostmanApplication.CurrentActivityTracker.getInstance().getCurrentActivity();
            Log.d(TAG, "registInterceptor activity=" + activity);
            if (activity != null) {
                // obtain returns the shared instance and creates it from this activity only when
                // none exists. The new callback wraps the saved original callback with
                // intercepting set to true.
                KeyInterceptWindow interceptWindow = KeyInterceptWindow.obtain((AppCompatActivity) activity, mContext, getCategoryKey());
                interceptWindow.window.setCallback(interceptWindow.new InterceptCallback(interceptWindow.originalCallback, true));
            }
        }
    }

    private void unregisterKeyInterceptor() {
        if (VersionUtils.isOsVersionAbove11_3()) {
            try {
                boolean result = OplusKeyEventManager.getInstance().unregisterKeyEventInterceptor(mContext, "HealthCheck", keyEventObserver);
                Log.d(TAG, "unRegisterKeyEventInterceptor result=" + result);
            } catch (Exception e) {
                Log.e("KeypadItem", "unRegisterKeyEventInterceptor error: ", e);
            }
        } else {
            // On the window path a broadcast first sets key lock mode to 0, and then a
            // non-intercepting wrapper is put around the original callback.
            unlockKeyMode();
            restoreWindowCallback();
        }
    }

    private void unlockKeyMode() {
        Intent mIntent = new Intent("com.oppo.intent.action.KEY_LOCK_MODE");
        mIntent.putExtra("KeyLockMode", 0);
        mIntent.putExtra("ProcessName", "com.oplus.postmanservice");
        // Only receivers that hold the named permission get this broadcast.
        mContext.sendBroadcast(mIntent, "oppo.permission.OPPO_COMPONENT_SAFE");
        Log.d(TAG, "unLockKeyMode : KEY_LOCK_MODE_NORMAL");
    }

    private void restoreWindowCallback() {
        Activity activity = PostmanApplication.CurrentActivityTracker.getInstance().getCurrentActivity();
        Log.d(TAG, "unregistInterceptor activity=" + activity);
        if (activity != null) {
            // restoreCallback also clears the shared instance, so the next registration captures
            // the window of whichever activity is current at that time.
            KeyInterceptWindow.obtain((AppCompatActivity) activity, mContext, getCategoryKey()).restoreCallback();
        }
    }

    private OplusKeyEventManager.OnKeyEventObserver keyEventObserver;

    /**
     * Last ACTION_DOWN key code seen by the observer. An ACTION_UP counts only if it matches this
     * code, so an up event without its down is ignored.
     */
    private int lastKeyCode = -1;

    /**
     * For example, a DOWN and then an UP of KEYCODE_VOLUME_UP (24) send check data with key_code
     * 24, while a DOWN of power followed by an UP of volume up sends nothing.
     * KeypadCustomView.update reads that key_code from b.
     */
    private void handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        Log.d(TAG, "handleKeyEvent: action: " + action + ",keyCode: " + keyCode);
        // Keys that are already counted are dropped before lastKeyCode is updated, so repeat
        // presses never reach the manager.
        if (KeypadStateManager.getInstance().isKeyPressed(keyCode)) {
            Log.d(TAG, "handleKeyEvent: " + keyCode + " has pressed!");
            return;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            lastKeyCode = keyCode;
        }
        if (action == KeyEvent.ACTION_UP && lastKeyCode == keyCode) {
            ManuCheckData checkData = new ManuCheckData();
            checkData.a = 1;
            checkData.b = new HashMap<>();
            checkData.b.put("key_code", keyCode);
            Log.d(TAG, "handleKeyEvent: " + keyCode + " update");
            CheckCategoryManager.getInstance(mContext)
                    .onCheckDataChanged(getCategoryKey(), "item_keypad", checkData);
        }
    }

    /**
     * Single static instance that holds one window and its original callback, so restoreCallback
     * can wrap the same original that registration wrapped.
     */
    private static class KeyInterceptWindow {

        private Window window;
        private Window.Callback originalCallback; // 原始的Window.Callback对象
        /**
         * Plays the same role as lastKeyCode, but for the window path.
         */
        private int pressedKeyCode = -1;
        private Context context;
        private String categoryKey;

        private static volatile KeyInterceptWindow instance;

        private KeyInterceptWindow(AppCompatActivity activity, Context context, String key) {
            Window realWindow = activity.getWindow();
            originalCallback = realWindow.getCallback();
            window = realWindow;
            this.context = context;
            this.categoryKey = key;
        }

        /**
         * The arguments are used only when the instance is created; an existing instance keeps its
         * first window even when it is called with another activity.
         */
        public static KeyInterceptWindow obtain(AppCompatActivity activity, Context context, String categoryKey) {
            if (instance == null) {
                instance = new KeyInterceptWindow(activity, context, categoryKey);
            }
            return instance;
        }

        public void restoreCallback() {
            try {
                if (window != null && originalCallback != null) {
                    // A non-intercepting wrapper is installed instead of the original callback
                    // itself; with intercepting false, every event goes straight to the original.
                    window.setCallback(new InterceptCallback(originalCallback, false));
                }
                clearState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Also nulls the static instance, so the next obtain builds a new one.
         */
        private void clearState() {
            window = null;
            pressedKeyCode = -1;
            context = null;
            categoryKey = null;
            originalCallback = null;
            instance = null;
        }

        private class InterceptCallback extends WindowCallbackWrapper {
            private boolean intercepting;

            public InterceptCallback(Window.Callback wrapped, boolean intercepting) {
                super(wrapped);
                this.intercepting = intercepting;
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                int keyCode = event.getKeyCode();
                int action = event.getAction();
                Log.d(TAG, "dispatchKeyEvent: action: " + action + ",keyCode: " + keyCode + ",intercept:" + intercepting);

                if (intercepting) {
                    if (KeypadStateManager.getInstance().isKeyPressed(keyCode)) {
                        Log.d(TAG, "dispatchKeyEvent: " + keyCode + " has draw");
                        return true;
                    }

                    // 返回,多任务,菜单,home键在此条件下不拦截
                    if (AndroidVersionUtils.shouldPassSystemKeys(context)
                            && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU ||
                            keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_HOME)) {
                        return super.dispatchKeyEvent(event);
                    }
                    if (action == KeyEvent.ACTION_DOWN) {
                        pressedKeyCode = keyCode;
                    }
                    if (action == KeyEvent.ACTION_UP && pressedKeyCode == keyCode) {
                        ManuCheckData checkData = new ManuCheckData();
                        checkData.a = 1;
                        checkData.b = new HashMap<>();
                        checkData.b.put("key_code", keyCode);
                        Log.d(TAG, "dispatchKeyEvent: " + keyCode + " update");
                        CheckCategoryManager.getInstance(context)
                                .onCheckDataChanged(categoryKey, "item_keypad", checkData);
                    }
                    // Every other key event is also consumed, whether or not it completed a press,
                    // so the activity sees no key events while interception is on.
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
        }
    }
}
