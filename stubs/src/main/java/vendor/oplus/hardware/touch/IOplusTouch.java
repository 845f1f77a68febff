/*
 * Stand-in for the vendor touch-panel HAL interface (a device HAL, reached by reflection through
 * android.api.OplusTouchHelper). Only a service registered in this process (a local Stub) answers;
 * the stand-in device registers none, so the panel tests find no touch service.
 */
package vendor.oplus.hardware.touch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusTouch extends IInterface {

    int isTouchNodeSupport(int deviceId, int node) throws RemoteException;

    String touchReadNodeFile(int deviceId, int node) throws RemoteException;

    int touchWriteNodeFile(int deviceId, int node, String info) throws RemoteException;

    abstract class Stub extends Binder implements IOplusTouch {
        private static final String DESCRIPTOR = "vendor.oplus.hardware.touch.IOplusTouch";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOplusTouch asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOplusTouch ? (IOplusTouch) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
