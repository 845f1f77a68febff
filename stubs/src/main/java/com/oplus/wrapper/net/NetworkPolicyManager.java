/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.net.NetworkPolicyManager: hands on
 * to the platform's (hidden) android.net.NetworkPolicyManager.
 */
package com.oplus.wrapper.net;

import android.content.Context;

public class NetworkPolicyManager {
    private final android.net.NetworkPolicyManager manager;

    private NetworkPolicyManager(android.net.NetworkPolicyManager manager) {
        this.manager = manager;
    }

    /** Null when the platform has no network policy service. */
    public static NetworkPolicyManager from(Context context) {
        android.net.NetworkPolicyManager manager = android.net.NetworkPolicyManager.from(context);
        return manager == null ? null : new NetworkPolicyManager(manager);
    }

    public boolean getRestrictBackground() {
        return manager.getRestrictBackground();
    }

    public int getUidPolicy(int uid) {
        return manager.getUidPolicy(uid);
    }
}
