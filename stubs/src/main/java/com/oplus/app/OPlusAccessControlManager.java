/*
 * Stand-in for the vendor's access-control manager (hidden apps, app lock). This stand-in device
 * has no access control: no type is enabled and no app is under control.
 */
package com.oplus.app;

import java.util.HashMap;
import java.util.Map;

public class OPlusAccessControlManager {
    public static final int USER_CURRENT = -2;

    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        return new HashMap<>();
    }

    public boolean getAccessControlEnabled(String type, int userId) {
        return false;
    }
}
