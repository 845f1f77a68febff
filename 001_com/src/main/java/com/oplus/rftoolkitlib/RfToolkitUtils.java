/*
 * Static helpers that map a RadioTech to the numbering used on MTK platforms and pick the expected
 * test mode from the feature set.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;

import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.RadioTech;

public class RfToolkitUtils {
    private static final String TAG = "RfToolkitUtils";

    /**
     * The eight cellular technologies get fixed numbers 0 to 7. The four subsystem technologies
     * keep their own getValue(), and any other enum gives -1.
     */
    public static int MapRadioTech2UIRAT(RadioTech radioTech) {
        switch (radioTech) {
            case WCDMA:
                return 0;
            case TDSCDMA:
                return 1;
            case LTE:
                return 2;
            case GSM:
                return 3;
            case CDMA:
                return 4;
            case LTE_HIGH:
                return 5;
            case SUB6:
                return 6;
            case NR5G_HIGH:
                return 7;
            case BDS:
            case TTS:
            case RPC:
            case TTSZK:
                return radioTech.getValue();
            default:
                return -1;
        }
    }

    /**
     * Returns 19 only when TestCaseManager defines HDET_MEASURE, otherwise 3.
     */
    public static int getExpectedTestMode(Context context) {
        TestCaseManager tcm = TestCaseManager.getInstance(context);
        if (tcm.featureDefined(PAAgingFeature.HDET_MEASURE)) {
            return 19;
        }
        return 3;
    }
}
