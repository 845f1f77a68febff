/*
 * Translates a bitmask of key modes into a key-code map and registers it with OplusKeyEventManager
 * under the caller tag, together with an observer. mIsIntercepted tracks whether a registration is
 * active. Registering is skipped while the flag is set. Unregistering only contacts the manager
 * while it is set and clears it on success.
 */
package com.oplus.postmanservice.android.api;

import android.content.Context;
import android.os.OplusKeyEventManager;
import android.util.ArrayMap;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.common.utils.Log;

public class KeyEventInterceptor {
    private static final String TAG = "KeyEventInterceptor";
    //用于区分拦截键
    private final String mCaller;
    private final Context mContext;
    private boolean mIsIntercepted;
    private OplusKeyEventManager.OnKeyEventObserver mOnKeyEventObserver;

    /**
     * Each mode is one bit so that modes can be OR-ed together. The trailing comments give the key
     * code each bit maps to in registerKeyEventInterceptor.
     */
    public static final int KEY_MODE_POWER = 1 << 0;//26
    public static final int KEY_MODE_HOME = 1 << 1;//3
    public static final int KEY_MODE_APP_SWITCH = 1 << 2;//187
    public static final int KEY_MODE_BACK = 1 << 3;//4
    public static final int KEY_MODE_VOLUME_DOWN = 1 << 4;//25
    public static final int KEY_MODE_VOLUME_UP = 1 << 5;//24
    /**
     * Combines all seven mode bits into 0x7F, including KEYCODE_HEADSET_HOOK, which serves as the
     * seventh mode bit (1 << 6).
     */
    public static final int KEY_MODE_FULL_MASK = KEY_MODE_POWER | KEY_MODE_HOME | KEY_MODE_APP_SWITCH | KEY_MODE_BACK | KEY_MODE_VOLUME_DOWN | KEY_MODE_VOLUME_UP | KeyEventInterceptor.KEYCODE_HEADSET_HOOK;
    public static final int KEYCODE_HEADSET_HOOK = 0x00000040;


    public KeyEventInterceptor(Context context, @NonNull String caller, OplusKeyEventManager.OnKeyEventObserver onKeyEventObserver) {
        mContext = context;
        mCaller = caller;
        mOnKeyEventObserver = onKeyEventObserver;
        if (mOnKeyEventObserver == null) {
            // Without an observer, a default one that only logs the event is used, so registration
            // never passes null.
            mOnKeyEventObserver = (event) -> Log.i(TAG, "ignored key event : " + event.toString());
        }
    }

    public void registerKeyEventInterceptor(int keyMode) {
        Log.i(TAG, "registerKeyEventInterceptor mode = " + keyMode);
        if (mIsIntercepted) {
            Log.i(TAG, "registerKeyEventInterceptor already intercepted");
            return;
        }
        try {
            // Every selected key maps to the value 0. Example: KEY_MODE_POWER | KEY_MODE_BACK,
            // which is 9, puts KEYCODE_POWER and KEYCODE_BACK in the map.
            ArrayMap<Integer, Integer> configsMap = new ArrayMap<>();
            if ((keyMode & KEY_MODE_POWER) != 0) {
                configsMap.put(KeyEvent.KEYCODE_POWER, 0);
            }
            if ((keyMode & KEY_MODE_HOME) != 0) {
                configsMap.put(KeyEvent.KEYCODE_HOME, 0);
            }
            if ((keyMode & KEY_MODE_APP_SWITCH) != 0) {
                configsMap.put(KeyEvent.KEYCODE_APP_SWITCH, 0);
            }
            if ((keyMode & KEY_MODE_BACK) != 0) {
                configsMap.put(KeyEvent.KEYCODE_BACK, 0);
            }
            if ((keyMode & KEY_MODE_VOLUME_DOWN) != 0) {
                configsMap.put(KeyEvent.KEYCODE_VOLUME_DOWN, 0);
            }
            if ((keyMode & KEY_MODE_VOLUME_UP) != 0) {
                configsMap.put(KeyEvent.KEYCODE_VOLUME_UP, 0);
            }
            if ((keyMode & KEYCODE_HEADSET_HOOK) != 0) {
                configsMap.put(KeyEvent.KEYCODE_HEADSETHOOK, 0);
            }

            // A mask with none of the seven bits set registers nothing and leaves the state
            // unchanged.
            if (configsMap.isEmpty()) {
                Log.d(TAG, "registerKeyEventInterceptor configsMap is empty");
                return;
            }

            boolean result = OplusKeyEventManager.getInstance().registerKeyEventInterceptor(mContext, mCaller, mOnKeyEventObserver, configsMap);
            Log.d(TAG, "registerKeyEventInterceptor result = " + result);
            // A false result leaves the flag clear, so a later call may try again; an exception
            // also leaves the flag unchanged.
            mIsIntercepted = result;
        } catch (Exception e) {
            Log.e(TAG, "registerKeyEventInterceptor error , ", e);
        }
    }

    public void unregisterKeyEventInterceptor() {
        Log.i(TAG, "unregisterKeyEventInterceptor");
        if (mIsIntercepted) {
            try {
                boolean result = OplusKeyEventManager.getInstance().unregisterKeyEventInterceptor(mContext, mCaller, mOnKeyEventObserver);
                Log.d(TAG, "unregisterKeyEventInterceptor result = " + result);
                // The flag is cleared only when the manager reports success. On failure it stays
                // set, so unregistering can be retried.
                mIsIntercepted = !result;
            } catch (Exception e) {
                Log.e(TAG, "unregisterKeyEventInterceptor error , ", e);
            }
        } else {
            Log.i(TAG, "unregisterKeyEventInterceptor not intercepted yet");
        }
    }
}
