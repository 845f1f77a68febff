/*
 * Holds one aging-test row for SatcomTestRecordAdapter: an id, the item tested and its result
 * text, plus a checked flag that construction always sets false.
 */
package com.oplus.engineernetwork.satellite.common.testRecrod;

public class SatcomAgingTRecord {
    public String testingId;
    public String testingItem;
    public String testResult;
    public boolean checked;

    public SatcomAgingTRecord(String testingId, String testingItem, String testResult) {
        this.testingId = testingId;
        this.testingItem = testingItem;
        this.testResult = testResult;
        this.checked = false;
    }
}
