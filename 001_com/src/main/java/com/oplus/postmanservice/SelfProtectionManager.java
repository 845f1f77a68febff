/*
 * Keeps one process-wide manager that registers this app's package with the platform whitelist
 * manager for stage protection and later removes that registration. startSelfProtection registers
 * the package and sets a flag. removeProtection unregisters only while that flag is set, so a
 * second removal does nothing. Both methods run under one static lock.
 */
package com.oplus.postmanservice;

import android.app.OplusWhiteListManager;
import android.content.Context;

import com.oplus.postmanservice.common.utils.Log;

public class SelfProtectionManager {
    public static volatile SelfProtectionManager instance = null;
    public static final Object lock = new Object();
    public final Context context;
    public boolean protectionActive = false;
    public final OplusWhiteListManager whiteListManager;

    /**
     * Uses double-checked locking over the volatile field. The first caller's application context
     * is kept, and contexts passed on later calls are ignored.
     */
    public static SelfProtectionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SelfProtectionManager.class) {
                if (instance == null) {
                    instance = new SelfProtectionManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public SelfProtectionManager(Context context) {
        this.context = context;
        this.whiteListManager = new OplusWhiteListManager(context);
    }

    public void startSelfProtection() {
        synchronized (lock) {
            if (this.whiteListManager != null) {
                Log.i("SelfProtectionManager", "startSelfProtect() ");
                this.whiteListManager.addStageProtectInfo(this.context.getPackageName(), 3600000L);
                this.protectionActive = true;
            }
        }
    }

    public void removeProtection() {
        synchronized (lock) {
            if (this.whiteListManager != null) {
                Log.d("SelfProtectionManager", "removeProtection() protected: " + this.protectionActive);
                // Without this flag, a removal before any start, or a second removal, would call
                // removeStageProtectInfo again.
                if (this.protectionActive) {
                    this.whiteListManager.removeStageProtectInfo(this.context.getPackageName());
                    this.protectionActive = false;
                    Log.i("SelfProtectionManager", "removeProtection() really removeStageProtectInfo");
                }
            }
        }
    }
}
