/*
 * Reaches the vendor charger HAL through reflection, preferring the AIDL service and falling back
 * to the HIDL V1_0 interface. It exposes FCC values, a raw charge-info string and a voltage check
 * built on that string. getOplusCharger caches the proxy in sOplusChargeAidlService and records in
 * sOplusChargeName which interface class its methods are looked up on; invokeChargeInterface and
 * queryChargeInfo use that pair. A death recipient on the AIDL binder clears the cached proxy, so
 * the next call redoes the lookup. Failures never propagate: integer queries return -1 and
 * queryChargeInfo returns null.
 */
package com.oplus.postmanservice.android.api;

import android.os.IBinder;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;

public class OplusChargerHelper {
    private static final String TAG = "OplusChargerHelper";
    private static final String CLASS_OPLUS_CHARGER = "vendor.oplus.hardware.charger.V1_0.ICharger";
    private static final String ICHARGER_CLASS = "vendor.oplus.hardware.charger.ICharger";
    private static final String CHARGER_STUB_CLASS = "vendor.oplus.hardware.charger.ICharger$Stub";
    private static final String CHARGER_SERVICE_NAME = "vendor.oplus.hardware.charger.ICharger/default";
    private static Object sOplusChargeAidlService;
    private static String sOplusChargeName;

    private static final String FCC_FLAG_NODE = "proc/charger/integrate_gauge_fcc_flag";

    private static final String PROPERTY_BATTERY_VOLTAGE_NOW = "battery_voltage_now";
    private static final String PROPERTY_BATTERY_VOLTAGE_MIN = "battery_voltage_min";

    private static final int DEFAULT_MAX_VOLTAGE = 200;

    public static final int FCC_NOT_SUPPORTED = 0;
    public static final int FCC_SUPPORTED = 1;

    private static final int INVALID_CHG_VALUE = -1;

    /**
     * Missing, empty or non-numeric values all give -1, so a value stored as -1 cannot be told
     * apart from an absent one. Surrounding spaces are trimmed before parsing.
     */
    private static int getIntProperty(Properties source, String key) {
        String value = source.getProperty(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                Log.i(TAG, e.getMessage() + ", key = " + key);
                return INVALID_CHG_VALUE;
            }
        }

        return INVALID_CHG_VALUE;
    }

    public static int getIntegrateGaugeFccFlag() {
        int fccFlag = invokeChargeInterface("getIntegrateGaugeFccFlag");
        Log.i(TAG, "fccFlag from hal = " + fccFlag);
        // Any HAL answer other than 1, including 0 and the -1 failure value, is rechecked by
        // testing whether the flag node exists. A present node gives 1 and an absent one gives 0.
        if (fccFlag != FCC_SUPPORTED) {
            Log.d(TAG, "failed to get fccFlag from hal, read from file");
            return new File(FCC_FLAG_NODE).exists() ? FCC_SUPPORTED : FCC_NOT_SUPPORTED;
        }
        return fccFlag;
    }

    private static Object getOplusCharger() {
        if (sOplusChargeAidlService != null) {
            return sOplusChargeAidlService;
        }
        try {
            // If the AIDL stub class is missing, the lookup throws, or no binder is registered,
            // control falls through to the HIDL lookup below.
            Class<?> iChargerClass = Class.forName(CHARGER_STUB_CLASS);
            Method asInterface = iChargerClass.getMethod("asInterface", IBinder.class);
            IBinder chargerBinder = ServiceManager.getService(CHARGER_SERVICE_NAME);
            Log.w(TAG, "chargerBinder:" + chargerBinder);
            if (chargerBinder != null) {
                // Registered before the proxy is cached. The recipient below clears the cached proxy.
                chargerBinder.linkToDeath(new AidlDeathRecipient(), 0);
                sOplusChargeAidlService = asInterface.invoke(iChargerClass, chargerBinder);
                sOplusChargeName = ICHARGER_CLASS;
                Log.i(TAG, "using AIDL");
                return sOplusChargeAidlService;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        try {
            Class<?> iCharger = Class.forName(CLASS_OPLUS_CHARGER);
            // The HIDL proxy comes from the static getService method, and no death recipient is
            // linked on this path.
            sOplusChargeAidlService = iCharger.getMethod("getService").invoke(iCharger);
            sOplusChargeName = CLASS_OPLUS_CHARGER;
            Log.i(TAG, "using HIDL");
            return sOplusChargeAidlService;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        Log.w(TAG, "getOplusCharger Failed");
        return null;
    }


    /**
     * Logs and clears sOplusChargeAidlService so the next call looks the proxy up again.
     */
    public static class AidlDeathRecipient implements IBinder.DeathRecipient {

        @Override
        public void binderDied() {
            Log.w(TAG, "engineer hal died, reset hal proxy!");
            // Only the proxy is cleared; sOplusChargeName keeps its value until getOplusCharger
            // assigns it again.
            sOplusChargeAidlService = null;
        }
    }

    public static int getPsyBatteryFcc() {
        return invokeChargeInterface("getPsyBatteryFcc");
    }

    private static int invokeChargeInterface(String method) {
        try {
            Object oplusCharger = getOplusCharger();
            // The method is resolved by name on the recorded interface class. If no proxy was ever
            // found, sOplusChargeName may be null and forName throws, which is caught and yields
            // -1.
            Method getInterface = Class.forName(sOplusChargeName).getMethod(method);
            if (oplusCharger != null) {
                Object result = getInterface.invoke(oplusCharger);
                if (null != result) {
                    Log.i(TAG, String.format(Locale.US, "method=%s, def=%d, result = %d", method, INVALID_CHG_VALUE, result));
                    // The reflective result is boxed, so the cast unboxes an Integer; a null
                    // result falls through to -1.
                    return (int) result;
                }
            } else {
                Log.i(TAG, "get oplus charger failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return INVALID_CHG_VALUE;
    }

    /**
     * Both readings are divided by 1000 with integer truncation and compared against 200. Example:
     * 4400000 and 4150000 give 4400 and 4150, a difference of 250, so true. A missing key reads as
     * -1, and then false is returned.
     */
    public static boolean isVoltageDiffLarge() {
        String chargeInfo = queryChargeInfo();
        Properties metaData = new Properties();
        if (!TextUtils.isEmpty(chargeInfo)) {
            // An IOException while loading is only logged; whatever was read stays in metaData,
            // and any missing keys become -1 below.
            try (StringReader stringReader = new StringReader(chargeInfo)) {
                metaData.load(stringReader);
            } catch (IOException e) {
                Log.e(TAG, "queryChargeInfo catch exception, e = " + e.getMessage());
            }
        }

        int batteryVoltage = getIntProperty(metaData, PROPERTY_BATTERY_VOLTAGE_NOW);
        int batteryVoltageMin = getIntProperty(metaData, PROPERTY_BATTERY_VOLTAGE_MIN);
        if (batteryVoltage == INVALID_CHG_VALUE || batteryVoltageMin == INVALID_CHG_VALUE) {
            return false;
        }

        batteryVoltage = batteryVoltage / 1000;
        batteryVoltageMin = batteryVoltageMin / 1000;

        Log.i(TAG, String.format("batteryVoltage :%s,batteryVoltageMin :%s", batteryVoltage, batteryVoltageMin));

        // The difference is taken as an absolute value, so a minimum above the current reading
        // counts too; a difference of exactly 200 is not large.
        return Math.abs(batteryVoltage - batteryVoltageMin) > DEFAULT_MAX_VOLTAGE;
    }

    /**
     * Returns the charger's key=value report as a single string, which isVoltageDiffLarge and
     * DeviceConfigManager parse as Properties. A null result means the proxy lookup, the method
     * lookup or the call failed, or the HAL returned null.
     */
    public static String queryChargeInfo() {
        try {
            Object oplusCharger = getOplusCharger();
            Method getInterface = Class.forName(sOplusChargeName).getMethod("queryChargeInfo");
            if (oplusCharger != null) {
                Object result = getInterface.invoke(oplusCharger);
                if (null != result) {
                    Log.i(TAG, "queryChargeInfo result=" + result);
                    return (String) result;
                }
            } else {
                Log.i(TAG, "queryChargeInfo failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }
}
