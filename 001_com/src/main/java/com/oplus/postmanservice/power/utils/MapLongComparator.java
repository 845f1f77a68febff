/*
 * Orders map entries with Long values from largest to smallest and places null entries first; for
 * values 10 and 30, the entry with 30 sorts ahead.
 */
package com.oplus.postmanservice.power.utils;

import java.util.Comparator;
import java.util.Map;

public class MapLongComparator implements Comparator<Map.Entry<String, Long>> {
   @Override
   public int compare(Map.Entry<String, Long> leftEntry, Map.Entry<String, Long> rightEntry) {
       if (leftEntry == null && rightEntry == null) {
           return 0;
       }
       if (rightEntry == null) {
           return 1;
       }
       if (leftEntry == null) {
           return -1;
       }
       long value = rightEntry.getValue() - leftEntry.getValue();
       return value > 0 ? 1 : (value < 0 ? -1 : 0);
   }
}
