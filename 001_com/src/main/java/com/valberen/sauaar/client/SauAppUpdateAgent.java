/*
 * Wraps a SauUpdateAgent in a lazily built static single instance that every later getInstance
 * call returns.
 */
package com.valberen.sauaar.client;

import android.content.Context;

import com.valberen.sau.common.client.InternalSauAppUpdateAgent;
import com.valberen.sau.common.client.SauUpdateAgent;

public class SauAppUpdateAgent extends InternalSauAppUpdateAgent {
    public static SauAppUpdateAgent instance = null;

    public SauAppUpdateAgent(SauUpdateAgent sauUpdateAgent) {
        super(sauUpdateAgent);
    }

    /**
     * Every call still runs SauUpdateAgent.getInstance with the application context, but only the
     * first call's result is wrapped and kept.
     */
    public static SauAppUpdateAgent getInstance(Context context, AppUpdateObserver appUpdateObserver) {
        SauUpdateAgent sauUpdateAgent = SauUpdateAgent.getInstance(context.getApplicationContext(), appUpdateObserver);
        if (instance == null) {
            instance = new SauAppUpdateAgent(sauUpdateAgent);
        }
        return instance;
    }
}
