/*
 * Stand-in for the vendor framework's fingerprint engineering info: the values the sensor reports
 * for an engineering request, by key.
 */
package android.hardware.fingerprint;

import java.util.HashMap;
import java.util.Map;

public class EngineeringInfo {
    private final HashMap<Integer, String> mValues;

    public EngineeringInfo(Map<Integer, String> values) {
        mValues = new HashMap<>(values);
    }

    public HashMap<Integer, String> getEngineeringInfoMap() {
        return mValues;
    }
}
