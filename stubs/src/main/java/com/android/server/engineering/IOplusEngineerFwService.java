/*
 * Stand-in for the vendor engineering firmware service interface (a device HAL). Only a service
 * registered in this process (a local Stub) answers; the stand-in device registers none, so callers
 * find no service.
 */
package com.android.server.engineering;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusEngineerFwService extends IInterface {

    String getImpedance() throws RemoteException;

    String getVibratorCalibrateResult(String key) throws RemoteException;

    byte[] readVendorFile(String fileName) throws RemoteException;

    int setVibratorCalibrateData(String index, int value) throws RemoteException;

    abstract class Stub extends Binder implements IOplusEngineerFwService {
        private static final String DESCRIPTOR = "com.android.server.engineering.IOplusEngineerFwService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOplusEngineerFwService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOplusEngineerFwService ? (IOplusEngineerFwService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
