/*
 * Stand-in for the vendor SAU client's AppUpdateObserver: the callbacks through which the client
 * tells the app about its update.
 */
package com.valberen.sauaar.client;

public abstract class AppUpdateObserver {
    /** The check's result for the package (0: no update, 1: an update is offered). */
    public abstract void a(String pkgName, int result);

    /** Download progress of the package's update (status 8 or 32: done, 16: failed). */
    public abstract void c(String pkgName, long currentSize, long totalSize, long speed, int status);
}
