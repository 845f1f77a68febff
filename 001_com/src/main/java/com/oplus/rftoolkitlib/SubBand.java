/*
 * Pairs a Band with a sub-band index, built from a band and a number, from a PATestCase's band and
 * subBand, or from another SubBand. Two instances are equal when their bands are equal and their
 * indexes match.
 */
package com.oplus.rftoolkitlib;

public class SubBand {
    private Band band;
    private int divided;

    public SubBand(Band b, int subband) {
        this.band = new Band(b);
        this.divided = subband;
    }

    public SubBand(PATestCase testitem) {
        this.band = new Band(testitem.getBand());
        this.divided = testitem.subBand;
    }

    public SubBand(SubBand sb) {
        this.band = new Band(sb.getBand());
        this.divided = sb.getSub();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass never equals a SubBand.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SubBand other = (SubBand) obj;
        if (!this.band.equals(other.getBand())) {
            return false;
        }
        return this.divided == other.getSub();
    }

    public Band getBand() {
        return this.band;
    }

    public int getSub() {
        return this.divided;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return this.band.toString() + "-" + this.divided;
    }
}
