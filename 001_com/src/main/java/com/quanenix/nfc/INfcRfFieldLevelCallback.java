/*
 * Defines a one-method Binder callback that carries a string and an int, along with the Binder
 * plumbing around it. A caller gets an object through Stub.asInterface, which returns a local Stub
 * as is and wraps a remote binder in Proxy. Proxy.onFieldLevelChanged writes the interface token,
 * the string and the int into a Parcel and sends transaction code 1. Stub.onTransact checks the
 * token and reads the values back in the same order before calling the implementation. Default
 * does nothing.
 */
package com.quanenix.nfc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INfcRfFieldLevelCallback extends IInterface {

  void onFieldLevelChanged(String str, int i);

  public static abstract class Stub extends Binder implements INfcRfFieldLevelCallback {

    public static INfcRfFieldLevelCallback asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      // A Stub in the same process answers this lookup with itself, so calls on it skip Parcel
      // marshalling.
      IInterface iInterfaceQueryLocalInterface = binder.queryLocalInterface("com.quanenix.nfc.INfcRfFieldLevelCallback");
      if (iInterfaceQueryLocalInterface != null && (iInterfaceQueryLocalInterface instanceof INfcRfFieldLevelCallback)) {
        return (INfcRfFieldLevelCallback) iInterfaceQueryLocalInterface;
      }
      return new Proxy(binder);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
      return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != 1) {
        // Code INTERFACE_TRANSACTION is the interface query. The reply is only the descriptor string.
        if (code != IBinder.INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.quanenix.nfc.INfcRfFieldLevelCallback");
        return true;
      }
      // Rejects a Parcel whose leading token is not this descriptor. The string must be read
      // before the int to match the Proxy's write order.
      data.enforceInterface("com.quanenix.nfc.INfcRfFieldLevelCallback");
      onFieldLevelChanged(data.readString(), data.readInt());
      reply.writeNoException();
      return true;
    }

    public static class Proxy implements INfcRfFieldLevelCallback {
      public IBinder mRemote;

      public Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
      }

      @Override // android.os.IInterface
      public IBinder asBinder() {
        return this.mRemote;
      }

      @Override // com.quanenix.nfc.INfcRfFieldLevelCallback
      public void onFieldLevelChanged(String str, int i) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.INfcRfFieldLevelCallback");
          data.writeString(str);
          data.writeInt(i);
          // Flags 0 makes a two-way call that waits for the reply. The method declares no
          // RemoteException, so one from transact is rethrown unchecked.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  public static class Default implements INfcRfFieldLevelCallback {
    @Override // android.os.IInterface
    public IBinder asBinder() {
      return null;
    }

    @Override // com.quanenix.nfc.INfcRfFieldLevelCallback
    public void onFieldLevelChanged(String str, int i) {
    }
  }
}
