/*
 * Orders map entries by their Float value from largest to smallest, with a null entry placed
 * before any non-null entry.
 */
package com.oplus.postmanservice.diagnosisengine.utils;

import java.util.Comparator;
import java.util.Map;

public class MapFloatComparator implements Comparator<Map.Entry<String, Float>> {
    @Override
    public int compare(Map.Entry<String, Float> o1, Map.Entry<String, Float> o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        else if (o2 == null) {
            return 1;
        }
        else if (o1 == null) {
            return -1;
        }
        // o2 minus o1 gives descending order: for 1.5 and 4.0 the difference 2.5 returns 1, so 1.5
        // sorts after 4.0; a NaN difference returns 0.
        float dResult = o2.getValue() - o1.getValue();
        if (dResult > 0) {
            return 1;
        }
        else if (dResult < 0) {
            return -1;
        }
        else {
            return 0;
        }
    }
}
