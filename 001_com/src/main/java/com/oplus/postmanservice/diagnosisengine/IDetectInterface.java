/*
 * Defines a Binder remote-call contract for a detection service: callback registration, a
 * device-info request, running or repairing a list of item strings, and stopping detection. On the
 * client side, asInterface returns the object itself when the binder lives in the same process;
 * otherwise it wraps the binder in a Proxy. Each Proxy method writes the interface token and
 * arguments into a Parcel, sends them with a numeric transaction code and reads back any
 * exception. On the service side, Stub.onTransact checks the token, reads the arguments in the
 * same order and calls the implementation. Proxy.sDefaultImpl is static state shared by every
 * proxy; it can be set only once and serves calls that the remote side does not handle.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDetectInterface extends IInterface {
   /**
    * Both ends must use this same text: the token is written literally in each Proxy call and
    * checked in onTransact, and enforceInterface rejects a call whose token differs.
    */
   static final String DESCRIPTOR = "com.oplus.postmanservice.diagnosisengine.IDetectInterface";

   void registerCallback(IDetectCallback callback) throws RemoteException;

   void requestDeviceInfo() throws RemoteException;

   void run(List<String> list) throws RemoteException;

   void stopDetect() throws RemoteException;

   void unregisterCallback(IDetectCallback callback) throws RemoteException;

   void repair(List<String> list) throws RemoteException;

   public abstract static class Stub extends Binder implements IDetectInterface {
      /**
       * These codes are the wire contract between Proxy and onTransact, so both sides must agree
       * on them. They are not in declaration order (requestDeviceInfo is 1, repair is 6), and
       * renumbering any of them breaks peers built against the old numbers.
       */
      static final int TRANSACTION_registerCallback = 4;
      static final int TRANSACTION_requestDeviceInfo = 1;
      static final int TRANSACTION_run = 2;
      static final int TRANSACTION_stopDetect = 3;
      static final int TRANSACTION_unregisterCallback = 5;
      static final int TRANSACTION_repair = 6;

      public Stub() {
         // Registers this object under the descriptor, so queryLocalInterface in the same process
         // finds it and asInterface skips marshalling.
         this.attachInterface(this, "com.oplus.postmanservice.diagnosisengine.IDetectInterface");
      }

      /**
       * A null binder gives null. A local object that implements this interface is returned as is.
       * Any other binder, such as one from another process, is wrapped in a new Proxy.
       */
      public static IDetectInterface asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
            return (IDetectInterface)(localInterface != null && localInterface instanceof IDetectInterface ? (IDetectInterface)localInterface : new IDetectInterface.Stub.Proxy(binder));
         }
      }

      /**
       * Takes effect only once. If a default is already set, any later call throws, even one
       * passing null, because that check runs first. A null impl on the first call returns false
       * and leaves the default unset.
       */
      public static boolean setDefaultImpl(IDetectInterface impl) {
         if(Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }

         if(impl != null) {
            Stub.Proxy.sDefaultImpl = impl;
            return true;
         }

         return false;
      }

      public IBinder asBinder() {
         return this;
      }

      public static IDetectInterface getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      /**
       * Each case checks the token first, reads the arguments in the order the Proxy wrote them,
       * then writes "no exception" so the caller's readException returns normally. Codes not
       * listed here are handled by Binder's own onTransact.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case TRANSACTION_requestDeviceInfo:
            data.enforceInterface("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
            this.requestDeviceInfo();
            reply.writeNoException();
            return true;
         case TRANSACTION_run:
            data.enforceInterface("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
            // Reads the list that Proxy.run wrote with writeStringList; a null list sent by the
            // caller arrives here as null.
            this.run(data.createStringArrayList());
            reply.writeNoException();
            return true;
         case TRANSACTION_stopDetect:
            data.enforceInterface("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
            this.stopDetect();
            reply.writeNoException();
            return true;
         case TRANSACTION_registerCallback:
            data.enforceInterface("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
            // A callback from the same process arrives as its own object, while one from another
            // process arrives as a proxy; a null binder reaches registerCallback as null.
            this.registerCallback(IDetectCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case TRANSACTION_unregisterCallback:
            data.enforceInterface("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
            this.unregisterCallback(IDetectCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case TRANSACTION_repair:
            data.enforceInterface("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
            this.repair(data.createStringArrayList());
            reply.writeNoException();
            return true;
         case INTERFACE_TRANSACTION:
            // INTERFACE_TRANSACTION: report the descriptor
            reply.writeString("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Holds the remote binder for the client side. Each method obtains two Parcels and recycles
       * both in finally, so they go back to the pool even when transact or readException throws.
       */
      private static class Proxy implements IDetectInterface {
         /**
          * A static field shared by all proxies; it is written only through Stub.setDefaultImpl.
          */
         public static IDetectInterface sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.oplus.postmanservice.diagnosisengine.IDetectInterface";
         }

         public void registerCallback(IDetectCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            IBinder binder;
            // A null callback is sent as a null binder rather than rejected here.
            if(callback != null) {
               binder = callback.asBinder();
            } else {
               binder = null;
            }

            try {
               data.writeInterfaceToken("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
               data.writeStrongBinder(binder);
               // transact returns false when the target did not handle this code. In that case, if
               // a default implementation is set, the call goes to it and readException is
               // skipped. Otherwise the code falls through to readException.
               if(!this.mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0) && IDetectInterface.Stub.getDefaultImpl() != null) {
                  IDetectInterface.Stub.getDefaultImpl().registerCallback(callback);
                  return;
               }

               // Rethrows any exception the service side wrote into the reply; it must come after
               // transact has filled the reply.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void requestDeviceInfo() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
               if(!this.mRemote.transact(Stub.TRANSACTION_requestDeviceInfo, data, reply, 0) && IDetectInterface.Stub.getDefaultImpl() != null) {
                  IDetectInterface.Stub.getDefaultImpl().requestDeviceInfo();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void run(List<String> list) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
               // The list must be written after the token and before transact, matching the read
               // order in onTransact's run case.
               data.writeStringList(list);
               if(!this.mRemote.transact(Stub.TRANSACTION_run, data, reply, 0) && IDetectInterface.Stub.getDefaultImpl() != null) {
                  IDetectInterface.Stub.getDefaultImpl().run(list);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void stopDetect() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
               if(!this.mRemote.transact(Stub.TRANSACTION_stopDetect, data, reply, 0) && IDetectInterface.Stub.getDefaultImpl() != null) {
                  IDetectInterface.Stub.getDefaultImpl().stopDetect();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void unregisterCallback(IDetectCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            IBinder binder;
            if(callback != null) {
               binder = callback.asBinder();
            } else {
               binder = null;
            }

            try {
               data.writeInterfaceToken("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
               data.writeStrongBinder(binder);
               if(!this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0) && IDetectInterface.Stub.getDefaultImpl() != null) {
                  IDetectInterface.Stub.getDefaultImpl().unregisterCallback(callback);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void repair(List<String> list) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.postmanservice.diagnosisengine.IDetectInterface");
               // Same layout as run; only the transaction code differs, and that code alone
               // decides which method runs on the service side.
               data.writeStringList(list);
               if(!this.mRemote.transact(Stub.TRANSACTION_repair, data, reply, 0) && IDetectInterface.Stub.getDefaultImpl() != null) {
                  IDetectInterface.Stub.getDefaultImpl().repair(list);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }

   /**
    * A no-op implementation whose asBinder is null. Passing it to setDefaultImpl makes calls that
    * the remote side does not handle do nothing instead of reaching readException.
    */
   public static class Default implements IDetectInterface {
      public IBinder asBinder() {
         return null;
      }

      public void registerCallback(IDetectCallback callback) {
      }

      public void requestDeviceInfo() {
      }

      public void run(List<String> list) {
      }

      public void stopDetect() {
      }

      public void unregisterCallback(IDetectCallback callback) {
      }

      public void repair(List<String> list) {
      }
   }
}
