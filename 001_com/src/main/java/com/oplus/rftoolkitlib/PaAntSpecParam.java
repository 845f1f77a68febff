/*
 * Holds a parameter value that applies only to listed PA and antenna indices, which are parsed
 * from comma-separated strings. query returns this object when both the PA index and the antenna
 * index match, and null otherwise, including when both lists are empty.
 */
package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaAntSpecParam extends CommonParam {
  private List<Integer> PaList = new ArrayList<>();
  private List<Integer> AntList = new ArrayList<>();

  public PaAntSpecParam(String paStr, String antStr) {
    if (paStr != null && !paStr.isEmpty()) {
      for (String pa:paStr.split(",")) {
        // A piece that fails to parse, such as " 2" with a space or the empty piece in "1,,2", is
        // stored as the wildcard 65535.
        int paNum = 65535;
        try {
          paNum = Integer.parseInt(pa);
        }catch (Exception e) {

        }
        this.PaList.add(paNum);
      }
    }
    if (antStr != null && !antStr.isEmpty()) {
      for (String ant:antStr.split(",")) {
        int antNum = 65535;
        try {
          antNum = Integer.parseInt(ant);

        }catch (Exception e) {

        }
        this.AntList.add(antNum);
      }
    }
  }

  // 65535 acts as a wildcard, both as the queried number and as a list entry
  public Boolean isMatch(List<Integer> list, int number) {
    if (number < 0) {
      return false;
    } else {
      // An empty list or a queried 65535 matches anything; otherwise the list must hold the number
      // itself or 65535, so [1, 65535] matches 7 and [1, 2] does not.
      if (number != 65535) {
        if (!list.isEmpty()) {
          Iterator iterator = list.iterator();
          int item;
          do {
            if (!iterator.hasNext()) {
              return false;
            }

            item = (Integer)iterator.next();
          }while (item != number && item != 65535);

          return true;
        }
      }
      return true;
    }
  }

  public CommonParam query(int pa, int ant) {
    // One empty list still matches every index on its side, so PaList [2] with an empty AntList
    // matches pa 2 on any antenna.
    return !this.PaList.isEmpty() || !this.AntList.isEmpty() ? (this.isMatch(this.PaList, pa) && this.isMatch(this.AntList, ant) ? this : null) : null;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("{ PaAntSpecParam_");

    int i;
    Iterator iterator;
    for(iterator = this.PaList.iterator(); iterator.hasNext(); builder.append(i + "_")) {
      i = (Integer)iterator.next();
    }

    iterator = this.AntList.iterator();

    while(iterator.hasNext()) {
      i = (Integer)iterator.next();
      builder.append(i + "_");
    }

    builder.append( " def=" + this.getDefault());
    builder.append("}");
    return builder.toString();
  }
}
