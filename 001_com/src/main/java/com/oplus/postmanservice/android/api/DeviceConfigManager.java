/*
 * Locates a device configuration JSON for the current battery type, reads it through the
 * engineering service, parses it with Gson and hands out its vibrator section. getVibratorConfig
 * triggers init, which picks the path via getPathDeviceConfig; that method in turn reads key=value
 * charge info from OplusChargerHelper. The parsed DeviceConfig is cached in the process-wide
 * singleton only once parsing succeeds, so a failed read is retried on the next call.
 */
package com.oplus.postmanservice.android.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.Log;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

public class DeviceConfigManager {
    private static final String TAG = "DeviceConfigManager";

    private static final String PROPERTY_BATTERY_TYPE = "battery_type_str";
    private static final String FILE_PATH_DEVICE_CONFIG = "/odm/etc/devices_config/";
    private static final String FILE_NAME_DEVICE_CONFIG = "devices_config.json";
    private DeviceConfig mDeviceConfig;
    private static DeviceConfigManager sDeviceConfigManager;

    public static synchronized DeviceConfigManager getInstance() {
        if (sDeviceConfigManager == null) {
            sDeviceConfigManager = new DeviceConfigManager();
        }
        return sDeviceConfigManager;
    }

    /**
     * Builds the path from the battery_type_str entry of the charge info, so a type "abc" selects
     * "/odm/etc/devices_config/abc_devices_config.json". If that file or the type is missing, the
     * plain devices_config.json in the same directory is used. If that file is missing too, the
     * result is an empty string.
     */
    private String getPathDeviceConfig() {
        String chargeInfo = OplusChargerHelper.queryChargeInfo();
        Properties properties = new Properties();
        if (!TextUtils.isEmpty(chargeInfo)) {
            StringReader stringReader = new StringReader(chargeInfo);
            // A load failure is only logged; the properties keep whatever was read, and the
            // default file may still be chosen.
            try {
                properties.load(stringReader);
            } catch (Exception e) {
                Log.i(TAG, "queryChargeInfo catch exception, e = " + e.getMessage());
            }
        }
        String batteryTypeStr = getStringProperty(properties, PROPERTY_BATTERY_TYPE);
        if (!TextUtils.isEmpty(batteryTypeStr)) {
            String configFileName = batteryTypeStr + "_" + FILE_NAME_DEVICE_CONFIG;
            File file = new File(FILE_PATH_DEVICE_CONFIG + configFileName);
            if (file.exists()) {
                return file.getAbsolutePath();
            } else {
                // 没有可适配的，取默认路径
                Log.i(TAG, String.format(Locale.US, "%s:not exist! using default:%s", configFileName, FILE_NAME_DEVICE_CONFIG));
                file = new File(FILE_PATH_DEVICE_CONFIG + FILE_NAME_DEVICE_CONFIG);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        } else {
            // 电池类型为空，取默认路径
            Log.i(TAG, "battery type is empty,using default config file");
            File file = new File(FILE_PATH_DEVICE_CONFIG + FILE_NAME_DEVICE_CONFIG);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    private static String getStringProperty(Properties properties, String key) {
        String value = null;

        if ((null == properties) || TextUtils.isEmpty(key)) {
            return value;
        }

        value = properties.getProperty(key);

        return value;
    }

    private void init() {
        Log.d(TAG, "DeviceConfigManager init");
        if (mDeviceConfig == null) {
            byte[] deviceConfigByte = EngineerHidlHelper.readVendorFile(getPathDeviceConfig());
            if (deviceConfigByte != null) {
                String deviceJsonStr = new String(deviceConfigByte, StandardCharsets.UTF_8);
                if (!TextUtils.isEmpty(deviceJsonStr)) {
                    // Gson errors are caught and logged here, so a malformed file ends in the
                    // default vibrator config rather than a crash.
                    try {
                        Gson gson = new Gson();
                        mDeviceConfig = gson.fromJson(deviceJsonStr.trim(), DeviceConfig.class);
                        Log.i(TAG, mDeviceConfig.toGson());
                    } catch (Exception e) {
                        Log.i(TAG, "parse device config exception caught, e = " + e.getMessage());
                    }
                } else {
                    Log.i(TAG, "device config is empty");
                }
            } else {
                Log.i(TAG, "read device config failed");
            }
        }
    }

    public VibratorConfig getVibratorConfig() {
        init();
        // Falls back to VibratorConfig.getDefaultInstance() both when no config was parsed and
        // when the parsed file has no vibrator section.
        if (mDeviceConfig != null) {
            VibratorConfig vibratorConfig = mDeviceConfig.getVibratorConfig();
            if (vibratorConfig != null) {
                return vibratorConfig;
            }
        }
        return VibratorConfig.getDefaultInstance();
    }
}
