/*
 * Stand-in for the vendor satellite RSMC HAL's service interface (stable AIDL, registered as
 * DESCRIPTOR + "/default"). Only a service registered in this process (a local Stub) answers; the
 * stand-in device registers none unless a test does.
 */
package vendor.oplus.hardware.radio.satellite.rsmc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmcService extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.radio.satellite.rsmc.ISmcService";

    void setSmcCallback(ISmcCallback callback) throws RemoteException;

    void queryState() throws RemoteException;

    void readRsmcFile(int arg1) throws RemoteException;

    void writeRsmcFile(int arg1, int arg2, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements ISmcService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmcService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISmcService ? (ISmcService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
