/*
 * Orders map entries with Double values from largest to smallest and places null entries first;
 * for values 2.0 and 5.0, the entry with 5.0 sorts ahead.
 */
package com.oplus.postmanservice.power.utils;

import java.util.Comparator;
import java.util.Map;

public class MapDoubleComparator implements Comparator<Map.Entry<String, Double>> {
   @Override
   public int compare(Map.Entry<String, Double> leftEntry, Map.Entry<String, Double> rightEntry) {
       if (leftEntry == null && rightEntry == null) {
           return 0;
       }
       if (rightEntry == null) {
           return 1;
       }
       if (leftEntry == null) {
           return -1;
       }
       double value = rightEntry.getValue() - leftEntry.getValue();
       return value > 0 ? 1 : (value < 0 ? -1 : 0);
   }
}
