/*
 * Band-level node of the test-case tree: a BandConfig selector with its channel test cases,
 * created from the XML parser position and linked to its RAT-level parent.
 */
package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BandTestCase extends CommonTestCase {
	private BandConfig band;
	private List<ChannelTestCase> chanCase;

	public BandTestCase(String type, String number, XmlPullParser xmlParser, RatTestCase parent) {
		super(xmlParser,parent);
		band = new BandConfig(type, number);
		chanCase = new ArrayList<>();
	}

    public BandConfig getBand() {
        return band;
    }

    /**
     * Cases keep the order in which they are added, and getCases returns this same list rather
     * than a copy.
     */
    public void add(ChannelTestCase chanCaseIn) {
        chanCase.add(chanCaseIn);
    }

    public List<ChannelTestCase> getCases() {
        return this.chanCase;
    }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("BandTestCase: ");
		sb.append(super.toString());
		sb.append("band=");
		sb.append(band);
		sb.append("chan=");
		sb.append(chanCase);
		sb.append("}");
		return sb.toString();
	}
}
