/*
 * Defines a binder interface with two calls. One carries a fixed set of primitive values and a
 * string; the other sends three strings and gets a boolean back. Stub.asInterface gives callers
 * the local object or a Proxy. The Proxy writes the interface token and the arguments in
 * declaration order, transacts and decodes the reply, while Stub.onTransact checks the token,
 * reads the same fields in the same order and writes any result. Booleans travel as ints in both
 * directions.
 */
package com.oplus.postmanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEngineerCallbackService extends android.os.IInterface {
    public static final String DESCRIPTOR = "com.oplus.postmanservice.IEngineerCallbackService";

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

    boolean sendResult(String testId, String result, String phenomenon) throws RemoteException;

    public static abstract class Stub extends Binder implements IEngineerCallbackService {
        /**
         * Both sides must agree on these codes: 1 is basicTypes and 2 is sendResult.
         */
        static final int TRANSACTION_basicTypes = 1;
        static final int TRANSACTION_sendResult = 2;

        public Stub() {
            attachInterface(this, "com.oplus.postmanservice.IEngineerCallbackService");
        }

        public static IEngineerCallbackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.oplus.postmanservice.IEngineerCallbackService");
            if (iin != null && (iin instanceof IEngineerCallbackService)) {
                return (IEngineerCallbackService) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes are token-checked; the descriptor query lies outside that range.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.postmanservice.IEngineerCallbackService");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.postmanservice.IEngineerCallbackService");
                return true;
            }
            if (code == TRANSACTION_basicTypes) {
                // The read order must mirror the Proxy's write order exactly. The boolean arrives
                // as an int, and any nonzero value means true.
                basicTypes(data.readInt(), data.readLong(), 0 != data.readInt(), data.readFloat(), data.readDouble(), data.readString());
                reply.writeNoException();
                return true;
            }
            if (code != TRANSACTION_sendResult) {
                return super.onTransact(code, data, reply, flags);
            }
            boolean sendResultResult = sendResult(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            // True is written as 1 and false as 0, matching the Proxy's nonzero test.
            reply.writeInt(sendResultResult ? 1 : 0);
            return true;
        }

        public static class Proxy implements IEngineerCallbackService {
            public IBinder binder;

            public Proxy(IBinder remote) {
                this.binder = remote;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(anInt);
                    data.writeLong(aLong);
                    // Uses the same 1-or-0 encoding that the stub decodes with a nonzero test.
                    data.writeInt(aBoolean ? 1 : 0);
                    data.writeFloat(aFloat);
                    data.writeDouble(aDouble);
                    data.writeString(aString);
                    // Flags of 0 make this call block until the remote side replies.
                    this.binder.transact(Stub.TRANSACTION_basicTypes, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean sendResult(String testId, String result, String phenomenon) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(testId);
                    data.writeString(result);
                    data.writeString(phenomenon);
                    this.binder.transact(Stub.TRANSACTION_sendResult, data, reply, 0);
                    reply.readException();
                    // For example, a reply int of 1 yields true and 0 yields false.
                    return 0 != reply.readInt();
                } finally {
                    // Parcels are recycled on every exit, including exceptions from transact or
                    // readException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IEngineerCallbackService {
        public IBinder asBinder() {
            return null;
        }

        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
        }

        /**
         * Returns false, and asBinder returns null, so no call crosses a binder.
         */
        public boolean sendResult(String testId, String result, String phenomenon) {
            return false;
        }
    }
}
