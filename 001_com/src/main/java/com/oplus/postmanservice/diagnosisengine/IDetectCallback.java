/*
 * Defines a Binder callback through which a remote diagnosis service reports results, device info
 * and repair results as strings. Stub receives incoming transactions and dispatches them to the
 * overriding methods, as the callback in EarphoneManager does. Proxy runs on the calling side and
 * packs each call into a Parcel. Both sides must agree on DESCRIPTOR, the transaction codes and
 * the order of the written strings; otherwise enforceInterface rejects the call or the arguments
 * are misread. Default is a no-op implementation.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDetectCallback extends IInterface {
    String DESCRIPTOR  = "com.oplus.postmanservice.diagnosisengine.IDetectCallback";

    void sendResult(String diagnosisId, String results) throws RemoteException;
    void sendDeviceInfo(String mobileInfo) throws RemoteException;
    /**
     * Not abstract, so implementations that do not override it, such as the one in
     * EarphoneManager, ignore repair results even though Stub still dispatches them.
     */
    default void sendRepairResult(String repairId, String result) throws RemoteException { }

    abstract class Stub extends Binder implements IDetectCallback {
        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION; changing their order on one side
         * only makes calls land on the wrong method.
         */
        static final int TRANSACTION_sendResult = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_sendDeviceInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendRepairResult = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the descriptor lets queryLocalInterface find this object, which
            // asInterface relies on for same-process calls.
            this.attachInterface(this, DESCRIPTOR );
        }

        /**
         * Cast an IBinder object into an {@link IDetectCallback} interface,
         * generating a proxy if needed.
         *
         * @param obj binder
         * @return IDetectCallback
         */
        public static IDetectCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the local Stub is returned directly and calls skip parceling;
            // otherwise a Proxy forwards them over the binder.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if ((iIn != null) && (iIn instanceof IDetectCallback)) {
                return (IDetectCallback) iIn;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the descriptor query so the caller can check which interface this
                    // binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendResult:
                    // Checks the token written by writeInterfaceToken before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();//读取sendResult方法传入的参数
                    String content = data.readString();

                    this.sendResult(name, content);//调用sendResult方法
                    reply.writeNoException();//写入无异常标记
                    return true;
                case TRANSACTION_sendDeviceInfo:
                    data.enforceInterface(DESCRIPTOR);
                    String mobieInfo = data.readString();
                    this.sendDeviceInfo(mobieInfo);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendRepairResult:
                    data.enforceInterface(DESCRIPTOR);
                    String repairId = data.readString();
                    // repairId is read first so that the two strings are read in the order the
                    // Proxy wrote them.
                    this.sendRepairResult(repairId, data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Unrecognised codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDetectCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the name of the interface implemented by this binder object.
             *
             * @return the interface
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendResult(String diagnosisId, String results) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(diagnosisId);
                    data.writeString(results);
                    // Flags of 0 make a blocking two-way call. A false return while a default
                    // implementation is set sends the call to that local object instead.
                    boolean res = mRemote.transact(Stub.TRANSACTION_sendResult, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendResult(diagnosisId, results);
                        return;
                    }

                    // Consumes the marker that writeNoException put in the reply, and rethrows any
                    // exception the remote side wrote there.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, also on the early-return path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendDeviceInfo(String mobileInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mobileInfo);
                    boolean res = mRemote.transact(Stub.TRANSACTION_sendDeviceInfo, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendDeviceInfo(mobileInfo);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendRepairResult(String repairId, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(repairId);
                    data.writeString(result);
                    boolean res = mRemote.transact(Stub.TRANSACTION_sendRepairResult, data, reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendRepairResult(repairId, result);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static IDetectCallback sDefaultImpl;
        }

        /**
         * Can be set only once per process: a second call throws even with null, while a first
         * call with null returns false and leaves the default unset.
         */
        public static boolean setDefaultImpl(IDetectCallback impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDetectCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Every method does nothing and asBinder returns null; sendRepairResult falls back to the
     * interface's no-op default.
     */
    class Default implements IDetectCallback {
        /**
         * @param diagnosisId 诊断id
         * @param results     结果
         */
        @Override
        public void sendResult(String diagnosisId, String results) { }

        /**
         * @param mobileInfo 设备信息
         */
        @Override
        public void sendDeviceInfo(String mobileInfo) { }

        @Override
        public IBinder asBinder() { return null; }
    }
}
