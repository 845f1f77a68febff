/*
 * Holds one named parameter set: a list of per-band entries (BandSepcParam) and the temperature
 * modes it applies to. Callers fill it through add and addTempMode, then look up the entry for a
 * band with one of two query overloads. Both try an exact band match first and, only if that
 * yields nothing, a band of the same type. Within a matched entry they prefer the entry's own
 * query result for channel type, band offset and antenna switch, and fall back to the entry
 * itself.
 */
package com.oplus.rftoolkitlib;

import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;

import java.util.ArrayList;
import java.util.List;

public class GeneralParam extends CommonParam {

    private String name;
    private List<BandSepcParam> bandParams;
    private List<TemperatureMode> tempModes;

    public GeneralParam(String name) {
        this.name = name;
        this.tempModes = new ArrayList<>();
        this.bandParams = new ArrayList<>();
    }

    public void add(BandSepcParam param) {
        bandParams.add(param);
    }

    /**
     * Splits a comma list such as "a,b" into two items and maps each through
     * TemperatureMode.getEnum with no trimming; null or empty input adds nothing, and a repeated
     * item is added again.
     */
    public void addTempMode(String mode) {
        if ((mode != null)
                && (!mode.isEmpty())) {
            String[] items = mode.split(",");
            for (String item : items) {
                tempModes.add(TemperatureMode.getEnum(item));
                Log.d("GeneralParam", "temp mode:" + item);
            }
        }
    }

    /**
     * The temperature check uses this object's own tempModes, not the band entry's, so if tmode is
     * not listed every iteration fails and null is returned. Otherwise the first matching entry
     * wins because of the break.
     */
    public CommonParam query(Band band, ChannelType type, TemperatureMode tmode, int bandOffset, int antSwitch) {

        CommonParam destParam = null;
        CommonParam el;
        for (BandSepcParam param : bandParams) {
            if (param.getBand().bandEqual(band) && isContainsTempMode(tmode)) {
                el = param.query(type, bandOffset, antSwitch);
                if (el != null) {
                    destParam = el;
                } else {
                    destParam = param;
                }
                break;
            }
        }
        if (destParam == null) {
            // no exact band matched, fall back to a band of the same type
            for (BandSepcParam param : bandParams) {
                if (param.getBand().typeEqual(band) && isContainsTempMode(tmode)) {
                    el = param.query(type, bandOffset, antSwitch);
                    if (el != null) {
                        destParam = el;
                    } else {
                        destParam = param;
                    }
                    break;
                }
            }
        }

        return destParam;
    }

    /**
     * Unlike the other overload these loops do not break, so the last matching entry of each kind
     * wins: sel tracks ENDC entries and destParam the others. The same-type pass runs only when
     * neither kind matched exactly.
     */
    public CommonParam query(Band band, ChannelType type, boolean needHighLow, int bandOffset, int antSwitch) {

        CommonParam destParam = null;
        CommonParam sel = null;
        CommonParam el;
        for (BandSepcParam param : bandParams) {
            if (param.getBand().bandEqual(band) && param.isEndcBand()) {
                // priority 1: endc
                el = param.query(type, bandOffset, antSwitch);
                if (el != null) {
                    sel = el;
                } else {
                    sel = param;
                }
            } else if (param.getBand().bandEqual(band) && !param.isEndcBand()) {
                // priority 2: band
                el = param.query(type, bandOffset, antSwitch);
                if (el != null) {
                    destParam = el;
                } else {
                    destParam = param;
                }
            }
        }
        if (destParam == null && sel == null) {
            // if given band info is not matched to any band that be defined in xml,
            // this code piece is used to find compatible band and try to use that to run.
            for (BandSepcParam param : bandParams) {
                if (param.getBand().typeEqual(band) && param.isEndcBand()) {
                    el = param.query(type, bandOffset, antSwitch);
                    if (el != null) {
                        sel = el;
                    } else {
                        sel = param;
                    }
                } else if (param.getBand().typeEqual(band) && !param.isEndcBand()) {
                    el = param.query(type, bandOffset, antSwitch);
                    if (el != null) {
                        destParam = el;
                    } else {
                        destParam = param;
                    }
	            }
            }
        }
        // needHighLow selects the ENDC result when one exists. When it is false and only an ENDC
        // entry matched, destParam is still null and null is returned.
        if (needHighLow && (sel != null)) {
            destParam = sel;
        }

        return destParam;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append(" { " + "GeneralParam_" + name + ", ");
        builder.append("def=" + getDefault() + ", ");
        if (tempModes != null) {
            builder.append(" tempModes=" + tempModes.toString() + ", ");
        } else {
            builder.append(" tempModes=null, ");
        }
        for (BandSepcParam p : bandParams) {
            builder.append(p.toString());
            builder.append(", ");
        }
        builder.append("}");

        return builder.toString();
    }

    public String getName() {
        return name;
    }

    public List<BandSepcParam> getParams() {
        return bandParams;
    }

    /**
     * An empty list matches no mode, so a parameter set with no temperature modes never satisfies
     * the temperature-based query overload.
     */
    public boolean isContainsTempMode(TemperatureMode tmode) {
        if (!tempModes.isEmpty())
            return tempModes.contains(tmode);
        return false;
    }
}
