/*
 * Holds the parameter sets of one radio technology and picks the set that matches a power name,
 * band, channel type, temperature and tx/rx values.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RatSepcParam {
    private List<GeneralParam> params;
    private RadioTech tech;

    public RatSepcParam(String techname) {
        this.tech = RadioTech.getEnumFromString(techname);
        this.params = new ArrayList();
    }

    public void add(GeneralParam param) {
        this.params.add(param);
    }

    /**
     * Returns the live list, so changes made by callers affect later queries.
     */
    public List<GeneralParam> getParams() {
        return this.params;
    }

    public RadioTech getTech() {
        return this.tech;
    }

    /**
     * Searches in two passes. First, each param whose name equals power, ignoring case, is queried
     * with the exact temperature tmp, and the first non-null answer wins. If none answers, only
     * the first name match is queried again with fallbackToDefaultTmp. When that also gives null
     * and fallbackToFullCh is set, that GeneralParam itself is returned. The result is null when
     * no name matches.
     */
    public CommonParam query(String power, Band band, ChannelType type, boolean fallbackToFullCh, TemperatureMode tmp, boolean fallbackToDefaultTmp, int tx, int rx) {
        CommonParam rslt = null;
        for (GeneralParam p : this.params) {
            if (p.getName().equalsIgnoreCase(power)) {
                rslt = p.query(band, type, tmp, tx, rx);
                if (rslt != null) {
                    break;
                }
            }
        }
        if (rslt == null) {
            Iterator<GeneralParam> it = this.params.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                GeneralParam p = it.next();
                if (p.getName().equalsIgnoreCase(power)) {
                    rslt = p.query(band, type, fallbackToDefaultTmp, tx, rx);
                    if (rslt == null && fallbackToFullCh) {
                        rslt = p;
                    }
                    break;
                }
            }
        }
        return rslt;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ RatSepcParam  name=" + this.tech + ", ");
        for (GeneralParam p : this.params) {
            builder.append(p.toString());
            builder.append(", ");
        }
        builder.append("}");
        return builder.toString();
    }
}
