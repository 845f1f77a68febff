/*
 * Defines a Binder interface with one call, query, which sends an event id string and returns an
 * int, using the descriptor string as its interface token. Stub is the receiving side: its
 * onTransact checks the token, unpacks the string for transaction code 1, calls the subclass's
 * query and writes the int back after a no-exception marker. Proxy is the sending side and writes
 * the same token and string in the same order, so both sides must agree on code 1 and on field
 * order. Default is a no-op that answers 0 and has no binder.
 */
package com.oplus.thirdkit.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQueryListener extends IInterface {
    
    /**
     * On the Stub side this receives the string the caller wrote, and its return value is sent
     * back after the exception marker.
     */
    int query(String eventId);


    
    /**
     * Fallback implementation that never touches Binder: query always gives 0 and asBinder gives
     * null.
     */
    class Default implements IQueryListener {
        @Override
        public int query(String eventId) {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    
    /**
     * Subclasses supply query; the constructor registers this object under the descriptor so
     * queryLocalInterface can hand it back directly to callers in the same process.
     */
    abstract class Stub extends Binder implements IQueryListener {
        
        public Stub() {
            attachInterface(this, "com.oplus.thirdkit.listener.IQueryListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only ordinary call codes carry an interface token, so only they are checked;
            // enforceInterface throws a SecurityException when the token does not match.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.thirdkit.listener.IQueryListener");
            }
            // IBinder.INTERFACE_TRANSACTION carries no token, and the reply is just the descriptor
            // string.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code != 1) {
                    // Any code other than 1 or the interface query is left to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
                }
                String readString = data.readString();
                int query = query(readString);
                // The marker must come before the int, because Proxy calls readException before
                // readInt.
                reply.writeNoException();
                reply.writeInt(query);
                return true;
            }
            reply.writeString("com.oplus.thirdkit.listener.IQueryListener");
            return true;
        }

        
        public static class Proxy implements IQueryListener {
            public IBinder mRemote;

            @Override
            public int query(String eventId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.thirdkit.listener.IQueryListener");
                    data.writeString(eventId);
                    // Flags 0 makes this a synchronous transaction that blocks until the remote
                    // side replies.
                    mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; otherwise it
                    // consumes the marker Stub wrote.
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    // query declares no checked exceptions, so a dead or failing remote surfaces
                    // as an unchecked RuntimeException.
                    throw new RuntimeException(e);
                } finally {
                    // Both parcels are recycled in finally, on the return path and on the
                    // exception path alike.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
