package com.oplus.compat.net;

import android.net.OplusNetworkingControlManager;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

/**
 * Stand-in for the vendor compat accessor of the networking control service: hands on to the
 * OplusNetworkingControlManager stand-in.
 */
public final class OplusNetworkingControlManagerNative {

    private OplusNetworkingControlManagerNative() {
    }

    public static OplusNetworkingControlManager getOplusNetworkingControlManager()
            throws UnSupportedApiVersionException {
        return OplusNetworkingControlManager.getOplusNetworkingControlManager();
    }
}
