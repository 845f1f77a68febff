/*
 * Defines a Binder IPC contract with one method, call, which sends a CallEntry and returns a
 * boolean. Stub is the service side: it attaches itself under DESCRIPTOR, and onTransact unpacks
 * the parcel, runs call and writes the reply. Proxy is the client side: it writes the interface
 * token, a presence flag and the entry, transacts, then reads an exception header and the result.
 * Both sides must agree on this parcel layout and on TRANSACTION_call.
 */
package com.oplus.postmanservice.remotediagnosis;

public interface IRemoteDiagnosisCall extends android.os.IInterface {
    java.lang.String DESCRIPTOR = "com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall";

    /**
     * Default implementation for IRemoteDiagnosisCall.
     */
    class Default implements com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall {
        /**
         * Returns false without doing any work.
         */
        @Override
        public boolean call(com.oplus.postmanservice.remotediagnosis.CallEntry request) {
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this binder return the
            // object itself within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteDiagnosisCall interface,
         * generating a proxy if needed.
         */
        public static com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process binder yields the Stub itself, so calls skip parceling; any other
            // binder is wrapped in a Proxy that marshals each call through transact.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall))) {
                return ((com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall) iin);
            }
            return new com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_call: {
                    // enforceInterface throws SecurityException if the token the Proxy wrote does
                    // not match DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    com.oplus.postmanservice.remotediagnosis.CallEntry _arg0;
                    // A leading int of 0 means the caller passed null; any other value means a
                    // parcelled CallEntry follows.
                    if ((0 != data.readInt())) {
                        _arg0 = com.oplus.postmanservice.remotediagnosis.CallEntry.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = this.call(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and Proxy reads
                    // any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes fall back to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean call(com.oplus.postmanservice.remotediagnosis.CallEntry request) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This presence flag mirrors the read in onTransact, where 0 stands for a null
                    // request.
                    if ((request != null)) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // transact returns false when the remote side did not handle the code. In that
                    // case a registered default implementation, if any, answers locally instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().call(request);
                    }
                    // readException rethrows an exception the service wrote in place of
                    // writeNoException, and it must run before the result int is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both pooled parcels are recycled on every path, including the early return
                    // to the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public static com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall sDefaultImpl;
        }

        /**
         * Transaction code for call: FIRST_CALL_TRANSACTION plus the method's index, 0.
         */
        static final int TRANSACTION_call = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Only one default can be set per process: a second set throws IllegalStateException, and
         * null is refused with false.
         */
        public static boolean setDefaultImpl(com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.oplus.postmanservice.remotediagnosis.IRemoteDiagnosisCall getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    boolean call(com.oplus.postmanservice.remotediagnosis.CallEntry request) throws android.os.RemoteException;
}
