/*
 * Carries one IMS SIP message event as a Parcelable: four int codes plus the SIP call id and the
 * message text. The parcel constructor and writeToParcel must keep the same field order:
 * messageId, direction, sdpPresense, responseCode, sipCallId, sipMessage. toString prints the two
 * strings only as their lengths.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioImsMessage implements Parcelable {
    public static final Parcelable.Creator<RadioImsMessage> CREATOR = new Parcelable.Creator<RadioImsMessage>() {
        @Override // android.os.Parcelable.Creator
        public RadioImsMessage createFromParcel(Parcel p) {
            return new RadioImsMessage(p);
        }

        @Override // android.os.Parcelable.Creator
        public RadioImsMessage[] newArray(int size) {
            return new RadioImsMessage[size];
        }
    };
    public int direction;
    public int messageId;
    public int responseCode;
    public int sdpPresense;
    public String sipCallId;
    public String sipMessage;

    /**
     * The sipSdpPresense argument is stored in the field sdpPresense. Either string may be null.
     */
    public RadioImsMessage(int messageId, int direction, int sipSdpPresense, int responseCode, String sipCallId, String sipMessage) {
        this.messageId = messageId;
        this.direction = direction;
        this.sdpPresense = sipSdpPresense;
        this.responseCode = responseCode;
        this.sipCallId = sipCallId;
        this.sipMessage = sipMessage;
    }

    /**
     * Reads the four ints first and then the two strings, mirroring writeToParcel. A null string
     * written by writeString comes back as null from readString.
     */
    public RadioImsMessage(Parcel p) {
        this.messageId = p.readInt();
        this.direction = p.readInt();
        this.sdpPresense = p.readInt();
        this.responseCode = p.readInt();
        this.sipCallId = p.readString();
        this.sipMessage = p.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only the lengths of the SIP call id and message are printed, not their contents
        StringBuilder builder = new StringBuilder().append("RadioImsMessage{ messageId = ").append(this.messageId).append(", direction = ").append(this.direction).append(", sdpPresense = ").append(this.sdpPresense).append(", responseCode = ").append(this.responseCode).append(", sipCallId = ");
        String callId = this.sipCallId;
        // When sipCallId is non-null, its length is printed. For example, a 3-character call id
        // prints "sipCallId = 3", and a null call id prints "sipCallId = null".
        StringBuilder builder2 = builder.append(callId != null ? Integer.valueOf(callId.length()) : "null").append(", sipMessage = ");
        String message = this.sipMessage;
        return builder2.append(message != null ? Integer.valueOf(message.length()) : "null").append(" }").toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(this.messageId);
        p.writeInt(this.direction);
        p.writeInt(this.sdpPresense);
        p.writeInt(this.responseCode);
        p.writeString(this.sipCallId);
        p.writeString(this.sipMessage);
    }
}
