/*
 * Plain data row for one result line: round index, band, expected and measured power and result
 * are kept as text, plus a strategy mode and a highlight flag.
 */
package com.oplus.rftoolkitlib;

public class TestRecord{

    public String roundidx;
    public String band;
    public String expectedPower;
    public String measuredPower;
    public String result;

    public String strategymode;

    public boolean highlight;

    /**
     * The band-only constructors set the other text fields to empty strings but leave strategymode
     * null; the full constructor sets highlight to false.
     */
    public TestRecord(String band){
        this.roundidx = "";
        this.band = band;
        this.expectedPower = "";
        this.measuredPower = "";
        this.result = "";
    }

    public TestRecord(String band, boolean highlight) {
        this.roundidx = "";
        this.band = band;
        this.expectedPower = "";
        this.measuredPower = "";
        this.result = "";
        this.highlight = highlight;
    }


    public TestRecord(String roundidx, String band, String expectedPower, String measuredPower, String result, String strategymode) {
        this.roundidx = roundidx;
        this.band = band;
        this.expectedPower = expectedPower;
        this.measuredPower = measuredPower;
        this.result = result;
        this.strategymode = strategymode;
        this.highlight = false;
    }
}
