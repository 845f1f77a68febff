/*
 * Stand-in for the vendor framework's fingerprint manager (a device HAL; no registry serves it).
 * It keeps, in this process, the command callback and the engineering-info request that the app
 * registers. The stand-in device answers through deliverCommand / deliverEngineeringInfo (the host,
 * e.g. a test, plays the sensor); a cancelled request gets nothing.
 */
package android.hardware.fingerprint;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.Map;

public class OplusFingerprintManager {

    public interface FingerprintCommandCallback {
        void onFingerprintCmd(int cmdId, byte[] result);
    }

    public interface FingerprintExtraInfoCallback {
        void onFingerprintEngineeringInfoUpdated(EngineeringInfo info);

        void onError(int errMsgId, CharSequence errString);
    }

    private static FingerprintCommandCallback sCommandCallback;
    private static FingerprintExtraInfoCallback sInfoCallback;
    private static CancellationSignal sInfoCancel;
    private static int sLastCommand = -1;

    public OplusFingerprintManager(Context context) {
    }

    public void regsiterFingerprintCmdCallback(FingerprintCommandCallback callback) {
        synchronized (OplusFingerprintManager.class) {
            sCommandCallback = callback;
        }
    }

    public void unregsiterFingerprintCmdCallback(FingerprintCommandCallback callback) {
        synchronized (OplusFingerprintManager.class) {
            if (sCommandCallback == callback) {
                sCommandCallback = null;
            }
        }
    }

    /** Sends a command to the sensor; its reply, if any, comes through deliverCommand. */
    public int sendFingerprintCmd(int groupId, int cmdId, byte[] data) {
        synchronized (OplusFingerprintManager.class) {
            sLastCommand = cmdId;
        }
        return 0;
    }

    public void getFingerprintExtraInfo(FingerprintExtraInfoCallback callback, CancellationSignal cancel,
            int command, int userId) {
        synchronized (OplusFingerprintManager.class) {
            sInfoCallback = callback;
            sInfoCancel = cancel;
            sLastCommand = command;
        }
    }

    /** The device side: the last command the app sent (-1 when none). */
    public static synchronized int getLastCommand() {
        return sLastCommand;
    }

    /** The device side: replies to a command through the registered callback; false if none. */
    public static boolean deliverCommand(int cmdId, byte[] result) {
        FingerprintCommandCallback callback;
        synchronized (OplusFingerprintManager.class) {
            callback = sCommandCallback;
        }
        if (callback == null) {
            return false;
        }
        callback.onFingerprintCmd(cmdId, result);
        return true;
    }

    /** The device side: answers the pending engineering-info request; false if none is pending. */
    public static boolean deliverEngineeringInfo(Map<Integer, String> values) {
        FingerprintExtraInfoCallback callback;
        synchronized (OplusFingerprintManager.class) {
            callback = sInfoCallback;
            if (callback == null || sInfoCancel == null || sInfoCancel.isCanceled()) {
                return false;
            }
        }
        callback.onFingerprintEngineeringInfoUpdated(new EngineeringInfo(values));
        return true;
    }
}
