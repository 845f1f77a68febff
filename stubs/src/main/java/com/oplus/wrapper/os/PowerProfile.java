/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.os.PowerProfile: hands on to the
 * platform's power profile.
 */
package com.oplus.wrapper.os;

import android.content.Context;

public class PowerProfile {
    private final com.android.internal.os.PowerProfile mProfile;

    public PowerProfile(Context context) {
        mProfile = new com.android.internal.os.PowerProfile(context);
    }

    public double getBatteryCapacity() {
        return mProfile.getBatteryCapacity();
    }
}
