/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.location.LocationManager: hands on
 * to the platform's (system API) per-user location switch.
 */
package com.oplus.wrapper.location;

import android.os.UserHandle;

public class LocationManager {
    private final android.location.LocationManager manager;

    public LocationManager(android.location.LocationManager manager) {
        this.manager = manager;
    }

    public boolean isLocationEnabledForUser(UserHandle user) {
        return manager.isLocationEnabledForUser(user);
    }

    public void setLocationEnabledForUser(boolean enabled, UserHandle user) {
        manager.setLocationEnabledForUser(enabled, user);
    }
}
