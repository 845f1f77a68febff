/*
 * Reads the unlock record from the cryptoeng service through reflection. getUnlockRecord sends
 * command {0x5B, 0, 0, 0} through the AIDL interface and boxes the reply into an ArrayList of
 * Byte. The static hidlAvailable flag is cleared when the AIDL stub class cannot be loaded, and
 * from then on calls go to getDefaultRecord, which sends the same command through the HIDL
 * interface. A failure on either path yields null.
 */
package com.oplus.postmanservice.security.util;

import android.os.IBinder;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.ServiceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SecurityHidlHelper {
    /**
     * Starts true. Only sendAidlCommand clears it, and nothing sets it back, so once cleared every
     * later call skips AIDL.
     */
    public static boolean hidlAvailable = true;

    private static final String FUNCTION_NAME = "cryptoeng_invoke_command";
    private static final String ICRYPTOENG_AIDL_SYSTEM = "vendor.oplus.hardware.cryptoeng.ICryptoeng$Stub";
    private static final String ICRYPTOENG_HIDL_SYSTEM = "vendor.oplus.hardware.cryptoeng.V1_0.ICryptoeng";

    private static final String ICRYPTOENG_SERVICE = "vendor.oplus.hardware.cryptoeng.ICryptoeng/default";

    public static ArrayList getUnlockRecord() {
        byte[] response = sendAidlCommand(new byte[]{0x5B, 0, 0, 0});
        // The flag is checked after the AIDL attempt, so the same call that fails to load the
        // class still falls through to HIDL.
        if (!hidlAvailable) {
            return getDefaultRecord();
        }
        if (response == null) {
            return null;
        }
        ArrayList arrList = new ArrayList();
        for (byte aByte : response) {
            arrList.add(aByte);
        }
        return arrList;
    }

    public static ArrayList getDefaultRecord() {
        ArrayList arrayList = new ArrayList();
        arrayList.add((byte) 0x5B);
        arrayList.add((byte) 0);
        arrayList.add((byte) 0);
        arrayList.add((byte) 0);
        return sendHidlCommand(arrayList);
    }

    // Send an aidl request to cryptoeng service
    public static byte[] sendAidlCommand(byte[] command) {
        if (!hidlAvailable) {
            return null;
        }
        try {
            Class clazz = Class.forName(ICRYPTOENG_AIDL_SYSTEM);
            Method method = clazz.getMethod(FUNCTION_NAME, byte[].class);
            Method stubMethod = clazz.getMethod("asInterface", IBinder.class);
            IBinder binder = ServiceManager.getService(ICRYPTOENG_SERVICE);
            // A missing binder returns null without clearing the flag, so the next call tries AIDL
            // again.
            if (binder == null) {
                return null;
            }
            // asInterface is static, so the receiver passed to invoke is ignored.
            Object cryptoEng = stubMethod.invoke(clazz, binder);
            if (cryptoEng != null) {
                return (byte[]) method.invoke(cryptoEng, command);
            }
        } catch (ClassNotFoundException exception) {
            hidlAvailable = false;
            Log.e("SecurityHidlHelper", "getCryptoService: ", exception);
        } catch (Exception exception) {
            // Failures other than a missing class, such as a missing method or an error thrown by
            // the service, leave the flag set.
            Log.i("SecurityHidlHelper", "sendCommand error " + exception);
        }
        return null;
    }

    // Send a hidl request to cryptoeng service
    public static ArrayList sendHidlCommand(ArrayList command) {
        ArrayList reply = null;
        try {
            Class clazz = Class.forName(ICRYPTOENG_HIDL_SYSTEM);
            Method method = clazz.getMethod(FUNCTION_NAME, ArrayList.class);
            Method stubMethod = clazz.getMethod("getService");
            // getService is invoked as a static method. Any exception leaves reply null.
            Object cryptoEng = stubMethod.invoke(clazz);
            if (cryptoEng != null) {
                reply = (ArrayList) method.invoke(cryptoEng, command);
            }
        } catch (Exception exception) {
            Log.i("SecurityHidlHelper", "sendCommand error " + exception);
        }
        return reply;
    }
}
