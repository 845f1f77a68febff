/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.content.pm.PackageManager: hands on
 * to the platform's android.content.pm.PackageManager.
 */
package com.oplus.wrapper.content.pm;

import android.content.pm.IPackageDeleteObserver;

public class PackageManager {
    private final android.content.pm.PackageManager mPackageManager;

    public PackageManager(android.content.pm.PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
        mPackageManager.deletePackage(packageName, observer, flags);
    }
}
