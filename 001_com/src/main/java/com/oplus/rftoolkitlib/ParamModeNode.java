/*
 * Holds one mode block of a parameter file: its wizard modes, file version and RAT tables. It
 * answers lookups by the band's radio tech, and V2 nodes also filter by mode.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

public class ParamModeNode extends GeneralModeNode {
    private static final String PAERAM_XML_V1 = "V1";
    private static final String PAERAM_XML_V2 = "V2";

    private List<RatSepcParam> ratParams = new ArrayList<RatSepcParam>();

    public ParamModeNode(String mode) {
        super();
        this.modes = new ArrayList<WizardMode>();
        // A null or empty string leaves the mode list empty. Otherwise each comma-separated entry
        // is converted with WizardMode.getEnum without trimming.
        if (mode == null || mode.isEmpty()) {
            return;
        }
        String user_modes[] = mode.split(",");
        for (String userMode : user_modes) {
            this.modes.add(WizardMode.getEnum(userMode));
        }
    }

    public void addRatParam(List<RatSepcParam> list) {
        this.ratParams.addAll(list);
    }

    public void addVersion(String ver) {
        this.version = ver;
    }

    public CommonParam findParam(String name, Band band, ChannelType cType, boolean sysDefault,
            WizardMode mode, TemperatureMode temp, boolean ULCA, int pa, int ant) {
        for (RatSepcParam ratParam : ratParams) {
            // Only V2 nodes check the mode. A V2 node with a non-empty mode list that lacks the
            // requested mode returns null at the first RAT; for example, a node listing only
            // QtTest asked for another mode finds nothing.
            if (this.version != null && this.version.equalsIgnoreCase(PAERAM_XML_V2)) {
                if (isEmptyMode() || isContainsMode(mode)) {
                    if (ratParam.getTech() == band.getTech() && isContainsMode(mode)) {
                        return ratParam.query(name, band, cType, sysDefault, temp, ULCA, pa, ant);
                    }
                } else {
                    return null;
                }
            }
        }
        // Otherwise the first RAT matching the band's tech is queried, and its result is returned
        // even if null, without trying later RATs.
        for (RatSepcParam ratParam : ratParams) {
            if (ratParam.getTech() == band.getTech()) {
                return ratParam.query(name, band, cType, sysDefault, temp, ULCA, pa, ant);
            }

        }
        return null;
    }

    public String paramToString() {
        StringBuilder output = new StringBuilder();
        output.append("version = " + this.version);
        output.append(" modes = " + this.modes);
        for (RatSepcParam ratParam : ratParams) {
            output.append(" " + ratParam.toString());
        }
        return output.toString();
    }

}
