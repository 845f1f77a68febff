/*
 * Stand-in for the vendor satellite RSMC HAL's callback interface (stable AIDL): the events the HAL
 * reports; the Stub is a local binder.
 */
package vendor.oplus.hardware.radio.satellite.rsmc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmcCallback extends IInterface {

    void onEnabledChanged(boolean enabled) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onDataReceived(int arg1, int arg2, byte[] data) throws RemoteException;

    void onStateChanged(int state) throws RemoteException;

    void onDataChunk(int arg1, byte[] data) throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    abstract class Stub extends Binder implements ISmcCallback {
        public static final String DESCRIPTOR = "vendor.oplus.hardware.radio.satellite.rsmc.ISmcCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
