package com.oplus.postmanservice.android.api;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * The device config file (devices_config.json) as DeviceConfigManager parses it: its vibrator section.
 */
public class DeviceConfig {

    @SerializedName("vibrator")
    private VibratorConfig mVibratorConfig;

    public VibratorConfig getVibratorConfig() {
        return mVibratorConfig;
    }

    public String toGson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
