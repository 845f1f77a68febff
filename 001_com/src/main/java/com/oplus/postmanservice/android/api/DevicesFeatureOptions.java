/*
 * Static shortcuts that answer linear-vibrator feature questions from the vibrator section held by
 * DeviceConfigManager. Each call goes through getInstance and getVibratorConfig, so any call may
 * trigger the config load.
 */
package com.oplus.postmanservice.android.api;

import com.oplus.postmanservice.android.api.constant.LinearVibratorVersion;

public class DevicesFeatureOptions {

    public static boolean isLinearVibratorSupport() {
        return DeviceConfigManager.getInstance().getVibratorConfig().isLinearVibratorSupport();
    }

    public static boolean isLinearVibratorV1() {
        // A version check is true only when support is reported and the configured version equals
        // the matching LinearVibratorVersion constant. A null version simply fails the equals
        // test.
        return isLinearVibratorSupport() && LinearVibratorVersion.VERSION_1.equals(DeviceConfigManager.getInstance().getVibratorConfig().getLinearVibratorVersion());
    }

    public static boolean isLinearVibratorV2() {
        return isLinearVibratorSupport() && LinearVibratorVersion.VERSION_2.equals(DeviceConfigManager.getInstance().getVibratorConfig().getLinearVibratorVersion());
    }

    public static boolean isLinearVibratorV3() {
        return isLinearVibratorSupport() && LinearVibratorVersion.VERSION_3.equals(DeviceConfigManager.getInstance().getVibratorConfig().getLinearVibratorVersion());
    }

    public static boolean isLinearVibratorV4() {
        return isLinearVibratorSupport() && LinearVibratorVersion.VERSION_4.equals(DeviceConfigManager.getInstance().getVibratorConfig().getLinearVibratorVersion());
    }

    public static String getLinearVibratorImpedanceRange() {
        return DeviceConfigManager.getInstance().getVibratorConfig().getImpedanceRange();
    }

    public static String getLinearVibratorResonantFrequencyRange() {
        return DeviceConfigManager.getInstance().getVibratorConfig().getResonantFrequencyRange();
    }
}
