/*
 * Defines a Binder callback that delivers an int event type together with a list of Bundle events.
 * The Stub side receives a transaction, checks the interface token for call codes, and unpacks the
 * int and then the typed Bundle list. It then passes them to onAbnormalEvent, which a subclass
 * implements. asInterface picks between the in-process object and a Proxy around a remote binder.
 * Default is a no-op implementation with no binder.
 */
package com.oplus.athena.interaction;

/**
 * 异常事件回调接口。
 */
public interface IAbnormalEventCallback extends android.os.IInterface {
    /**
     * 当engineer发现异常事件时会调用此接口
     *
     * @param type         异常类型
     * @param events       异常事件列表
     */
    void onAbnormalEvent(int type, java.util.List<android.os.Bundle> events);

    /**
     * The constructor attaches this object under DESCRIPTOR, so queryLocalInterface in the same
     * process returns it directly.
     */
    abstract class Stub extends android.os.Binder implements com.oplus.athena.interaction.IAbnormalEventCallback {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that holds a local IAbnormalEventCallback is returned
         * as is, so calls skip parceling. Any other binder is wrapped in a Proxy.
         */
        public static com.oplus.athena.interaction.IAbnormalEventCallback asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.oplus.athena.interaction.IAbnormalEventCallback))) {
                return ((com.oplus.athena.interaction.IAbnormalEventCallback) iin);
            }
            return new com.oplus.athena.interaction.IAbnormalEventCallback.Stub.Proxy(binder);

        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {

            // Only user call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION lie outside this range and are not checked.
            if ((code >= android.os.IBinder.FIRST_CALL_TRANSACTION) && (code <= android.os.IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(DESCRIPTOR);
            }

            // Answers a descriptor query with the interface name and no further dispatch.
            if ((code == INTERFACE_TRANSACTION)) {
                reply.writeString(DESCRIPTOR);

                return true;
            }

            switch (code) {
                case TRANSACTION_onAbnormalEvent: {
                    int _arg0;
                    _arg0 = data.readInt();
                    // The read order must mirror the sender's write order: the int type first,
                    // then the typed list. A negative length on the wire yields a null list.
                    java.util.List<android.os.Bundle> _arg1 = data.createTypedArrayList(android.os.Bundle.CREATOR);
                    // Nothing is written to reply after the call, so the caller reads no result or
                    // exception header.
                    this.onAbnormalEvent(_arg0, _arg1);
                    return true;
                }
                default: {
                    // Codes not handled here fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }

        }

        /**
         * Holds the remote binder and returns it from asBinder, so the callback can be passed on
         * across processes.
         */
        public static class Proxy implements com.oplus.athena.interaction.IAbnormalEventCallback {
            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAbnormalEvent(int type, java.util.List<android.os.Bundle> events) {

            }
        }

        /**
         * The code must match on both ends of the binder: offset 0 from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onAbnormalEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public static final String DESCRIPTOR = "com.oplus.athena.interaction.IAbnormalEventCallback";

    class Default implements com.oplus.athena.interaction.IAbnormalEventCallback {

        @Override
        public void onAbnormalEvent(int type, java.util.List<android.os.Bundle> events) {

        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    class _Parcel {

    }
}
