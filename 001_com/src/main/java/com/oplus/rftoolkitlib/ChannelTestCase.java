/*
 * A test case for one channel type within a band, holding a sub-band number and a map from PA
 * index to antenna numbers. setAntenna fills the map from comma-separated strings and merges
 * repeated PA indices. getAntenna and lookupPaIndex read that map in both directions.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class ChannelTestCase extends CommonTestCase {
  public final static int DEFAULT_PA = 0;
  private int SubBand;
  private ChannelType chType = ChannelType.UNKNOWN;
  /**
   * Keys are non-negative PA indices; setAntenna always stores a non-null list.
   */
  private HashMap<Integer, List<Integer>> Antennas;
  private HashMap<Integer, Integer> txRoute;
  private HashMap<Integer, Integer> txState;
  private HashMap<Integer, Integer> rxState;

  public ChannelTestCase(String type) { this(type, null, null); }

  /**
   * Null, not an empty list, when pa has no entry; the stored list itself is returned, so changes
   * to it alter this case.
   */
  public List<Integer> getAntenna(int pa) {
    List<Integer> result = null;
    if (Antennas.containsKey(pa)) {
      result = Antennas.get(pa);
    }
    return result;
  }

  /**
   * If type is null, empty or rejected by getEnumFromString, chType stays UNKNOWN.
   */
  public ChannelTestCase(String type, XmlPullParser parser,
                         BandTestCase bandTestCase) {
    super(parser, bandTestCase);
    if (type != null && !type.isEmpty()) {
      try {
        chType = ChannelType.getEnumFromString(type);
      } catch (Exception x) {

      }
    }
    Antennas = new HashMap<Integer, List<Integer>>();
  }

  /**
   * Concatenates every PA's list in HashMap key order, so an antenna listed under two PAs appears
   * twice.
   */
  public ArrayList<Integer> getAntenna() {
    ArrayList<Integer> ants = new ArrayList<Integer>();
    Set<Integer> keys = Antennas.keySet();
    for (int k : keys) {
      List<Integer> list = Antennas.get(k);
      if (list != null) {
        ants.addAll(list);
      }
    }
    return ants;
  }

  /**
   * Goes through a HashSet, so duplicates vanish and order is lost: target [1,2] merged with [2,3]
   * holds 1, 2 and 3 in set order.
   */
  private void mergeAnts(List<Integer> elems, List<Integer> target) {
    if (elems != null && target != null) {
      Set<Integer> set = new HashSet<Integer>(target);
      set.addAll(elems);
      target.clear();
      target.addAll(set);
    }
  }

  public int getSubBand() { return SubBand; }

  public ChannelType getType() { return chType; }

  /**
   * Returns the first PA index in HashMap key order whose list contains atn, or -1; if two PAs
   * list the antenna, that order decides.
   */
  public int lookupPaIndex(int atn) {
    int result = -1;
    Set<Integer> paIndex = Antennas.keySet();
    for (int index : paIndex) {
      List<Integer> list = Antennas.get(index);
      if (list != null && list.contains(atn)) {
        result = index;
        break;
      }
    }
    return result;
  }

  /**
   * Unparseable antenna parts are kept as -1, so "1,x" stores [1,-1]; the list is stored only when
   * strPaIndex parses to at least 0, otherwise it is dropped.
   */
  public void setAntenna(String strAntennas, String strPaIndex) {
    List<Integer> ants = new ArrayList<Integer>();
    int i = -1;
    if (strAntennas != null && !strAntennas.isEmpty()) {
      String[] tempStr = strAntennas.split(",");
      for (String curStr : tempStr) {
        i = -1;
        try {
          i = Integer.parseInt(curStr.trim());
        } catch (NumberFormatException nfe) {
          i = -1;
        }
        ants.add(i);
      }
    }

    int paIndex = -1;
    if (strPaIndex != null && !strPaIndex.isEmpty()) {
      try {
        paIndex = Integer.parseInt(strPaIndex.trim());
      } catch (NumberFormatException nfe) {
        paIndex = -1;
      }
      if (paIndex >= 0) {
        if (!Antennas.containsKey(paIndex)) {
          Antennas.put(paIndex, ants);
        } else {
          mergeAnts(ants, Antennas.get(paIndex));
        }
      }
    }
  }

  /**
   * Null or non-numeric input gives 0.
   */
  public void setSubBand(String val) {
    try {
      this.SubBand = Integer.parseInt(val);
    } catch (NumberFormatException x) {
      this.SubBand = 0;
    }
  }

  @Override
  public String toString() {
    String strBase = super.toString();
    String strChannel = "chType=" + chType;
    String strSubBand = ", SubBand=" + SubBand;
    String strAntenna = ", antennas=" + Antennas;
    return "{ChannelCase: " + strBase + strChannel + strSubBand + strAntenna +
        "}";
  }
}
