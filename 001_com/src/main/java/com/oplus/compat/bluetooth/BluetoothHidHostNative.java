/*
 * Forwards connect, disconnect and connection-state requests for a Bluetooth HID Host profile
 * proxy through reflection, picking the target by OS version. Where isS holds, the proxy itself is
 * kept and calls go through handles bound to android.bluetooth.BluetoothHidHost. Where only
 * isOsVersion12_0 holds, the constructor wraps the proxy in an inner wrapper object, and calls go
 * through handles bound to that wrapper. Each public method repeats the constructor's version
 * checks in the same order, so it reads the field the constructor filled. On older versions both
 * fields stay null and every call throws UnSupportedApiVersionException.
 */
package com.oplus.compat.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.utils.reflect.ReflectConstructor;
import com.oplus.utils.reflect.ReflectInitializer;
import com.oplus.utils.reflect.ReflectMethod;

/**
 * API for the Bluetooth HID Host profile
 */
public class BluetoothHidHostNative {

    public static final String TAG = "BluetoothHidHostNative";

    /**
     * Set only when isS holds; the S branch of each method casts it to BluetoothHidHost, so a
     * proxy of another profile type fails there with ClassCastException.
     */
    private Object mBluetoothHidHost;

    /**
     * Set only when isS is false and isOsVersion12_0 holds; it is the receiver for every
     * ReflectInfoR handle.
     */
    private Object mBluetoothHidHostWrapper;

    public BluetoothHidHostNative(BluetoothProfile proxy) {
        // isS is tested first, so a version matching both checks takes the framework path and no
        // wrapper is built.
        if (VersionUtils.isS()) {
            this.mBluetoothHidHost = proxy;
        } else if (VersionUtils.isOsVersion12_0()) {
            // Touching ReflectInfoR here runs its static initializer, which binds the handles
            // before newInstance is called.
            mBluetoothHidHostWrapper = ReflectInfoR.constructor.newInstance(proxy);
        }
    }

    /**
     * Initiate connection to a profile of the remote bluetooth device.
     *
     * @param device Remote Bluetooth Device
     * @return the result of the connect call
     */
    public boolean connect(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (VersionUtils.isS()) {
            return ReflectInfoS.connect.call(((BluetoothHidHost) mBluetoothHidHost), device);
        } else if (VersionUtils.isOsVersion12_0()) {
            return ReflectInfoR.connect.call(mBluetoothHidHostWrapper, device);
        } else {
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    /**
     * Initiate disconnection from a profile
     *
     * @param device Remote Bluetooth Device
     * @return the result of the disconnect call
     */
    public boolean disconnect(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (VersionUtils.isS()) {
            return ReflectInfoS.disconnect.call(((BluetoothHidHost) mBluetoothHidHost), device);
        } else if (VersionUtils.isOsVersion12_0()) {
            return ReflectInfoR.disconnect.call(mBluetoothHidHostWrapper, device);
        } else {
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    /**
     * Get connection state of device
     *
     * @return device connection state
     */
    public int getConnectionState(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (VersionUtils.isS()) {
            return ReflectInfoS.getConnectionState.call(((BluetoothHidHost) mBluetoothHidHost), device);
        } else if (VersionUtils.isOsVersion12_0()) {
            return ReflectInfoR.getConnectionState.call(mBluetoothHidHostWrapper, device);
        } else {
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    /**
     * Reflection handles bound to the framework's BluetoothHidHost
     */
    private static class ReflectInfoS {
        private static ReflectMethod<Boolean> connect;

        private static ReflectMethod<Boolean> disconnect;

        private static ReflectMethod<Integer> getConnectionState;

        static {
            if (VersionUtils.isS()) {
                // Binding is skipped on other versions, so these handles stay null unless isS
                // holds.
                ReflectInitializer.load(ReflectInfoS.class, "android.bluetooth.BluetoothHidHost");
            }
        }
    }

    /**
     * Reflection handles bound to the inner BluetoothHidHostWrapper
     */
    private static class ReflectInfoR {

        private static ReflectConstructor constructor;

        private static ReflectMethod<Boolean> connect;

        private static ReflectMethod<Boolean> disconnect;

        private static ReflectMethod<Integer> getConnectionState;
        static {
            // Excluding S keeps this branch in step with the constructor and the methods, which
            // use ReflectInfoS whenever isS holds, even though isOsVersion12_0 may also be true
            // then.
            if (VersionUtils.isOsVersion12_0() && (!VersionUtils.isS())) {
                ReflectInitializer.load(ReflectInfoR.class, "com.oplus.inner.bluetooth.BluetoothHidHostWrapper");
            }
        }
    }
}
