/*
 * Reads PA aging feature flags from the attributes of the XML element the parser is positioned on.
 * Each PAAgingFeature constant is looked up under its lowercased name. needBypassTestMode is a
 * static check naming the four modes that skip test mode.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.HashSet;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class PAAgingFeatureManager {
    private static final String LOG_TAG = "PAAgingFeatureManager";
    private final HashSet<PAAgingFeature> mFeatures = new HashSet<>();

    public static boolean needBypassTestMode(WizardMode mode) {
        return ((mode == WizardMode.Diagnostic) ||
                (mode == WizardMode.CustomService) ||
                (mode == WizardMode.CLSS) ||
                (mode == WizardMode.RSETEST));
    }

    public PAAgingFeatureManager(XmlPullParser parser) {
        if (parser != null) {
            for (PAAgingFeature f : PAAgingFeature.values()) {
                // The attribute name is the enum constant lowercased with the ROOT locale, so the
                // lookup does not depend on the device language.
                String v = parser.getAttributeValue(null, f.toString().toLowerCase(Locale.ROOT));
                if ((v != null) && (!v.isEmpty())) {
                    // Only "true", in any letter case, enables a feature; values such as "1" or
                    // "yes" leave it off.
                    if (v.toLowerCase(Locale.getDefault()).equals("true")) {
                        mFeatures.add(f);
                    }
                }
            }
        }
    }

    public boolean isdefined(PAAgingFeature f) {
        return mFeatures.contains(f);
    }

    /**
     * Lists the enabled features in enum declaration order, each followed by ", ", so the result
     * keeps a trailing separator.
     */
    public String show() {
        String ret = "";
        for (PAAgingFeature f : PAAgingFeature.values()) {
            if (mFeatures.contains(f)) {
                ret += f+", ";
            }
        }

        return ret;
    }
}
