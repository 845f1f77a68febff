/*
 * Defines a binder interface with two calls: a string query, and a task submission that takes a
 * callback binder. A client wraps a binder with Stub.asInterface, which returns the local object
 * in the same process or a Proxy otherwise. The Proxy writes the interface token and arguments
 * into a Parcel, transacts, and reads the result back. On the service side, Stub.onTransact checks
 * the token, reads the arguments in the same order, calls the implementation and writes the
 * result. Default answers each call with a fixed value and has no binder.
 */
package com.oplus.postmanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDetectRepair extends android.os.IInterface {
    public static final String DESCRIPTOR = "com.oplus.postmanservice.IDetectRepair";

    String checkDetectingType(String json) throws RemoteException;

    int sendDetectRepairTask(String detectingType, String detailInfo, IDetectRepairCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IDetectRepair {
        /**
         * Both sides of the binder must use the same transaction codes, or calls between them
         * break. Code 1 is the task submission and code 2 is the type check.
         */
        static final int TRANSACTION_checkDetectingType = 2;
        static final int TRANSACTION_sendDetectRepairTask = 1;

        public Stub() {
            attachInterface(this, "com.oplus.postmanservice.IDetectRepair");
        }

        /**
         * A null binder gives null. A same-process binder whose local interface matches is
         * returned as is, so its calls skip Parcel marshalling. Any other binder gets a Proxy.
         */
        public static IDetectRepair asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.oplus.postmanservice.IDetectRepair");
            if (iin != null && (iin instanceof IDetectRepair)) {
                return (IDetectRepair) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only ordinary call codes carry the token written by writeInterfaceToken, so system
            // codes such as the descriptor query skip this check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.postmanservice.IDetectRepair");
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.postmanservice.IDetectRepair");
                return true;
            }
            if (code == TRANSACTION_sendDetectRepairTask) {
                // Arguments are read in the order the Proxy wrote them: type, then detail, then
                // callback binder. A null binder becomes a null callback through asInterface.
                int sendDetectRepairTaskResult = sendDetectRepairTask(data.readString(), data.readString(), IDetectRepairCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(sendDetectRepairTaskResult);
                return true;
            }
            // Any code other than 1 and 2 falls through to Binder's default handling.
            if (code != TRANSACTION_checkDetectingType) {
                return super.onTransact(code, data, reply, flags);
            }
            String checkDetectingTypeResult = checkDetectingType(data.readString());
            reply.writeNoException();
            reply.writeString(checkDetectingTypeResult);
            return true;
        }

        public static class Proxy implements IDetectRepair {
            public IBinder binder;

            public Proxy(IBinder remote) {
                this.binder = remote;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public int sendDetectRepairTask(String detectingType, String detailInfo, IDetectRepairCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets the stub's enforceInterface reject parcels meant for another
                    // interface.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(detectingType);
                    data.writeString(detailInfo);
                    data.writeStrongInterface(callback);
                    this.binder.transact(Stub.TRANSACTION_sendDetectRepairTask, data, reply, 0);
                    // Rethrows an exception carried in the reply header. On success, this consumes
                    // the header the stub wrote with writeNoException before the int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels return to the pool here, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String checkDetectingType(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(json);
                    this.binder.transact(Stub.TRANSACTION_checkDetectingType, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation with no binder: submission returns 0 and the type check returns null.
     */
    public static class Default implements IDetectRepair {
        public IBinder asBinder() {
            return null;
        }

        public int sendDetectRepairTask(String detectingType, String detailInfo, IDetectRepairCallback callback) {
            return 0;
        }

        public String checkDetectingType(String json) {
            return null;
        }
    }
}
