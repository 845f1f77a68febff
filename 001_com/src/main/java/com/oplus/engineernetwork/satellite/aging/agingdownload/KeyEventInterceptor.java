/*
 * Registers and removes an OplusKeyEventManager key-event interceptor for one package. The
 * constructor stores the context, package name and observer, and replaces a null observer with one
 * that only logs. registerInterceptor turns mode bit flags into a key-code map and registers it
 * once. unregisterInterceptor removes the registration with the same observer. The registered flag
 * stops a second registration and an unregister before any registration succeeds.
 */
package com.oplus.engineernetwork.satellite.aging.agingdownload;

import android.content.Context;
import android.os.OplusKeyEventManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

public class KeyEventInterceptor {
    private static final String TAG = "KeyEventInterceptor";

    public final Context context;
    public final String packageName;
    public OplusKeyEventManager.OnKeyEventObserver observer;

    /**
     * Set only from a registration result and cleared only when unregistration succeeds. Neither
     * method synchronizes on it.
     */
    public boolean registered;

    public KeyEventInterceptor(Context context, String packageName,
                               OplusKeyEventManager.OnKeyEventObserver observer) {
        this.context = context;
        this.packageName = packageName;
        this.observer = observer;
        // The fallback observer means both manager calls always receive the same non-null observer
        // instance.
        if (observer == null) {
            this.observer = new OplusKeyEventManager.OnKeyEventObserver() {
                public void onKeyEvent(KeyEvent keyEvent) {
                    Log.i(TAG, "ignored key event : " + keyEvent.toString());
                }
            };
        }
    }

    /**
     * Mode bits select keys: 0x01 power, 0x02 home, 0x04 app switch, 0x08 back, 0x10 volume down,
     * 0x20 volume up, 0x40 headset hook. Other bits are ignored. For example, 0x09 maps power and
     * back, each to the value 0.
     */
    public boolean registerInterceptor(int mode) {
        Log.i(TAG, "registerKeyEventInterceptor mode = " + mode);
        if (!registered) {
            try {
                //注册按键拦截器
                ArrayMap<Integer, Integer> configsMap = new ArrayMap<Integer, Integer>();
                if ((mode & 0x01) != 0) {
                    //电源键
                    configsMap.put(KeyEvent.KEYCODE_POWER, 0);
                }
                if ((mode & 0x02) != 0) {
                    //home键
                    configsMap.put(KeyEvent.KEYCODE_HOME, 0);
                }
                if ((mode & 0x04) != 0) {
                    //进入任务键
                    configsMap.put(KeyEvent.KEYCODE_APP_SWITCH, 0);
                }
                if ((mode & 0x08) != 0) {
                    //返回键
                    configsMap.put(KeyEvent.KEYCODE_BACK, 0);
                }
                if ((mode & 0x10) != 0) {
                    //调小音量
                    configsMap.put(KeyEvent.KEYCODE_VOLUME_DOWN, 0);
                }
                if ((mode & 0x20) != 0) {
                    //调大音量
                    configsMap.put(KeyEvent.KEYCODE_VOLUME_UP, 0);
                }
                if ((mode & 0x40) != 0) {
                    //耳机按键
                    configsMap.put(KeyEvent.KEYCODE_HEADSETHOOK, 0);
                }
                // A mode with none of the known bits, such as 0 or 0x80, returns false without
                // calling the manager and leaves registered false.
                if (configsMap.isEmpty()) {
                    Log.d(TAG, "registerKeyEventInterceptor configsMap is empty");
                    return false;
                }
                boolean result = OplusKeyEventManager.getInstance().registerKeyEventInterceptor(context, packageName, observer, configsMap);
                Log.d(TAG, "registerKeyEventInterceptor result = " + result);
                // registered follows the manager's result, so a failed registration can be tried
                // again.
                registered = result;
                return result;
            } catch (Exception e) {
                Log.e(TAG, "registerKeyEventInterceptor error , ", e);
            }
        } else {
            Log.i(TAG, "registerKeyEventInterceptor already intercepted");
        }
        return false;
    }

    public boolean unregisterInterceptor() {
        Log.i(TAG, "unregisterKeyEventInterceptor");
        if (registered) {
            try {
                boolean result = OplusKeyEventManager.getInstance().unregisterKeyEventInterceptor(context, packageName, observer);
                Log.d(TAG, "unregisterKeyEventInterceptor result = " + result);
                // When the manager reports failure, registered stays true so the unregister can be
                // retried.
                if (result) {
                    registered = false;
                }
                return result;
            } catch (Exception e) {
                Log.e(TAG, "unregisterKeyEventInterceptor error , ", e);
            }
        } else {
            Log.i(TAG, "unregisterKeyEventInterceptor not intercepted yet");
        }
        return false;
    }
}
