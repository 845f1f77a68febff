/*
 * Exception that carries an error code and a message across binder as a Parcelable. The
 * constructor sets the code from the cause's type: 1 for a RemoteException, 2 for a
 * RuntimeException, and -1 with a fixed message when no argument is given. writeToParcel and the
 * Parcel constructor write and read the code, then the message, so both must keep that order.
 */
package com.oplus.postmanservice.detectrepair.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Encapsulated inside all errors, such as remote_exception,runtime_error
 */
public class DetectRepairException extends Exception implements Parcelable {
    /**
     * Unknown error
     */
    public static final String ERROR_UNKNOWN = "Unidentified exception";
    /**
     * remote_exception error code
     */
    public static final int ERROR_CODE_REMOTE_EXCEPTION = 1;
    /**
     * runtime_error error code
     */
    public static final int ERROR_CODE_RUNTIME_EXCEPTION = 2;
    /**
     * unknown exception
     */
    public static final int ERROR_CODE_UNKNOWN = -1;
    /**
     * error code
     */
    public final int errorCode;
    /**
     * error message
     */
    public final String errorMessage;

    /**
     * Default constructor
     */
    public DetectRepairException() {
        this.errorCode = ERROR_CODE_UNKNOWN;
        this.errorMessage = ERROR_UNKNOWN;
    }

    /**
     * Exception constructor
     *
     * @param exception Exception information
     */
    public DetectRepairException(RemoteException exception) {
        this.errorCode = ERROR_CODE_REMOTE_EXCEPTION;
        // The message is the cause's simple class name joined to its message; for example, a
        // DeadObjectException with a null message gives "DeadObjectException:null".
        this.errorMessage = exception.getClass().getSimpleName() + ":" + exception.getMessage();
    }

    /**
     * Exception constructor
     *
     * @param exception Exception information
     */
    public DetectRepairException(RuntimeException exception) {
        this.errorCode = ERROR_CODE_RUNTIME_EXCEPTION;
        this.errorMessage = exception.getClass().getSimpleName() + ":" + exception.getMessage();
    }

    /**
     * Exception constructor
     *
     * @param in Exception information
     */
    public DetectRepairException(Parcel in) {
        // Reads in the order writeToParcel writes; the Throwable's own message, cause and stack
        // trace are not parcelled.
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
    }

    /**
     * CREATOR
     */
    public static final Creator<DetectRepairException> CREATOR = new Creator<DetectRepairException>() {
        @Override
        public DetectRepairException createFromParcel(Parcel in) {
            return new DetectRepairException(in);
        }

        @Override
        public DetectRepairException[] newArray(int size) {
            return new DetectRepairException[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }

    @Override
    public String toString() {
        // errorMessage is never passed to Exception, so getMessage() stays null and only this
        // string shows the code and message.
        return "DetectRepairException{" + "errorCode=" + errorCode + ", errorMessage='" + errorMessage + '\'' + '}';
    }
}
