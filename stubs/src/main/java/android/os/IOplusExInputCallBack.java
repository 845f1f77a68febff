/*
 * Stand-in for the vendor framework's input extension callback: the service hands each input event
 * to it.
 */
package android.os;

import android.view.InputEvent;

public interface IOplusExInputCallBack extends IInterface {

    void onInputEvent(InputEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IOplusExInputCallBack {
        private static final String DESCRIPTOR = "android.os.IOplusExInputCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
