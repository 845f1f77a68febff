/*
 * Classifies the device from system properties: an MTK platform when ro.board.platform starts with
 * "mt" in any case, and RPC factory mode when the factory property equals "rpc_factory".
 */
package com.oplus.rftoolkitlib.util;

import android.os.SystemProperties;

public class EngineerRfSystemProperties {
	private static final String TAG = "EngineerRfSystemProperties";
	
	public static boolean isMtkPlatform() {
        // A missing property yields "unknow", which does not start with "mt", so the result is
        // false.
        return SystemProperties.get("ro.board.platform", "unknow").
            toLowerCase().startsWith("mt");
    }

    public static boolean isRpcFactory() {
        return SystemProperties.get("persist.vendor.oplus.radio.isfactory", "unknow").
            equalsIgnoreCase("rpc_factory");
    }
}
