/*
 * Process-wide singleton that asks the platform whitelist manager to keep this package under stage
 * protection for up to an hour, and withdraws that on request. One flag, guarded by a static lock,
 * records whether protection was requested, so that removal reaches the platform only once per
 * start.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.app.OplusWhiteListManager;
import android.content.Context;

/**
 * 自保护管理器，解除自保护的函数只能被调用一次，
 */
public class SelfProtectionManager {
    private static final String TAG = "SelfProtectionManager";
    private static final Object LOCK = new Object();
    private static volatile SelfProtectionManager sInstance;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the duration passed on every start.
     */
    private static final long DEFAULT_PROTECT_TIME = 60 * 60 * 1000;
    private final OplusWhiteListManager mWhiteListManager;
    private final Context mContext;
    private boolean mHasProtected;

    /**
     * 单例方法
     */
    public static SelfProtectionManager getInstance(Context context) {
        // Double-checked locking over the volatile field; only the application context is stored,
        // so a shorter-lived context passed in is not kept.
        if (sInstance == null) {
            synchronized (SelfProtectionManager.class) {
                if (sInstance == null) {
                    sInstance = new SelfProtectionManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private SelfProtectionManager(Context context) {
        mContext = context;
        mWhiteListManager = new OplusWhiteListManager(mContext);
    }

    /**
     * 启动保护，设置了1小时后自动取消保护，可以多次调用
     */

    public void startProtection() {
        synchronized (LOCK) {
            if (mWhiteListManager == null) {
                return;
            }
            Log.i(TAG, "startSelfProtect() ");
            mWhiteListManager.addStageProtectInfo(mContext.getPackageName(), DEFAULT_PROTECT_TIME);
            // Starts are not counted: one removeProtection after several starts clears the flag
            // and removes the entry.
            mHasProtected = true;
        }
    }

    /**
     * 取消保护，如果从未调用过{@link SelfProtectionManager#startProtection()}
     * 或者已经调用过{@link SelfProtectionManager#removeProtection()}，将不会在调用效果
     * {@link SelfProtectionManager#startProtection()}，保证了只能调用一次.
     **/
    public void removeProtection() {
        synchronized (LOCK) {
            if (mWhiteListManager == null) {
                return;
            }
            Log.d(TAG, "removeProtection() protected: " + mHasProtected);
            if (mHasProtected) {
                mWhiteListManager.removeStageProtectInfo(mContext.getPackageName());
                mHasProtected = false;
                Log.i(TAG, "removeProtection() really removeStageProtectInfo");
            }
        }
    }
}
