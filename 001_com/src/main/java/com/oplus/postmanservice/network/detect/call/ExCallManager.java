/*
 * Places test calls for diagnostics. getServiceNumber maps the SIM operator code to a carrier
 * service number, and dialNumber dials that number with ACTION_CALL or sends the 112 fallback
 * through callPrivilegedNumber. Before dialing, hasDualSimCard combines the multi-SIM system
 * property with per-slot SIM checks from OplusOSTelephonyManager, and on a dual-SIM device the
 * call requests slot 0 through the intent's subscription extra. Each instance holds the Context
 * used to start the call activity and the TelephonyManager that it reads the operator from.
 */
package com.oplus.postmanservice.network.detect.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.OplusOSTelephonyManager;
import android.telephony.TelephonyManager;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.SystemProperties;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.Arrays;
import java.util.List;

public class ExCallManager {
    public final Context context;
    public final TelephonyManager telephonyManager;

    /**
     * Each array lists the MCC+MNC codes, as returned by getSimOperator, that share one service
     * number in getServiceNumber.
     */
    public static final String[] cmccPlmns = {
            "46000",
            "46002",
            "46004",
            "46007",
            "46008"
    };

    public static final String[] telecomPlmns = {
            "46003",
            "46011"
    };

    public static final String[] unicomPlmns = {
            "46001",
            "46006",
            "46009"
    };
    private static final String TAG = "ExCallManager";

    /**
     * Arrays.asList wraps the static arrays without copying them, so these per-instance lists read
     * the same shared data; they serve the contains lookups.
     */
    public final List cmccPlmnList = Arrays.asList(cmccPlmns);
    public final List telecomPlmnList = Arrays.asList(telecomPlmns);
    public final List unicomPlmnList = Arrays.asList(unicomPlmns);

    public ExCallManager(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * check whether the given subscription slot holds a SIM card
     *
     * @param context
     * @param subscription
     * @return true if the slot has an ICC card
     */
    public static boolean hasIccCard(Context context, int subscription) {
        // The slot index is passed as given; hasDualSimCard asks about slots 0 and 1.
        OplusOSTelephonyManager manager = OplusOSTelephonyManager.getDefault(context);
        boolean hasIccCard = manager.hasIccCardGemini(subscription);
        Log.i(TAG, "hasIccCard[" + subscription + "] = " + hasIccCard);
        return hasIccCard;
    }

    /**
     * check the currently set dual card type
     *
     * @return true : DSDS | DSDA | TSTS configuration, false : otherwise
     */
    public static boolean isMultiSimConfigured() {
        String dualSimModeValue = SystemProperties.get("persist.radio.multisim.config");
        if (dualSimModeValue != null) {
            // Only these three exact lowercase values count; any other value, including one in a
            // different letter case, returns false.
            return "dsds".equals(dualSimModeValue) || "dsda".equals(dualSimModeValue) || "tsts".equals(dualSimModeValue);
        }
        return false;
    }

    public final String getServiceNumber() {
        /* Get the SIM operator */
        String operator = telephonyManager.getSimOperator();
        Log.d(TAG, "PHONE operator = " + operator);
        // A null operator yields null, which makes dialNumber return without dialing. For example,
        // "46011" is in telecomPlmnList, so "10000" is returned; a non-null code that is in none
        // of the lists falls through to "112".
        if (operator != null) {
            if (cmccPlmnList.contains(operator)) {
                return "10086";
            } else if (telecomPlmnList.contains(operator)) {
                return "10000";
            } else if (unicomPlmnList.contains(operator)) {
                return "10010";
            }
            return "112";
        }
        return null;
    }

    public final void callPrivilegedNumber(String number) {
        if (number == null) return;
        Log.d(TAG, "call the privileged number: " + number);

        Uri uri = UriConverter.parse("tel:" + number);
        // ACTION_CALL_PRIVILEGED is used only for the 112 fallback; the carrier service numbers go
        // through ACTION_CALL in dialNumber.
        Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, uri);
        // The stored Context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean hasDualSimCard() {
        boolean hasDSSCards = false;
        Log.d(TAG, "hasDoubleSimCardGemini");
        if (isMultiSimConfigured()) {
            // Both conditions are needed: a multi-SIM configuration with a card only in slot 0
            // still returns false.
            if (hasIccCard(context, 0) && hasIccCard(context, 1)) {
                hasDSSCards = true;
            }
        }
        return hasDSSCards;
    }

    public void dialNumber() {
        String number = getServiceNumber();
        if (number == null) return;
        // "112" is only the fallback for an unrecognised operator, and this route skips the
        // dual-SIM slot selection below.
        if ("112".equals(number)) {
            callPrivilegedNumber(number);
            return;
        }
        Log.d(TAG, "dialer the number: " + number);
        Uri uri = UriConverter.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (hasDualSimCard()) {
            /* select subscription */
            Log.d(TAG, "subscription 0");
            // Only dual-SIM devices get this extra, and it always requests slot 0.
            intent.putExtra("subscription", 0);
        }
        context.startActivity(intent);
    }
}
