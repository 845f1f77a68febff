/*
 * Orders map entries by their Double value from largest to smallest, with a null entry placed
 * before any non-null entry.
 */
package com.oplus.postmanservice.diagnosisengine.utils;

import java.util.Comparator;
import java.util.Map;

public class MapDoubleComparator implements Comparator<Map.Entry<String, Double>> {
    @Override
    public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        else if (o2 == null) {
            return 1;
        }
        else if (o1 == null) {
            return -1;
        }
        // o2 minus o1 gives descending order: for 3.0 and 5.0 the difference 2.0 returns 1, so 3.0
        // sorts after 5.0; a NaN difference returns 0.
        double dResult = o2.getValue() - o1.getValue();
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
