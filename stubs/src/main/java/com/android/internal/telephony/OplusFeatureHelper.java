/*
 * Stand-in for the vendor telephony framework's feature helper: hands on to the vendor feature
 * registry (OplusFeatureConfigManager, i.e. the platform's system features).
 */
package com.android.internal.telephony;

import com.oplus.content.OplusFeatureConfigManager;

public class OplusFeatureHelper {
    private static final OplusFeatureHelper INSTANCE = new OplusFeatureHelper();

    public static OplusFeatureHelper getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return OplusFeatureConfigManager.getInstance().hasFeature(name);
    }
}
