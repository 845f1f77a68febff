/*
 * Stand-in for the vendor radio sub-system service interface (registered as "ISubsysRadio"), the
 * modem's side of RadioManager: the synchronous calls RadioManager makes, and getMessenger(), the
 * binder of the Messenger that takes its request messages. Only a service in this process (a local
 * Stub, e.g. stubs' modem.StandInModem) answers.
 */
package com.oplus.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valsaro.echolocate.DlCarrierLog;
import com.valsaro.echolocate.RrcLog;
import com.valsaro.echolocate.UlCarrierLog;

import java.util.List;

public interface ISubsysRadio extends IInterface {

    IBinder getMessenger() throws RemoteException;

    boolean isSimlockEnabled() throws RemoteException;

    boolean isImsUssdEnabled(int slot) throws RemoteException;

    int getSimlockLockType() throws RemoteException;

    int getSimlockMaxRetry() throws RemoteException;

    int getSimlockCurrentRetry() throws RemoteException;

    int getSimlockComboType() throws RemoteException;

    int getSimlockIsRegionVietnam() throws RemoteException;

    int getSimlockSimState(int slot) throws RemoteException;

    void setSimlockAccumulatedTime(long accumulatedTime) throws RemoteException;

    long getSimlockActivateTime() throws RemoteException;

    int setSimlockActivateTime(long time) throws RemoteException;

    long getSimlockFactoryResetTime() throws RemoteException;

    int setSimlockFactoryResetTime(long time) throws RemoteException;

    byte getDeviceLockStatus() throws RemoteException;

    byte[] getDeviceLockinfo() throws RemoteException;

    byte getSimlockDelayLockState() throws RemoteException;

    byte getSimlockFeature() throws RemoteException;

    byte getSimlockFeeState() throws RemoteException;

    int setSimlockFeeState(byte state) throws RemoteException;

    byte[] getSimlockLockmark() throws RemoteException;

    byte getSimlockOperatorId() throws RemoteException;

    byte getSimlockUnlockState(int slot) throws RemoteException;

    byte[] getSimlockVersion() throws RemoteException;

    int unlockSimlock(byte[] unlockParamters) throws RemoteException;

    int updateKddiSimlockBlob(byte[] blob) throws RemoteException;

    int updateSimlockBlob(byte[] blob) throws RemoteException;

    List<DlCarrierLog> getEchoLocateDlCarrierLog() throws RemoteException;

    List<UlCarrierLog> getEchoLocateUlCarrierLog() throws RemoteException;

    RrcLog getRrcLog() throws RemoteException;

    long getTestModeMask() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one overrides no onTransact, so transactions from other
     * processes never reach these methods.
     */
    abstract class Stub extends Binder implements ISubsysRadio {
        public static final String DESCRIPTOR = "com.oplus.telephony.ISubsysRadio";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a binder from another process this returns null, where a generated asInterface would
         * wrap it in a Proxy.
         */
        public static ISubsysRadio asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISubsysRadio ? (ISubsysRadio) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
