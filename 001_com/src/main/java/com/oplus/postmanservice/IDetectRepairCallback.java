/*
 * Defines a binder callback interface with three calls, each carrying one string and returning
 * nothing. A holder of the callback wraps its binder with Stub.asInterface and calls through the
 * Proxy, which marshals the string under the interface token and waits for the reply. In the
 * receiving process, Stub.onTransact verifies the token and dispatches on the transaction code to
 * the matching method. Default ignores every call.
 */
package com.oplus.postmanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDetectRepairCallback extends android.os.IInterface {
    public static final String DESCRIPTOR = "com.oplus.postmanservice.IDetectRepairCallback";

    void onDetectRepairComplete(String json) throws RemoteException;

    void onDetectRepairException(String json) throws RemoteException;

    void onDetectRepairProcess(String json) throws RemoteException;

    public static abstract class Stub extends Binder implements IDetectRepairCallback {
        /**
         * The codes do not follow declaration order: complete is 1, process is 2 and exception is
         * 3. Both ends must use the same numbers.
         */
        static final int TRANSACTION_onDetectRepairComplete = 1;
        static final int TRANSACTION_onDetectRepairException = 3;
        static final int TRANSACTION_onDetectRepairProcess = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDetectRepairCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A callback living in the same process is returned directly, so its methods run
            // without marshalling. Otherwise the binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IDetectRepairCallback)) {
                return (IDetectRepairCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call code reads a single string, invokes the method and writes only the
         * no-exception header, because the methods return void.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onDetectRepairComplete) {
                onDetectRepairComplete(data.readString());
                reply.writeNoException();
                return true;
            }
            if (code == TRANSACTION_onDetectRepairProcess) {
                onDetectRepairProcess(data.readString());
                reply.writeNoException();
                return true;
            }
            // Any code except 1, 2 and 3 is passed to Binder's default handling.
            if (code != TRANSACTION_onDetectRepairException) {
                return super.onTransact(code, data, reply, flags);
            }
            onDetectRepairException(data.readString());
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IDetectRepairCallback {
            public IBinder binder;

            public Proxy(IBinder remote) {
                this.binder = remote;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public void onDetectRepairComplete(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(json);
                    // With flags of 0 this is a two-way call. The caller blocks until the
                    // receiver's method returns, and readException can then surface a failure the
                    // receiver reported.
                    this.binder.transact(Stub.TRANSACTION_onDetectRepairComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns the pooled parcels on every path, including a
                    // thrown RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDetectRepairProcess(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(json);
                    this.binder.transact(Stub.TRANSACTION_onDetectRepairProcess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDetectRepairException(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(json);
                    this.binder.transact(Stub.TRANSACTION_onDetectRepairException, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implements all three calls as empty methods and returns no binder.
     */
    public static class Default implements IDetectRepairCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onDetectRepairComplete(String json) {
        }

        public void onDetectRepairProcess(String json) {
        }

        public void onDetectRepairException(String json) {
        }
    }
}
