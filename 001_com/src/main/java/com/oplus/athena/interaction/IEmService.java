/*
 * Describes a Binder service for querying events by type and module, registering an
 * IAbnormalEventCallback and pushing channel or satellite configuration Bundle lists. It also
 * covers checking module support and cancelling a task. Stub.onTransact maps each transaction code
 * to one of these methods, reading arguments in a fixed order. It writes a no-exception header,
 * then a result for queryEvents and isSupported. Proxy.queryEvents marshals its arguments in the
 * same order and reads back the Bundle list. _Parcel writes typed lists in the layout that
 * createTypedArrayList reads back.
 */
package com.oplus.athena.interaction;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * engineer模式服务接口。
 */
public interface IEmService extends android.os.IInterface {

    /**
     * 查询某个模块上报的相关事件
     *
     * @param types      事件类型
     * @param moduleName 模块名称
     * @return 事件列表
     */
    public java.util.List queryEvents(int types, String moduleName) throws RemoteException ;

    /**
     * 注册一个事件回调接口，注册的主体可能是不同的模块，此时需要提供模块名称
     *
     * @param types      事件类型
     * @param callback   事件回调接口
     * @param moduleName 注册主体名称
     */
    public void registerCallback(int types, com.oplus.athena.interaction.IAbnormalEventCallback callback, String moduleName) ;

    /**
     * 设置模块参数
     *
     * @param moduleName 模块名称
     * @param configs    配置列表
     */
    public void setChannelConfigs(int types, String moduleName, java.util.List<android.os.Bundle> configs) ;


    /**
     * 设置模块参数
     *
     * @param moduleName 模块名称
     * @param configs    配置列表
     */
    public void setSatelliteConfigs(int types, String moduleName, java.util.List<android.os.Bundle> configs) ;

    /**
     * 查询功能是否支持
     *
     * @param moduleName 模块名称
     */
    public boolean isSupported(String moduleName);

    /**
     * Reached through TRANSACTION_cancelTask, where the int is read before the string. The reply
     * carries only the no-exception header.
     */
    public void cancelTask(int task, String taskName);

    abstract class Stub extends android.os.Binder implements com.oplus.athena.interaction.IEmService {


        /**
         * Wraps a remote binder. queryEvents shows the call pattern: write the token and
         * arguments, transact, check for an exception, then read the result.
         */
        public static class Proxy implements com.oplus.athena.interaction.IEmService {
            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public List queryEvents(int types, String moduleName) throws RemoteException {
                // Both parcels come from the pool. The finally block recycles them even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List _result;
                try {
                    // The token goes first so enforceInterface on the service side matches. The
                    // int and then the string follow the order onTransact reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(types);
                    _data.writeString(moduleName);
                    remote.transact(Stub.TRANSACTION_queryEvents, _data, _reply, 0);
                    // Rethrows an exception the service wrote before any result bytes are read.
                    _reply.readException();
                    // A null list on the service side arrives as length -1 and becomes null here.
                    _result = _reply.createTypedArrayList(android.os.Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(int types, IAbnormalEventCallback callback, String moduleName) {

            }

            @Override
            public void setChannelConfigs(int types, String moduleName, List<Bundle> configs) {

            }

            @Override
            public void setSatelliteConfigs(int types, String moduleName, List<Bundle> configs) {

            }

            @Override
            public boolean isSupported(String moduleName) {
                return false;
            }

            @Override
            public void cancelTask(int task, String taskName) {

            }
        }

        public Stub() {

        }

        /**
         * Returns null for a null binder, the local object if queryLocalInterface finds one, and
         * otherwise a new Proxy.
         */
        public static com.oplus.athena.interaction.IEmService asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.oplus.athena.interaction.IEmService))) {
                return ((com.oplus.athena.interaction.IEmService) iin);
            }
            return new com.oplus.athena.interaction.IEmService.Stub.Proxy(binder);

        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {

            // The token is only enforced for user call codes. System codes carry none.
            if ((code >= android.os.IBinder.FIRST_CALL_TRANSACTION) && (code <= android.os.IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(DESCRIPTOR);
            }

            if ((code == INTERFACE_TRANSACTION)) {
                reply.writeString(DESCRIPTOR);

                return true;
            }

            switch (code) {
                case TRANSACTION_queryEvents: {
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // The raw List returned here is written as a typed Parcelable list. Its
                    // elements must be Parcelable, and Bundles in particular, since the Proxy
                    // reads them with Bundle.CREATOR.
                    java.util.List _result = this.queryEvents(_arg0, _arg1);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks these objects as a return value. A null
                    // list is written as -1 and read back as null by the caller.
                    com.oplus.athena.interaction.IEmService._Parcel.writeTypedList(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_registerCallback: {
                    int _arg0;
                    _arg0 = data.readInt();
                    com.oplus.athena.interaction.IAbnormalEventCallback _arg1;
                    // The caller's binder becomes a local callback or a Proxy, or null if the
                    // caller wrote a null binder.
                    _arg1 = IAbnormalEventCallback.Stub.asInterface(data.readStrongBinder());
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.registerCallback(_arg0, _arg1, _arg2);
                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_cancelTask: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.cancelTask(_arg0, _arg1);
                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_isSupported: {
                    String _arg0 = data.readString();
                    boolean _result = isSupported(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int: 1 for true, 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_setChannelConfigs: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    // The config list may arrive as null when the caller wrote a null list.
                    List<Bundle> _arg2 = data.createTypedArrayList(Bundle.CREATOR);
                    this.setChannelConfigs(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSatelliteConfigs: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    List<Bundle> _arg2 = data.createTypedArrayList(Bundle.CREATOR);
                    this.setSatelliteConfigs(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }

        }

        /**
         * The offsets are not contiguous (0, 1, 2, 8, 9, 10). Each constant must keep its exact
         * value to match the peer, so do not renumber them by position.
         */
        static final int TRANSACTION_queryEvents = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_isSupported = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setSatelliteConfigs = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setChannelConfigs = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    }

    public static final String DESCRIPTOR = "com.oplus.athena.interaction.IEmService";


    /**
     * Returns null from queryEvents, false from isSupported and null from asBinder. The void
     * methods do nothing.
     */
    class Default implements com.oplus.athena.interaction.IEmService {

        @Override
        public java.util.List queryEvents(int types, String moduleName) {
            return null;
        }

        @Override
        public void registerCallback(int types, IAbnormalEventCallback callback, String moduleName) {

        }

        @Override
        public void setChannelConfigs(int types, String moduleName, List<Bundle> configs) {

        }

        @Override
        public void setSatelliteConfigs(int types, String moduleName, List<Bundle> configs) {

        }

        @Override
        public boolean isSupported(String moduleName) {
            return false;
        }

        @Override
        public void cancelTask(int task, String taskName) {

        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    class _Parcel {
        /**
         * Writes a presence marker before each item: 1 followed by the object, or only 0 for null.
         * The reader can then tell an absent item from an empty one.
         */
        public static <T extends android.os.Parcelable> void writeNullableParcelable(android.os.Parcel parcel, T value, int parcelableFlags) {
            if ((value != null)) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * A null list is written as a single -1. Otherwise the size comes first, then each item
         * with its marker. For example, two Bundles where the second is null give 2, 1, the first
         * Bundle's bytes, then 0.
         */
        public static <T extends android.os.Parcelable> void writeTypedListItems(android.os.Parcel parcel, java.util.List<T> val, int parcelableFlags) {
            if ((val == null)) {
                parcel.writeInt(-1);
                return;
            }
            int N = val.size();
            parcel.writeInt(N);
            for (int i = 0; (i < N); i++) {
                T item = val.get(i);
                writeNullableParcelable(parcel, item, parcelableFlags);

            }

        }

        public static <T extends android.os.Parcelable> void writeTypedList(android.os.Parcel parcel, java.util.List<T> val, int parcelableFlags) {
            writeTypedListItems(parcel, val, parcelableFlags);
        }

        public _Parcel() {

        }

    }
}
