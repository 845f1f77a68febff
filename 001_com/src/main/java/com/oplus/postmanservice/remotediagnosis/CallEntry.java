package com.oplus.postmanservice.remotediagnosis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One command of a remote diagnosis session as the manager hands it to the screens: the command
 * name and its data (JSON text, or null).
 */
public class CallEntry implements Parcelable {
    public static final Creator<CallEntry> CREATOR = new Creator<CallEntry>() {
        @Override
        public CallEntry createFromParcel(Parcel in) {
            return new CallEntry(in.readString(), in.readString());
        }

        @Override
        public CallEntry[] newArray(int size) {
            return new CallEntry[size];
        }
    };

    private final String command;
    private final String data;

    public CallEntry(String command) {
        this(command, null);
    }

    public CallEntry(String command, String data) {
        this.command = command;
        this.data = data;
    }

    public String getCommand() {
        return command;
    }

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeString(data);
    }

    @Override
    public String toString() {
        return "CallEntry{command='" + command + "', data=" + data + '}';
    }
}
