/*
 * Stand-in for the vendor display panel HAL interface. Only a service registered in this process (a
 * local Stub) answers; the stand-in device registers none, so callers find no service.
 */
package vendor.oplus.hardware.displaypanelfeature;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IDisplayPanelFeature extends IInterface {

    /** Fills result with the feature's values; a negative status on failure. */
    int getDisplayPanelFeatureValue(int featureId, int[] result) throws RemoteException;

    /** Adds the panel's information to info; a negative status on failure. */
    int getDisplayPanelInfo(int featureId, List<String> info) throws RemoteException;

    abstract class Stub extends Binder implements IDisplayPanelFeature {
        private static final String DESCRIPTOR = "vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDisplayPanelFeature asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDisplayPanelFeature ? (IDisplayPanelFeature) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
