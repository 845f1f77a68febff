package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.RadioTech;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * RAT-level test case node under a ModeTestCase: its radio technology and band cases, in the order
 * they were added.
 */
public class RatTestCase extends CommonTestCase {
    public RadioTech tech;
    public List<BandTestCase> bandCase = new ArrayList<>();

    public RatTestCase(String techName, XmlPullParser parser, ModeTestCase parent) {
        super(parser, parent);
        this.tech = RadioTech.getEnumFromString(techName);
    }

    public void add(BandTestCase btc) {
        bandCase.add(btc);
    }

    /**
     * A band case that lists the band's number wins; otherwise the first whose type (any, tdd, fdd)
     * takes the band. Null when none does.
     */
    public BandTestCase query(Band band) {
        for (BandTestCase btc : bandCase) {
            if (btc.getBand().bandEqual(band)) {
                return btc;
            }
        }
        for (BandTestCase btc : bandCase) {
            if (btc.getBand().typeEqual(band)) {
                return btc;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "{RatTestCase: " + super.toString() + "tech=" + tech + ", " + bandCase + "}";
    }
}
