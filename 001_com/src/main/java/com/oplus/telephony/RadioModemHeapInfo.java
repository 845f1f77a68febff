/*
 * Reports one modem heap as a Parcelable: its name, five int byte counters, and the per-task
 * breakdown as an array of RadioModemTaskInfo. All fields are public and the class has no setters
 * or checks, so any caller can change any value after construction. The parcel constructor reads
 * fields in the order writeToParcel writes them: the name, then totalBytes, usedBytes,
 * heapUsedBytes, maxUsed, maxRequest, and finally the task array.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class RadioModemHeapInfo implements Parcelable {
    public String mHeapName;
    public int mHeapUsedBytes;
    public int mMaxRequest;
    public int mMaxUsed;
    public RadioModemTaskInfo[] mTaskList;
    public int mTotalBytes;
    public int mUsedBytes;

    /**
     * The constructor arguments follow the parcel order, not the order in which the fields are
     * declared.
     */
    public RadioModemHeapInfo(String heapName, int totalBytes, int usedBytes, int heapUsedBytes, int maxUsed, int maxRequest, RadioModemTaskInfo[] taskList) {
        this.mHeapName = heapName;
        this.mTotalBytes = totalBytes;
        this.mUsedBytes = usedBytes;
        this.mHeapUsedBytes = heapUsedBytes;
        this.mMaxUsed = maxUsed;
        this.mMaxRequest = maxRequest;
        this.mTaskList = taskList;
    }

    /**
     * The five ints must be read in the same sequence they were written. Swapping two of them
     * would silently exchange their values, because every entry is an int.
     */
    public RadioModemHeapInfo(Parcel p) {
        this.mHeapName = p.readString();
        this.mTotalBytes = p.readInt();
        this.mUsedBytes = p.readInt();
        this.mHeapUsedBytes = p.readInt();
        this.mMaxUsed = p.readInt();
        this.mMaxRequest = p.readInt();
        // Rebuilt with RadioModemTaskInfo.CREATOR. A null task list that was written as length -1
        // comes back as null.
        this.mTaskList = p.createTypedArray(RadioModemTaskInfo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Arrays.toString prints a null task list as "null" instead of throwing.
     */
    public String toString() {
        return "mHeapName=" + this.mHeapName + ", mTotalBytes=" + this.mTotalBytes + ", mUsedBytes=" + this.mUsedBytes + ", mHeapUsedBytes=" + this.mHeapUsedBytes + ", mMaxUsed=" + this.mMaxUsed + ", mMaxRequest=" + this.mMaxRequest + ", mTaskList={" + Arrays.toString(this.mTaskList) + "}";
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeString(this.mHeapName);
        p.writeInt(this.mTotalBytes);
        p.writeInt(this.mUsedBytes);
        p.writeInt(this.mHeapUsedBytes);
        p.writeInt(this.mMaxUsed);
        p.writeInt(this.mMaxRequest);
        p.writeTypedArray(this.mTaskList, flags);
    }

    public static final Parcelable.Creator<RadioModemHeapInfo> CREATOR = new Parcelable.Creator<RadioModemHeapInfo>() {
        @Override // android.os.Parcelable.Creator
        public RadioModemHeapInfo createFromParcel(Parcel p) {
            return new RadioModemHeapInfo(p);
        }

        @Override // android.os.Parcelable.Creator
        public RadioModemHeapInfo[] newArray(int size) {
            return new RadioModemHeapInfo[size];
        }
    };
}
