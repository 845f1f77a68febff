package com.oplus.rftoolkitlib.interfaces;

/**
 * Told by LowBatteryHandler when the battery falls below the level a PA test needs.
 */
public interface IBatteryListener {
    void onLowBattery();
}
