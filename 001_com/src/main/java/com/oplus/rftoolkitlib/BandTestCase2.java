/*
 * Test-case node for one concrete Band, built from RAT and number strings, that holds the channel
 * test cases for that band.
 */
package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.List;

public class BandTestCase2 {
    private Band band;
    private List<ChannelTestCase> chanCase;

    public BandTestCase2(String rat, String num) {
        band = new Band(rat, num);
        chanCase = new ArrayList<>();
    }

    public Band getBand() {
        return band;
    }

    public void add(ChannelTestCase chanCaseIn) {
        this.chanCase.add(chanCaseIn);
    }

    public List<ChannelTestCase> getCases() {
        return this.chanCase;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("BandTestCase2: ");
        sb.append(band.toString());

        // The channel cases are joined with bare commas and follow the band text directly, with no
        // separator between them.
        List<String> caseStrings = new ArrayList<>();
        for (ChannelTestCase testCase: chanCase) {
            caseStrings.add(testCase.toString());
        }
        sb.append(String.join(",", caseStrings));
        sb.append("}");
        return sb.toString();
    }
}
