package com.quanenix.nfc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call. Stub and Proxy must agree on transaction code 1, and on writing
 * the string before the int.
 */
public interface INfcRfFieldLevelCallback extends IInterface {

  void onFieldLevelChanged(String str, int i);

  public static abstract class Stub extends Binder implements INfcRfFieldLevelCallback {

    /**
     * Returns the local object when the binder lives in this process, so calls skip parceling.
     * Otherwise it wraps the binder in a Proxy. A null binder gives null.
     */
    public static INfcRfFieldLevelCallback asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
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
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
      if (i != 1) {
        // Code 1598968902 is the interface query. The reply is only the descriptor string.
        if (i != 1598968902) {
          return super.onTransact(i, parcel, parcel2, i2);
        }
        parcel2.writeString("com.quanenix.nfc.INfcRfFieldLevelCallback");
        return true;
      }
      // Rejects a parcel whose interface token does not match this descriptor before any argument
      // is read.
      parcel.enforceInterface("com.quanenix.nfc.INfcRfFieldLevelCallback");
      onFieldLevelChanged(parcel.readString(), parcel.readInt());
      parcel2.writeNoException();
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
        Parcel parcelObtain = Parcel.obtain();
        Parcel parcelObtain2 = Parcel.obtain();
        try {
          parcelObtain.writeInterfaceToken("com.quanenix.nfc.INfcRfFieldLevelCallback");
          parcelObtain.writeString(str);
          parcelObtain.writeInt(i);
          // Flags 0 make this a two-way call that waits for the reply, so an exception thrown
          // remotely surfaces in readException.
          this.mRemote.transact(1, parcelObtain, parcelObtain2, 0);
          parcelObtain2.readException();
        } catch (RemoteException e) {
          // Callers see a RuntimeException here, not a RemoteException.
          throw new RuntimeException(e);
        } finally {
          parcelObtain2.recycle();
          parcelObtain.recycle();
        }
      }
    }
  }

  /**
   * No-op implementation. Its asBinder is null, so passing it through an adapter proxy sends a
   * null binder.
   */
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
