/*
 * Stand-in for the vendor's wrapper of PowerManager: hands on to the platform PowerManager.
 */
package com.oplus.wrapper.os;

public class PowerManager {
    private final android.os.PowerManager powerManager;

    public PowerManager(android.os.PowerManager powerManager) {
        this.powerManager = powerManager;
    }

    /**
     * Wakes the screen; the reason text is logged by the platform with the wake.
     */
    public void wakeUp(long time, String details) {
        powerManager.wakeUp(time, android.os.PowerManager.WAKE_REASON_APPLICATION, details);
    }

    public void goToSleep(long time) {
        powerManager.goToSleep(time);
    }
}
