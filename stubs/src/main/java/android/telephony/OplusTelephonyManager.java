/*
 * Stand-in for the vendor framework's android.telephony.OplusTelephonyManager: a plain stand-in
 * of the modem's vendor event channel. Each event request is kept as the slot's last state of
 * that event (e.g. 6034 SIM power, 6033 eSIM GPIO) and answered with the state it now holds.
 */
package android.telephony;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OplusTelephonyManager {
    private static final OplusTelephonyManager INSTANCE = new OplusTelephonyManager();
    private final Map<String, Bundle> mEventStates = new ConcurrentHashMap<>();

    public static OplusTelephonyManager getInstance(Context context) {
        return INSTANCE;
    }

    public Bundle requestForTelephonyEvent(int slotId, int eventId, Bundle data) {
        String key = slotId + "/" + eventId;
        Bundle state = mEventStates.computeIfAbsent(key, k -> new Bundle());
        if (data != null) {
            state.putAll(data);
        }
        return new Bundle(state);
    }
}
