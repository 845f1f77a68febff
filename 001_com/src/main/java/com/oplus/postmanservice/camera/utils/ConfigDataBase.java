/*
 * Loads a camera configuration JSON file into string maps and exposes it through one lazily
 * created process-wide instance. Creating the instance runs loadConfig, which tries up to two
 * candidate files on external storage and then up to two in the product directory, and parses the
 * first one that loads into vendorTagMap. openInitialization then opens the shared
 * ConditionVariable. getVendorTagMap blocks on that variable, so readers wait until construction
 * has finished loading. All of this runs synchronously in the constructor, so the first
 * getInstance call pays for the file read and parse.
 */
package com.oplus.postmanservice.camera.utils;

import android.os.ConditionVariable;

import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigDataBase {
    private static final String TAG = "ConfigDataBase";
    /**
     * Evaluated once at class initialization: the product directory path plus /etc/camera/, used
     * as the fallback location.
     */
    public static final String configDir = CommonUtils.getOplusProductDirectory().getPath() + "/etc/camera/";
    /**
     * Static and not closed anywhere here, so once it is opened, later block calls return
     * immediately.
     */
    public static final ConditionVariable loaded = new ConditionVariable();
    /**
     * Stays null when no file parses, and getVendorTagMap then returns null.
     */
    public HashMap<String, String> vendorTagMap = null;
    public HashMap<String, String> keyValueMap = null;

    /**
     * The JVM initializes the holder class on its first use, which creates the single instance
     * exactly once.
     */
    public static class SingletonHolder {
        public static final ConfigDataBase INSTANCE = new ConfigDataBase();

        public static ConfigDataBase getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static synchronized ConfigDataBase getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * loadConfig must run before openInitialization so that threads waiting in getVendorTagMap see
     * the loaded map when released. A failed load still opens the gate.
     */
    public ConfigDataBase() {
        loadConfig();
        openInitialization();
    }

    /**
     * judge exist or not config file.
     */
    public final boolean configFileExists(String path) {
        Log.d(TAG, "checkConfigureJsonFileExist, path: " + path);
        File file = new File(path);
        // A directory at the path counts as missing.
        return file.exists() && !file.isDirectory();
    }

    public HashMap<String, String> getVendorTagMap() {
        loaded.block();
        return vendorTagMap;
    }

    public final boolean loadConfigFile(String configPath, int type) {
        Log.d(TAG, "initConfigData, path: " + configPath + ", type: " + type);
        try (InputStream inputStream = new FileInputStream(configPath)) {
            // The whole file is read with one read call into a buffer sized by available(). An
            // empty file reads 0 bytes and returns false without parsing.
            byte[] configJsonBuffer = new byte[inputStream.available()];
            int readSize = inputStream.read(configJsonBuffer);
            if (readSize > 0) {
                String configJson = new String(configJsonBuffer, StandardCharsets.UTF_8);
                parseConfigJson(configJson, type);
                return true;
            }
            Log.e(TAG, "initConfigData, read buffer error");
        } catch (IOException | JSONException e1) {
            Log.e(TAG, "initConfigData, e1: " + e1);
        }
        return false;
    }

    /**
     * Signal that the configuration has been loaded.
     */
    public final void openInitialization() {
        loaded.open();
        Log.d(TAG, "initialized, ConfigDataBaseInitialize open");
    }

    /**
     * Parse the configure JSON array into the vendor tag map (type 0) or the key/value map (type 1).
     */
    public final void parseConfigJson(String configJson, int type) throws JSONException {
        // The array is built before either map is replaced, so text that is not a JSON array
        // throws here and leaves the previous map untouched.
        JSONArray dataArray = new JSONArray(configJson);
        final int length = dataArray.length();
        if (type == 0) {
            vendorTagMap = new HashMap<>(length);
        } else if (type == 1) {
            keyValueMap = new HashMap<>(length);
        }
        // A bad element, such as one that is not an object or lacks a field, is logged and
        // skipped, so the map keeps every valid entry. A repeated VendorTag or Key keeps its last
        // value. A type other than 0 or 1 parses the array but stores nothing.
        for (int i = 0; i < length; i++) {
            try {
                JSONObject objectItem = dataArray.getJSONObject(i);
                if (type == 0) {
                    String vendorTag = objectItem.getString("VendorTag");
                    String value = objectItem.getString("Value");
                    vendorTagMap.put(vendorTag, value);
                } else if (type == 1) {
                    String key = objectItem.getString("Key");
                    String value = objectItem.getString("Value");
                    keyValueMap.put(key, value);
                    Log.d(TAG, "parseJson, key: " + key + ", value: " + value);
                }
            } catch (JSONException e) {
                Log.e(TAG, "parseJson, e: " + e.getMessage());
            }
        }
    }

    /**
     * Load the configure file, preferring the one on the sdcard over the product directory.
     */
    public final void loadConfig() {
        boolean res = false;
        // Only one file per location is tried. If the .json file exists but fails to load, the
        // extensionless file in the same directory is skipped and the product directory is used
        // next.
        if (configFileExists("/sdcard/engineer_camera_config/engineer_camera_config.json")) {
            res = loadConfigFile("/sdcard/engineer_camera_config/engineer_camera_config.json", 0);
        } else if (configFileExists("/sdcard/engineer_camera_config/engineer_camera_config")) {
            res = loadConfigFile("/sdcard/engineer_camera_config/engineer_camera_config", 0);
        }
        if (!res) {
            if (configFileExists(configDir + "engineer_camera_config.json")) {
                res = loadConfigFile(configDir + "engineer_camera_config.json", 0);
            } else if (configFileExists(configDir + "engineer_camera_config")) {
                res = loadConfigFile(configDir + "engineer_camera_config", 0);
            }
        }
        if (!res) {
            Log.w(TAG, "parseProjectConfigFromConfigFile, no configure file, so return");
        }
    }
}
