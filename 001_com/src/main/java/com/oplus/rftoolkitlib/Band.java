/*
 * A value type that pairs a radio technology with a band number, and is parcelable so it can cross
 * process boundaries. It can be built from a technology and a number, from strings (an unparseable
 * number becomes -1), from a parcel, or as a copy of another band. Equality compares technology
 * and number, while the hash comes from the display string. It also classifies bands as TDD or
 * downlink-only using fixed number ranges and lists.
 */
package com.oplus.rftoolkitlib;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.ArrayUtils;
import com.oplus.rftoolkitlib.enumtype.RadioTech;

public class Band implements Parcelable {
    private RadioTech tech;
    private int band;
    /**
     * Rebuilds a Band through the Parcel constructor, which reads the fields in the same order
     * writeToParcel writes them.
     */
    public static final Creator<Band> CREATOR = new Creator<Band>() {
        @Override
        public Band createFromParcel(Parcel in) {
            return new Band(in);
        }

        @Override
        public Band[] newArray(int size) {
            return new Band[size];
        }
    };
    /**
     * Band numbers that isDLOnly treats as downlink-only: this list for LTE and the next one for
     * SUB6.
     */
    private static int[] DownlinkOnlyLTEBands = { 29, 32, 46, 67, 69, 75, 76 };
    private static int[] DownlinkOnlyNRBands = { 29, 67, 75, 76 };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // The exact class comparison means an instance of a subclass never equals a Band.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        Band target = (Band)obj;
        if (this.tech != target.getTech()) {
            return false;
        }
        if (this.band != target.getNumber()) {
            return false;
        }
        return true;

    }

    @Override
    public int hashCode() {
        // Derived from the printed form, so equal bands hash alike. Technologies that print the
        // same prefix, such as CDMA and CDMA_1XEVDO, produce the same hash but remain unequal.
        return this.toString().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The technology goes first as its integer value, then the number. The Parcel constructor
        // must read them in this order.
        dest.writeInt(tech.getValue());
        dest.writeInt(band);
    }

    public Band(Parcel in) {
        tech = RadioTech.getEnumFromInt(in.readInt());
        band = in.readInt();
    }

    public Band(RadioTech tech, int band) {
        this.tech = tech;
        this.band = band;
    }

    public Band(RadioTech tech, String band) {
        this.tech = tech;
        // Defaults to -1 when the text is null or not an integer. For example, " 41 " gives 41 but
        // "n41" gives -1.
        int num = -1;
        try {
            num = Integer.parseInt(band.trim());
        } catch (Exception e) {
        }
        this.band = num;
    }

    public Band(String tech, String band) {
        // The technology is looked up from its string form, and the number uses the same -1
        // fallback.
        this.tech = RadioTech.getEnumFromString(tech);
        int num = -1;
        try {
            num = Integer.parseInt(band.trim());
        } catch (Exception e) {
        }
        this.band = num;
    }

    public Band(Band band) {
        this.tech = band.getTech();
        this.band = band.getNumber();
    }

    public RadioTech getTech() {
        return tech;
    }

    public int getNumber() {
        return band;
    }

    public boolean isTdd() {
        boolean ret = false;
        // GSM and TDSCDMA always count as TDD here. LTE counts for bands 33–53, and SUB6 for 34–53
        // or 77–79, so N78 is TDD and N3 is not.
        if (tech == RadioTech.GSM || tech == RadioTech.TDSCDMA) {
            ret = true;
        } else if (tech == RadioTech.LTE) {
            if ((band >= 33) && (band <= 53)) {
                ret = true;
            }
        } else if (tech == RadioTech.SUB6) {
            if ((band >= 34) && (band <= 53)) {
                ret = true;
            } else if ((band >= 77) && (band <= 79)) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean isDLOnly() {
        boolean ret = false;
        if (tech == RadioTech.LTE) {
            // Membership in the fixed list decides. For example, LTE 29 is downlink-only but SUB6
            // 32 is not, because 32 appears only in the LTE list.
            if (ArrayUtils.contains(DownlinkOnlyLTEBands, band)) {
                ret = true;
            }
        } else if (tech == RadioTech.SUB6) {
            if (ArrayUtils.contains(DownlinkOnlyNRBands, band)) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Each technology maps to its own prefix; for example, LTE 3 prints "LTE B3" and SUB6 78
        // prints "N78". TDSCDMA and any unlisted technology fall back to a plain "B" prefix.
        switch (tech) {
            case LTE:
                b.append("LTE B" + band);
                break;
            case WCDMA:
                b.append("W B" + band);
                break;
            case BDS:
                b.append("BDS LF" + band);
                break;
            case SUB6:
                b.append("N" + band);
                break;
            case CDMA_1XEVDO:
            case CDMA:
                b.append("BC" + band);
                break;
            case RPC:
                b.append("RPC B" + band);
                break;
            case TTS:
                b.append("TTS B" + band);
                break;
            case TTSZK:
                b.append("TTSZK B" + band);
                break;
            case GSM:
                b.append("G" + band);
                break;
            case TDSCDMA:
            default:
                b.append("B" + band);
                break;
        }
            return b.toString();
    }

}
