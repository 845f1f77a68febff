/*
 * Builds the list of diagnostic item ids that the device cannot run and returns it as a JSON array
 * string. collectUnsupportedItems clears the shared static UNSUPPORTED_ITEMS list. It then runs
 * each add* check in turn, and each check tests a device feature, the platform or the current run
 * mode and appends fixed ids when the item does not apply. The add* methods are public and append
 * to the same list, so calling one on its own adds to whatever the list already holds.
 */
package com.oplus.postmanservice.utils;

import com.android.internal.telephony.OplusFeatureHelper;
import com.google.gson.Gson;
import com.oplus.postmanservice.android.api.OplusMiscHelper;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.DeviceInfoUtils;
import com.oplus.postmanservice.common.utils.FeatureUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.sensor.utils.SensorUtils;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item supportability utils.
 */
public class ItemSupportUtils {
    private static final String TAG = "ItemSupportUtils";

    // third party items
    public static final String[] THIRD_PARTY_ITEMS = {
            "170106",
            "170107",
            "170108",
            "170601",
            "170602",
            "170603",
            "020205"
    };

    /**
     * Shared by all calls and cleared only at the start of collectUnsupportedItems. Duplicates are
     * kept: on an MTK tablet for which isModemTablet is false, 051301 appears twice, once from
     * TABLET_ITEMS and once from MTK_ITEMS.
     */
    public static final List<String> UNSUPPORTED_ITEMS = new ArrayList<>();
    public static final String[] TABLET_ITEMS = {
            "050101", "050201", "050202", "050401",
            "050501", "050711", "050712", "050713",
            "051101",
            "051301", "051401"
    };
    public static final String[] MTK_ITEMS = {
            "051301",
    };
    public static final String[] RFICC_ITEMS = {
            "051401",
    };
    public static final String[] GPS_ITEMS = {
        "060100",
        "060101",
        "060102",
        "060104"
    };
    public static final String[] TABLET_SPECIAL_ITEMS = {
        "170201",
        "170202",
        "170203"

    };
    public static final String[] TABLET_EXTRA_ITEMS = {
            "040302"
    };

    /**
     * Add tablet unsupported items.
     */
    public static void addTabletItems() {
        // Items are added only when both checks hold, so a tablet that reports isModemTablet keeps
        // all three groups.
        if (DeviceInfoUtils.isTablet() && !DeviceInfoUtils.isModemTablet()) {
            Collections.addAll(UNSUPPORTED_ITEMS, TABLET_ITEMS);
            Collections.addAll(UNSUPPORTED_ITEMS, TABLET_SPECIAL_ITEMS);
            Collections.addAll(UNSUPPORTED_ITEMS, TABLET_EXTRA_ITEMS);
        }
    }

    /**
     * 收集不支持的诊断选项
     *
     * @return Json(List of Unsupportable Diagnostic Options)
     */
    public static String collectUnsupportedItems() {
        // Clearing first makes each call start fresh, so ids from earlier calls do not repeat. The
        // order of the add calls below sets the order of ids in the JSON.
        UNSUPPORTED_ITEMS.clear();
        addThirdPartyItems();
        addAlertSliderItem();
        addTabletItems();
        addPlatformItems();
        addGpsItems();
        addSensorFallItem();
        addFanUnsupportedItem();

        // Serialized as a JSON array of strings, e.g. ["221401"] when only the fan check adds an
        // id, or [] when nothing is added.
        return new Gson().toJson(UNSUPPORTED_ITEMS);
    }

    public static void addFanUnsupportedItem() {
        if (!OplusMiscHelper.isFanSupport()) {
            UNSUPPORTED_ITEMS.add("221401"); // fan
        }
    }

    public static void addPlatformItems() {
        if (DeviceInfoUtils.isMtkPlatform()) {
            Collections.addAll(UNSUPPORTED_ITEMS, MTK_ITEMS);
        }
        // This check is independent of the MTK check, so an MTK device without the feature gets
        // both ids.
        if (!OplusFeatureHelper.getInstance().hasFeature("oplus.software.radio.rf_icc_support")) {
            Collections.addAll(UNSUPPORTED_ITEMS, RFICC_ITEMS);
        }
    }

    public static void addSensorFallItem() {
        boolean isSupportFallDetection = SensorUtils.isSupportFallSensor(ContextUtils.getContext());
        boolean isExpVersion = JudgeUtils.isExpVersion();
        Log.i(TAG, "loadSensorFallDetectItem: isSupportFallSensor = " + isSupportFallDetection +
                ", isExpVersion = " + isExpVersion);
        // Listed when the sensor is missing, and also when isExpVersion is true even if the sensor
        // exists.
        if (!isSupportFallDetection || isExpVersion) {
            UNSUPPORTED_ITEMS.add("221301"); // fall
        }
    }

    public static void addThirdPartyItems() {
        for (String third : THIRD_PARTY_ITEMS) {
            // Each id is probed separately, and only the ids for which runSdkDiagnosis returns
            // false are listed, so a device may report some of the seven and not others.
            if (!ThirdPartyUtils.runSdkDiagnosis(ContextUtils.getContext(), third)) {
                UNSUPPORTED_ITEMS.add(third);
            }
        }
    }

    public static void addAlertSliderItem() {
        // Also listed during remote diagnosis, even when the feature is present.
        if (!FeatureUtils.hasFeatureForOplus("oplus.software.audio.alert_slider") ||
                DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS) {
            UNSUPPORTED_ITEMS.add("260101"); // alert slider
        }
    }

    public static void addGpsItems() {
        // All four GPS ids are added together when the standard GPS hardware feature is absent.
        if (!FeatureUtils.hasFeature(ContextUtils.getContext(), "android.hardware.location.gps")) {
            Collections.addAll(UNSUPPORTED_ITEMS, GPS_ITEMS);
        }
    }
}
