/*
 * Reads display panel feature values and panel info strings from the vendor display-panel AIDL
 * service, which getAidlService looks up by name through ServiceManager on each call. The int
 * variant fills a buffer of the size the caller asks for and copies it into a list when the
 * service returns a non-negative code. The info variant gives the service an empty list to fill.
 * Both return null when the service is absent, when it reports a negative code, or when a call
 * throws; getDisplayPanelFeatureValueAsInt turns that null into -1.
 */
package com.oplus.postmanservice.android.api;

import android.util.Log;

import com.oplus.wrapper.os.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature;

public class OplusDisplayPanelFeature {

    private static final String TAG = "OplusDisplayPanelFeature";

    private static final String SERVICE_NAME = "vendor.oplus.hardware.displaypanelfeature"
            + ".IDisplayPanelFeature/default";

    /**
     * get display panel features' value
     */
    public static ArrayList<Integer> getDisplayPanelFeatureValue(int featureId) {
        // Uses a one-element buffer, so only the first value the service writes comes back.
        return getDisplayPanelFeatureValue(featureId, 1);
    }

    /**
     * get display panel features' value
     */
    public static ArrayList<Integer> getDisplayPanelFeatureValue(int featureId, int size) {
        Log.i(TAG, "getDisplayPanelFeatureValue +++, featureID:"
                + featureId + ", resultLength:" + size);
        ArrayList<Integer> res = null;
        try {
            if (Objects.nonNull(getAidlService())) {
                // The service writes into this buffer, so size sets how many values are returned;
                // a negative size throws NegativeArraySizeException, which is caught below and
                // yields null.
                int[] result = new int[size];
                int ret = getAidlService().getDisplayPanelFeatureValue(featureId, result);
                Log.i(TAG, "using aidl getDisplayPanelFeatureValue, ret = " + ret);
                // Any non-negative code counts as success; for example, size 3 and ret 0 give a
                // three-element list in buffer order.
                if (ret >= 0) {
                    Log.i(TAG, "res =" + Arrays.toString(result));
                    res = new ArrayList<>();
                    for (int i = 0; i < size; ++i) {
                        res.add(result[i]);
                    }
                } else {
                    Log.e(TAG, "getDisplayPanelFeatureValue()  featureID is " + featureId + " error");
                }
                // Returning from inside the try means the closing "---" log runs only when the
                // service was null or a call threw.
                return res;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        Log.i(TAG, "getDisplayPanelFeatureValue ---, result = " + res);
        return res;
    }

    /**
     * No proxy is cached, so each call does its own ServiceManager lookup.
     */
    private static IDisplayPanelFeature getAidlService() {
        return IDisplayPanelFeature.Stub.asInterface(ServiceManager.
                getService(SERVICE_NAME));
    }

    /**
     * get display panel features' value
     */
    public static int getDisplayPanelFeatureValueAsInt(int featureId) {
        ArrayList<Integer> list = getDisplayPanelFeatureValue(featureId);
        // -1 stands for a null list, an empty list and a real value of -1 alike.
        return list != null && !list.isEmpty() ? list.get(0) : -1;
    }

    /**
     * get display panel information
     */
    public static ArrayList<String> getDisplayPanelInfo(int featureId) {
        Log.i(TAG, "getDisplayPanelInfo +++, featureID:" + featureId);
        ArrayList<String> res = null;
        try {
            if (Objects.nonNull(getAidlService())) {
                // The service appends entries to this empty list, and the list is returned only on
                // a non-negative code.
                res = new ArrayList<>();
                int ret = getAidlService().getDisplayPanelInfo(featureId, res);
                Log.i(TAG, "using aidl getDisplayPanelInfo, ret = " + ret);
                if (ret >= 0) {
                    Log.d(TAG, "result " + res);
                    return res;
                }
                Log.e(TAG, "achieve getDisplayPanelInfo failed");
                return null;
            } else {
                Log.e(TAG, "achieve getDisplayPanelInfo failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return null;
        }
        Log.i(TAG, "getDisplayPanelInfo ---, result = " + res);
        // This point is reached only when the service lookup gave null, so res is still null here.
        return res;
    }
}
