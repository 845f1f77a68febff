/*
 * Groups PATestCase objects that run together and reduces their results to one status. The copy
 * constructor puts the same PATestCase objects into a new list and resets mHasTest.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.PATestStatus;

import java.util.ArrayList;

public class ComboPATestCase {
  public boolean mHasTest;
  public ArrayList<PATestCase> combo;

  public ComboPATestCase(PATestCase p1, PATestCase p2) {
    combo = new ArrayList<PATestCase>();
    combo.add(p1);
    combo.add(p2);
    mHasTest = false;
  }

  public ComboPATestCase(PATestCase p1) {
    combo = new ArrayList<PATestCase>();
    combo.add(p1);
    mHasTest = false;
  }

  public ComboPATestCase() {
    combo = new ArrayList<PATestCase>();
    mHasTest = false;
  }

  public ComboPATestCase(ComboPATestCase other) {
    combo = new ArrayList<PATestCase>();
    combo.addAll(other.combo);
    mHasTest = false;
  }

  public void add(PATestCase p) { combo.add(p); }

  public int getBandCount() { return combo.size(); }

  /**
   * Uses the first case's duration, so an empty combo throws IndexOutOfBoundsException.
   */
  public int getDuration() {
    PATestCase c = combo.get(0);
    return c.duration;
  }

  public PATestCase getPATestCase(int index) {
    PATestCase res = null;
    if (index < 0 || index >= combo.size())
      return res;
    return combo.get(index);
  }

  /**
   * EXPECTION outranks FAIL, which outranks PASS; PASS is set only while the status is still
   * UNKNOWN, so [FAIL, PASS] gives FAIL and [PASS, EXPECTION, FAIL] gives EXPECTION. Other results
   * change nothing, and an empty combo gives UNKNOWN.
   */
  public PATestStatus getTestStatus() {
    PATestStatus res = PATestStatus.UNKNOWN;
    for (PATestCase c : combo) {
      switch (c.getResult()) {
      case PASS:
        if (res == PATestStatus.UNKNOWN)
          res = PATestStatus.PASS;
        break;

      case FAIL:
        if (res != PATestStatus.EXPECTION)
          res = PATestStatus.FAIL;
        break;

      case EXPECTION:
        res = PATestStatus.EXPECTION;
        break;

      default:
        break;
      }
    }
    return res;
  }

  /**
   * Needs getChan() non-null on each case; band names joined by "-" precede the per-case details.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Combo ");
    ArrayList<String> al = new ArrayList<String>();
    for (PATestCase c : combo) {
      al.add(c.getChan().getBand().toString());
    }
    sb.append(String.join("-", al));
    al.clear();
    for (PATestCase c : combo) {
      al.add(c.toString());
    }
    sb.append("[ " + String.join(";", al) + " ]");
    return sb.toString();
  }
}
