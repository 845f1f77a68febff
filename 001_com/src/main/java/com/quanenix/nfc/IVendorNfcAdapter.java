/*
 * Defines a Binder interface with twelve calls, each tied to a transaction code from 1 to 12 that
 * Proxy and Stub must agree on. Stub.asInterface returns the local object when one lives in the
 * same process and otherwise wraps the binder in Proxy. Each Proxy method writes the interface
 * token and its arguments into a Parcel, sends it, and reads the exception header and result from
 * the reply. Stub.onTransact reads the same values in the same order, calls the implementation and
 * writes the result back. Booleans travel as ints, 1 for true and 0 for false. Default returns
 * null or false for every call.
 */
package com.quanenix.nfc;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVendorNfcAdapter extends IInterface {

  /**
   * Only this method, getVendorName and isNfcEnabled declare RemoteException. In Proxy the other
   * nine catch it and rethrow it inside a RuntimeException.
   */
  String getVendorVersion() throws RemoteException;

  String getVendorName() throws RemoteException;

  boolean isTechSupported(int tech);

  /**
   * This uses transaction code 5 and unregisterRfFieldCallback uses 4, so the declaration order
   * does not give the codes.
   */
  boolean registerRfFieldCallback(INfcRfFieldLevelCallback callback);

  boolean unregisterRfFieldCallback(INfcRfFieldLevelCallback callback);

  boolean hasFeature(String feature);

  boolean isNfcEnabled() throws RemoteException;

  boolean setPollingEnabled(boolean isEnable);

  boolean setDiscoveryEnabled(boolean isEnable);

  /**
   * The Intent crosses to the service and comes back in the reply. Proxy reads the returned values
   * into the caller's own Intent object, so that object can change during the call; sendIntent
   * works the same way.
   */
  boolean handleIntent(Intent intent);

  boolean sendIntent(Intent intent);

  boolean setTechEnabled(int tech);

  public static abstract class Stub extends Binder implements IVendorNfcAdapter {

    public static IVendorNfcAdapter asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iInterfaceQueryLocalInterface = binder.queryLocalInterface("com.quanenix.nfc.IVendorNfcAdapter");
      if (iInterfaceQueryLocalInterface != null && (iInterfaceQueryLocalInterface instanceof IVendorNfcAdapter)) {
        return (IVendorNfcAdapter) iInterfaceQueryLocalInterface;
      }
      return new Proxy(binder);
    }

    /**
     * Returns Proxy.sDefaultImpl, the fallback each Proxy method turns to when transact returns
     * false. It is null until some code assigns it.
     */
    public static IVendorNfcAdapter getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
      return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Every code except the interface query goes through the switches. The query skips them and
      // falls out to the descriptor write at the end.
      if (code != IBinder.INTERFACE_TRANSACTION) {
        switch (code) {
          case 1:
            data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
            // The reply starts with the no-exception header and then holds the string; the Proxy
            // reads them in that same order.
            String vendorVersion = getVendorVersion();
            reply.writeNoException();
            reply.writeString(vendorVersion);
            return true;
          case 2:
            data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
            String vendorName = getVendorName();
            reply.writeNoException();
            reply.writeString(vendorName);
            return true;
          case 3:
            data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
            // The tech argument is a single int read straight from data and passed on without any
            // check here.
            boolean zTechSupported = isTechSupported(data.readInt());
            reply.writeNoException();
            reply.writeInt(zTechSupported ? 1 : 0);
            return true;
          default:
            // Codes 4 to 12 sit in a nested switch reached through the outer default. Any code
            // outside 1 to 12 is handed to Binder.onTransact.
            switch (code) {
              case 4:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                // A null binder in the Parcel becomes a null callback through asInterface, which
                // is passed on unchanged to the implementation.
                boolean zUnregister = unregisterRfFieldCallback(INfcRfFieldLevelCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(zUnregister ? 1 : 0);
                return true;
              case 5:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                boolean zRegister = registerRfFieldCallback(INfcRfFieldLevelCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(zRegister ? 1 : 0);
                return true;
              case 6:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                boolean zHasFeature = hasFeature(data.readString());
                reply.writeNoException();
                reply.writeInt(zHasFeature ? 1 : 0);
                return true;
              case 7:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                boolean zNfcEnabled = isNfcEnabled();
                reply.writeNoException();
                reply.writeInt(zNfcEnabled ? 1 : 0);
                return true;
              case 8:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                // Any nonzero int counts as true, so a caller that sends 2 still passes true.
                boolean zPolling = setPollingEnabled(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(zPolling ? 1 : 0);
                return true;
              case 9:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                boolean zDiscovery = setDiscoveryEnabled(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(zDiscovery ? 1 : 0);
                return true;
              case 10:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                // A leading int of 0 marks a null Intent. Any other value means an Intent follows,
                // and it is rebuilt through Intent.CREATOR.
                Intent intentCreateFromParcel = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                boolean zHandleIntent = handleIntent(intentCreateFromParcel);
                reply.writeNoException();
                reply.writeInt(zHandleIntent ? 1 : 0);
                // After the result int, the reply carries a presence flag and then the Intent as
                // it stands after handleIntent. The Intent is written with flag 1,
                // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, and the Proxy reads these values in
                // this same order.
                if (intentCreateFromParcel != null) {
                  reply.writeInt(1);
                  intentCreateFromParcel.writeToParcel(reply, 1);
                } else {
                  reply.writeInt(0);
                }
                return true;
              case 11:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                // Same wire layout as code 10, but the call is dispatched to sendIntent.
                Intent intentCreateFromParcel2 = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                boolean zSendIntent = sendIntent(intentCreateFromParcel2);
                reply.writeNoException();
                reply.writeInt(zSendIntent ? 1 : 0);
                if (intentCreateFromParcel2 != null) {
                  reply.writeInt(1);
                  intentCreateFromParcel2.writeToParcel(reply, 1);
                } else {
                  reply.writeInt(0);
                }
                return true;
              case 12:
                data.enforceInterface("com.quanenix.nfc.IVendorNfcAdapter");
                boolean zTechEnabled = setTechEnabled(data.readInt());
                reply.writeNoException();
                reply.writeInt(zTechEnabled ? 1 : 0);
                return true;
              default:
                return super.onTransact(code, data, reply, flags);
            }
        }
      }
      // Reached only for INTERFACE_TRANSACTION. That reply holds just the descriptor string, with
      // no exception header.
      reply.writeString("com.quanenix.nfc.IVendorNfcAdapter");
      return true;
    }

    public static class Proxy implements IVendorNfcAdapter {
      /**
       * Shared by every Proxy instance. Being public and static, it can be set from anywhere, and
       * it stays null until then.
       */
      public static IVendorNfcAdapter sDefaultImpl;
      public IBinder mRemote;

      public Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
      }

      @Override // android.os.IInterface
      public IBinder asBinder() {
        return this.mRemote;
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public String getVendorVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          // transact returns false when the remote side did not handle the code. Only in that
          // case, and only when a fallback is set, is the call answered by the fallback instead of
          // the reply.
          if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getVendorVersion();
          }
          // readException rethrows any exception the remote side wrote into the reply header, so
          // the string is read only after a normal return.
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public String getVendorName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          // Code 2, with the same fallback and header handling as getVendorVersion.
          if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getVendorName();
          }
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean isTechSupported(int tech) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          data.writeInt(tech);
          if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isTechSupported(tech);
          }
          reply.readException();
          // Nonzero means true, matching the 1 or 0 the Stub writes.
          return reply.readInt() != 0;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean unregisterRfFieldCallback(INfcRfFieldLevelCallback callback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          // The callback crosses as a binder object. For a local Stub, asBinder returns the Stub
          // itself, so the remote side can call back into this process through it.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().unregisterRfFieldCallback(callback);
          }
          reply.readException();
          return reply.readInt() != 0;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean registerRfFieldCallback(INfcRfFieldLevelCallback callback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          // A null callback is sent as a null binder rather than rejected on this side.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().registerRfFieldCallback(callback);
          }
          reply.readException();
          return reply.readInt() != 0;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean hasFeature(String feature) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          data.writeString(feature);
          if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().hasFeature(feature);
          }
          reply.readException();
          return reply.readInt() != 0;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean isNfcEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          // enabled stays false unless the reply int is nonzero.
          boolean enabled = false;
          if (!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
            // A RemoteException from transact is not caught here and reaches the caller, as the
            // signature declares.
            return Stub.getDefaultImpl().isNfcEnabled();
          }
          reply.readException();
          if (reply.readInt() != 0) {
            enabled = true;
          }
          return enabled;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean setPollingEnabled(boolean isEnable) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          // True is sent as 1 and false as 0, and the Stub treats any nonzero int as true.
          data.writeInt(isEnable ? 1 : 0);
          if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().setPollingEnabled(isEnable);
          }
          reply.readException();
          return reply.readInt() != 0;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean setDiscoveryEnabled(boolean isEnable) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          data.writeInt(isEnable ? 1 : 0);
          if (!this.mRemote.transact(9, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().setDiscoveryEnabled(isEnable);
          }
          reply.readException();
          return reply.readInt() != 0;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean handleIntent(Intent intent) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          // The presence flag comes before the Intent so the Stub can tell null apart from a real
          // Intent. Flags 0 is the plain write used for a call argument.
          if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          if (!this.mRemote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().handleIntent(intent);
          }
          reply.readException();
          // The reply must be read in this order: result first, then the flag, then the returned
          // Intent; any other order would misread the reply.
          boolean result = reply.readInt() != 0;
          // the service sends the intent back after handling it
          if (reply.readInt() != 0 && intent != null) {
            // When the caller passed null, the Stub received flag 0 and wrote flag 0 back, so
            // there is no Intent data to read.
            intent.readFromParcel(reply);
          }
          return result;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean sendIntent(Intent intent) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Code 11 shares handleIntent's wire layout, so the two methods must be changed
          // together.
          if (!this.mRemote.transact(11, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().sendIntent(intent);
          }
          reply.readException();
          boolean result = reply.readInt() != 0;
          // the service sends the intent back after handling it
          if (reply.readInt() != 0 && intent != null) {
            intent.readFromParcel(reply);
          }
          return result;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override // com.quanenix.nfc.IVendorNfcAdapter
      public boolean setTechEnabled(int tech) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.quanenix.nfc.IVendorNfcAdapter");
          data.writeInt(tech);
          if (!this.mRemote.transact(12, data, reply, 0) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().setTechEnabled(tech);
          }
          reply.readException();
          return reply.readInt() != 0;
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * Answers every call locally, with no IPC, returning null for strings and false for booleans.
   * asBinder returns null, so there is no binder to pass across processes.
   */
  public static class Default implements IVendorNfcAdapter {
    @Override // android.os.IInterface
    public IBinder asBinder() {
      return null;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public String getVendorName() {
      return null;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public String getVendorVersion() {
      return null;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean isNfcEnabled() {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean isTechSupported(int tech) {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean registerRfFieldCallback(INfcRfFieldLevelCallback callback) {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean unregisterRfFieldCallback(INfcRfFieldLevelCallback callback) {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean hasFeature(String feature) {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean setPollingEnabled(boolean isEnable) {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean setDiscoveryEnabled(boolean isEnable) {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean handleIntent(Intent intent) {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean sendIntent(Intent intent) {
      return false;
    }

    @Override // com.quanenix.nfc.IVendorNfcAdapter
    public boolean setTechEnabled(int tech) {
      return false;
    }
  }
}
