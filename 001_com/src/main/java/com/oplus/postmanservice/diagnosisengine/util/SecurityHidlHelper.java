/*
 * Sends byte commands to the vendor crypto engine service, reached wholly through reflection so
 * the interface class is needed only at run time. getUnlockRecord builds a four-byte command list
 * and hands it to sendCommand, which looks up the invoke method, fetches the service through
 * getCryptoService and calls it; any failure on the way is logged and turns into a null result.
 */
package com.oplus.postmanservice.diagnosisengine.util;

import com.oplus.postmanservice.common.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Send SecurityHidlHelper command
 *
 */
public class SecurityHidlHelper {
    private static final String TAG = "SecurityHidlHelper";
    private static final String CRYPTOENG_CLASS =
        "vendor.oplus.hardware.cryptoeng.V1_0.ICryptoeng";
    private static final byte CMD_GET_UNLOCK_RECORD_DATA = 0x5B;

    /**
     * Queries the unlock record from the crypto engine.
     *
     * @return the raw response bytes, or null if the command could not be sent
     */
    public static ArrayList<Byte> getUnlockRecord() {
        ArrayList<Byte> cmdParams = new ArrayList<>();
        // The command byte goes first, followed by three zero bytes that pad the request to four
        // bytes.
        cmdParams.add(CMD_GET_UNLOCK_RECORD_DATA);
        cmdParams.add((byte) 0);
        cmdParams.add((byte) 0);
        cmdParams.add((byte) 0);
        return sendCommand(cmdParams);
    }

    private static Object getCryptoService() {
        Object retObj = null;
        try {
            Class ICryptoeng = Class.forName(CRYPTOENG_CLASS);
            Method getService = ICryptoeng.getMethod("getService");
            retObj = getService.invoke(ICryptoeng);
        } catch (Exception e) {
            Log.i(TAG, "getCryptoService error " + e);
        }
        return retObj;
    }

    public static ArrayList<Byte> sendCommand(ArrayList<Byte> cmdParams) {
        try {
            Class ICryptoeng = Class.forName(CRYPTOENG_CLASS);
            Method cryptoengInvokeCommand =
                ICryptoeng.getMethod("cryptoeng_invoke_command", ArrayList.class);
            Object cryptoengService = getCryptoService();

            if (cryptoengService != null) {
                // If the returned object isn't an ArrayList the cast fails inside the try and null
                // is returned; the element type is not checked here.
                return (ArrayList<Byte>) cryptoengInvokeCommand.invoke(cryptoengService, cmdParams);
            }
        } catch (Exception e) {
            Log.i(TAG, "sendCommand error " + e);
        }
        return null;
    }
}
