/*
 * Stand-in for the vendor framework's networking control manager (per-app WLAN/mobile data
 * policy, not in any public SDK). On this stand-in device no uid is restricted (policy 0).
 */
package android.net;

public class OplusNetworkingControlManager {
    private static final OplusNetworkingControlManager INSTANCE = new OplusNetworkingControlManager();

    public static OplusNetworkingControlManager getOplusNetworkingControlManager() {
        return INSTANCE;
    }

    public int getUidPolicy(int uid) {
        return 0;
    }
}
