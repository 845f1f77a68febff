package com.oplus.olc.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface of the vendor log service (written out as aidl would generate
 * it): one call runs an action with JSON params and answers through the callback.
 */
public interface ILogCoreService extends IInterface {
    String DESCRIPTOR = "com.oplus.olc.coreservice.ILogCoreService";

    void execute(String action, String params, int requestCode, ILogCallBack callback) throws RemoteException;

    abstract class Stub extends Binder implements ILogCoreService {
        static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILogCoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILogCoreService) {
                return (ILogCoreService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_execute) {
                data.enforceInterface(DESCRIPTOR);
                execute(data.readString(), data.readString(), data.readInt(),
                        ILogCallBack.Stub.asInterface(data.readStrongBinder()));
                // This stub skips the no-exception header when reply is null, as on a one-way
                // call. Code that aidl generates writes that header unconditionally, so a null
                // reply there throws a NullPointerException.
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILogCoreService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void execute(String action, String params, int requestCode, ILogCallBack callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    data.writeString(params);
                    data.writeInt(requestCode);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(TRANSACTION_execute, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
