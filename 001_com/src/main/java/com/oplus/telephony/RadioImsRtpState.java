/*
 * Holds four long RTP statistics for an IMS session (packets lost, packet count, average relative
 * jitter and average frame delay) and passes them as a Parcelable. Reading and writing use the
 * same field order, with one long per field. The class does nothing with the values beyond storing
 * and printing them.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioImsRtpState implements Parcelable {

    public static final Parcelable.Creator<RadioImsRtpState> CREATOR = new Parcelable.Creator<RadioImsRtpState>() {
        public RadioImsRtpState createFromParcel(Parcel p) {
            return new RadioImsRtpState(p);
        }

        public RadioImsRtpState[] newArray(int size) {
            return new RadioImsRtpState[size];
        }
    };
    public long averageFrameDelay;
    public long averageRelJitter;
    public long totalLost;
    public long totalPacketsCount;

    public RadioImsRtpState(long totalLost, long totalPacketsCount, long averageRelJitter, long averageFrameDelay) {
        this.totalLost = totalLost;
        this.totalPacketsCount = totalPacketsCount;
        this.averageRelJitter = averageRelJitter;
        this.averageFrameDelay = averageFrameDelay;
    }

    /**
     * Reads four longs in the order totalLost, totalPacketsCount, averageRelJitter,
     * averageFrameDelay. This order must stay the same as in writeToParcel.
     */
    public RadioImsRtpState(Parcel p) {
        this.totalLost = p.readLong();
        this.totalPacketsCount = p.readLong();
        this.averageRelJitter = p.readLong();
        this.averageFrameDelay = p.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "RadioImsRtpState{ totalLost = " + this.totalLost + ", totalPacketsCount = " + this.totalPacketsCount + ", averageRelJitter = " + this.averageRelJitter + ", averageFrameDelay = " + this.averageFrameDelay + " }";
    }

    /**
     * Each value is written as a long. Changing one field to int here would misalign every read
     * after it in the constructor.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(this.totalLost);
        p.writeLong(this.totalPacketsCount);
        p.writeLong(this.averageRelJitter);
        p.writeLong(this.averageFrameDelay);
    }
}
