/*
 * Carries one measurement: a power reading and an error code. PATestCase treats error code 0 as a
 * valid reading to compare against its target window and any other code as an exception.
 */
package com.oplus.rftoolkitlib;

public class PATestResult {
  public int errorCode;
  public int power;

  public PATestResult() {
    this.clear();
  }

  public PATestResult(int pwr, int errCode) {
    this.power = pwr;
    this.errorCode = errCode;
  }

  public PATestResult(PATestResult r) {
    this.power = r.power;
    this.errorCode = r.errorCode;
  }

  public void clear() {
    this.power = 0;
    this.errorCode = 0;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("RfToolkitTestResult{");
    builder.append(this.power + ", " + this.errorCode);
    builder.append("}");
    return builder.toString();
  }
}
