/*
 * Stand-in for the vendor misc HAL's AIDL interface (a device service that reads and writes the
 * phone's driver nodes). OplusMiscHelper finds it by reflection under the service name
 * vendor.oplus.hardware.misc.IOplusMisc/default; the device registers its implementation there.
 * Only the members that OplusMiscHelper calls.
 */
package vendor.oplus.hardware.misc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusMisc extends IInterface {

    /** 1 when the device has the node. */
    int isMiscNodeSupport(int deviceId, int node) throws RemoteException;

    String miscReadNodeFile(int deviceId, int node) throws RemoteException;

    int miscWriteNodeFile(int deviceId, int node, String info) throws RemoteException;

    /** The service side, run in the caller's process. */
    abstract class Stub extends Binder implements IOplusMisc {
        private static final String DESCRIPTOR = "vendor.oplus.hardware.misc.IOplusMisc";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOplusMisc asInterface(IBinder binder) {
            return binder == null ? null : (IOplusMisc) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
