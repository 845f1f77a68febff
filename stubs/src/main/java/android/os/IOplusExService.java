/*
 * Stand-in for the vendor framework's input extension service interface (a device service). Only a
 * service registered in this process (a local Stub) answers; the stand-in device registers none.
 */
package android.os;

public interface IOplusExService extends IInterface {

    boolean registerInputEvent(IOplusExInputCallBack callback) throws RemoteException;

    boolean registerRawInputEvent(IOplusExInputCallBack callback) throws RemoteException;

    void unregisterInputEvent(IOplusExInputCallBack callback) throws RemoteException;

    abstract class Stub extends Binder implements IOplusExService {
        private static final String DESCRIPTOR = "android.os.IOplusExService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOplusExService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOplusExService ? (IOplusExService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
