package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;

/**
 * One test channel of a band: its position in the band (low, mid, high) and its uplink and
 * downlink channel numbers (-1 unset). A channel file gives it as "ul" or "ul,dl"; with no
 * downlink number the uplink one is used for both.
 */
public class ARFCN {
    private final Band band;
    private ChannelType type = ChannelType.UNKNOWN;
    private int ul = -1;
    private int dl = -1;

    public ARFCN(Band band) {
        this.band = band;
    }

    public ARFCN(ARFCN other) {
        this.band = other.band;
        this.type = other.type;
        this.ul = other.ul;
        this.dl = other.dl;
    }

    /**
     * A number that does not parse is left at -1.
     */
    public ARFCN(Band band, String type, String value) {
        this(band);
        this.type = ChannelType.getEnumFromString(type);
        String[] parts = value.split(",");
        this.ul = parse(parts[0]);
        this.dl = parts.length > 1 ? parse(parts[1]) : this.ul;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public Band getBand() {
        return band;
    }

    public ChannelType getType() {
        return type;
    }

    public void setType(ChannelType type) {
        this.type = type;
    }

    public int getUL() {
        return ul;
    }

    public void setUL(int ul) {
        this.ul = ul;
    }

    public int getDL() {
        return dl;
    }

    public void setDL(int dl) {
        this.dl = dl;
    }

    @Override
    public String toString() {
        return band + " " + type + " UL=" + ul + " DL=" + dl;
    }
}
