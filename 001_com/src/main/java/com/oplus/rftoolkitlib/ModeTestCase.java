/*
 * Holds one test case for a set of wizard modes. It is built from a comma-separated mode string, a
 * duration string and the feature flags read from the same XML element through
 * PAAgingFeatureManager. RAT test cases are added afterwards and looked up by radio tech.
 * modeEqual and featureDefined let callers check whether this case applies.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ModeTestCase extends CommonTestCase {
    public List<RatTestCase> ratCases = new ArrayList<>();
    public List<WizardMode> modes = new ArrayList<>();
    public int duration = 0;

    private PAAgingFeatureManager fMgr;

    public ModeTestCase(String modeString, String durString, XmlPullParser parser) {
        super(parser, null);

        // Tokens are passed to WizardMode.getEnum exactly as split, without trimming, so "A, B"
        // yields the token " B".
        if ((modeString != null) && (!modeString.isEmpty())) {
            String[] modes = modeString.split(",");
            for (String mode: modes) {
                this.modes.add(WizardMode.getEnum(mode));
            }
        }
        duration = 0;
        // A null, empty or non-numeric string such as "abc" leaves the duration at 0.
        if ((durString != null) && (!durString.isEmpty())) {
            try {
                duration = Integer.parseInt(durString);
            } catch (Exception ex) {
                duration = 0;
            }
        }

        fMgr = new PAAgingFeatureManager(parser);
    }

    public void add(RatTestCase st) {
        ratCases.add(st);
    }

    public boolean featureDefined(PAAgingFeature f) {
        return fMgr.isdefined(f);
    }

    /**
     * Returns false when no mode was given.
     */
    public boolean modeEqual(WizardMode m) {
        for (WizardMode mode: modes) {
            if (mode.equals(m)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first RAT case whose tech matches, or null if there is none.
     */
    public RatTestCase query(RadioTech t) {
        for (RatTestCase rt: ratCases) {
            if (rt.tech == t) {
                return rt;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        String ret = "{ModeTestCase: ";
        ret += super.toString();
        ret += "dur = "+ duration+", ";
        ret += fMgr.show();
        List<String> strs = new ArrayList<>();
        for(WizardMode mode: modes) {
            strs.add(mode.toString());
        }
        ret += "mode="+ String.join(", ", strs)+", [ ";
        List<String> sttrs = new ArrayList<>();
        for(RatTestCase st: ratCases) {
            sttrs.add(st.toString());
        }
        ret += String.join(", ", sttrs)+ "]}";

        return ret;
    }
}
