/*
 * Stand-in for the vendor framework's storage health service (system service
 * "storage_healthinfo", not in any public SDK): reports the health figures of this stand-in
 * device's storage (for example "badBlock_runtim", the bad blocks found at run time) that it was
 * created with.
 */
package android.os.storage;

import java.util.HashMap;
import java.util.Map;

public class StorageHealthInfoManager {
    private final Map<String, String> healthInfo;

    public StorageHealthInfoManager(Map<String, String> healthInfo) {
        this.healthInfo = new HashMap<>(healthInfo);
    }

    public Map<String, String> getStorageHealthInfoMap() {
        return new HashMap<>(healthInfo);
    }
}
