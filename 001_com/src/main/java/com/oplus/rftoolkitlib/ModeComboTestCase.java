/*
 * Groups combo test cases under one mode and duration, reusing the ModeTestCase parsing of those
 * two strings. generate concatenates the PA test cases each combo case produces, in the order the
 * combos were added.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ModeComboTestCase extends ModeTestCase {
    private List<ComboTestCase> cses = new ArrayList<>();

    public ModeComboTestCase(String modeString, String durString, XmlPullParser parser) {
        super(modeString, durString, parser);
    }

    public void add(ComboTestCase cs) {
        cses.add(cs);
    }

    /**
     * Returns an empty list when no combo case has been added.
     */
    public List<ComboPATestCase> generate() {
        List<ComboPATestCase> ret = new ArrayList<ComboPATestCase>();
        for (ComboTestCase cs : cses) {
            ret.addAll(cs.generate());
        }
        return ret;
    }

    /**
     * Shows the duration, modes and combo cases only; the base RAT cases and feature flags are not
     * included.
     */
    @Override
    public String toString() {
        String ret = "{ModeComboTestCase: ";
        ret += "dur = "+ duration+", ";
        List<String> strs = new ArrayList<>();
        for(WizardMode mode: modes) {
            strs.add(mode.toString());
        }
        ret += "mode="+ String.join(", ", strs)+", [ ";
        List<String> cesstrs = new ArrayList<>();
        for(ComboTestCase cs: cses) {
            cesstrs.add(cs.toString());
        }
        ret += String.join(", ", cesstrs)+ "]}";

        return ret;
    }
}
