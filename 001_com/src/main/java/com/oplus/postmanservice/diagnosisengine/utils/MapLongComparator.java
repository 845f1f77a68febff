/*
 * Orders map entries by their Long value from largest to smallest, with a null entry placed before
 * any non-null entry.
 */
package com.oplus.postmanservice.diagnosisengine.utils;

import java.util.Comparator;
import java.util.Map;

public class MapLongComparator implements Comparator<Map.Entry<String, Long>> {
    @Override
    public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        else if (o2 == null) {
            return 1;
        }
        else if (o1 == null) {
            return -1;
        }
        // o2 minus o1 gives descending order: for 2 and 7 the difference 5 returns 1, so the entry
        // holding 2 sorts after the one holding 7.
        long dResult = o2.getValue() - o1.getValue();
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
