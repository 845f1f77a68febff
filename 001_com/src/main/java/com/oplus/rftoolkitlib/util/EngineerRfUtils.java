/*
 * Shared constants and conversions for the RF toolkit. They cover Bundle key names, slot and
 * subscription ids, the result codes stored under the "result" key of reply Bundles, a timestamp
 * formatter, and conversions from uplink channel numbers to frequency for NR and LTE. isResultOk
 * checks a reply Bundle against these codes, and EngineerRfSTSManager writes codes 1 and 2 under
 * the same key when it answers a request itself.
 */
package com.oplus.rftoolkitlib.util;

import android.os.Bundle;
import android.telephony.SubscriptionManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EngineerRfUtils {
    public static final boolean DEBUG_FLAG = true;

    /**
     * Literal Bundle keys; anything reading or writing by these strings depends on the exact
     * values.
     */
    public static final String PARAMETER_KEY_OBJECT = "keyObject";
    public static final String PARAMETER_KEY_BYTE= "keyByte";
    public static final String PARAMETER_KEY_STRING= "keyString";
    public static final String PARAMETER_KEY_INT= "keyInt";
    public static final String PARAMETER_KEY_LONG= "keyLong";
    public static final String PARAMETER_KEY_BOOLEAN= "keyBoolean";
    public static final String PARAMETER_KEY_SLOTID = "slotId";
    public static final String PARAMETER_KEY_INT_ARRAY = "keyIntArray";
    public static final String PARAMETER_KEY_LONG_ARRAY = "keyLongArray";
    public static final String PARAMETER_KEY_STRING_ARRAYE = "keyStringArray";
    public static final String PARAMETER_KEY_BYTE_ARRAY = "keyByteArray";
    public static final String PARAMETER_KEY_ARRAY_OBJECT = "keyObjectArray";

    public static final int SLOT0_ID = 0;
    public static final int SLOT1_ID = 1;
    public static final int INVALID_SUB_ID = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    /**
     * Distinct from the slot ids 0 and 1 so it cannot be mistaken for a real slot.
     */
    public static final int DEFAULT_PHONE_ID = -1;
    public static final int SUB0 = 0;
    public static final int SUB1 = 1;
    //=================radiomanager result==========
    /* Operation OK */
    public static final int RADIO_MANAGER_RESULT_OK = 0;
    /* General NOT OK */
    public static final int RADIO_MANAGER_RESULT_ERROR = RADIO_MANAGER_RESULT_OK + 1;//1
    /* Operation is not supported */
    public static final int RADIO_MANAGER_RESULT_NOT_SUPPORT = RADIO_MANAGER_RESULT_OK + 2;//2
    public static final int RADIO_MANAGER_RESULT_EFS_FILE_NOT_FOUND = RADIO_MANAGER_RESULT_OK + 3;//3
    /**
     * The codes skip from 3 to 10; they are compared as plain ints with the value stored under
     * "result", so existing values must not be renumbered.
     */
    public static final int RADIO_MANAGER_RESULT_TIMEOUT = 10;//10
    public static final int RADIO_MANAGER_RESULT_INTERNAL_ERROR = 11;//11
    /**
     * EngineerRfSTSManager writes the same string as a literal when it replies itself, so the two
     * must stay equal.
     */
    public static final String RADIO_MANAGER_RESULT = "result";

    /**
     * Formats the current time in the device's default time zone, down to milliseconds and with
     * the zone offset; Locale.US keeps the digits and separators fixed whatever the user's locale.
     */
    public static String getTimeStamp() {
        long timeStamp  = System.currentTimeMillis();
        return  new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSSZ",
                Locale.US).format(timeStamp);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, and 0 is RADIO_MANAGER_RESULT_OK, so a Bundle
     * without "result" counts as success; result itself must be non-null.
     */
    public static boolean isResultOk(Bundle result) {
        return  result.getInt(EngineerRfUtils.RADIO_MANAGER_RESULT)
                == EngineerRfUtils.RADIO_MANAGER_RESULT_OK;
    }

    /**
     * Converts an NR uplink ARFCN to a frequency in whole MHz, working in kHz as base + step ×
     * (ARFCN − ARFCN base). For example, band 78 with ARFCN 636666 gives 3000000 + 15 × 36666 =
     * 3549990 kHz, returned as 3549. Band 1 with ARFCN 384000 gives 5 × 384000 = 1920000 kHz,
     * returned as 1920.
     */
    public static short convertNR5GUplinkArfcn2Frequency( int nRatBand, int nArfcn) {
        int nEffectiveBand = nRatBand;
        long nULFrequency = 0;
        int nFreqDevider = 0;
        int nArfcnBase = 0;

        // These bands use 15 kHz steps counted from 3000000 kHz at ARFCN 600000.
        if(46 == nEffectiveBand || 48 == nEffectiveBand || 77 == nEffectiveBand || 78 == nEffectiveBand || 79 == nEffectiveBand || 96 == nEffectiveBand) {
            nFreqDevider = 15;
            nULFrequency = 3000000;
            nArfcnBase = 600000;
        } else if(nEffectiveBand >=1 && nEffectiveBand <= 99) {
            nFreqDevider = 5;
            nULFrequency = 0;
            nArfcnBase = 0;
        }

        // The step times the ARFCN difference is computed in int before being added to the long
        // base.
        nULFrequency = nULFrequency + nFreqDevider * (nArfcn - nArfcnBase);

        // Integer division drops the sub-MHz part, so 3549990 kHz becomes 3549, not 3550; the
        // short cast limits results to 32767 MHz.
        return (short)((long)nULFrequency / 1000);
    }

    /**
     * Converts an LTE uplink EARFCN to whole MHz as low-edge frequency + 0.1 × (EARFCN − band
     * offset). For example, band 3 with EARFCN 19575 gives 1710 + 0.1 × 375 = 1747.5, returned as
     * 1747. The EARFCN is not checked against the band's range, so a value below the offset gives
     * a frequency below the band's low edge.
     */
    public static short convertLTEUplinkArfcn2Frequency(int nRatBand, int nArfcn) {
        float ulFrequency = 0;
        int nFreqOffset = 0;
        int nEffectiveBand = nRatBand;

        // Each listed band sets its low-edge frequency in MHz and its EARFCN offset; a band
        // missing from this switch, such as 15, 47 or 67, leaves the offset at 0.
        switch (nEffectiveBand) {
            case 30:
                ulFrequency = 2305;
                nFreqOffset = 27660;
                break;
            case 31:
                ulFrequency = 452.5f;
                nFreqOffset = 27760;
                break;
            case 1:
                ulFrequency = 1920;
                nFreqOffset = 18000;
                break;
            case 2:
                ulFrequency = 1850;
                nFreqOffset = 18600;
                break;
            case 3:
                ulFrequency = 1710;
                nFreqOffset = 19200;
                break;
            case 4:
                ulFrequency = 1710;
                nFreqOffset = 19950;
                break;
            case 5:
                ulFrequency = 824;
                nFreqOffset = 20400;
                break;
            case 6:
                ulFrequency = 830;
                nFreqOffset = 20650;
                break;
            case 7:
                ulFrequency = 2500;
                nFreqOffset = 20750;
                break;
            case 8:
                ulFrequency = 880;
                nFreqOffset = 21450;
                break;
            case 9:
                ulFrequency = 1749.9f;
                nFreqOffset = 21800;
                break;
            case 10:
                ulFrequency = 1710;
                nFreqOffset = 22150;
                break;
            case 11:
                ulFrequency = 1427.9f;
                nFreqOffset = 22750;
                break;
            case 12:
                ulFrequency = 699;
                nFreqOffset = 23010;
                break;
            case 13:
                ulFrequency = 777;
                nFreqOffset = 23180;
                break;
            case 14:
                ulFrequency = 788;
                nFreqOffset = 23280;
                break;
            case 17:
                ulFrequency = 704;
                nFreqOffset = 23730;
                break;
            case 18:
                ulFrequency = 815;
                nFreqOffset = 23850;
                break;
            case 19:
                ulFrequency = 830;
                nFreqOffset = 24000;
                break;
            case 20:
                ulFrequency = 832;
                nFreqOffset = 24150;
                break;
            case 21:
                ulFrequency = 1447.9f;
                nFreqOffset = 24450;
                break;
            case 22:
                ulFrequency = 3410;
                nFreqOffset = 24600;
                break;
            case 23:
                ulFrequency = 2000;
                nFreqOffset = 25500;
                break;
            case 24:
                ulFrequency = 1626.5f;
                nFreqOffset = 25700;
                break;
            case 25:
                ulFrequency = 1850;
                nFreqOffset = 26040;
                break;
            case 26:
                ulFrequency = 814;
                nFreqOffset = 26690;
                break;
            case 27:
                ulFrequency = 807;
                nFreqOffset = 27040;
                break;
            case 28:
                ulFrequency = 703;
                nFreqOffset = 27210;
                break;
            case 33:
                ulFrequency = 1900;
                nFreqOffset = 36000;
                break;
            case 34:
                ulFrequency = 2010;
                nFreqOffset = 36200;
                break;
            case 35:
                ulFrequency = 1850;
                nFreqOffset = 36350;
                break;
            case 36:
                ulFrequency = 1930;
                nFreqOffset = 36950;
                break;
            case 37:
                ulFrequency = 1910;
                nFreqOffset = 37550;
                break;
            case 38:
                ulFrequency = 2570;
                nFreqOffset = 37750;
                break;
            case 39:
                ulFrequency = 1880;
                nFreqOffset = 38250;
                break;
            case 40:
                ulFrequency = 2300;
                nFreqOffset = 38650;
                break;
            case 41:
                ulFrequency = 2496;
                nFreqOffset = 39650;
                break;
            case 42:
                ulFrequency = 3400;
                nFreqOffset = 41590;
                break;
            case 43:
                ulFrequency = 3600;
                nFreqOffset = 43590;
                break;
            case 44:
                ulFrequency = 703;
                nFreqOffset = 45590;
                break;
            case 45:
                ulFrequency = 1447;
                nFreqOffset = 46590;
                break;
            case 46:
                ulFrequency = 5150;
                nFreqOffset = 46790;
                break;
            case 48:
                ulFrequency = 3550;
                nFreqOffset = 55240;
                break;
            case 65:
                ulFrequency = 1920;
                nFreqOffset = 131072;
                break;
            case 66:
                ulFrequency = 1710;
                nFreqOffset = 131972;
                break;
            case 70:
                ulFrequency = 1695;
                nFreqOffset = 132972;
                break;
            case 71:
                ulFrequency = 663;
                nFreqOffset = 133122;
                break;
            case 68:
                ulFrequency = 698;
                nFreqOffset = 132672;
                break;
        }
        // An offset of 0 marks a band missing from the table; every listed band has a nonzero
        // offset, so only unknown bands return 0.
        if(0 != nFreqOffset) {
            // The value is rounded to 0.1 MHz by Math.round(x × 10); the long division by 10 then
            // drops that decimal. For example, 1747.5 → 17475 → 1747.
            return (short)(Math.round((double)(ulFrequency + (0.1 * (double)(nArfcn - nFreqOffset))) * 10) / 10L);
        } else {
            return 0;
        }
    }

}
