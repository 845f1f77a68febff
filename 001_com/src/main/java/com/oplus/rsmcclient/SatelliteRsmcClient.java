/*
 * Binds to the satellite RSMC HAL service and relays its events to one
 * ISatelliteRsmcClientCallback. The constructor waits for the service, links a death recipient and
 * registers smcCallback. Each HAL event goes to whatever callback is set at that moment, and the
 * file and state requests are forwarded as calls on smcService. When the service dies the
 * reference is cleared, so isConnected reports false and later requests do nothing.
 */
package com.oplus.rsmcclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import vendor.oplus.hardware.radio.satellite.rsmc.ISmcCallback;
import vendor.oplus.hardware.radio.satellite.rsmc.ISmcService;

public class SatelliteRsmcClient {
    /**
     * The AIDL descriptor plus "/default" names the service instance looked up in ServiceManager.
     */
    public static final String SERVICE_NAME = (ISmcService.DESCRIPTOR + "/default");
    public ISatelliteRsmcClientCallback callback;
    public final SatelliteHalDeathRecipient deathRecipient = new SatelliteHalDeathRecipient();
    /**
     * Binder stub that the HAL calls. Each event method copies the callback field into a local
     * first, so a concurrent setCallback(null) cannot clear it between the check and the call.
     */
    public ISmcCallback smcCallback = new ISmcCallback.Stub() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            ISatelliteRsmcClientCallback currentCallback = SatelliteRsmcClient.this.callback;
            if (currentCallback != null) {
                currentCallback.onStateChanged(enabled);
            }
        }

        @Override
        public void onError(int errorCode) {
            ISatelliteRsmcClientCallback currentCallback = SatelliteRsmcClient.this.callback;
            if (currentCallback != null) {
                currentCallback.onError(errorCode);
            }
        }

        @Override
        public void onDataReceived(int arg1, int arg2, byte[] data) {
            ISatelliteRsmcClientCallback currentCallback = SatelliteRsmcClient.this.callback;
            if (currentCallback != null) {
                currentCallback.onRsmcData(arg1, arg2, data);
            }
        }

        // Unlike the other events, this one goes through notifyRsmcSatelliteOn, which also logs
        // the state.
        @Override
        public void onStateChanged(int state) {
            SatelliteRsmcClient.this.notifyRsmcSatelliteOn(state);
        }

        @Override
        public void onDataChunk(int arg1, byte[] data) {
            ISatelliteRsmcClientCallback currentCallback = SatelliteRsmcClient.this.callback;
            if (currentCallback != null) {
                currentCallback.onRsmcResponse(arg1, data);
            }
        }

        // Version and hash returned when the HAL queries this callback's interface.
        @Override
        public int getInterfaceVersion() {
            return 1;
        }

        @Override
        public String getInterfaceHash() {
            return "998f86be656518954c7e6168681c409158418f8a";
        }
    };
    public ISmcService smcService;

    public SatelliteRsmcClient() {
        // waitForService blocks the constructing thread until the service is registered.
        // allowBlocking permits blocking calls on the proxy. A null binder leaves smcService null,
        // so isConnected stays false.
        IBinder binder = Binder.allowBlocking(ServiceManager.waitForService(SERVICE_NAME));
        if (binder == null) {
            Log.e("SatelliteRsmcClient", "stable AIDL not availbality");
            return;
        }
        this.smcService = ISmcService.Stub.asInterface(binder);
        try {
            // A failure to link or to register the callback is only logged, and smcService stays
            // set, so isConnected still reports true.
            binder.linkToDeath(this.deathRecipient, 0);
            this.smcService.setSmcCallback(this.smcCallback);
        } catch (Exception e) {
            Log.e("SatelliteRsmcClient", "exception: " + e.getMessage());
        }
    }

    public void notifyServiceConnect(boolean connected) {
        Log.d("SatelliteRsmcClient", "notifyServiceConnect:" + connected);
        ISatelliteRsmcClientCallback currentCallback = this.callback;
        if (currentCallback != null) {
            currentCallback.onServiceConnect(connected);
        }
    }

    public void notifyRsmcSatelliteOn(int state) {
        Log.d("SatelliteRsmcClient", "notifyRsmcSatelliteOn: " + state);
        ISatelliteRsmcClientCallback currentCallback = this.callback;
        if (currentCallback != null) {
            currentCallback.onRsmcSatelliteOn(state);
        }
    }

    public void queryState() {
        ISmcService service = this.smcService;
        if (service != null) {
            try {
                service.queryState();
            } catch (RemoteException e) {
                Log.e("SatelliteRsmcClient", "queryState e = " + e.getMessage());
            }
        }
    }

    /**
     * Reports the current connection state to a new non-null callback right away, so it does not
     * wait for a change; passing null only detaches.
     */
    public void setCallback(ISatelliteRsmcClientCallback newCallback) {
        this.callback = newCallback;
        if (newCallback != null) {
            if (isConnected()) {
                this.callback.onServiceConnect(true);
            } else {
                this.callback.onServiceConnect(false);
            }
        }
    }

    public boolean isConnected() {
        return this.smcService != null;
    }

    public final class SatelliteHalDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.d("SatelliteRsmcClient", "SatelliteHalDeathRecipient service died");
            // The null check makes a repeated death notice do nothing, and listeners hear false
            // before the reference is dropped.
            if (SatelliteRsmcClient.this.smcService != null) {
                SatelliteRsmcClient.this.notifyServiceConnect(false);
                SatelliteRsmcClient.this.smcService.asBinder().unlinkToDeath(SatelliteRsmcClient.this.deathRecipient, 0);
                SatelliteRsmcClient.this.smcService = null;
            }
        }
    }

    public void readRsmcFile(int arg1) {
        // Reading the field once means a death between the check and the call cannot null it; a
        // RemoteException is logged and the request is dropped.
        ISmcService service = this.smcService;
        if (service != null) {
            try {
                service.readRsmcFile(arg1);
            } catch (RemoteException e) {
                Log.e("SatelliteRsmcClient", "readRsmcFile e = " + e.getMessage());
            }
        }
    }

    public void writeRsmcFile(int arg1, int arg2, byte[] data) {
        // Follows the same pattern: does nothing while disconnected and only logs a failed call.
        ISmcService service = this.smcService;
        if (service != null) {
            try {
                service.writeRsmcFile(arg1, arg2, data);
            } catch (RemoteException e) {
                Log.e("SatelliteRsmcClient", "writeRsmcFile e = " + e.getMessage());
            }
        }
    }
}
