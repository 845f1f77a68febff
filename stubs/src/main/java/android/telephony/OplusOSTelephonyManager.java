/*
 * Stand-in for the vendor framework's android.telephony.OplusOSTelephonyManager: hands on to the
 * platform's TelephonyManager (SIM presence per slot).
 */
package android.telephony;

import android.content.Context;

public class OplusOSTelephonyManager {
    private final TelephonyManager telephonyManager;

    private OplusOSTelephonyManager(Context context) {
        telephonyManager = context.getSystemService(TelephonyManager.class);
    }

    public static OplusOSTelephonyManager getDefault(Context context) {
        return new OplusOSTelephonyManager(context);
    }

    public boolean hasIccCardGemini(int slotIndex) {
        return telephonyManager.hasIccCard(slotIndex);
    }
}
