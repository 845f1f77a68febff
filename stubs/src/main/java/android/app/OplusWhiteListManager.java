/*
 * Stand-in for the vendor framework's OplusWhiteListManager (not in any public SDK): keeps the
 * stage-protection entries and the global whitelist of this process in memory.
 */
package android.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OplusWhiteListManager {
    private static final Map<String, Long> STAGE_PROTECT = new ConcurrentHashMap<>();
    private static final ArrayList<String> GLOBAL_WHITE_LIST = new ArrayList<>();

    public OplusWhiteListManager(Context context) {
    }

    /** Protects the package until now + timeoutMs. */
    public void addStageProtectInfo(String pkg, long timeoutMs) {
        STAGE_PROTECT.put(pkg, System.currentTimeMillis() + timeoutMs);
    }

    public void removeStageProtectInfo(String pkg) {
        STAGE_PROTECT.remove(pkg);
    }

    public ArrayList<String> getStageProtectList() {
        long now = System.currentTimeMillis();
        ArrayList<String> list = new ArrayList<>();
        STAGE_PROTECT.forEach((pkg, until) -> {
            if (until > now) {
                list.add(pkg);
            }
        });
        return list;
    }

    public ArrayList<String> getGlobalWhiteList() {
        synchronized (GLOBAL_WHITE_LIST) {
            return new ArrayList<>(GLOBAL_WHITE_LIST);
        }
    }
}
