/*
 * Wraps a vendor NFC binder service reached through the platform "nfc" service, caching the proxy
 * in static fields shared by every instance. getInstance connects once via connectVendorService,
 * which asks the "nfc" binder for a sub-service named "vendor" with a raw transaction and wraps
 * the returned binder. Instance methods call the cached proxy; on RemoteException they log,
 * reconnect through recoverService and return false or null.
 */
package com.quanenix.nfc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class VendorNfcAdapter {
    private static final String TAG = "VendorNfcAdapter";

    /**
     * Set only after a successful connection in getInstance; recoverService never clears it, so
     * sService can later become null while this stays true.
     */
    public static boolean sIsInitialized = false;

    public static IVendorNfcAdapter sService;

    public static VendorNfcAdapter sNfcVendorAdapter;

    public static void recoverService(Exception e) {
        Log.e(TAG, "Service dead - attempting to recover", e);
        IBinder b = ServiceManager.getService("nfc");
        if (b == null) {
            Log.e(TAG, "could not retrieve NFC service during service recovery");
            return;
        }
        sService = connectVendorService();
    }

    public static IBinder queryServiceBinder(String serviceName) throws RemoteException {
        IBinder b = ServiceManager.getService("nfc");
        if (b == null) {
            return null;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must match what the receiving binder checks, or the call is
            // rejected; the service name is the only argument, and transaction code 6 selects the
            // remote method.
            data.writeInterfaceToken("android.nfc.INfcAdapter");
            data.writeString(serviceName);
            b.transact(6, data, reply, 0);
            // readException rethrows any exception the remote side wrote before the binder is
            // read, and the finally block still recycles both parcels in that case.
            reply.readException();
            IBinder service = reply.readStrongBinder();

            return service;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Synchronized so concurrent first calls connect only once; when no vendor binder is found it
     * throws and leaves sIsInitialized false, so a later call tries again.
     */
    public static synchronized VendorNfcAdapter getInstance()
    {
        if (!sIsInitialized) {
            sService = connectVendorService();
            if (sService == null) {
                Log.e(TAG, "could not retrieve VENDOR NFC service");
                throw new UnsupportedOperationException();
            } else {
                sIsInitialized = true;
            }
        }

        if (sNfcVendorAdapter == null)
            sNfcVendorAdapter = new VendorNfcAdapter();

        return sNfcVendorAdapter;
    }

    public static IVendorNfcAdapter connectVendorService() {
        IVendorNfcAdapter out = null;
        try {
            IBinder b = queryServiceBinder("vendor");

            if (b == null) {
                return null;
            }

            out = IVendorNfcAdapter.Stub.asInterface(b);
        }
        catch (RemoteException e) {
            // binder lookup failed; report no service
        }
        return out;
    }

    /**
     * Same call as doEseReset but without recovery, so a second failure after reconnecting returns
     * false instead of recursing.
     */
    public final boolean doEseResetLocal() {
        try {
            //method to reset the SE
            if (sService != null) {
                return sService.isNfcEnabled();
            }
            else {
                Log.e(TAG, "VendorNfcService is NULL!");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "doEseReset fail!" + e.getMessage());
        }
        return false;
    }

    public boolean doEseReset() {
        //method to reset the SE
        try {
            if (sService != null) {
                return sService.isNfcEnabled();
            }
            else {
                Log.e(TAG, "VendorNfcService is NULL!");
            }
        } catch (RemoteException e) {
            // A dead service thus gets one reconnect and one retry through doEseResetLocal.
            recoverService(e);
            return doEseResetLocal();
        }
        return false;
    }

    public String getVendorInfo() {
        try {
            if (sService != null) {
                return sService.getVendorVersion();
            }
            else {
                Log.e(TAG, "VendorNfcService is NULL!");
            }
        } catch (RemoteException e) {
            // Even after a successful reconnect this call returns null; only the next call uses
            // the new proxy.
            recoverService(e);
        }
        return null;
    }

    public String getVendorId() {
        try {
            if (sService != null) {
                return sService.getVendorName();
            }
            else {
                Log.e(TAG, "VendorNfcService is NULL!");
            }
        } catch (RemoteException e) {
            recoverService(e);
        }
        return null;
    }

}
