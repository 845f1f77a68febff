/*
 * Stand-in for the vendor framework's OplusNotificationManager (not in any public SDK). On this
 * stand-in device no app's notifications are hidden (-1 would be hidden).
 */
package android.app;

public class OplusNotificationManager {

    public int getAppVisibility(String pkg, int uid) {
        return 0;
    }
}
