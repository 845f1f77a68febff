/*
 * Stand-in for the vendor framework's android.os.OplusManager: onStamp hands a stamp event (its id
 * and key/value map) to the device's event store. This device has no such store: the events are
 * kept in memory, oldest first, and logged.
 */
package android.os;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusManager {
    /** The stamps sent, oldest first: each the id under "stampId" plus the stamp's own keys. */
    public static final List<Map<String, String>> STAMPS = new CopyOnWriteArrayList<>();

    public static void onStamp(String stampId, Map<String, String> stampMap) {
        Map<String, String> stamp = new HashMap<>(stampMap);
        stamp.put("stampId", stampId);
        STAMPS.add(stamp);
        Log.i("OplusManager", "stamp " + stamp);
    }
}
